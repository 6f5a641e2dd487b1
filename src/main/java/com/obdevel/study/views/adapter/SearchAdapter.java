/*
 * Builds search result rows for one of three kinds of result: books, studies or books for sale.
 * The kind is chosen once by the searchType given to the constructor and compared with
 * SearchActivity's type constants. That one value picks the layout, the holder class kept as the
 * view tag, and the cast applied to each list entry. The list must therefore hold only SearchBook,
 * SearchStudy or SearchBookForSale objects to match. Book rows also show the owning study's
 * portrait and name, and tapping the portrait opens StudyActivity for that study.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.SearchBook;
import com.obdevel.study.connect.beans.SearchBookForSale;
import com.obdevel.study.connect.beans.SearchStudy;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.custom.CircularImageView;
import com.obdevel.study.views.home.search.SearchActivity;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;

public class SearchAdapter extends StudyBaseAdapter<Object> {
	/**
	 * This is the same list the base adapter was given; it is kept here for the size check and the
	 * lookups in getView.
	 */
	private final ArrayList<Object> mList;
	private final Context mContext;
	/**
	 * Fixed for the adapter's life, so every recycled view carries the holder type this value
	 * selects and the tag casts in getView hold.
	 */
	private final int searchType;

	public SearchAdapter (Context context, ArrayList<Object> data,
			int searchType, StudyImageLoader imageLoader) {
		super(context, data, imageLoader);
		mContext = context;
		mList = data;
		this.searchType = searchType;
	}

	/**
	 * Holds a book row's views, including the portrait and name of the study the book belongs to.
	 */
	private static class BookViewHolder {
		NetworkImageView ivBookCover;
		TextView tvBookName;
		TextView tvAuthor;
		TextView tvPressName;
		CircularImageView studyPortrait;
		TextView studyName;
	}
	private static class StudyViewHolder {
		CircularImageView studyPortrait;
		TextView tvStudy;
		TextView tvStudyName;
		TextView tvArea;
		TextView tvCollectNum;
		TextView tvFansNum;
	}
	private static class BookForSaleViewHolder {
		NetworkImageView bookForSaleCover;
		TextView tvBookForSaleName;
		TextView tvBookForSaleAuthor;
		TextView tvBookForSalePress;
		TextView tvBookForSaleWeight;
		TextView tvBookForSalePrice;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		if (mList.size() == 0) {
			return null;
		}
		// Only the holder for the current searchType gets filled; the other two stay null and are
		// never read.
		BookViewHolder bookViewHolder = null;
		StudyViewHolder studyViewHolder = null;
		BookForSaleViewHolder bookForSaleViewHolder = null;
		if (view == null) {
			if (searchType == SearchActivity.SEARCH_TYPE_BOOK) {
				bookViewHolder = new BookViewHolder();
				view = View.inflate(mContext, R.layout.item_search_type_book, null);
				
				bookViewHolder.ivBookCover = (NetworkImageView) view.findViewById(R.id.iv_search_item_book_cover);
				
				bookViewHolder.tvBookName = (TextView) view.findViewById(R.id.iv_search_item_book_name);
				
				bookViewHolder.tvAuthor = (TextView) view.findViewById(R.id.iv_search_item_book_author);
				
				bookViewHolder.tvPressName = (TextView) view.findViewById(R.id.iv_search_item_book_press);
				
				bookViewHolder.studyPortrait = (CircularImageView) view.findViewById(R.id.cir_search_item_study_portrait);
				
				
				bookViewHolder.studyName = (TextView) view.findViewById(R.id.tv_search_item_study_name);
				
				view.setTag(bookViewHolder);
			} else if (searchType == SearchActivity.SEARCH_TYPE_STUDY) {
				studyViewHolder = new StudyViewHolder();
				view = View.inflate(mContext, R.layout.item_search_type_study, null);
				
				studyViewHolder.studyPortrait = (CircularImageView) view.findViewById(R.id.iv_search_item_study_cover);
				
				studyViewHolder.tvStudy = (TextView) view.findViewById(R.id.iv_search_item_study);
				
				studyViewHolder.tvStudyName = (TextView) view.findViewById(R.id.iv_search_item_study_name);
				
				studyViewHolder.tvArea = (TextView) view.findViewById(R.id.iv_search_item_study_area);
				
				studyViewHolder.tvCollectNum = (TextView) view.findViewById(R.id.tv_search_item_collect_num);
				
				studyViewHolder.tvFansNum = (TextView) view.findViewById(R.id.tv_search_item_fans_num);
				
				view.setTag(studyViewHolder);
			} else {
				bookForSaleViewHolder = new BookForSaleViewHolder();
				view = View.inflate(mContext, R.layout.item_search_type_book_for_sale, null);
				
				bookForSaleViewHolder.bookForSaleCover = (NetworkImageView) view.findViewById(R.id.iv_search_item_book_for_sale_cover);
				
				bookForSaleViewHolder.tvBookForSaleName = (TextView) view.findViewById(R.id.iv_search_item_book_for_sale_name);
				
				bookForSaleViewHolder.tvBookForSaleAuthor = (TextView) view.findViewById(R.id.iv_search_item_book_for_sale_author);
				
				bookForSaleViewHolder.tvBookForSalePress = (TextView) view.findViewById(R.id.iv_search_item_book_for_sale_press);
				
				bookForSaleViewHolder.tvBookForSaleWeight = (TextView) view.findViewById(R.id.tv_search_item_book_for_sale_weight);
				
				bookForSaleViewHolder.tvBookForSalePrice = (TextView) view.findViewById(R.id.tv_search_item_book_for_sale_price);
				
				view.setTag(bookForSaleViewHolder);
			}
		} else {
			// Recycled rows come from this same adapter, so their tag is the holder class this
			// searchType created.
			if (searchType == SearchActivity.SEARCH_TYPE_BOOK) {
				bookViewHolder = (BookViewHolder) view.getTag();
			} else if (searchType == SearchActivity.SEARCH_TYPE_STUDY) {
				studyViewHolder = (StudyViewHolder) view.getTag();
			} else {
				bookForSaleViewHolder = (BookForSaleViewHolder) view.getTag();
			} 
		}
		// A null entry skips all binding and returns the row as it was.
		Object object = mList.get(position);
		
		if (object != null) {
			if (searchType == SearchActivity.SEARCH_TYPE_BOOK) {
				final SearchBook book = (SearchBook) object;
				bookViewHolder.ivBookCover.setImageUrl(book.getImage(), imageLoader);
				bookViewHolder.tvBookName.setText(book.getBookName());
				bookViewHolder.tvAuthor.setText(book.getAuthor());
				bookViewHolder.tvPressName.setText(book.getPress());
			
				// The portrait is loaded through imageLoader.get with a listener that shows the
				// study_potrait drawable while loading and on error. The view's current width and
				// height are passed as the size limits.
				imageLoader.get(book.getPic(), ImageLoader.getImageListener(bookViewHolder.studyPortrait, R.drawable.study_potrait, R.drawable.study_potrait)
						, bookViewHolder.studyPortrait.getWidth(), bookViewHolder.studyPortrait.getHeight());
				bookViewHolder.studyName.setText(book.getStudyName());
				// A new listener replaces any left on a recycled row, so a tap opens the study of
				// the book bound now.
				bookViewHolder.studyPortrait.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is attached only to the portrait, whose id this is, so the
						// check passes for each tap on it.
						if (v.getId() == R.id.cir_search_item_study_portrait) {
							// The study id and owner uid go to StudyActivity in a KeyInfo under
							// the KEY_INFO extra.
							KeyInfo keyInfo = new KeyInfo();
							keyInfo.studyId = book.getStudyId();
							keyInfo.uid = book.getUid();
							Intent intent = new Intent(mContext, StudyActivity.class);
							intent.putExtra("KEY_INFO", keyInfo);
							mContext.startActivity(intent);
						}
					}
				});
				
			} else if (searchType == SearchActivity.SEARCH_TYPE_STUDY) {
				SearchStudy study = (SearchStudy) object;
				imageLoader.get(study.getPic(), ImageLoader.getImageListener(studyViewHolder.studyPortrait, R.drawable.study_potrait, R.drawable.study_potrait)
						, studyViewHolder.studyPortrait.getWidth(), studyViewHolder.studyPortrait.getHeight());
				studyViewHolder.tvStudy.setText(study.getStudyName());
				studyViewHolder.tvStudyName.setText(study.getUsername());
				studyViewHolder.tvArea.setText(study.getArea());
				studyViewHolder.tvCollectNum.setText(study.getBookCount());
				studyViewHolder.tvFansNum.setText(study.getFollowerCount());
			} else {
				// This branch also covers any searchType that is neither the book nor the study
				// constant.
				SearchBookForSale book = (SearchBookForSale) object;
				bookForSaleViewHolder.bookForSaleCover.setImageUrl(book.getImage(), imageLoader);
				bookForSaleViewHolder.tvBookForSaleName.setText(book.getBookName());
				bookForSaleViewHolder.tvBookForSaleAuthor.setText(book.getAuthor());
				bookForSaleViewHolder.tvBookForSalePress.setText(book.getPress());
				// Quality is shown as the name Utils.getQualityName gives it, and the price as its
				// value followed by a unit suffix.
				bookForSaleViewHolder.tvBookForSaleWeight.setText(Utils.getQualityName(book.getQuality()));
				bookForSaleViewHolder.tvBookForSalePrice.setText(book.getPrice() + "元");
			}
		}
		return view;
	}
}
