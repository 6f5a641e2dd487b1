package com.obdevel.study.views.home.study;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.Stand;

import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** Issue 6's test helpers: books put into a study as the app puts them, and a list scrolled to its end. */
public class Shelf {

	/** ADD_TO_STUDY of the signed-in user (the login answer) with the archives given, e.g. "2" or "2,3". */
	public static void add(JSONObject login, String archiveIds, String bookFrom, String... bookIds) {
		// Every entry gets the same archives and bookFrom. The book must already be in the store
		// under key(bookFrom, id), because its catId is read from there.
		JSONArray books = new JSONArray();
		for (String id : bookIds) {
			Store.Book book = Stand.backend().store.books.get(Store.key(bookFrom, id));
			JSONObject info = new JSONObject();
			info.put("archiveId", archiveIds);
			info.put("bookFrom", bookFrom);
			info.put("bookId", id);
			info.put("catId", book.catId);
			info.put("studyId", login.getJSONObject("study").getString("studyId"));
			books.add(info);
		}
		// All the books go in one addHadBooks call, in the order the ids were given.
		Stand.call("study", "addHadBooks", "token", login.getJSONObject("member").getString("token"), "booksInfo",
				books.toJSONString());
	}

	/** n books made by hand (bookFrom 3, 文学) named prefix1..prefixN; the last one still awaits review. */
	public static String[] hand(String prefix, int n) {
		Store s = Stand.backend().store;
		String[] ids = new String[n];
		for (int i = 0; i < n; i++) {
			Store.Book b = new Store.Book();
			b.bookFrom = "3";
			// The "h" prefix plus newId keeps each hand-made id unique in the store.
			b.bookId = ids[i] = "h" + s.newId();
			b.bookName = prefix + (i + 1);
			b.catId = "46000000000000000";
			b.image = s.image("cover.png");
			// Only the last book is left at "0"; all the earlier ones are certified with "1".
			b.certifyStatus = i == n - 1 ? "0" : "1";
			s.books.put(Store.key("3", b.bookId), b);
		}
		return ids;
	}

	/** Scrolls to the last item and tells the list's registered scroll listener it came to rest there. */
	public static void scrollToEnd(AbsListView list) {
		// The main looper is idled after the selection so the list has laid out its last rows
		// before the listener sees the rest.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from the private field, since the list offers no getter for it.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

}
