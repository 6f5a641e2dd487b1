/*
 * Exercises the study's book shelf screen under Robolectric, with books put into the study through
 * backend calls and the Shelf helpers. The first test reaches the shelf from the study page and
 * checks paging by 30, the end-of-list toast, the book a cell opens, a category shelf and an empty
 * archive. The second uses edit mode's popup bar to move books between archives, delete one and
 * recategorise one through the category picker. The third checks that a touch at the end loads
 * exactly one more page and that the book chosen before that page arrived stays chosen. Each test
 * logs in under its own user name.
 */
package com.obdevel.study.views.home.study;

import static com.obdevel.study.Stand.start;
import static com.obdevel.study.Stand.text;
import static com.obdevel.study.Stand.assertToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.views.home.study.sub.SelectCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

	/**
	 * The backend's store, which the tests read directly to check what the screen's requests
	 * changed.
	 */
	private final Store store = Stand.backend().store;

	/**
	 * Builds the row's view and passes the position as both position and id, the values a real tap
	 * delivers.
	 */
	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The edit bar's button, from the popup window the edit mode shows. */
	private static void bar(int id) {
		// Reads the latest popup the application shadow has seen, so it must follow the edit tap
		// that shows the bar.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static String barText(int id) {
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id)).getText().toString();
	}

	/** The shelf as StudyActivity opens it for my own study. */
	private static Intent shelf(JSONObject me, String action, String archiveId, String catId) {
		KeyInfo info = new KeyInfo();
		info.studyId = me.getJSONObject("study").getString("studyId");
		info.uid = me.getJSONObject("member").getString("uid");
		info.type = "0";
		info.archiveId = archiveId;
		info.catId = catId;
		return new Intent().putExtra("KEY_INFO", info).putExtra("ACTION", action).putExtra("TITLE", "s6");
	}

	private Store.StudyBook book(JSONObject me, String bookId) {
		// Looks the book up under bookFrom 1, so it finds only the catalogue books. It returns
		// null once the book has left the study.
		return store.findStudyBook(me.getJSONObject("study").getString("studyId"), "1", bookId);
	}

	@Test
	public void aShelfFromTheStudyPagesBy30AndOpensABook() {
		JSONObject me = Stand.login("s6shelf");
		// 32 hand-made books plus one catalogue book make 33: a first page of 30 and a second page
		// of 3.
		String[] hand = Shelf.hand("s6卷", 32);
		Shelf.add(me, "2", "3", hand);
		Shelf.add(me, "2", "1", "800006");
		StudyActivity study = StudyActivityTest.open(me).get();
		ListView cats = (ListView) study.findViewById(R.id.lv_base_study);
		// The count label and the category adapter fill asynchronously, so both are awaited before
		// the study page is left.
		Stand.waitFor(() -> cats.getAdapter() != null && "33".equals(text(study, R.id.tv_study_store_number)));

		Intent intent = StudyActivityTest.next(study, R.id.ll_study_store, BookShelfActivity.class);
		assertEquals("ARCHIVE", intent.getStringExtra("ACTION"));
		BookShelfActivity a = start(BookShelfActivity.class, intent);
		assertEquals("藏书", text(a, R.id.tv_title));
		GridView grid = (GridView) a.findViewById(R.id.gv);
		Stand.waitFor(() -> grid.getCount() == 30);
		// Position 0 is the catalogue book added last, and it shows no desc. Position 1 is the
		// last hand-made book, which hand leaves uncertified.
		View newest = grid.getAdapter().getView(0, null, grid);
		assertEquals("中国历史常识", ((TextView) newest.findViewById(R.id.item_title)).getText().toString());
		assertEquals(View.GONE, newest.findViewById(R.id.item_desc).getVisibility());
		// the newest hand-made book still awaits review
		TextView pending = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_desc);
		assertEquals("待审核", pending.getText().toString());
		assertEquals(View.VISIBLE, pending.getVisibility());

		// The first scroll to the end loads the remaining 3 books. The second finds nothing more
		// and only toasts.
		Shelf.scrollToEnd(grid);
		Stand.waitFor(() -> grid.getCount() == 33);
		Shelf.scrollToEnd(grid);
		assertToast("没有更多的图书了");

		click(grid, 0);
		KeyInfo book = (KeyInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("KEY_INFO");
		// bookFrom, bookId and catId are joined with slashes so that one comparison checks all
		// three.
		assertEquals("1/800006/21000000000000000", book.bookKey.bookFrom + "/" + book.bookKey.bookId + "/" + book.bookKey.catId);
		assertEquals(me.getJSONObject("study").getString("studyId"), book.studyId);

		// a category row opens that category's shelf
		click(cats, 1);
		intent = shadowOf(study).getNextStartedActivity();
		assertEquals("CATEGORY", intent.getStringExtra("ACTION"));
		assertEquals("文学", intent.getStringExtra("TITLE"));
		GridView literature = (GridView) start(BookShelfActivity.class, intent).findViewById(R.id.gv);
		Stand.waitFor(() -> literature.getCount() == 30);

		// an empty shelf says so
		start(BookShelfActivity.class, shelf(me, "ARCHIVE", "4", null));
		assertToast("没有找到图书");
	}

	@Test
	public void editModeMovesDeletesAndRecategorisesTheChosenBooks() {
		JSONObject me = Stand.login("s6edit");
		// All three books are in archive 2 and show newest first. Each book that is moved or
		// deleted leaves this shelf, so position 0 is 800004, then 800002, then 800001.
		Shelf.add(me, "2", "1", "800001", "800002", "800004");
		BookShelfActivity a = start(BookShelfActivity.class, shelf(me, "ARCHIVE", "2", null));
		GridView grid = (GridView) a.findViewById(R.id.gv);
		Stand.waitFor(() -> grid.getCount() == 3);
		a.findViewById(R.id.tv_edit).performClick();
		assertEquals("私存", barText(R.id.tv_first));
		// With nothing chosen, the bar button only toasts.
		bar(R.id.tv_first);
		assertToast("请选择图书");

		click(grid, 0); // 百年孤独 becomes private
		bar(R.id.tv_first);
		// The archive list is joined and compared whole, so the book must be in archive 1 only and
		// no longer in archive 2.
		Stand.waitFor(() -> "1".equals(String.join(",", book(me, "800004").archives)));
		click(grid, 0); // 活着 becomes recommended
		bar(R.id.tv_second);
		Stand.waitFor(() -> "3".equals(String.join(",", book(me, "800002").archives)));
		click(grid, 0); // 三体 goes
		bar(R.id.tv_delete);
		Stand.waitFor(() -> book(me, "800001") == null);
		assertEquals(0, grid.getCount());
		// getArchive's counts for archive ids 1 to 4 must read one private book, none left in
		// archive 2 and one in archive 3.
		JSONObject counts = Stand.call("study", "getArchive", "token", me.getJSONObject("member").getString("token"));
		assertEquals("1/0/1/0", counts.getString("1") + "/" + counts.getString("2") + "/" + counts.getString("3") + "/"
				+ counts.getString("4"));

		// a category shelf moves the chosen books through the category picker
		BookShelfActivity novels = start(BookShelfActivity.class, shelf(me, "CATEGORY", null, "43000000000000000"));
		GridView novelGrid = (GridView) novels.findViewById(R.id.gv);
		Stand.waitFor(() -> novelGrid.getCount() == 2);
		novels.findViewById(R.id.tv_edit).performClick();
		assertEquals("修改分类", barText(R.id.tv_first));
		click(novelGrid, 0);
		// The first pass picks row 1, the shelf's own category, which only toasts and leaves the
		// book where it is. The second pass picks row 2 and moves the chosen book.
		for (String pick : new String[] { "小说", "文学" }) {
			bar(R.id.tv_first);
			Intent picker = shadowOf(novels).getNextStartedActivity();
			SelectCategoryActivity select = start(SelectCategoryActivity.class, picker);
			ListView list = (ListView) select.findViewById(R.id.lv_select_category);
			Stand.waitFor(() -> list.getAdapter() != null);
			click(list, pick.equals("小说") ? 1 : 2);
			// The picker's result code and intent are handed back by hand, because Robolectric
			// does not deliver results between activities on its own.
			shadowOf(novels).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
			if (pick.equals("小说"))
				assertToast("请选择其他类别");
		}
		// Only the chosen book, 800004, changes category. 800002 keeps its category.
		Stand.waitFor(() -> "46000000000000000".equals(book(me, "800004").catId));
		assertEquals("43000000000000000", book(me, "800002").catId);
	}

	@Test
	public void aTouchAtTheEndLoadsOnePageAndTheChosenBookStaysChosen() {
		JSONObject me = Stand.login("s6pages");
		// 61 hand-made books make two full pages of 30 plus one book left over.
		Shelf.add(me, "2", "3", Shelf.hand("s6页", 61));
		BookShelfActivity a = start(BookShelfActivity.class, shelf(me, "ARCHIVE", "2", null));
		GridView grid = (GridView) a.findViewById(R.id.gv);
		Stand.waitFor(() -> grid.getCount() == 30);
		a.findViewById(R.id.tv_edit).performClick();
		click(grid, 0);
		// The chosen id is read before more pages arrive, so that the later delete can be checked
		// in the store.
		String chosen = ((Book) grid.getAdapter().getItem(0)).getBookId();

		// touched and released at the end before the page came: one page only
		Shelf.scrollToEnd(grid);
		// This touch state, sent after scrollToEnd's idle event, reproduces a touch and release at
		// the end. The grid reaches at least 60 and, after waiting 300 ms more, must hold exactly
		// 60, so no second extra page was loaded.
		a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		Stand.waitFor(() -> grid.getCount() >= 60);
		long settled = System.currentTimeMillis() + 300;
		Stand.waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(60, grid.getCount());

		// the book chosen before the page came still shows chosen, and is the one deleted
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_chosen).getVisibility());
		bar(R.id.tv_delete);
		// The lookup uses bookFrom 3 because the chosen book is hand-made. The grid then loses
		// exactly that one cell.
		Stand.waitFor(() -> store.findStudyBook(me.getJSONObject("study").getString("studyId"), "3", chosen) == null);
		assertEquals(59, grid.getCount());
	}
}
