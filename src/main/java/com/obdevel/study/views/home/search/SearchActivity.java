/*
 * Searches by keyword in one of three categories (books, studies or books for sale) and lists the
 * results, so that a tap opens the matching detail page. A click on the search button reads the
 * checked category into searchType, clears all result state, then sends a GET request whose action
 * string names the category. onResultOk appends the response to the list for that action and
 * either binds a new adapter or refreshes the bound one. onItemClick relies on searchType to know
 * which item type the adapter holds. Pending requests carry TAG and are cancelled in onPause.
 */
package com.obdevel.study.views.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.SearchBook;
import com.obdevel.study.connect.beans.SearchBookForSale;
import com.obdevel.study.connect.beans.SearchStudy;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.SeacrhBooksForSaleResult;
import com.obdevel.study.connect.results.SeacrhBooksResult;
import com.obdevel.study.connect.results.SearchStudyResult;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseTabActivity;
import com.obdevel.study.views.adapter.SearchAdapter;
import com.obdevel.study.views.home.study.BookActivity;
import com.obdevel.study.views.home.study.BookForSaleActivity;
import com.obdevel.study.views.home.study.StudyActivity;

import java.util.ArrayList;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseTabActivity implements OnItemClickListener {

    private RadioGroup rgSearchType;// 搜索类型
    private EditText etSearch;      // 搜索关键字
    private TextView btSearch;       // 搜索按钮，入口
    private TextView tvNoResultHint; // 没有搜索结果的提示

    private LinearLayout llNoResultHint; // 没有搜索结果的提示
    private ListView lvSearchResult; // 搜索结果的list
    private SearchAdapter mAdapter;

    private GetRequest searchRequest;

    /**
     * Held as Object lists so the same adapter class can take any of the three item types; they
     * are final and only cleared and refilled, never replaced.
     */
    private final ArrayList<Object> bookList = new ArrayList<Object>();
    private final ArrayList<Object> studyList = new ArrayList<Object>();
    private final ArrayList<Object> bookForSaleList = new ArrayList<Object>();
    /**
     * Category of the last search started; it defaults to books and also decides how onItemClick
     * casts the tapped item.
     */
    private int searchType = SEARCH_TYPE_BOOK;
    private String keyWord;
    /**
     * Sent as the page parameter; resetState puts it back to "1" before every search.
     */
    private String pageNum = "1";
    private final String pageSize = "60";
    /**
     * True until the first response after a reset, which binds a new adapter to the list of that
     * response's category.
     */
    private boolean isFirstLoad = true;
    public static final int SEARCH_TYPE_BOOK = 1;
    public static final int SEARCH_TYPE_STUDY = 2;
    public static final int SEARCH_TYPE_BOOK_FOR_SALE = 3;
    private static final String TAG = "SearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden when the screen opens, even though the search field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void initViews() {
        title.setVisibility(View.GONE);
        setContentResource(R.layout.content_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        btSearch = (TextView) findViewById(R.id.bt_search);
        tvNoResultHint = (TextView) findViewById(R.id.tv_no_result_hint);
        llNoResultHint = (LinearLayout) findViewById(R.id.ll_no_result_hint);
        rgSearchType = (RadioGroup) findViewById(R.id.rg_search_type);
        lvSearchResult = (ListView) findViewById(R.id.lv_search_result);

        // The button routes to this activity's onClick override, which first hands the click to
        // the base class.
        btSearch.setOnClickListener(this);
        lvSearchResult.setOnItemClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResultOk(String action, Result result) {
        Utils.disMissWaitDialog();
        ArrayList<SearchBook> booksTemp = null;
        ArrayList<SearchStudy> studyTemp = null;
        ArrayList<SearchBookForSale> booksForSaleTemp = null;
        // These action strings match those set by sendSearchRequest, so each response goes to its
        // own list.
        if (action.equals("SEARCH_BOOKS")) {
            SeacrhBooksResult res = (SeacrhBooksResult) result;
            booksTemp = res.getBooks();
            // Response items are appended, not swapped in, so results build up until resetState
            // clears the list. With an empty response after a reset, the size is 0, so the list
            // view is hidden and the hint is shown.
            bookList.addAll(booksTemp);
            if (bookList.size() == 0) {
                lvSearchResult.setVisibility(View.GONE);
                tvNoResultHint.setText("没有找到匹配的图书");
                llNoResultHint.setVisibility(View.VISIBLE);
            }
        } else if (action.equals("SEARCH_STUDY")) {
            SearchStudyResult res = (SearchStudyResult) result;
            studyTemp = res.getStudys();
            // Studies whose id equals the current user's own study id are then dropped from the
            // list before the empty check.
            studyList.addAll(studyTemp);
            for (int i = 0; i < studyList.size(); i++) {
                SearchStudy searchStudy = (SearchStudy) studyList.get(i);
                if (searchStudy.getStudyId().equals(Utils.getStudyId(this))) {
                    studyList.remove(searchStudy);
                }
            }
            if (studyList.size() == 0) {
                lvSearchResult.setVisibility(View.GONE);
                tvNoResultHint.setText("没有找到匹配的书房");
                llNoResultHint.setVisibility(View.VISIBLE);
            }
        } else if (action.equals("SEARCH_BOOKS_FOR_SALE")) {
            SeacrhBooksForSaleResult res = (SeacrhBooksForSaleResult) result;
            booksForSaleTemp = res.getBooks();
            bookForSaleList.addAll(booksForSaleTemp);
            if (bookForSaleList.size() == 0) {
                lvSearchResult.setVisibility(View.GONE);
                tvNoResultHint.setText("没有找到匹配的图书");
                llNoResultHint.setVisibility(View.VISIBLE);
            }
        }

        // After a reset the adapter is rebuilt around the list for this action, with the matching
        // type constant; any action other than the two book actions is treated as studies. Later
        // responses only refresh the adapter already bound.
        if (isFirstLoad) {

            if (action.equals("SEARCH_BOOKS")) {
                mAdapter = new SearchAdapter(this, bookList, SEARCH_TYPE_BOOK, mImageLoader);
            } else if (action.equals("SEARCH_BOOKS_FOR_SALE")) {
                mAdapter = new SearchAdapter(this, bookForSaleList, SEARCH_TYPE_BOOK_FOR_SALE, mImageLoader);
            } else {
                mAdapter = new SearchAdapter(this, studyList, SEARCH_TYPE_STUDY, mImageLoader);
            }
            
            lvSearchResult.setAdapter(mAdapter);
            isFirstLoad = false;
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The response lists are emptied only after addAll has copied their items, so the
        // activity's lists keep them.
        if (action.equals("SEARCH_BOOKS")) {
            booksTemp.clear();
        } else if (action.equals("SEARCH_STUDY")) {
            studyTemp.clear();
        } else if (action.equals("SEARCH_BOOKS_FOR_SALE")) {
            booksForSaleTemp.clear();
        }
    }

    @Override
    public void onResultNotOk(String action, Result result) {
        super.onResultNotOk(action, result);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_search:// 搜索按钮用户点击
                // If no radio button is checked, the id is -1, no case matches and searchType
                // keeps its earlier value.
                switch (rgSearchType.getCheckedRadioButtonId()) {
                    case R.id.rb_search_book:
                        searchType = SEARCH_TYPE_BOOK;
                        break;
                    case R.id.rb_search_study:
                        searchType = SEARCH_TYPE_STUDY;
                        break;
                    case R.id.rb_search_book_for_sale:
                        searchType = SEARCH_TYPE_BOOK_FOR_SALE;
                        break;
                }
                // Resetting before sending makes the next response bind a fresh adapter; the
                // keyboard is closed even when no request is sent.
                resetState();
                sendSearchRequest(keyWord);
                Utils.forceCloseSoftInputKeyboard(this);
                break;

            default:

                break;
        }
    }

    private void resetState() {

        pageNum = "1";
        isFirstLoad = true;
        bookList.clear();
        studyList.clear();
        bookForSaleList.clear();
        // Refreshing the old adapter right away empties the visible list, since it still wraps one
        // of the now cleared lists.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        llNoResultHint.setVisibility(View.GONE);
        lvSearchResult.setVisibility(View.VISIBLE);
    }

    // 发送搜索请求
    private void sendSearchRequest(String keyWord) {
        String encodedKeyWord = null;
        // The keyword always comes from the text field, trimmed, so a field holding only spaces
        // counts as empty: nothing is sent and no wait dialog appears.
        keyWord = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            Utils.shortToast(this, "请输入搜索关键字");
            return;
        }
        Utils.showWaitDialog(this, "正在查询，请稍等...");
        // The keyword is URL-encoded before it goes into the shared params map, where put replaces
        // values left from an earlier search.
        encodedKeyWord = Utils.urlEncode(keyWord);
        String action = null;
        params.put("token", Utils.getToken(this));
        params.put("key", encodedKeyWord);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        switch (searchType) {
            case SEARCH_TYPE_BOOK:
                action = "SEARCH_BOOKS";
                break;
            case SEARCH_TYPE_STUDY:
                action = "SEARCH_STUDY";
                break;
            case SEARCH_TYPE_BOOK_FOR_SALE:
                action = "SEARCH_BOOKS_FOR_SALE";
                break;
        }
        // The request reports back to this activity's onResultOk, onResultNotOk or
        // onErrorResponse, and the tag lets onPause cancel it.
        searchRequest = new GetRequest(action, params, this);
        mRequestQueue.add(searchRequest).setTag(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent = null;
        KeyInfo keyInfo = new KeyInfo();

        // 根据搜索类型，跳转到不同类型的页面
        if (searchType == SEARCH_TYPE_BOOK) {
            // Each branch copies into a KeyInfo the ids the detail page needs. Book results also
            // carry category and source, while books for sale carry only the book id and owner.
            SearchBook book = (SearchBook) mAdapter.getItem(position);
            keyInfo.studyId = book.getStudyId();
            keyInfo.bookKey.bookId = book.getBookId();
            keyInfo.bookKey.catId = book.getCatId();
            keyInfo.bookKey.bookFrom = book.getBookFrom();
            keyInfo.uid = book.getUid();
            intent = new Intent(this, BookActivity.class);
            // The extra holds 1, the same value as SEARCH_TYPE_BOOK; the for-sale branch likewise
            // passes 3.
            intent.putExtra("book", 1);
            intent.putExtra("KEY_INFO", keyInfo);
        } else if (searchType == SEARCH_TYPE_STUDY) {
            SearchStudy study = (SearchStudy) mAdapter.getItem(position);
            keyInfo.uid = study.getUid();
            keyInfo.studyId = study.getStudyId();
            intent = new Intent(this, StudyActivity.class);
            intent.putExtra("KEY_INFO", keyInfo);
        } else if (searchType == SEARCH_TYPE_BOOK_FOR_SALE) {
            SearchBookForSale book = (SearchBookForSale) mAdapter.getItem(position);
            keyInfo.bookKey.bookId = book.getBookId();
            keyInfo.uid = book.getUserId();
            intent = new Intent(this, BookForSaleActivity.class);
            intent.putExtra("book_for_sale", 3);
            intent.putExtra("KEY_INFO", keyInfo);
        }
        startActivity(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        // The base handler runs first; only a timeout adds a toast asking the user to retry.
        if (error instanceof TimeoutError) {
            Utils.toast(SearchActivity.this, "搜索超时，请重试", Toast.LENGTH_SHORT);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels all requests tagged TAG, so no search result is delivered while the activity is
        // paused.
        mRequestQueue.cancelAll(TAG);

    }
}
