/*
 * Tests search within one study: a keyword typed into the field and sent with the button lists the
 * matching books page by page, and a result row opens the book screen. A blank keyword sends
 * nothing, and after results are shown it clears them. Books come from the Shelf helpers:
 * hand-made books named by a prefix and one catalogue book.
 */
package com.obdevel.study.views.home.study.sub;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.views.home.study.BookActivity;
import com.obdevel.study.views.home.study.Shelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchInStudyActivityTest {

	/**
	 * Sets the field as the current focus, as typing into it leaves it, and then taps search.
	 */
	private static void search(SearchInStudyActivity a, String key) {
		EditText field = (EditText) a.findViewById(R.id.et_search_content);
		field.setText(key);
		shadowOf(a).setCurrentFocus(field);
		a.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void aKeywordListsTheStudysMatchingBooksPageByPage() {
		JSONObject me = Stand.login("s6search");
		Shelf.add(me, "2", "3", Shelf.hand("s6册", 32));
		Shelf.add(me, "2", "1", "800005");
		KeyInfo info = new KeyInfo();
		info.studyId = me.getJSONObject("study").getString("studyId");
		SearchInStudyActivity a = Robolectric
				.buildActivity(SearchInStudyActivity.class, new Intent().putExtra("KEY_INFO", info)).setup().get();
		// Opened with only a studyId, the screen hides its title bar.
		assertEquals(View.GONE, a.findViewById(R.id.rl_title).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.lv_search_result);

		// an empty keyword sends nothing (no wait dialog)
		search(a, "  ");
		// No wait dialog was ever shown, so the blank keyword sent no request.
		assertNull(ShadowDialog.getLatestDialog());

		// Only catalogue book 800005 matches. The key the row opens carries this study's id along
		// with bookFrom, bookId and catId.
		search(a, "钱锺书");
		Stand.waitFor(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("围城/钱锺书/人民文学出版社", text(row, R.id.tv_book_name) + "/" + text(row, R.id.tv_author) + "/"
				+ text(row, R.id.tv_press));
		list.performItemClick(row, 0, 0);
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
		KeyInfo key = (KeyInfo) book.getSerializableExtra("KEY_INFO");
		assertEquals(info.studyId, key.studyId);
		assertEquals("1/800005/43000000000000000", key.bookKey.bookFrom + "/" + key.bookKey.bookId + "/" + key.bookKey.catId);

		// further pages come on scrolling to the end
		search(a, "s6册");
		Stand.waitFor(() -> list.getCount() == 30);
		Shelf.scrollToEnd(list);
		Stand.waitFor(() -> list.getCount() == 32);
		Shelf.scrollToEnd(list);
		Stand.waitFor(() -> "没有搜到更多的图书".equals(ShadowToast.getTextOfLatestToast()));

		// A keyword with no match toasts and empties the list.
		search(a, "没有这本书");
		Stand.waitFor(() -> "没有找到匹配的图书".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
	}

	@Test
	public void aTouchAtTheEndLoadsOnePageAndAnEmptyKeywordClearsTheResults() {
		JSONObject me = Stand.login("s6searchAgain");
		// 61 matches make two full pages of 30 and one left over.
		Shelf.add(me, "2", "3", Shelf.hand("s6再", 61));
		KeyInfo info = new KeyInfo();
		info.studyId = me.getJSONObject("study").getString("studyId");
		SearchInStudyActivity a = Robolectric
				.buildActivity(SearchInStudyActivity.class, new Intent().putExtra("KEY_INFO", info)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_search_result);
		search(a, "s6再");
		Stand.waitFor(() -> list.getCount() == 30);
		// touched and released at the end before the page came
		Shelf.scrollToEnd(list);
		// This touch state follows scrollToEnd's idle event. The list reaches at least 60 and,
		// after waiting 300 ms more, must hold exactly 60.
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		Stand.waitFor(() -> list.getCount() >= 60);
		long settled = System.currentTimeMillis() + 300;
		Stand.waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(60, list.getCount());

		// A blank keyword clears the results. The list, scrolled afterwards, must end up with no
		// children.
		search(a, "  ");
		list.scrollListBy(list.getHeight());
		Stand.waitFor(() -> list.getChildCount() == 0);
	}
}
