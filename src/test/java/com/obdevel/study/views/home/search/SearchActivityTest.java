/*
 * Drives SearchActivity through its book, study and book-for-sale searches against the seeded
 * Store. Each search types a keyword, picks a radio button, taps search, and waits until either
 * rows or the no-result hint appear. Tapping a row must then open the matching screen with a
 * KeyInfo that points back to the Store's records.
 */
package com.obdevel.study.views.home.search;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.views.home.study.BookActivity;
import com.obdevel.study.views.home.study.BookForSaleActivity;
import com.obdevel.study.views.home.study.StudyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private final Store store = Stand.backend().store;
	private SearchActivity search;
	private ListView results;

	@Before
	public void open() {
		// Each test logs in afresh as s9search and builds a new activity, so the fields below
		// belong to that test only.
		Stand.login("s9search");
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		results = (ListView) search.findViewById(R.id.lv_search_result);
	}

	/** Types the keyword, picks the type and taps search; answers the first row once the answer is shown. */
	private View search(int type, String key) {
		((EditText) search.findViewById(R.id.et_search)).setText(key);
		search.findViewById(type).performClick();
		search.findViewById(R.id.bt_search).performClick();
		// Ends on either outcome. With no rows the returned child is null, and callers read the
		// hint instead.
		Stand.waitFor(() -> results.getChildCount() > 0
				|| search.findViewById(R.id.ll_no_result_hint).getVisibility() == View.VISIBLE);
		return results.getChildAt(0);
	}

	private KeyInfo tap(View row, Class<?> target) {
		// Asserts the started screen's class before reading its KEY_INFO.
		results.performItemClick(row, results.getPositionForView(row), 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return (KeyInfo) intent.getSerializableExtra("KEY_INFO");
	}

	private String hint() {
		return ((TextView) search.findViewById(R.id.tv_no_result_hint)).getText().toString();
	}

	@Test
	public void booksAreFoundInTheStudiesThatHoldThemAndOpenThere() {
		// Searching before any keyword is typed must be refused with a toast.
		search.findViewById(R.id.bt_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		Store.Study wang = store.studyOf(store.byUsername("小王").uid);
		View row = null;
		search(R.id.rb_search_book, "三体");
		// Several studies may hold 三体. The loop keeps 小王's row, and a later match in the list
		// would replace an earlier one.
		for (int i = 0; i < results.getChildCount(); i++)
			if ("小王的书房".equals(text(results.getChildAt(i), R.id.tv_search_item_study_name)))
				row = results.getChildAt(i);
		assertNotNull(row);
		assertEquals("三体", text(row, R.id.iv_search_item_book_name));
		assertEquals("刘慈欣", text(row, R.id.iv_search_item_book_author));
		KeyInfo info = tap(row, BookActivity.class);
		assertEquals(wang.studyId, info.studyId);
		assertEquals(wang.uid, info.uid);
		assertEquals("800001", info.bookKey.bookId);
		assertEquals("1", info.bookKey.bookFrom);
		// The catId must equal the one the Store records for this book in 小王's study.
		assertEquals(store.findStudyBook(wang.studyId, "1", "800001").catId, info.bookKey.catId);

		search(R.id.rb_search_book, "没有这本书");
		assertEquals("没有找到匹配的图书", hint());
	}

	@Test
	public void studiesLeaveMineOut() {
		// Searching for the user's own name finds nothing, because the user's own study is left
		// out.
		search(R.id.rb_search_study, "s9search");
		assertEquals("没有找到匹配的书房", hint());

		Store.Study wang = store.studyOf(store.byUsername("小王").uid);
		View row = search(R.id.rb_search_study, "小王");
		assertEquals("小王的书房", text(row, R.id.iv_search_item_study));
		assertEquals("江苏 南京", text(row, R.id.iv_search_item_study_area));
		// The collect count is checked against a fixed 2 from the demo data; the fans count is
		// checked against the Store.
		assertEquals("2", text(row, R.id.tv_search_item_collect_num));
		assertEquals(String.valueOf(store.fansOf(wang.studyId).size()), text(row, R.id.tv_search_item_fans_num));
		KeyInfo info = tap(row, StudyActivity.class);
		assertEquals(wang.studyId, info.studyId);
		assertEquals(wang.uid, info.uid);
	}

	@Test
	public void onlyCertifiedItemsOfOpenStallsAreForSale() {
		Store.Member li = store.byUsername("老李");
		// A sale item for the same book, with only id, owner, name, price and quality set, stands
		// for one awaiting review.
		Store.SaleItem pending = new Store.SaleItem();
		pending.itemId = store.newId();
		pending.uid = li.uid;
		pending.bookName = "人间词话";
		pending.price = "30.00";
		pending.quality = "100";
		store.saleItems.put(pending.itemId, pending);

		View row = search(R.id.rb_search_book_for_sale, "人间词话");
		// Only 老李's demo item is listed, its quality shown as 八五品 and its price as 12.50元.
		assertEquals("the item awaiting review is left out", 1, results.getCount());
		assertEquals("八五品", text(row, R.id.tv_search_item_book_for_sale_weight));
		assertEquals("12.50元", text(row, R.id.tv_search_item_book_for_sale_price));
		KeyInfo info = tap(row, BookForSaleActivity.class);
		assertEquals(li.uid, info.uid);
		// The bookId in KEY_INFO is the sale item's id in the Store.
		assertEquals("12.50", store.saleItems.get(info.bookKey.bookId).price);
	}
}
