/*
 * Tests the screen for custom book categories: listing, adding with checks for blank and duplicate
 * names, deleting in edit mode, and the edit-mode marks. The first test creates a category through
 * the backend, files a book under it and only then builds the screen, so the first load lists it.
 * It then checks that deleting the category moves the book back to its root category. name and
 * marked build new rows from the adapter, and add drives the add dialog and waits for its toast.
 */
package com.obdevel.study.views.home.setting.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CategorySetTest {

	private static String name(ListView list, int position) {
		// A null convertView gives a newly built row for the position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_category_name)).getText().toString();
	}

	/** "添加", a name typed into the dialog, "确定"; then the toast. */
	private static void add(CategorySetActivity screen, String name, String toast) {
		// bt_2 opens the add dialog, which is then taken as the latest AlertDialog.
		screen.findViewById(R.id.bt_2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_category_name)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stand.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void customCategoriesAreListedAddedAndDeleted() {
		JSONObject login = Stand.login("s11cat");
		String token = login.getJSONObject("member").getString("token");
		String studyId = login.getJSONObject("study").getString("studyId");
		Store store = Stand.backend().store;
		// a category made before, with a book filed under it
		String travel = Stand.call("study", "addCat", "token", token, "studyId", studyId, "catName", "旅行")
				.getString("catId");
		// Takes whichever book the store lists first; the store must hold at least one.
		Store.Book book = store.books.values().iterator().next();
		// booksInfo is a JSON array with a single entry that files the book, from source "1",
		// under the new category.
		Stand.call("study", "addHadBooks", "token", token, "booksInfo", "[{\"archiveId\":\"2\",\"bookFrom\":\"1\",\"bookId\":\""
				+ book.bookId + "\",\"catId\":\"" + travel + "\",\"studyId\":\"" + studyId + "\"}]");
		assertEquals(travel, store.findStudyBook(studyId, "1", book.bookId).catId);

		CategorySetActivity screen = Robolectric.buildActivity(CategorySetActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_custom_category);
		Stand.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("旅行", name(list, 0));

		// A name made of one space is refused as empty.
		add(screen, " ", "请输入分类名");
		add(screen, "旅行", "分类名已存在");
		add(screen, "诗歌", "添加成功");
		assertEquals("诗歌", name(list, 1));
		// The store holds exactly two custom categories for this study, the earlier one and the
		// new one.
		assertEquals(2, store.customCategories.values().stream().filter(c -> c.studyId.equals(studyId)).count());

		// in edit mode a tap deletes; the category's book goes back to its root category
		screen.findViewById(R.id.bt_1).performClick();
		assertEquals("完成", ((TextView) screen.findViewById(R.id.bt_1)).getText().toString());
		// In edit mode, tapping row 0 deletes "旅行" straight away, with no dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Stand.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("诗歌", name(list, 0));
		assertNull(store.customCategories.get(travel));
		// The book's category becomes the root category of the book's own catId in the store.
		assertEquals(store.rootCategory(book.catId), store.findStudyBook(studyId, "1", book.bookId).catId);
	}

	private static boolean marked(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.iv_delete_icon)
				.getVisibility() == View.VISIBLE;
	}

	@Test
	public void editModeBegunOnAnEmptyListMarksTheCategoriesOnlyWhileItLasts() {
		Stand.login("s21cat");
		CategorySetActivity screen = Robolectric.buildActivity(CategorySetActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_custom_category);
		Stand.waitFor(() -> list.getAdapter() != null);
		// Edit mode is entered while the list is still empty, and a category is added during it.
		screen.findViewById(R.id.bt_1).performClick();
		add(screen, "诗歌", "添加成功");
		// The second tap leaves edit mode: the label returns to "编辑" and the new row carries no
		// delete mark.
		screen.findViewById(R.id.bt_1).performClick();
		assertEquals("编辑", ((TextView) screen.findViewById(R.id.bt_1)).getText().toString());
		assertFalse(marked(list, 0));
		// Only a fresh entry into edit mode marks the row.
		screen.findViewById(R.id.bt_1).performClick();
		assertTrue(marked(list, 0));
	}
}
