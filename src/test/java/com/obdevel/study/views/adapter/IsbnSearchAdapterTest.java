package com.obdevel.study.views.adapter;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IsbnSearchAdapterTest {

	private static Book book(String name, String state) {
		Book book = new Book();
		book.setBookName(name);
		book.setScanDescribe(state);
		return book;
	}

	/** Each row shows its book's name and scan state; a book the caller adds later shows too. */
	@Test
	public void rowsShowBookNameAndScanState() {
		ArrayList<Book> books = new ArrayList<Book>();
		books.add(book("围城", "已识别"));
		IsbnSearchAdapter adapter = new IsbnSearchAdapter(RuntimeEnvironment.getApplication(), books);
		books.add(0, book("9787020024759", "未识别"));
		adapter.notifyDataSetChanged();

		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, null);
		assertEquals("9787020024759", text(first, R.id.tv_isbn_search_item_bookname));
		assertEquals("未识别", text(first, R.id.tv_isbn_search_item_state));
		// a recycled row takes the other book's texts
		View second = adapter.getView(1, first, null);
		assertEquals("围城", text(second, R.id.tv_isbn_search_item_bookname));
		assertEquals("已识别", text(second, R.id.tv_isbn_search_item_state));
	}

}
