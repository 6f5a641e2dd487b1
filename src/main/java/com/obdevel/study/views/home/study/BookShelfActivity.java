/*
 * Shows one bookshelf of books as a paged grid, loading further pages from the server as the user
 * scrolls near the end, and lets the owner select books in an edit mode to move, recategorize or
 * delete them. Which shelf it shows, and which request parameters and labels it uses, come from
 * the KEY_INFO and ACTION extras read once in initViews. onStart reloads from page 1, onResultOk
 * appends each page to mBooks, and the inner adapter draws cells from that list. Selection is kept
 * twice, by grid position: bookMap holds the chosen books, and the adapter's stateMap holds one
 * flag per position that getView reads.
 */
package com.obdevel.study.views.home.study;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.beans.Category;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.BaseRequest;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.BookListResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.home.study.sub.SelectCategoryActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lint is silenced because bookMap and the adapter's stateMap are HashMaps keyed by Integer
 * positions.
 */
@SuppressLint("UseSparseArrays")
public class BookShelfActivity extends BaseNetworkActivity implements
		OnItemClickListener, OnScrollListener {
	/**
	 * Every request this screen queues carries this tag, so onStop can cancel them all with one
	 * call; it also tags log output.
	 */
	private final static String TAG = "BookShelfActivity";

	ArrayList<Book> chosenBookList = new ArrayList<Book>();
	private String title;
	private String type;
	private String uid;
	private String token;
	private String action;
	private String archiveId;
	private String studyId;
	private String catId;
	/**
	 * Matched in onActivityResult against the answer from the category picker started by the first
	 * popup button.
	 */
	public static final int REQUEST_CODE_CATEGORY = 1;
	protected GridView mGridView;

	/**
	 * Books in the order their pages arrived; a grid position is an index into this list, for both
	 * the adapter and bookMap.
	 */
	private final ArrayList<Book> mBooks = new ArrayList<Book>();
	private BookShelfAdapter adapter;

	private TextView editTextView;

	private boolean editable = false;
	private PopupWindow mPopupWindow = null;
	/**
	 * Chosen books keyed by grid position; the keys go stale once removeItems shifts the list, so
	 * each caller clears the map after using it.
	 */
	HashMap<Integer, Book> bookMap = new HashMap<Integer, Book>();
	private TextView tvfirst;
	private TextView tvsecond;
	private TextView tvthird;
	private TextView delete;
	private Intent intent;
	private KeyInfo mKeyInfo;
	/**
	 * Built only for the ARCHIVE_SALE action and read only in getView's sale branch, so it is null
	 * on other shelves.
	 */
	private HashMap<String, String> qualityMap;
	private BaseRequest request;
	/**
	 * Page number of the next request: sendRequest sends it and then adds one, so after the first
	 * load from onStart it holds 2.
	 */
	private int pageNum = 1;

	/**
	 * Turned false by an empty page or a not-found answer; scrolling then stops requesting pages.
	 */
	private boolean hasNext = true;

	// a page request is on its way; scrolling asks for no other until it is answered
	private boolean loading;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Book book = mBooks.get(position);
		View descView = view.findViewById(R.id.item_desc);
		View chosenView = view.findViewById(R.id.item_chosen);
		// In edit mode a tap flips this position's selection in both bookMap and stateMap and
		// updates the tapped cell's views in place, with no redraw of the grid.
		if (editable) {
			if (bookMap.containsKey(position)) {
				chosenView.setVisibility(View.GONE);
				descView.setVisibility(View.VISIBLE);
				bookMap.remove(position);
				adapter.getStateMap().put(position, false);
			} else {
				descView.setVisibility(View.GONE);
				chosenView.setVisibility(View.VISIBLE);
				bookMap.put(position, book);
				adapter.getStateMap().put(position, true);
			}
		} else {
			// Outside edit mode the cell keeps only its pending-review label, and the tap opens
			// the book's detail screen.
			if (!book.getCertifyStatus().equals(Constants.TO_BE_CERTIFIED)) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
			}
			chosenView.setVisibility(View.GONE);
			Intent intent;
			// Books on the sale shelf open in a separate detail screen; every other shelf uses
			// BookActivity.
			if ("ARCHIVE_SALE".equals(action)) {
				intent = new Intent(getApplicationContext(),
						BookForSaleActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), BookActivity.class);
			}

			// The detail screen gets the book's source, id and category plus this shelf's studyId
			// and uid through a new KeyInfo.
			KeyInfo keyInfo = new KeyInfo();
			keyInfo.bookKey.bookFrom = book.getBookFrom();
			keyInfo.bookKey.bookId = book.getBookId();
			keyInfo.bookKey.catId = book.getCatId();

			keyInfo.studyId = studyId;
			keyInfo.uid = uid;

			intent.putExtra("KEY_INFO", keyInfo);

			startActivity(intent);
		}
	}

	/**
	 * Draws each cell straight from mBooks; stateMap holds one selection flag per position, which
	 * getView unboxes, so every change to mBooks must be followed by notifyDataSetChanged or a
	 * missing key throws a NullPointerException.
	 */
	public class BookShelfAdapter extends BaseAdapter {

		private HashMap<Integer, Boolean> stateMap;

		public BookShelfAdapter() {
			setStateMap();
		}

		/**
		 * Rebuilds the flags for positions 0 to size minus 1, all unselected; with 12 books the
		 * keys are 0 through 11.
		 */
		private void setStateMap() {
			stateMap = new HashMap<Integer, Boolean>();
			for (int i = 0; i < mBooks.size(); i++) {
				stateMap.put(i, false);
			}
		}

		/**
		 * Every refresh wipes all selection marks; callers that keep a selection, such as
		 * onResultOk, have to put the marks back afterwards.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			setStateMap();
		}

		public HashMap<Integer, Boolean> getStateMap() {
			return stateMap;
		}

		@Override
		public int getCount() {
			return mBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return mBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Book book = mBooks.get(position);
			// New cells are inflated once and their child views cached in a ViewHolder tag;
			// recycled cells keep the previous book's state, so the branches below reset
			// visibility each time.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.item_bookshelf, null);
				holder.coverImageView = (NetworkImageView) convertView
						.findViewById(R.id.item_cover);
				holder.bookNameTextView = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.descTextView = (TextView) convertView
						.findViewById(R.id.item_desc);
				holder.chosenImageView = (ImageView) convertView
						.findViewById(R.id.item_chosen);
				holder.additionTextView = (TextView) convertView
						.findViewById(R.id.addition);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// StudyAction decides which image field this action uses; any other answer leaves an
			// empty URL, and the default cover is shown.
			String imgUrl = "";
			String imageForm = StudyAction.getInstance().getImageForm(action);
			if ("normalImg".equals(imageForm)) {
				imgUrl = book.getNormalImg();
			} else if ("image".equals(imageForm)) {
				imgUrl = book.getImage();
			}
			String bookName;
			if (book.getBookName() == null) {
				bookName = "";
			} else {
				bookName = book.getBookName();
			}
			holder.bookNameTextView.setText(bookName);
			holder.coverImageView.setImageUrl(imgUrl, mImageLoader);
			holder.coverImageView
					.setDefaultImageResId(R.drawable.item_bookshelf_default_cover);
			holder.coverImageView
					.setErrorImageResId(R.drawable.item_bookshelf_default_cover);

			// A book still waiting for review shows that label before anything else; only reviewed
			// books on the sale shelf show their quality and price.
			if (book.getCertifyStatus().equals(Constants.TO_BE_CERTIFIED)) {
				holder.descTextView.setText("待审核");
				holder.descTextView.setVisibility(View.VISIBLE);
			} else {
				// Looks up the quality code, such as "95", in qualityMap; an unknown or null code
				// shows an empty label, and the price gets a yen sign in red.
				if (action.equals("ARCHIVE_SALE")) {
					String quality = book.getQuality();
					String formatQuality;
					if (qualityMap.get(quality) == null) {
						formatQuality = "";
					} else {
						formatQuality = qualityMap.get(quality);
					}
					holder.descTextView.setText(formatQuality);

					String price;
					if (book.getPrice() == null) {
						price = "";
					} else {
						price = book.getPrice();
					}
					holder.additionTextView.setText("￥ " + price);
					holder.additionTextView.setTextColor(Color.RED);
					holder.additionTextView.setVisibility(View.VISIBLE);

				}
			}

			// On the wish shelf the extra text becomes a button that opens a browser search built
			// from the book's name.
			if (Constants.ARCHIVEID_WISH.equals(archiveId)) {
				holder.additionTextView.setVisibility(View.VISIBLE);
				holder.additionTextView.setText("去书城看看");
				holder.additionTextView.setTextColor(Color.WHITE);
				int px = Utils.dip2px(getApplicationContext(), 4f);
				holder.additionTextView.setPadding(px, px, px, px);
				holder.additionTextView
						.setBackgroundResource(R.drawable.bookshelf_wish_bg);

				// A final copy of the name, so the click listener can use it.
				final String searchedName = bookName;
				holder.additionTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("http://search.bookstore.example/product/y0z");
						stringBuffer.append(Utils.toUnicode(searchedName, "k"));
						Uri uri = Uri.parse(stringBuffer.toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}

			// In edit mode the selection flag decides whether the cell shows its prompt or the
			// chosen mark; it overrides the labels set above.
			if (editable) {
				holder.descTextView.setText("请选择");
				if (stateMap.get(position)) {
					holder.descTextView.setVisibility(View.GONE);
					holder.chosenImageView.setVisibility(View.VISIBLE);
				} else {
					holder.descTextView.setVisibility(View.VISIBLE);
					holder.chosenImageView.setVisibility(View.GONE);
				}
			} else {
				if (book.getCertifyStatus().equals(Constants.TO_BE_CERTIFIED)) {
					holder.descTextView.setText("待审核");
					holder.descTextView.setVisibility(View.VISIBLE);
				} else if (action.equals("ARCHIVE_SALE")) {
					// the sale shelf keeps showing the quality name set above
					holder.descTextView.setVisibility(View.VISIBLE);
				} else {
					holder.descTextView.setVisibility(View.GONE);
					holder.descTextView.setText("");
				}
				holder.chosenImageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		NetworkImageView coverImageView;
		TextView bookNameTextView;
		TextView descTextView;
		ImageView chosenImageView;
		TextView additionTextView;
	}

	@Override
	protected void initViews() {
		// The adapter is created and attached before getKeyInfo runs, so it starts over an empty
		// mBooks with an empty stateMap.
		setContentResource(R.layout.content_bookshelf);
		mGridView = (GridView) findViewById(R.id.gv);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BookShelfAdapter();
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);

		// Must come before the title, the edit button and the request params, which all depend on
		// the extras it reads.
		getKeyInfo();

		setTitleText(title);
		// Only the user's own shelves get the edit button, whose clicks arrive in onClick as
		// tv_edit.
		if (Constants.TYPE_STUDY_MINE.equals(type)) {
			right.removeAllViews();
			View.inflate(this, R.layout.title_right_bookshelf, right);
			editTextView = (TextView) right.findViewById(R.id.tv_edit);
			editTextView.setOnClickListener(this);
		}
		// Maps each quality code string to the label shown under a book on the sale shelf.
		if ("ARCHIVE_SALE".equals(action)) {
			qualityMap = new HashMap<String, String>();
			qualityMap.put("100", "十品");
			qualityMap.put("90", "九品");
			qualityMap.put("80", "八品");
			qualityMap.put("70", "七品");
			qualityMap.put("60", "六品");
			qualityMap.put("50", "五品");
			qualityMap.put("40", "四品");
			qualityMap.put("30", "三品");
			qualityMap.put("20", "二品");
			qualityMap.put("10", "一品");
			qualityMap.put("0", "零品");
			qualityMap.put("95", "九五品");
			qualityMap.put("85", "八五品");
			qualityMap.put("75", "七五品");
			qualityMap.put("65", "六五品");
			qualityMap.put("55", "五五品");
			qualityMap.put("45", "四五品");
			qualityMap.put("35", "三五品");
			qualityMap.put("25", "二五品");
			qualityMap.put("15", "一五品");
			qualityMap.put("05", "零五品");
		}

		// Fills the shared params map once; sendRequest only adds pageNum to it for each page, and
		// each action sends its own id fields.
		params.put("token", token);
		params.put("type", type);
		params.put("pageSize", String.valueOf(Constants.DEFAULT_PAGE_SIZE));
		if ("CATEGORY".equals(action)) {
			params.put("studyId", studyId);
			params.put("catId", catId);
		} else if ("ARCHIVE".equals(action)) {
			params.put("studyId", studyId);
			params.put("archiveId", archiveId);
		} else if ("ARCHIVE_SALE".equals(action)) {
			params.put("uid", uid);
		}

	}

	/**
	 * Reads the shelf keys from the KEY_INFO extra, which must be present, since its fields are
	 * read without a null check; the token comes from stored user data, not from the intent.
	 */
	private void getKeyInfo() {
		intent = getIntent();
		mKeyInfo = (KeyInfo) intent.getSerializableExtra("KEY_INFO");

		type = mKeyInfo.type;

		archiveId = mKeyInfo.archiveId;
		catId = mKeyInfo.catId;
		studyId = mKeyInfo.studyId;
		uid = mKeyInfo.uid;

		token = Utils.getToken(this);

		action = intent.getStringExtra("ACTION");
		title = intent.getStringExtra("TITLE");
	}

	/**
	 * Category and archive shelves load by GET and the sale shelf by POST; only these three
	 * actions pick a request type.
	 */
	private void sendRequest() {
		params.put("pageNum", String.valueOf(pageNum));
		if ("CATEGORY".equals(action) || "ARCHIVE".equals(action)) {
			request = new GetRequest(action, params, this);
		} else if ("ARCHIVE_SALE".equals(action)) {
			request = new PostRequest(action, params, this);
		}

		// The page number goes up and loading is set as soon as the request is queued, not when it
		// is answered.
		mRequestQueue.add(request).setTag(TAG);
		pageNum++;
		loading = true;
	}

	@Override
	protected void onStart() {
		// Reloads from page 1 each time the screen starts, but not in edit mode, so returning from
		// the category picker keeps the list and the positions in bookMap intact.
		if (!editable) {
			mBooks.clear();
			adapter.notifyDataSetChanged();
			pageNum = 1;
			sendRequest();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Cancels every request tagged by this screen, page loads and queued change or delete
		// requests alike, and clears loading so paging can start again.
		mRequestQueue.cancelAll(TAG);
		loading = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the popup so it does not outlive the activity.
		dismissPopupWindow();
		super.onDestroy();
	}

	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		// Only a book list result changes mBooks; any other result type only triggers the refresh
		// and the restoring of selection marks below.
		if (result instanceof BookListResult) {
			BookListResult mBookListResult = (BookListResult) result;
			ArrayList<Book> books = mBookListResult.getBooks();
			loading = false;
			// An empty page ends paging; a non-empty page is appended, and notifyDataSetChanged
			// then resets all selection marks, so the books still chosen get theirs back.
			if (books == null || books.size() == 0) {
				hasNext = false;
			} else {
				mBooks.addAll(books);
			}
		}
		// Reapplies the chosen positions after the refresh reset them, so selections survive a new
		// page being appended.
		adapter.notifyDataSetChanged();
		for (Integer position : bookMap.keySet()) {
			adapter.getStateMap().put(position, true);
		}
	}

	@Override
	public void onResultNotOk(String action, Result result) {
		loading = false;
		// A not-found answer ends paging; when books are already shown its text is replaced before
		// the base class handles it, while an empty shelf keeps the original text.
		if ("没有找到图书".equals(result.getInfo())) {
			hasNext = false;
			if (mBooks == null || mBooks.size() == 0) {
			} else {
				result.setInfo("没有更多的图书了");
			}
		}
		super.onResultNotOk(action, result);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Clears loading so the next scroll can retry the same page number, which sendRequest
		// already advanced.
		loading = false;
		super.onErrorResponse(error);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_edit:
			// Entering edit mode opens the action popup; leaving it drops every selection and
			// hides the popup, and the refresh redraws all cells in the new mode.
			editable = !editable;
			if (editable) {
				editTextView.setText("完成");
				editTextView.setBackgroundResource(R.drawable.function_bg);
				editTextView.setTextColor(Color.parseColor("#f2f2f2"));
				initPopupWindow();
			} else {
				editTextView.setText("编辑");
				editTextView.setBackgroundResource(R.drawable.function);
				editTextView.setTextColor(Color.BLACK);
				bookMap.clear();
				dismissPopupWindow();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_first:

			if (bookMap.isEmpty()) {
				Utils.shortToast(getApplicationContext(), "请选择图书");
			} else {
				// The first button's target depends on the shelf: a category shelf opens the
				// picker, the private shelf moves to store, the store shelf to private, and
				// recommend and wish shelves move to store.
				if ("CATEGORY".equals(action)) {
					// 修改分类
					Intent intent = new Intent(getApplicationContext(),
							SelectCategoryActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CATEGORY);
				} else if (Constants.ARCHIVEID_PRIVATE.equals(archiveId)) {
					// removeItems must run before changeArchive, since changeArchive clears
					// bookMap after sending; the books leave the grid before the server answers.
					removeItems();
					changeArchive(Constants.ARCHIVEID_STORE);
				} else if (Constants.ARCHIVEID_STORE.equals(archiveId)) {
					removeItems();
					changeArchive(Constants.ARCHIVEID_PRIVATE);
				} else if (Constants.ARCHIVEID_RECOMMEND.equals(archiveId)) {
					removeItems();
					changeArchive(Constants.ARCHIVEID_STORE);
				} else if (Constants.ARCHIVEID_WISH.equals(archiveId)) {
					removeItems();
					changeArchive(Constants.ARCHIVEID_STORE);
				}
			}
			break;
		case R.id.tv_second:
			// The second and third buttons move the selection to the recommend or wish shelf and
			// do nothing when nothing is chosen.
			if (!bookMap.isEmpty()) {
				removeItems();
				changeArchive(Constants.ARCHIVEID_RECOMMEND);
			}
			break;
		case R.id.tv_third:
			if (!bookMap.isEmpty()) {
				removeItems();
				changeArchive(Constants.ARCHIVEID_WISH);
			}
			break;
		case R.id.tv_delete:
			if (!bookMap.isEmpty()) {
				// Sends one delete request per chosen book; the sale shelf identifies books by uid
				// and bookIds, while other shelves use studyId with the book's source, id and
				// category.
				if ("ARCHIVE_SALE".equals(action)) {
					for (Book book : bookMap.values()) {

						HashMap<String, String> deleteParams = new HashMap<String, String>();
						deleteParams.put("token", token);
						deleteParams.put("uid", uid);
						deleteParams.put("bookIds", book.getBookId());
						// 删除售卖图书
						PostRequest postRequest = new PostRequest(
								"DELETE_SALE_BOOK", deleteParams, this);
						mRequestQueue.add(postRequest).setTag(TAG);
					}

				} else {
					for (Book book : bookMap.values()) {
						HashMap<String, String> deleteParams = new HashMap<String, String>();
						deleteParams.put("token", token);
						deleteParams.put("studyId", studyId);
						deleteParams.put("bookFrom", book.getBookFrom());
						deleteParams.put("bookId", book.getBookId());
						deleteParams.put("catId", book.getCatId());
						// 删除图书
						PostRequest postRequest = new PostRequest(
								"DELETE_BOOK", deleteParams, this);
						mRequestQueue.add(postRequest).setTag(TAG);
					}
				}
				// The books leave the grid at once, without waiting for the delete answers.
				removeItems();
				bookMap.clear();

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (REQUEST_CODE_CATEGORY == requestCode
				&& SelectCategoryActivity.RESULT_CODE_CATEGORY == resultCode) {
			Category category = (Category) data
					.getSerializableExtra("RESULT_CATEGORY");
			// A null category returns without any change, leaving the selection as it was.
			if (category == null) {
				return;
			}
			String toCatId = category.getCatId();
			// Moving books to the category they are already in is refused with a toast, and the
			// selection is kept.
			if (toCatId.equals(catId)) {
				Utils.shortToast(getApplicationContext(), "请选择其他类别");
			} else {
				// 修改分类
				removeItems();

				// One request per book, sending both the current catId and the chosen toCatId; the
				// selection is cleared once all are queued.
				for (Book book : bookMap.values()) {
					HashMap<String, String> mChangeCatParams = new HashMap<String, String>();
					mChangeCatParams.put("studyId", studyId);
					mChangeCatParams.put("token", token);
					mChangeCatParams.put("toCatId", toCatId);
					mChangeCatParams.put("catId", catId);
					mChangeCatParams.put("bookFrom", book.getBookFrom());
					mChangeCatParams.put("bookId", book.getBookId());
					PostRequest postRequest = new PostRequest(
							"CHANGE_CATEGORY", mChangeCatParams, this);
					mRequestQueue.add(postRequest).setTag(TAG);
				}
				bookMap.clear();

			}
		}
	}

	/**
	 * The parameter is the target shelf and hides the field of the same name, which holds the
	 * shelf being shown; one request is queued per chosen book, then the selection is cleared.
	 */
	private void changeArchive(String archiveId) {
		for (Book book : bookMap.values()) {
			HashMap<String, String> mChangeArchiveParams = new HashMap<String, String>();
			mChangeArchiveParams.put("studyId", studyId);
			mChangeArchiveParams.put("token", token);
			mChangeArchiveParams.put("archiveIds", archiveId);
			mChangeArchiveParams.put("catId", book.getCatId());
			mChangeArchiveParams.put("bookFrom", book.getBookFrom());
			mChangeArchiveParams.put("bookId", book.getBookId());
			PostRequest postRequest = new PostRequest("CHANGE_ARCHIVE",
					mChangeArchiveParams, this);
			mRequestQueue.add(postRequest).setTag(TAG);
		}
		bookMap.clear();
	}

	/**
	 * Removes each chosen book by equality, shifting later positions down, then refreshes so
	 * stateMap matches the shorter list.
	 */
	private void removeItems() {
		for (Book book : bookMap.values()) {
			mBooks.remove(book);
		}
		adapter.notifyDataSetChanged();
	}

	private void initPopupWindow() {
		// The popup is built once, on the first entry into edit mode, and shown again on later
		// entries; its button labels are fixed by the action and shelf at that time.
		if (mPopupWindow != null) {
			mPopupWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
		} else {
			View contentView = View.inflate(getApplicationContext(),
					R.layout.popupwindow, null);
			tvfirst = (TextView) contentView.findViewById(R.id.tv_first);
			tvsecond = (TextView) contentView.findViewById(R.id.tv_second);
			tvthird = (TextView) contentView.findViewById(R.id.tv_third);
			delete = (TextView) contentView.findViewById(R.id.tv_delete);
			if ("ARCHIVE".equals(action)) {
				// 根据不同的类型 修改文字
				if (Constants.ARCHIVEID_PRIVATE.equals(archiveId)) {
					tvfirst.setText("收藏");
				} else if (Constants.ARCHIVEID_STORE.equals(archiveId)) {
					tvfirst.setText("私存");
				} else if (Constants.ARCHIVEID_RECOMMEND.equals(archiveId)) {
					tvfirst.setText("取消推荐");
					tvsecond.setVisibility(View.INVISIBLE);
					tvthird.setVisibility(View.INVISIBLE);
				} else if (Constants.ARCHIVEID_WISH.equals(archiveId)) {
					tvfirst.setText("已购买");
					tvsecond.setVisibility(View.INVISIBLE);
					tvthird.setVisibility(View.INVISIBLE);
				}
			} else if ("CATEGORY".equals(action)) {
				tvfirst.setText("修改分类");
				tvsecond.setVisibility(View.INVISIBLE);
				tvthird.setVisibility(View.INVISIBLE);
			} else if ("ARCHIVE_SALE".equals(action)) {
				tvfirst.setVisibility(View.INVISIBLE);
				tvsecond.setVisibility(View.INVISIBLE);
				tvthird.setVisibility(View.INVISIBLE);
			}
			tvfirst.setOnClickListener(this);
			tvsecond.setOnClickListener(this);
			tvthird.setOnClickListener(this);
			delete.setOnClickListener(this);
			// Measuring with zero specs (unspecified) gives the layout's natural height; the popup
			// spans the full screen width.
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			contentView.measure(0, 0);

			mPopupWindow = new PopupWindow(contentView, screenWidth,
					contentView.getMeasuredHeight());
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popupwindow_background));
			mPopupWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
		}
	}

	private void dismissPopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle and touch-scroll states are checked; a fling triggers a load once it
		// settles to idle.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			LogUtil.log(TAG, view.getLastVisiblePosition() + "");
			// Loads when the last visible position is past the count minus ITEM_LEFT_TO_LOAD, that
			// is, within the last ITEM_LEFT_TO_LOAD minus one cells; the wait dialog is closed
			// again in onResultOk.
			if (view.getLastVisiblePosition() > view.getCount() - Constants.ITEM_LEFT_TO_LOAD) {
				if (hasNext && !loading) {
					sendRequest();
					Utils.showWaitDialog(this);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Paging is decided only in onScrollStateChanged, so this callback does nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
