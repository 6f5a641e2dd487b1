/*
 * Searches books within one study and pages the results into a list. The search button clears
 * mBooks, URL-encodes the query into params and requests page 1. Scrolling near the end requests
 * later pages, and the loading flag keeps at most one scroll-started request in flight.
 * STUDY_SEARCH replies append to mBooks, which StudySearchAdapter shares. An empty reply closes
 * paging and shows a message. A row tap opens BookActivity with a KeyInfo naming the study and the
 * book.
 */
package com.obdevel.study.views.home.study.sub;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.BookListResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.StudySearchAdapter;
import com.obdevel.study.views.home.study.BookActivity;

import java.util.ArrayList;

public class SearchInStudyActivity extends BaseNetworkActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * The same tag lets onStop cancel every search request in one call.
	 */
	private static final Object TAG = "SearchInStudyActivity";
	private Button searchButton;
	private TextView searchContentTextView;
	private ListView mListView;
	private final ArrayList<Book> mBooks = new ArrayList<Book>();
	private GetRequest searchRequest;

	private StudySearchAdapter adapter;
	
	private boolean hasNext = true;
	
	/**
	 * Each press of search sets this to 1; sendRequest then moves it one ahead after each request.
	 */
	private int pageNum;

	// a page request is on its way; scrolling asks for no other until it is answered
	private boolean loading;
	
	
	private String token; 
	private String studyId;
	

	@Override
	protected void initViews() {
		title.setVisibility(View.GONE);
		setContentResource(R.layout.content_study_search);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchContentTextView = (TextView) findViewById(R.id.et_search_content);
		mListView = (ListView) findViewById(R.id.lv_search_result);
		
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		// registers the paging in onScrollStateChanged, so pages after the first load on scroll
		mListView.setOnScrollListener(this);
		
		// The activity's onClick override handles the press and passes other views to the base
		// class first.
		searchButton.setOnClickListener(this);
		
		adapter = new StudySearchAdapter(getApplicationContext(), mBooks, mImageLoader);
		mListView.setAdapter(adapter);
		
		// getKeyInfo must run first, because initParams copies token and studyId into params.
		getKeyInfo();
		initParams();
	}
	
	private void initParams() {
		params.put("token", token);
		params.put("studyId", studyId);
//		控制每一页总是30个，最后一页除外
		params.put("pageSize", String.valueOf(Constants.DEFAULT_PAGE_SIZE));
	}

	
	private void getKeyInfo() {
		token = Utils.getToken(getApplicationContext());
		// KEY_INFO is read without a null check, so this screen expects the launching Intent to
		// carry it.
		KeyInfo keyInfo = (KeyInfo) getIntent().getSerializableExtra("KEY_INFO");
		studyId = keyInfo.studyId;
	}

	@Override
	public void onResultOk(String action, Result result) {
		if ("STUDY_SEARCH".equals(action)) {
			Utils.disMissWaitDialog();
			loading = false;
			BookListResult mBookListResult = (BookListResult) result;
			ArrayList<Book> books = mBookListResult.getBooks();
			
			// A null or empty page closes paging. The message depends on whether earlier pages
			// already filled the list.
			if(books == null || books.size() == 0){
				hasNext = false;
				if(mBooks.size() == 0) {
					Utils.shortToast(getApplicationContext(), "没有找到匹配的图书");
				} else {
					Utils.shortToast(getApplicationContext(), "没有搜到更多的图书");
				}
			} else {
				mBooks.addAll(books);
				
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResultNotOk(String action, Result result) {
		super.onResultNotOk(action, result);
		// Clears the wait dialog and the in-flight flag, so scrolling can request again after a
		// failed reply.
		if("STUDY_SEARCH".equals(action)){
			Utils.disMissWaitDialog();
			loading = false;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Reset before the base class handles the error, so scrolling can retry after a timeout or
		// network failure.
		loading = false;
		super.onErrorResponse(error);
		if(error instanceof TimeoutError) {
			Utils.toast(this, "搜索超时，请重试", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		 switch (v.getId()) {
		case R.id.btn_search:
			Utils.forceCloseSoftInputKeyboard(this);
			String searchContent = searchContentTextView.getText().toString().trim();
			
			// The encoded form is what goes into params as "key".
			String encodeContent = Utils.urlEncode(searchContent);
			
			// The results are cleared even for a blank query, which then sends nothing.
			mBooks.clear();
			adapter.notifyDataSetChanged();
			if (!TextUtils.isEmpty(searchContent)) {
				params.put("key", encodeContent);
				pageNum = 1;
				sendRequest();
			}
			break;
		default:
			break;
		}
	}
	
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Book book = mBooks.get(position);
		Intent intent = new Intent(getApplicationContext(), BookActivity.class);
		// KEY_INFO以对象形式传递
		KeyInfo keyInfo = new KeyInfo();
		// Only the study and the book's from, id and category go to BookActivity; the rest of the
		// row's Book stays here.
		keyInfo.studyId = studyId;
		keyInfo.bookKey.bookFrom = book.getBookFrom();
		keyInfo.bookKey.bookId = book.getBookId();
		keyInfo.bookKey.catId = book.getCatId();

		intent.putExtra("KEY_INFO", keyInfo);
		
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Fires within the last two rows, on both idle and touch scroll, unless a page is on its
			// way; it does not check hasNext, so scrolling at the end keeps requesting pages.
			if (view.getLastVisiblePosition() > view.getCount() - Constants.ITEM_LEFT_TO_LOAD && !loading) { 
				sendRequest();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the current pageNum into the shared params, queues the GET, then advances the page and
	 * marks loading. With pageNum 1, this asks for page 1 and leaves pageNum at 2.
	 */
	private void sendRequest() {
		
		params.put("pageNum", String.valueOf(pageNum));
		searchRequest = new GetRequest("STUDY_SEARCH", params, this);
		mRequestQueue.add(searchRequest).setTag(TAG);
		
		Utils.showWaitDialog(this);
		
		pageNum ++;
		loading = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	protected void onStop() {
		// loading is cleared along with the cancel, because a cancelled request gets no reply to
		// clear it.
		mRequestQueue.cancelAll(TAG);
		loading = false;
		super.onStop();
	}
}
