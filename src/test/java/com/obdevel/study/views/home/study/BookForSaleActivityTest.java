/*
 * Drives the sale-listing screen and the sale shelf under Robolectric against the backend's store,
 * reusing BookActivityTest's helpers so that each test opens a stall, adds books to the study and
 * lists them for sale before any screen opens. One test edits a listing as its seller and checks
 * the saved fields, the share text and the external link. Another marks a listing certified and
 * opens it as a different signed-in user, who cannot edit it. The third opens the sale shelf,
 * checks its cell labels and order, then deletes a pending item through the edit bar's popup.
 */
package com.obdevel.study.views.home.study;

import static com.obdevel.study.views.home.study.BookActivityTest.addBook;
import static com.obdevel.study.views.home.study.BookActivityTest.assertToast;
import static com.obdevel.study.views.home.study.BookActivityTest.click;
import static com.obdevel.study.views.home.study.BookActivityTest.context;
import static com.obdevel.study.views.home.study.BookActivityTest.openStall;
import static com.obdevel.study.views.home.study.BookActivityTest.pickQuality;
import static com.obdevel.study.views.home.study.BookActivityTest.sell;
import static com.obdevel.study.views.home.study.BookActivityTest.started;
import static com.obdevel.study.views.home.study.BookActivityTest.store;
import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.TopCategory;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.home.add.TopCategoryActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class BookForSaleActivityTest {

	/** BookForSaleActivity as the sale shelf opens it. */
	private static BookForSaleActivity open(String uid, String itemId) {
		// Only uid and bookKey.bookId are filled. The sale item id that sell returns is placed
		// where a book id would go.
		KeyInfo key = new KeyInfo();
		key.uid = uid;
		key.bookKey.bookId = itemId;
		BookForSaleActivity a = Robolectric.buildActivity(BookForSaleActivity.class,
				new Intent(context(), BookForSaleActivity.class).putExtra("KEY_INFO", key)).setup().get();
		// setup() returns before the listing has loaded, so this polls until the book name has
		// text. Callers rely on this wait before they assert on the other fields.
		Stand.waitFor(() -> text(a, R.id.tv_book_name).length() > 0);
		return a;
	}

	@Test
	public void theSellerEditsTheListingAndSharesIt() {
		// Each test opens its stall under its own name, so the accounts it creates stay apart from
		// those of other tests.
		openStall("s7f");
		addBook("800005", "2");
		String uid = Utils.getUid(context());
		// Price 20 and quality 90 come back on screen below as 20 and 九品. The number field shows 1
		// although no count is passed here.
		String itemId = sell("800005", "20", "90", "43000000000000000");
		BookForSaleActivity a = open(uid, itemId);
		assertEquals(Arrays.asList("钱锺书", "9787020024759", "九品", "20", "1", "小说"),
				Arrays.asList(text(a, R.id.tv_book_author), text(a, R.id.tv_book_isbn), text(a, R.id.tv_choose_quality),
						text(a, R.id.et_price), text(a, R.id.et_number), text(a, R.id.tv_choose_category)));
		// The fields stay read-only until tv_edit is tapped, and that tap switches the button's
		// label to 保存.
		assertFalse(a.findViewById(R.id.et_price).isEnabled());

		click(a, R.id.tv_edit);
		assertEquals("保存", text(a, R.id.tv_edit));
		((TextView) a.findViewById(R.id.et_price)).setText("18");
		((TextView) a.findViewById(R.id.et_number)).setText("2");
		// After the save below, the store holds 80 as the quality picked here.
		pickQuality(a);
		click(a, R.id.tv_choose_category);
		TopCategory literature = new TopCategory();
		literature.setCatId("46000000000000000");
		literature.setCatName("文学");
		// The category picker is answered by hand. The result, with request code 65 and a
		// TopCategory under catName, is delivered against the TopCategoryActivity intent that the
		// screen started.
		shadowOf(a).receiveResult(started(a, TopCategoryActivity.class), 65,
				new Intent().putExtra("catName", literature));
		assertEquals("文学", text(a, R.id.tv_choose_category));
		// The second tap on tv_edit saves. The store is read only after the success toast, and all
		// four edited values, including the category id taken from the picker result, must have
		// reached the sale item.
		click(a, R.id.tv_edit);
		assertToast("修改成功");
		Store.SaleItem item = store.saleItems.get(itemId);
		assertEquals(Arrays.asList("18", "2", "80", "46000000000000000"),
				Arrays.asList(item.price, item.number, item.quality, item.catId));

		click(a, R.id.iv_share);
		// The share link is the backend base, then /item/, then the item id. The shared text ends
		// with that same link.
		String url = store.base + "/item/" + item.itemId;
		assertEquals("#我的书房#钱锺书正在出售《围城》，购买查看" + url, UMSocialService.getLastShareContent());
		assertEquals(url, UMSocialService.getLastShareUrl());
		// The external-site button opens that same link as the started intent's data.
		click(a, R.id.tv_go_to_kongwang);
		assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void othersSeeACertifiedListingWithoutEditing() {
		openStall("s7g");
		addBook("800006", "2");
		String seller = Utils.getUid(context());
		String itemId = sell("800006", "12", "100", "21010000000000000");
		// Certification is written straight into the store before the second user logs in, so the
		// screen finds the listing already certified when it loads.
		store.saleItems.get(itemId).certifyStatus = "1";
		// Logging in as another user makes the viewer differ from the seller uid that is passed in
		// KEY_INFO.
		Stand.login("s7h");
		BookForSaleActivity a = open(seller, itemId);
		assertEquals("中国历史常识", text(a, R.id.tv_book_name));
		assertEquals("十品", text(a, R.id.tv_choose_quality));
		assertEquals("中国史", text(a, R.id.tv_choose_category));
		// For a viewer who is not the seller, the right-hand title control is gone. Taps on the
		// category and the introduction start nothing, so only the external link opens anything.
		assertEquals(View.GONE, a.findViewById(R.id.right).getVisibility());
		click(a, R.id.tv_choose_category);
		click(a, R.id.tv_introduction);
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, R.id.tv_go_to_kongwang);
		assertEquals(store.base + "/item/" + itemId,
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void theSaleShelfListsMyItemsAndDeletingTakesThemOffSale() {
		openStall("s7i");
		addBook("800007", "2");
		addBook("800008", "2");
		String uid = Utils.getUid(context());
		String certified = sell("800007", "30", "85", "46000000000000000");
		// One listing is certified and the other is left pending, so the shelf shows both kinds of
		// desc label.
		store.saleItems.get(certified).certifyStatus = "1";
		String pending = sell("800008", "45", "70", "43040000000000000");
		// The shelf is opened as the sale archive: type 0, archiveId 5, ACTION ARCHIVE_SALE and
		// the signed-in uid.
		KeyInfo key = new KeyInfo();
		key.studyId = Utils.getStudyId(context());
		key.type = "0";
		key.archiveId = "5";
		key.uid = uid;
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class,
				new Intent(context(), BookShelfActivity.class).putExtra("KEY_INFO", key).putExtra("ACTION", "ARCHIVE_SALE")
						.putExtra("TITLE", "出售的图书")).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gv);
		Stand.waitFor(() -> grid.getAdapter().getCount() == 2);

		// newest first: the pending one awaits review, the certified one shows its quality and price
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("待审核", ((TextView) cell.findViewById(R.id.item_desc)).getText().toString());
		cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("八五品", ((TextView) cell.findViewById(R.id.item_desc)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.item_desc).getVisibility());
		assertEquals("￥ 30", ((TextView) cell.findViewById(R.id.addition)).getText().toString());

		// Outside edit mode a click on the certified cell at position 1 opens it. The KeyInfo it
		// passes has the same shape that open builds: the item id in bookKey.bookId and the
		// owner's uid.
		grid.performItemClick(cell, 1, 1);
		KeyInfo opened = (KeyInfo) started(shelf, BookForSaleActivity.class).getSerializableExtra("KEY_INFO");
		assertEquals(Arrays.asList(certified, uid), Arrays.asList(opened.bookKey.bookId, opened.uid));

		// In edit mode a cell click selects the cell instead of opening it. The delete button sits
		// in the popup bar that edit mode shows, and the application shadow supplies that bar.
		click(shelf, R.id.tv_edit);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_delete).performClick();
		// The grid drops the cell at once, but the store removal arrives asynchronously. The test
		// therefore waits for it before checking that saleItemsOf(uid, true) holds only the
		// certified item.
		assertEquals(1, grid.getAdapter().getCount());
		Stand.waitFor(() -> !store.saleItems.containsKey(pending));
		assertEquals(Arrays.asList(store.saleItems.get(certified)), store.saleItemsOf(uid, true));
	}
}
