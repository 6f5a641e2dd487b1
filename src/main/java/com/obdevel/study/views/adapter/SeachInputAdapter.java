/*
 * Builds list rows for books found through a search input, showing each book's cover, name, author
 * and press with a button to add the book to the user's study. Rows read the base adapter's list,
 * context and image loader. The button's look and listener follow the book's isAdd flag. A click
 * packs the book into a one-element AddBook list and passes it to addToStudyRequest on the
 * CaptureActivity instance.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.AddBook;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.home.add.CaptureActivity;

import java.util.ArrayList;

public class SeachInputAdapter extends StudyBaseAdapter<Book> {
	/**
	 * Used only inside the click handler, to look up the study id when the button is pressed.
	 */
	private final Context mContext;

	public SeachInputAdapter(Context context,
			ArrayList<Book> data, StudyImageLoader imageLoader) {
		super(context, data, imageLoader);
		mContext = context;
	}
	
	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		NetworkImageView ivBookCover;
		TextView tvBookName;
		TextView tvAuthor;
		TextView tvPressName;
		Button btAdd;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// With an empty list no row is built and null is returned before any index is read.
		if (list.size() == 0) {
			return null;
		}
		final Book book = list.get(position);
		
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_search_input, null);
			
			holder.ivBookCover = (NetworkImageView) view.findViewById(R.id.iv_search_input_item_book_cover);
			
			holder.tvBookName = (TextView) view.findViewById(R.id.iv_search_input_item_book_name);
			
			holder.tvAuthor = (TextView) view.findViewById(R.id.iv_search_input_item_book_author);
			
			holder.tvPressName = (TextView) view.findViewById(R.id.iv_search_input_item_book_press);
			
			holder.btAdd = (Button) view.findViewById(R.id.bt_input_search_add);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		} 
			
		if (book != null) {
			holder.ivBookCover.setImageUrl(book.getNormalImg(), imageLoader);
			holder.tvBookName.setText(book.getBookName());
			holder.tvAuthor.setText("作者：" + book.getAuthor());
			holder.tvPressName.setText("出版社：" + book.getPress());
			
			// A recycled button keeps any click listener from an earlier row, so a row already
			// added drops it rather than send another book.
			if (book.isAdd()) {
				holder.btAdd.setBackgroundResource(R.drawable.select_add_to_study_succeed_button_bg);
				holder.btAdd.setOnClickListener(null);
			} else {
				holder.btAdd.setBackgroundResource(R.drawable.select_add_to_study_button_bg);
				holder.btAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The archive and source ids are fixed strings. The book and category ids
						// come from this row's book, and the study id comes from Utils.getStudyId.
						AddBook addBook = new AddBook();
						addBook.setArchiveId("2");
						addBook.setBookFrom("1");
						addBook.setBookId(book.getBookId());
						addBook.setCatId(book.getCatId());
						addBook.setStudyId(Utils.getStudyId(mContext));
						ArrayList<AddBook> addList = new ArrayList<AddBook>();
						addList.add(addBook);
						// CaptureActivity.instance must be set when the button is pressed, because
						// the request is sent through it.
						CaptureActivity.instance.addToStudyRequest(addList);
					}
				});
			}
		}
		return view;
	}
}
