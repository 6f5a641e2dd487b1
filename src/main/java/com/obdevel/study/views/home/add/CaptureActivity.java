/*
 * Lets the user add books to a study in three modes that share one container: camera ISBN
 * scanning, keyword search, and a manual form with a cover image. A decoded barcode goes to an
 * ISBN lookup. The answer is sorted into display, pending-add and seen lists, then a timer
 * restarts the preview, and saving posts the pending list. Network requests are queued and
 * answered through onResultOk, onResultNotOk or onErrorResponse, dispatched by action name. The
 * manual form is validated, uploaded on a worker thread and finished on the main thread by
 * mHandler, which may then list the book for sale. The static CURRENT_INPUT_TYPE picks the page
 * that setInputType attaches.
 */
package com.obdevel.study.views.home.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.obdevel.study.R;
import com.obdevel.study.connect.UploadFileTask;
import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.connect.beans.AddBook;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.beans.BookInfo;
import com.obdevel.study.connect.beans.Category;
import com.obdevel.study.connect.beans.ChildCategory;
import com.obdevel.study.connect.beans.ManualAddBook;
import com.obdevel.study.connect.beans.TopCategory;
import com.obdevel.study.connect.beans.UploadInfo;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.BookIdResult;
import com.obdevel.study.connect.results.BookIdsResult;
import com.obdevel.study.connect.results.BookListResult;
import com.obdevel.study.connect.results.IsbnSearchResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.ShopResult;
import com.obdevel.study.connect.results.UploadBookResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseTabActivity;
import com.obdevel.study.views.adapter.IsbnSearchAdapter;
import com.obdevel.study.views.adapter.SeachInputAdapter;
import com.obdevel.study.views.custom.StateButton;
import com.obdevel.study.views.custom.wheel.OnWheelScrollListener;
import com.obdevel.study.views.custom.wheel.WheelView;
import com.obdevel.study.views.custom.wheel.adapter.AbstractWheelAdapter;
import com.obdevel.study.views.home.setting.sub.PicGetActivity;
import com.obdevel.study.views.home.study.sub.SelectCategoryActivity;
import com.obdevel.study.zxing.camera.CameraManager;
import com.obdevel.study.zxing.decoding.CaptureActivityHandler;
import com.obdevel.study.zxing.view.ViewfinderView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CaptureActivity extends BaseTabActivity {

	private static final String TAG = "CaptureActivity";

	/**
	 * Multipart target for manual uploads: the configured host, port and page, with the manual-add
	 * action appended as the query.
	 */
	private static final String
	// 上传图书封面Url
	UPLOAD_BOOK_COVER_URL = Constants.HOST + ":" + Constants.PORT + Constants.PAGE + "?" + StudyAction.URL_MANUAL_ADD_TO_STUDY;

	/**
	 * Cover image picked for the manual form, set by setBookCover from the returned URI's path.
	 * validateParams requires it to exist, and resetManualAddPageState and onDestroy delete it
	 * from storage.
	 */
	private File file;

	/**
	 * Request codes for the category picker, the introduction editor and the comment editor;
	 * onActivityResult matches each one together with a result code.
	 */
	private static final int INTENT_CATEGORY_INTENT = 0x0a;
	private static final int INTENT_BOOK_INTRODUCE_INTENT = 0x0b;
	private static final int INTENT_BOOK_COMMENT_INTENT = 0x0c;
	public static final int REQUEST_CODE_BOOK_COVER_URI = 0x16;

	/**
	 * Values for Message.what sent to mHandler: the upload thread sends OK with the server's JSON,
	 * or TIME_OUT with a null obj when the upload throws IOException.
	 */
	private static final int MANUAL_ADD_BOOK_RESULT_TIME_OUT = 0;
	private static final int MANUAL_ADD_BOOK_RESULT_OK = 1;

	private LinearLayout addInputWaysView;
	private FrameLayout scanAddPage;
	private LinearLayout searchAddPage;
	private LinearLayout manualAddPage;
	// 扫墨输入方式中对出的输入方式按钮
	private Button btnAddInputScan, btnAddInputSearch, btnAddInputManual,
			btnAddSave;
	/** 扫描输入 */
	public static final int TYPE_INPUT_SCAN = 1;
	/** 搜索输入 */
	private static final int TYPE_INPUT_SEARCH = 2;
	/** 手动提交 */
	private static final int TYPE_INPUT_MANUAL = 3;
	/** 当前选择的输入方式 */
	public static int CURRENT_INPUT_TYPE = TYPE_INPUT_SCAN;

	/** 处理手动上传图书的结果 */
	private final Handler mHandler = new Handler() {
		// Runs on the thread that created mHandler, after uploadBook's worker finishes. The wait
		// dialog is closed first in every case. A status of 1 is success and 0 is failure; any
		// other status shows no toast.
		@Override
		public void handleMessage(Message msg) {
			Utils.disMissWaitDialog();
			if (msg.what == MANUAL_ADD_BOOK_RESULT_OK) {
				String jsonResult = (String) msg.obj;
				UploadBookResult result = JSON.parseObject(jsonResult,
						UploadBookResult.class);
				if (result.getStatus() == 1) {
					Utils.shortToast(CaptureActivity.this, "添加成功");
					// The image URL returned by the upload must be stored before
					// requestForAddToSale, because getAddToSaleBookInfo reads it. The form is
					// reset afterwards. The sale request uses the upload fields captured by
					// validateParams, not the views. It is sent only when 出售 was chosen.
					uploadBookImageUrl = result.getBookInfo().getImage();
					if (cbManualAddSale.getStatus() == StateButton.HIGH_LIGHT) {
						requestForAddToSale();
					}
					resetManualAddPageState();
				}
				if (result.getStatus() == 0) {
					Utils.shortToast(CaptureActivity.this, "添加失败，请重试");
				}
			} else if (msg.what == MANUAL_ADD_BOOK_RESULT_TIME_OUT) {
				Utils.shortToast(CaptureActivity.this, "请检查网络状态");
			}
		}
	};

	// 保存扫描读取的图书信息
	private final ArrayList<Book> isbnSearchBookList = new ArrayList<Book>();
	/**
	 * Books recognised as new and not yet scanned in this session. This is exactly what the save
	 * button sends to the study, and its size is the count in the success toast.
	 */
	private final ArrayList<Book> isbnAddBookList = new ArrayList<Book>();
	/**
	 * Every looked-up book, newest first, including ones already in the study; repeatScan searches
	 * it. Unrecognised placeholder rows are not added here, so rescanning such a code is never
	 * reported as a repeat.
	 */
	private final ArrayList<Book> tempBookList = new ArrayList<Book>();

	/** 扫描的动态等待页面 */
	private ViewfinderView viewfinderView;
	/** 扫描的结果页面 */
	private ListView isbnSearchResult;
	/** 相机预览界面 */
	private SurfaceView surfaceView;
	/**
	 * Decode loop for the camera. It is non-null only between a successful initCamera and
	 * releaseCamera, and restartPreview and releaseCamera both check it for null.
	 */
	private CaptureActivityHandler handler;
	/**
	 * Set once the preview surface exists and the camera was opened for it. initScanningElements
	 * clears it so that the next surfaceCreated opens the camera again.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private boolean vibrate;

	/**
	 * Last decoded barcode text, kept so onResultNotOk can label an unrecognised row with it.
	 */
	private String isbn;

	private SurfaceHolderCallback callback;

	/**
	 * Static, so its value is shared by every instance of this screen. The releaseCamera parameter
	 * of the same name shadows it inside that method.
	 */
	static public boolean isRelease = true;

	/** 震动时长（毫秒） */
	private static final long VIBRATE_DURATION = 200L;

	private IsbnSearchAdapter mIsbnSearchAdapter;

	/** 检索框 */
	private EditText etInputSearch;
	/** 搜索结果列表 */
	private ListView lvInputSearch;

	/**
	 * Page size and next page number for keyword search. Both are strings because they go straight
	 * into the request parameters; pageNum is advanced after each request.
	 */
	private final String pageSize = "60";
	private String pageNum = "1";

	private final ArrayList<Book> bookList = new ArrayList<Book>();
	private SeachInputAdapter mSearchAdapter;
	/**
	 * isShowDialog limits the wait dialog to the first request after resetSearchPageState.
	 * isFirstLoad makes the first non-empty result create the adapter, and later results only
	 * refresh it.
	 */
	private boolean isShowDialog = true;
	private boolean isFirstLoad = true;
	private String key;
	private GetRequest searchInputRequest;
	private GetRequest isbnSearchRequest;
	/** 没有搜索内容的显示 */
	private LinearLayout searchNoDataView;

	private ImageView ivManualAddBookCover;
	private EditText etManualAddBookName;
	private EditText etManualAddPressName;
	private EditText etManualAddAuthorName;
	private EditText etManualAddPubDate;
	private RelativeLayout rlManualAddBookCate;
	private TextView tvManualAddCatType;
	private StateButton cbManualAddPersonal;
	private StateButton cbManualAddCollect;
	private StateButton cbManualAddRecommend;
	private StateButton cbManualAddBuy;
	private StateButton cbManualAddSale;
	/**
	 * The five status buttons in a fixed order. getCheckedArchiveIds turns position i into archive
	 * id i + 1, so reordering this array changes the ids sent.
	 */
	private StateButton[] buttons;
	private LinearLayout llSale;
	private EditText etPrice;
	private EditText etStoreNum;
	private TextView tvChooseQuality;
	private TextView tvChooseDefaultCategory;
	private TextView tvManualAddBookIntro;
	private TextView tvManualAddBookComment;

	private Bitmap cover;

	/**
	 * Category sent with a manual upload. It starts at this literal, is replaced when a category
	 * is picked, and is set back to the same literal by resetManualAddPageState.
	 */
	private String cateId = "43000000000000000";
	private String cateName;

	// 书架状态
	private boolean isPrivate;
	/**
	 * isPrivate, onSale and wish record the last status-button decision. notifyButtonStateChange
	 * derives every button's look from these flags, not from the buttons alone.
	 */
	private boolean onSale;
	private boolean wish;

	private String uploadBookName;
	private String uploadBookPress;
	private String uploadBookAuthor;
	private String uploadBookPubDate;
	private String introduceContent;
	private String commentContent;

	/**
	 * Comma-separated archive ids, computed in validateParams and read by getManualAddBook when
	 * the upload info is built.
	 */
	private String archiveIds;

	private String uploadBookPrice;
	private String uploadBookNum;
	private String uploadBookQuality;
	private String uploadBookDefaultCategory;
	/**
	 * Image URL returned by a successful upload; getAddToSaleBookInfo sends it with the sale
	 * listing.
	 */
	private String uploadBookImageUrl;

	private PopupWindow mPopupWindow;

	private WheelView qualityWheelView;
	private StudyWheelAdapter studyWheelAdapter;

	/** 检查书摊功能是否开通 */
	private GetRequest mIsShopOpenedRequest;

	/** 是否开通书摊功能 */
	private boolean isShopOpen;

	private PostRequest addToStudyRequest;
	private PostRequest addBookForSaleRequest;

	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static CaptureActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CameraManager is initialised before any page attaches, so later openDriver calls have a
		// manager. The timer used for rescans lives until onDestroy.
		super.onCreate(savedInstanceState);
		instance = this;
		CameraManager.init(getApplication());
		mTimer = new Timer();
		LogUtil.e(TAG, "onCreate---------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scan mode needs work on every resume, since onPause released the camera. The other
		// modes need it only while no page is attached, as when the screen is created again while
		// the static input type still says search or manual.
		if (CURRENT_INPUT_TYPE == TYPE_INPUT_SCAN || addInputWaysView.getChildCount() == 0) {
			setInputType(CURRENT_INPUT_TYPE);
		}
	}

	@Override
	protected void onPause() {
		// Only scan mode holds the camera, so only scan mode releases it here; onResume
		// re-attaches the scan page, and the camera is opened again from surfaceCreated.
		super.onPause();
		if (CURRENT_INPUT_TYPE == TYPE_INPUT_SCAN) {
			releaseCamera(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.e(TAG, "onConfigurationChanged---------");
	}

	private void clearIsbnSearchResult() {
		// Empties the display, pending-add and seen lists together, so repeat detection and the
		// save count start over. Only the display list has an adapter to refresh.
		if (isbnSearchBookList != null) {
			isbnSearchBookList.clear();
			if (mIsbnSearchAdapter != null) {
				mIsbnSearchAdapter.notifyDataSetChanged();
			}
		}

		if (isbnAddBookList != null) {
			isbnAddBookList.clear();
		}

		if (tempBookList != null) {
			tempBookList.clear();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling every request tagged TAG keeps responses from reaching the views of a
		// destroyed screen, and cancelling the timer drops any pending rescan. The cover file is
		// deleted here just as in resetManualAddPageState.
		super.onDestroy();
		viewfinderView.setVisibility(View.GONE);
		// releaseCamera runs again on destroy even if onPause already released it. The handler is
		// null by then.
		releaseCamera(true);
		if (file != null && file.exists()) {
			file.delete();
		}
		mRequestQueue.cancelAll(TAG);
		mTimer.cancel();
		LogUtil.e(TAG, "onDestroy---------");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is by result code first, then request code. A category pick updates cateId for
		// the upload. Top or child category picks, both accepted only under
		// REQUEST_CODE_CATEGORY_NAME, set defaultCatId for the sale listing. A result code of 1101
		// carries an image_uri extra that becomes the cover. Each branch expects data to be
		// non-null.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == SelectCategoryActivity.RESULT_CODE_CATEGORY) {
			if (requestCode == INTENT_CATEGORY_INTENT) {
				Category category = (Category) data
						.getSerializableExtra("RESULT_CATEGORY");
				cateName = category.getCatName();
				cateId = category.getCatId();
				tvManualAddCatType.setText(cateName);
			}
		} else if (resultCode == RESULT_OK) {
			if (requestCode == INTENT_BOOK_INTRODUCE_INTENT) {
				introduceContent = data.getStringExtra("content");
				tvManualAddBookIntro.setText(introduceContent);
			} else if (requestCode == INTENT_BOOK_COMMENT_INTENT) {
				commentContent = data.getStringExtra("content");
				tvManualAddBookComment.setText(commentContent);
			}
		} else if (resultCode == TopCategoryActivity.RESULT_CODE_TOP_CATEGORY_NAME) {
			if (requestCode == TopCategoryActivity.REQUEST_CODE_CATEGORY_NAME) {
				TopCategory topCategory = (TopCategory) data
						.getSerializableExtra("catName");
				tvChooseDefaultCategory.setText(topCategory.getCatName());
				defaultCatId = topCategory.getCatId();
			}
		} else if (resultCode == ChildCategoryActivity.RESULT_CODE_CHILD_CATEGORY_NAME) {
			if (requestCode == TopCategoryActivity.REQUEST_CODE_CATEGORY_NAME) {
				ChildCategory childCategory = (ChildCategory) data
						.getSerializableExtra("catName");
				tvChooseDefaultCategory.setText(childCategory.getName());
				defaultCatId = childCategory.getId();
			}
		} else if (resultCode == 1101) {
			Uri imageUri = data.getParcelableExtra("image_uri");
			setBookCover(imageUri);
		}
	}

	@Override
	protected void initViews() {
		// All three pages are inflated once here and kept. Switching modes re-attaches the same
		// views, so the search and manual pages keep what was typed. The scan page's camera fields
		// start in the released state.
		setContentResource(R.layout.content_add);
		backTextView.setVisibility(View.GONE);
		// 添加不同输入方式的View
		addInputWaysView = (LinearLayout) findViewById(R.id.ll_add_input_ways);
		scanAddPage = (FrameLayout) View.inflate(getApplicationContext(),
				R.layout.add_input_scanning, null);
		searchAddPage = (LinearLayout) View.inflate(getApplicationContext(),
				R.layout.add_input_search, null);
		manualAddPage = (LinearLayout) View.inflate(getApplicationContext(),
				R.layout.add_input_manual, null);

		// 三种输入方式的按钮
		btnAddInputScan = (Button) findViewById(R.id.btn_add_input_scan);
		btnAddInputSearch = (Button) findViewById(R.id.btn_add_input_search);
		btnAddInputManual = (Button) findViewById(R.id.btn_add_input_manual);
		btnAddSave = (Button) findViewById(R.id.btn_add_save);

		btnAddInputScan.setOnClickListener(this);
		btnAddInputSearch.setOnClickListener(this);
		btnAddInputManual.setOnClickListener(this);
		btnAddSave.setOnClickListener(this);

		viewfinderView = (ViewfinderView) scanAddPage
				.findViewById(R.id.viewfinder_view);
		isbnSearchResult = (ListView) scanAddPage
				.findViewById(R.id.lv_isbn_search_result);
		surfaceView = (SurfaceView) scanAddPage.findViewById(R.id.preview_view);
		handler = null;
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening the driver throws an IOException or a RuntimeException, the method returns
		// without creating the handler, so no decoding starts and restartPreview sends nothing. A
		// handler is made only when none exists, using decodeFormats and characterSet as they are
		// at that moment.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * Exposes the scan page's viewfinder. getHandler below returns null whenever the camera is
	 * released.
	 */
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onClick(View v) {
		// One click listener serves the mode buttons, save, and every manual-form widget,
		// dispatched by view id. Each status button first sets isPrivate, onSale and wish from its
		// status before its click switch. notifyButtonStateChange then restyles the whole group.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_book_cover:
			Intent picIntent = new Intent(this, PicGetActivity.class);
			picIntent.addFlags(REQUEST_CODE_BOOK_COVER_URI);
			startActivityForResult(picIntent, REQUEST_CODE_BOOK_COVER_URI);
			break;
		case R.id.rl_manual_add_book_category:
			Intent catIntent = new Intent(this, SelectCategoryActivity.class);
			startActivityForResult(catIntent, INTENT_CATEGORY_INTENT);
			CURRENT_INPUT_TYPE = TYPE_INPUT_MANUAL;
			break;
		// Tapping personal while it is muted or normal makes the book private and clears sale and
		// wish, so notifyButtonStateChange mutes the other four. Tapping it while highlighted only
		// clears private.
		case R.id.cb_manual_add_personal:
			StateButton button = (StateButton) v;
			switch (button.getStatus()) {
			case StateButton.MUTE:
				isPrivate = true;
				onSale = false;
				wish = false;
				break;
			case StateButton.NORMAL:
				isPrivate = true;
				onSale = false;
				wish = false;
				break;
			case StateButton.HIGH_LIGHT:
				isPrivate = false;
				break;
			}
			button.clickSwitchStatus();
			notifyButtonStateChange();
			break;
		// Turning collect off (it was highlighted) clears onSale. notifyButtonStateChange
		// highlights collect whenever onSale is set, so without this step collect would light up
		// again.
		case R.id.cb_manual_add_collect:
			button = (StateButton) v;
			isPrivate = false;
			switch (button.getStatus()) {
			case StateButton.HIGH_LIGHT:
				onSale = false;
				break;
			default:
				break;
			}
			button.clickSwitchStatus();
			notifyButtonStateChange();
			break;
		case R.id.cb_manual_add_recommend:
			button = (StateButton) v;
			isPrivate = false;
			button.clickSwitchStatus();
			notifyButtonStateChange();
			break;
		// Buy mirrors sale. Selecting it sets wish and clears onSale, and with wish set
		// notifyButtonStateChange mutes sale. Deselecting it only clears wish.
		case R.id.cb_manual_add_buy:
			button = (StateButton) v;
			isPrivate = false;
			switch (button.getStatus()) {
			case StateButton.MUTE:
				onSale = false;
				wish = true;
				break;
			case StateButton.NORMAL:
				onSale = false;
				wish = true;
				break;
			case StateButton.HIGH_LIGHT:
				wish = false;
				break;
			}
			button.clickSwitchStatus();
			notifyButtonStateChange();
			break;
		case R.id.cb_manual_add_sale:
			// The stored shop state decides the action. 'isOpen' toggles the button and 'notOpen'
			// shows the dialog. An empty value asks the server, whose IS_SHOP_OPENED answer calls
			// setOnSaleState. Any other stored value does nothing.
			Utils.get(this, "isOpen");
			if ("isOpen".equals(Utils.get(this, "isOpen"))) {
				setOnSaleState(true);
			} else if ("notOpen".equals(Utils.get(this, "isOpen"))) {
				setOnSaleState(false);
			} else if (TextUtils.isEmpty(Utils.get(this, "isOpen"))) {
				// 查询书摊功能是否开通
				Utils.showWaitDialog(this, "正在获取书摊开通信息，请稍等...");
				params.put("token", Utils.getToken(this));
				params.put("studyId", Utils.getStudyId(this));
				mIsShopOpenedRequest = new GetRequest("IS_SHOP_OPENED",
						params, this);
				mRequestQueue.add(mIsShopOpenedRequest).setTag(TAG);
			}
			break;
		case R.id.et_book_introduce:
			Intent introduceIntent = new Intent(this, EditableActivity.class);
			introduceIntent.putExtra("title_string", "内容介绍");
			introduceIntent.putExtra("current_content", tvManualAddBookIntro
					.getText().toString().trim());
			startActivityForResult(introduceIntent,
					INTENT_BOOK_INTRODUCE_INTENT);
			break;
		case R.id.et_book_comment:
			Intent commentIntent = new Intent(this, EditableActivity.class);
			commentIntent.putExtra("title_string", "书话书评");
			commentIntent.putExtra("current_content", tvManualAddBookComment
					.getText().toString().trim());
			startActivityForResult(commentIntent, INTENT_BOOK_COMMENT_INTENT);
			break;
		case R.id.bt_input_search:
			// The page state is reset before searching, so each tap starts from page 1 with an
			// empty list.
			resetSearchPageState();
			requestForSearchBook();
			Utils.forceCloseSoftInputKeyboard(this);
			break;
		case R.id.btn_add_input_scan:
			// Switching mode first clears the old mode's data and releases the camera. The new
			// type is recorded before setInputType, so onResume agrees with the page shown.
			// Tapping the current mode does nothing.
			if (CURRENT_INPUT_TYPE != TYPE_INPUT_SCAN) {
				clearPrePageData(CURRENT_INPUT_TYPE);
				CURRENT_INPUT_TYPE = TYPE_INPUT_SCAN;
				setInputType(CURRENT_INPUT_TYPE);
			}
			break;
		case R.id.btn_add_input_search:
			if (CURRENT_INPUT_TYPE != TYPE_INPUT_SEARCH) {
				clearPrePageData(CURRENT_INPUT_TYPE);
				CURRENT_INPUT_TYPE = TYPE_INPUT_SEARCH;
				setInputType(CURRENT_INPUT_TYPE);
			}
			break;
		case R.id.btn_add_input_manual:
			if (CURRENT_INPUT_TYPE != TYPE_INPUT_MANUAL) {
				clearPrePageData(CURRENT_INPUT_TYPE);
				CURRENT_INPUT_TYPE = TYPE_INPUT_MANUAL;
				setInputType(CURRENT_INPUT_TYPE);
			}
			break;
		case R.id.btn_add_save:
			// Scan mode sends the pending list and hides the viewfinder until the add result
			// arrives. Manual mode uploads only after validateParams has filled the upload fields.
			// Search mode has no action here.
			if (CURRENT_INPUT_TYPE == TYPE_INPUT_SCAN) {
				if (isbnAddBookList == null || isbnAddBookList.size() == 0) {
					Utils.shortToast(this, "请先进行扫描");
					return;
				}
				// 添加图书到我的书房
				ArrayList<AddBook> addBookList = toAddBookList(isbnAddBookList);
				viewfinderView.setVisibility(View.GONE);
				addToStudyRequest(addBookList);
			} else if (CURRENT_INPUT_TYPE == TYPE_INPUT_MANUAL) {
				if (validateParams()) {
					Utils.showWaitDialog(this, "正在上传中，请稍等...");
					UploadInfo uploadInfo = getUploadInfo(file);
					uploadBook(uploadInfo);
				}
			}
			break;
		case R.id.tv_choose_quality:
			initPopupWindow();
			break;
		case R.id.tv_choose_category:
			Intent intent = new Intent(this, TopCategoryActivity.class);
			startActivityForResult(intent, TopCategoryActivity.REQUEST_CODE_CATEGORY_NAME);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传书籍
	 * 
	 * @param uploadInfo
	 *            信息
	 */
	private void uploadBook(final UploadInfo uploadInfo) {
		// The multipart upload blocks, so it runs on a new thread. Its outcome reaches the UI only
		// through sendMessage and mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String jsonResult = null;
				try {
					jsonResult = UploadFileTask.getInstance()
							.startUploadTaskByPost(uploadInfo);
					sendMessage(MANUAL_ADD_BOOK_RESULT_OK, jsonResult);
				} catch (IOException e) {
					sendMessage(MANUAL_ADD_BOOK_RESULT_TIME_OUT, jsonResult);
				}
			}
		}).start();
	}

	private void sendMessage(int what, String jsonResult) {
		// obtainMessage takes a pooled Message already bound to mHandler; obj carries the JSON
		// string or null.
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = jsonResult;
		mHandler.sendMessage(message);
	}

	/**
	 * Builds a new wheel and popup on each call: five visible rows, the first quality selected,
	 * full screen width and 200 dp high, anchored at the bottom of content. When the wheel stops,
	 * the chosen quality is written, the listener's thread waits 500 ms, and the popup closes.
	 */
	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		RelativeLayout rlBookquality = (RelativeLayout) View.inflate(
				getApplicationContext(), R.layout.popupwindow_book_quality,
				null);

		qualityWheelView = (WheelView) rlBookquality
				.findViewById(R.id.wheelView);
		qualityWheelView.setVisibleItems(5);
		studyWheelAdapter = new StudyWheelAdapter();
		qualityWheelView.setViewAdapter(studyWheelAdapter);

		qualityWheelView
				.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						getCurrentQuality(wheel);
						SystemClock.sleep(500);
						dismissPopupWindow();
					}
				});

		qualityWheelView.setCurrentItem(0);

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		mPopupWindow = new PopupWindow(rlBookquality, screenWidth,
				Utils.dip2px(getApplicationContext(), 200));
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.gray));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Wheel rows come straight from qualities. Each getItem inflates a new row and does not use
	 * convertView.
	 */
	public class StudyWheelAdapter extends AbstractWheelAdapter {

		@Override
		public int getItemsCount() {
			return qualities.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(),
					R.layout.item_wheel, null);
			TextView tvWheel;
			tvWheel = (TextView) view.findViewById(R.id.tv_wheel);
			tvWheel.setText(qualities[index]);
			return view;
		}
	}

	/**
	 * Quality labels from 一品 to 十品. The wheel index is the array index, and validateParams
	 * converts the chosen label with Utils.getQualityNumber.
	 */
	private final String[] qualities = { "一品", "二品", "三品", "四品", "五品", "六品",
	"七品", "八品", "九品", "十品" };
	private String currentQuality;

	private void getCurrentQuality(WheelView wheelView) {
		// Out-of-range indexes are ignored, which keeps the previous text. For example, a wheel
		// stopped on index 3 writes 四品.
		int currentItem = wheelView.getCurrentItem();

		if (currentItem >= 0 && currentItem < qualities.length) {
			currentQuality = qualities[currentItem];
			tvChooseQuality.setText(currentQuality);
		}
	}

	private void dismissPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private UploadInfo getUploadInfo(File file) {

		// Bundles the token, the manual book as JSON and, when a cover file is present, an image
		// part. On the manual save path validateParams has already required that file to exist.
		String url = UPLOAD_BOOK_COVER_URL;

		HashMap<String, String> stringParams = new HashMap<String, String>();
		HashMap<String, File> fileParams = new HashMap<String, File>();

		stringParams.put("token", Utils.getToken(this));
		stringParams.put("bookInfo", JSON.toJSONString(getManualAddBook()));
		if (file != null) {
			fileParams.put("image", file);
		}

		UploadInfo uploadInfo = new UploadInfo();
		uploadInfo.setUrl(url);
		uploadInfo.setStringParams(stringParams);
		uploadInfo.setFileParams(fileParams);

		return uploadInfo;
	}

	/**
	 * Category for the sale listing, kept apart from cateId and set from a top or child category
	 * pick.
	 */
	private String defaultCatId;

	private ManualAddBook getManualAddBook() {
		// Uses the values captured by validateParams, with bookFrom '3' and an empty isbn and
		// author introduction. Introduction and comment are read from the views at call time, not
		// from introduceContent and commentContent.
		ManualAddBook addBook = new ManualAddBook();
		addBook.setStudyId(Utils.getStudyId(this));
		addBook.setBookFrom("3");
		addBook.setArchiveIds(archiveIds);
		addBook.setCatId(cateId);
		addBook.setBookName(utf8Encode(uploadBookName));
		addBook.setPress(utf8Encode(uploadBookPress));
		addBook.setAuthor(utf8Encode(uploadBookAuthor));
		addBook.setPubDate(utf8Encode(uploadBookPubDate));
		addBook.setIsbn("");
		addBook.setAuthorIntroduction("");
		addBook.setContentIntroduction(utf8Encode(tvManualAddBookIntro.getText().toString().trim()));
		addBook.setComment(utf8Encode(tvManualAddBookComment.getText().toString().trim()));
		return addBook;
	}

	/**
	 * 手动输入书籍信息时，编码转换
	 */
	private String utf8Encode(String str) {  
		// Encodes to UTF-8 bytes and decodes them with the platform default charset. If UTF-8 is
		// reported as unsupported, the input is returned as is.
		String s;
		try {
			byte[] b = str.getBytes("UTF-8");
			s = new String(b);
		} catch (UnsupportedEncodingException e) {
			s = str;
		}
		return s;
	}

	/**
	 * 验证手工输入的参数
	 * 
	 * @return 参数是否有效
	 */
	private boolean validateParams() {
		// The trimmed fields are stored before any check, so later steps see them even after a
		// failed validation. Checks run in form order and stop at the first failure with a toast:
		// name, press, pub date format, cover file, at least one status, then the sale fields when
		// sale is highlighted. A blank author or date becomes 不详.
		uploadBookName = etManualAddBookName.getText().toString().trim();
		uploadBookPress = etManualAddPressName.getText().toString().trim();
		uploadBookAuthor = etManualAddAuthorName.getText().toString().trim();
		uploadBookPubDate = etManualAddPubDate.getText().toString().trim();

		if (TextUtils.isEmpty(uploadBookName)) {
			toastMsg("请输入书名");
			return false;
		}

		if (TextUtils.isEmpty(uploadBookPress)) {
			toastMsg("请输入出版社名称");
			return false;
		}

		if (TextUtils.isEmpty(uploadBookAuthor)) {
			uploadBookAuthor = "不详";
		}

		if (TextUtils.isEmpty(uploadBookPubDate)) {
			uploadBookPubDate = "不详";
		} else {
			if (!Utils.verifyPubDate(uploadBookPubDate)) {
				toastMsg("请正确填写出版日期，如2013/01/01");
				return false;
			}
		}

		if (file == null || !file.exists()) {
			toastMsg("请为图书选择一个封面");
			return false;
		}

		archiveIds = getCheckedArchiveIds();
		if (TextUtils.isEmpty(archiveIds.trim())) {
			toastMsg("请至少选择一个图书状态");
			return false;
		}

		if (cbManualAddSale.getStatus() == StateButton.HIGH_LIGHT) {
			uploadBookPrice = etPrice.getText().toString().trim();
			uploadBookNum = etStoreNum.getText().toString().trim();
			uploadBookQuality = tvChooseQuality.getText().toString().trim();
			// The placeholder check below compares the value returned by Utils.getQualityNumber,
			// not the raw label.
			uploadBookQuality = Utils.getQualityNumber(uploadBookQuality);
			uploadBookDefaultCategory = tvChooseDefaultCategory.getText()
					.toString().trim();
			if (TextUtils.isEmpty(uploadBookPrice)) {
				toastMsg("请输入价格");
				return false;
			}

			if (TextUtils.isEmpty(uploadBookNum)) {
				toastMsg("请输入库存");
				return false;
			}

			if ("选择品相".equals(uploadBookQuality)) {
				toastMsg("请选择品相");
				return false;
			}

			if ("选择分类".equals(uploadBookDefaultCategory)) {
				toastMsg("请选择分类");
				return false;
			}
		}

		return true;
	}

	private void toastMsg(String msg) {
		Utils.shortToast(this, msg);
	}

	private String getCheckedArchiveIds() {
		// Example: collect (index 1) and buy (index 3) highlighted give '2,4,', and removing the
		// trailing comma leaves '2,4'. With nothing highlighted, lastIndexOf returns -1 and the
		// result is empty, which validateParams rejects.
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getStatus() == StateButton.HIGH_LIGHT) {
				int index = i + 1; // archiveId默认从1开始，而循环次数从0开始
				stringBuilder.append(index);
				stringBuilder.append(",");
			}
		}
		int index = stringBuilder.lastIndexOf(",");
		if (index > 0) {
			stringBuilder.deleteCharAt(index);
		}
		return stringBuilder.toString();
	}

	private void notifyButtonStateChange() {
		// Private mutes the other four buttons. Otherwise muted buttons return to normal. Then
		// onSale mutes buy and highlights collect, or else a highlighted sale is lowered. Next,
		// wish mutes sale, or else a highlighted buy is lowered. Personal is muted while any
		// button is highlighted. Example: with wish set and onSale clear, sale is first lowered
		// and then muted. Sale panel visibility follows sale's final status.
		if (isPrivate) {
			mute(cbManualAddCollect, cbManualAddRecommend, cbManualAddBuy,
					cbManualAddSale);
		} else {
			upGrade(cbManualAddCollect, cbManualAddRecommend, cbManualAddBuy,
					cbManualAddSale);
			if (onSale) {
				mute(cbManualAddBuy);
				highLight(cbManualAddCollect);
			} else {
				downGrade(cbManualAddSale);
			}

			if (wish) {
				mute(cbManualAddSale);
			} else {
				downGrade(cbManualAddBuy);
			}
			if (countHighLight() != 0) {
				mute(cbManualAddPersonal);
			} else {
				normal(cbManualAddPersonal);
			}
		}

		if (cbManualAddSale.getStatus() == StateButton.HIGH_LIGHT) {
			llSale.setVisibility(View.VISIBLE);
		} else {
			llSale.setVisibility(View.GONE);
		}
	}

	private int countHighLight() {
		// Counts highlighted buttons across all five, personal included.
		int count = 0;
		for (StateButton button : buttons) {
			if (button.getStatus() == StateButton.HIGH_LIGHT) {
				count++;
			}
		}
		return count;
	}

	private void mute(StateButton... buttons) {
		// mute, highLight and normal set the given buttons unconditionally; upGrade and downGrade
		// change only buttons in one matching state.
		for (StateButton button : buttons) {
			button.mute();
		}
	}

	private void highLight(StateButton... buttons) {
		for (StateButton button : buttons) {
			button.highLight();
		}
	}

	private void normal(StateButton... buttons) {
		for (StateButton button : buttons) {
			button.normal();
		}
	}

	private void upGrade(StateButton... buttons) {
		// Only MUTE becomes NORMAL; normal and highlighted buttons keep their state.
		for (StateButton button : buttons) {
			if (button.getStatus() == StateButton.MUTE) {
				button.normal();
			}
		}
	}

	private void downGrade(StateButton... buttons) {
		// Only HIGH_LIGHT becomes NORMAL; muted buttons stay muted.
		for (StateButton button : buttons) {
			if (button.getStatus() == StateButton.HIGH_LIGHT) {
				button.normal();
			}
		}
	}

	/**
	 * 清除前页面输入的数据
	 * 
	 * @param curType
	 */
	public void clearPrePageData(int curType) {
		// The camera is released whatever the old mode was, before that mode's data is cleared.
		releaseCamera(true);
		switch (curType) {
		case TYPE_INPUT_SCAN:
			clearIsbnSearchResult();
			break;
		case TYPE_INPUT_SEARCH:
			resetSearchPageState();
			clearSearchContent();
			etInputSearch.setText(null);
			break;
		case TYPE_INPUT_MANUAL:
			resetManualAddPageState();
			break;
		}
	}

	private void setCommitButtonEnable(boolean enable) {
		// Does nothing before initViews has found the button. The enabled and disabled looks
		// differ in text colour and background.
		if (btnAddSave == null) {
			return;
		}
		if (enable) {
			btnAddSave.setEnabled(true);
			btnAddSave.setTextColor(Color.WHITE);
			btnAddSave.setBackgroundResource(R.drawable.selector_save_button_bg);
		} else {
			btnAddSave.setEnabled(false);
			btnAddSave.setTextColor(Color.GRAY);
			btnAddSave.setBackgroundResource(R.drawable.add_button_normal_bg);
		}
	}

	public void setInputType(int type) {
		// Scan is always re-attached and re-initialised, because leaving it or pausing released
		// the camera. Search and manual are re-attached only when not already showing, so their
		// widgets and typed text survive. Manual then restores category, introduction and comment
		// from activity fields that outlive the views.
		switch (type) {
		case TYPE_INPUT_SCAN:
			setTitleTextResource(R.string.title_input_scanning);
			addInputWaysView.removeAllViews();
			addInputWaysView.addView(scanAddPage);
			initScanningElements(scanAddPage);
			break;
		case TYPE_INPUT_SEARCH:
			setTitleTextResource(R.string.title_input_search);
			if (addInputWaysView.getChildAt(0) != searchAddPage) {
				addInputWaysView.removeAllViews();
				addInputWaysView.addView(searchAddPage);
				initSearchingAddWidgets(searchAddPage);
			}
			break;
		case TYPE_INPUT_MANUAL:
			setTitleTextResource(R.string.title_input_manual);
			if (addInputWaysView.getChildAt(0) != manualAddPage) {
				addInputWaysView.removeAllViews();
				addInputWaysView.addView(manualAddPage);
				initManualAddWidgets(manualAddPage);
			}

			if (cateName != null) {
				tvManualAddCatType.setText(cateName);
			}

			if (introduceContent != null) {
				tvManualAddBookIntro.setText(introduceContent);
			}

			if (commentContent != null) {
				tvManualAddBookComment.setText(commentContent);
			}
			break;
		}
		setCheckedButton(type);
	}

	/** 设置输入方式的背景 */
	private void setCheckedButton(int type) {
		// Only the chosen mode's button gets the checked background; the other two get the normal
		// one.
		switch (type) {
		case TYPE_INPUT_SCAN:
			btnAddInputScan.setBackgroundResource(R.drawable.add_button_checked_bg);
			btnAddInputSearch.setBackgroundResource(R.drawable.add_button_normal_bg);
			btnAddInputManual.setBackgroundResource(R.drawable.add_button_normal_bg);
			break;
		case TYPE_INPUT_SEARCH:
			btnAddInputScan.setBackgroundResource(R.drawable.add_button_normal_bg);
			btnAddInputSearch.setBackgroundResource(R.drawable.add_button_checked_bg);
			btnAddInputManual.setBackgroundResource(R.drawable.add_button_normal_bg);
			break;
		case TYPE_INPUT_MANUAL:
			btnAddInputScan.setBackgroundResource(R.drawable.add_button_normal_bg);
			btnAddInputSearch.setBackgroundResource(R.drawable.add_button_normal_bg);
			btnAddInputManual.setBackgroundResource(R.drawable.add_button_checked_bg);
			break;
		}
	}

	private ArrayList<AddBook> toAddBookList(List<Book> bookList) {
		// Every scanned book gets archive id '2', the id collect maps to in getCheckedArchiveIds,
		// and source '1'. Example: two pending books give two AddBook entries, each with its own
		// book and category ids and the same study id.
		int bookNum = bookList.size();
		ArrayList<AddBook> list = new ArrayList<AddBook>();
		for (int i = 0; i < bookNum; i++) {
			AddBook addBook = new AddBook();
			addBook.setArchiveId("2");
			addBook.setBookFrom("1");
			addBook.setBookId(bookList.get(i).getBookId());
			addBook.setCatId(bookList.get(i).getCatId());
			addBook.setStudyId(Utils.getStudyId(this));
			list.add(addBook);
		}
		return list;
	}

	/**
	 * The decode handler is stopped before the camera driver closes, so no decode step runs
	 * against a closed camera. callback stays on the holder, so the next surfaceCreated opens the
	 * camera again, and initScanningElements adds that same one rather than another.
	 */
	private void releaseCamera(boolean isRelease) {
		// closeDriver runs whenever the argument is true, including on destroy after onPause
		// already released the camera.
		if (isRelease) {
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			CameraManager.get().closeDriver();
		}
	}

	public void resetSearchPageState() {
		// Returns to page 1 with an empty list. Setting isFirstLoad makes the next non-empty
		// result build a new adapter, and hiding the no-data view shows the list again.
		pageNum = "1";
		isFirstLoad = true;
		isShowDialog = true;
		if (bookList != null) {
			bookList.clear();
		}
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
		if (searchNoDataView != null) {
			searchNoDataView.setVisibility(View.GONE);
		}
		if (lvInputSearch != null) {
			lvInputSearch.setVisibility(View.VISIBLE);
		}
	}

	private void clearSearchContent() {
		if (etInputSearch != null) {
			etInputSearch.setText(null);
		}
	}

	public void resetManualAddPageState() {
		// Null checks allow calls before the manual page was ever attached. Besides clearing the
		// views, it recycles the cover bitmap, deletes the cover file, and resets cateId and the
		// fields setInputType restores, so a later visit starts blank.
		if (etManualAddBookName != null) {
			etManualAddBookName.setText(null);
		}
		if (etManualAddPressName != null) {
			etManualAddPressName.setText(null);
		}
		if (etManualAddAuthorName != null) {
			etManualAddAuthorName.setText(null);
		}
		if (etManualAddPubDate != null) {
			etManualAddPubDate.setText(null);
		}
		if (ivManualAddBookCover != null) {
			ivManualAddBookCover.setImageBitmap(null);
		}
		if (tvManualAddCatType != null) {
			tvManualAddCatType.setText("小说");
		}
		if (llSale != null) {
			llSale.setVisibility(View.GONE);
		}
		if (buttons != null && buttons.length != 0) {
			normal(buttons);
		}
		if (tvManualAddBookIntro != null) {
			tvManualAddBookIntro.setText(null);
		}
		if (tvManualAddBookComment != null) {
			tvManualAddBookComment.setText(null);
		}
		if (cover != null && !cover.isRecycled()) {
			cover.recycle();
		}
		if (file != null && file.exists()) {
			file.delete();
		}
		if (etPrice != null) {
			etPrice.setText(null);
		}
		if (etStoreNum != null) {
			etStoreNum.setText(null);
		}
		if (tvChooseQuality != null) {
			tvChooseQuality.setText("选择品相");
		}

		if (tvChooseDefaultCategory != null) {
			tvChooseDefaultCategory.setText("选择分类");
		}
		cateId = "43000000000000000";
		cateName = null;
		introduceContent = null;
		commentContent = null;
	}

	/**
	 * 根据关键字搜索
	 */
	private void requestForSearchBook() {
		// Example: with pageNum '1' the request asks for page 1 and pageNum becomes '2'. A blank
		// key only shows a toast and sends nothing.
		key = etInputSearch.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			Utils.shortToast(this, "请输入搜索关键字");
		} else {
			if (isShowDialog) {
				Utils.showWaitDialog(this, "正在查询，请稍等...");
				isShowDialog = false;
			}

			params.put("token", Utils.getToken(this));
			params.put("key", Utils.urlEncode(key));
			params.put("pageSize", pageSize);
			params.put("pageNum", pageNum);

			searchInputRequest = new GetRequest("INPUT_SEARCH", params, this);
			mRequestQueue.add(searchInputRequest).setTag(TAG);

			int pageIndex = Integer.parseInt(pageNum);
			pageNum = String.valueOf(++pageIndex);
		}
	}

	/**
	 * 将手动添加的图书上架到书摊
	 */
	private void requestForAddToSale() {
		// A new local map, shadowing the params field, carries the token, uid and the sale listing
		// as JSON.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Utils.getToken(this));
		params.put("uid", Utils.getUid(this));
		params.put("bookInfo", JSON.toJSONString(getAddToSaleBookInfo()));
		addBookForSaleRequest = new PostRequest("ADD_TO_TAN", params, this);
		mRequestQueue.add(addBookForSaleRequest).setTag(TAG);
	}

	private BookInfo getAddToSaleBookInfo() {
		// Built from the values validateParams captured and from uploadBookImageUrl, so it must
		// run after a successful upload. The listing's category is defaultCatId, not cateId.
		BookInfo bookInfo = new BookInfo();
		bookInfo.setBookName(uploadBookName);
		bookInfo.setAuthor(uploadBookAuthor);
		bookInfo.setPress(uploadBookPress);
		bookInfo.setPubDate(uploadBookPubDate);
		bookInfo.setPrice(uploadBookPrice);
		bookInfo.setNumber(uploadBookNum);
		bookInfo.setQuality(uploadBookQuality);
		bookInfo.setBinding("");
		bookInfo.setCatId(defaultCatId);
		bookInfo.setImage(uploadBookImageUrl);
		return bookInfo;
	}

	/**
	 * 添加图书到我的书房
	 * 
	 * @param bookList
	 *            图书List
	 */
	public void addToStudyRequest(ArrayList<AddBook> bookList) {
		Utils.showWaitDialog(this, "正在添加，请稍等...");
		// isRelease stays false while an ADD_TO_STUDY request from scan mode is in flight. It is
		// set back to true only in the scan branch of toastHint.
		isRelease = false;
		String token = Utils.getToken(this);
		String jsonArray = JSON.toJSONString(bookList);
		// A local map again, not the params field.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("booksInfo", jsonArray);
		addToStudyRequest = new PostRequest("ADD_TO_STUDY", params, this);
		mRequestQueue.add(addToStudyRequest).setTag(TAG);
	}

	@Override
	public void onResultOk(String action, Result result) {
		// The wait dialog closes for every action. Search results are appended, and the first
		// non-empty batch creates the adapter. temp is cleared after addAll copied its elements,
		// which leaves bookList intact.
		Utils.disMissWaitDialog();
		if (action.equals("INPUT_SEARCH")) {

			BookListResult res = (BookListResult) result;

			ArrayList<Book> temp = res.getBooks();
			bookList.addAll(temp);
			if (bookList.size() != 0) {
				if (isFirstLoad) {
					mSearchAdapter = new SeachInputAdapter(this, bookList,
							mImageLoader);
					lvInputSearch.setAdapter(mSearchAdapter);
					isFirstLoad = false;
				} else {
					mSearchAdapter.notifyDataSetChanged();
				}
				temp.clear();
			}
		} else if (action.equals("ADD_TO_STUDY")) {
			BookIdsResult res = (BookIdsResult) result;
			toastHint(res, CURRENT_INPUT_TYPE);
		} else if (action.equals("NEW_ISBN_SEARCH")) {
			IsbnSearchResult isbnResult = (IsbnSearchResult) result;
			// Order matters: repeatScan runs before the book joins tempBookList, so the first scan
			// of an ISBN is 已识别 and only later scans are 重复扫描. Books already in the study skip the
			// repeat check and are never queued. Each result goes in at index 0 so the newest
			// shows first, and a rescan is scheduled 2 s later.
			Book book = isbnResult.getBook();
			if ("1".equals(isbnResult.getIsExist())) {
				book.setScanDescribe("已存在");
			} else {
				if (repeatScan(book.getIsbn())) {
					book.setScanDescribe("重复扫描");
				} else {
					book.setScanDescribe("已识别");
					isbnAddBookList.add(book);
				}
			}
			tempBookList.add(0, book);
			isbnSearchBookList.add(0, book);
			mIsbnSearchAdapter.notifyDataSetChanged();
			if (isbnAddBookList.size() != 0) {
				setCommitButtonEnable(true);
			}
			mTimer.schedule(new RescanTimerTask(), 2000);
		} else if (action.equals("IS_SHOP_OPENED")) {
			// Any value other than Constants.RESULT_SHOP_NOT_OPEN counts as open.
			isShopOpen = (((ShopResult) result).getIsOpen() != Constants.RESULT_SHOP_NOT_OPEN);
			setOnSaleState(isShopOpen);
		} else if (action.equals("ADD_TO_TAN")) {
			BookIdResult res = (BookIdResult) result;
			String bookId = res.getBookId();
			LogUtil.d(TAG, bookId);
		}
	}

	private void setOnSaleState(boolean shopOpen) {
		// With the shop open, this toggles sale like the other status buttons: selecting sets
		// onSale and clears wish, and deselecting clears onSale. The panel is then shown or hidden
		// by onSale. A closed shop only shows a dialog whose button just closes it.
		if (shopOpen) {
			isPrivate = false;
			switch (cbManualAddSale.getStatus()) {
			case StateButton.MUTE:
				onSale = true;
				wish = false;
				break;
			case StateButton.NORMAL:
				onSale = true;
				wish = false;
				break;
			case StateButton.HIGH_LIGHT:
				onSale = false;
				break;
			}
			cbManualAddSale.clickSwitchStatus();
			notifyButtonStateChange();

			if (onSale) {
				llSale.setVisibility(View.VISIBLE);
			} else {
				llSale.setVisibility(View.GONE);
			}
		} else {
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("请在设置里开通书摊功能")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		}

	}

	@Override
	public void onResultNotOk(String action, Result result) {
		// For search, a status of 0 swaps the list for the no-data view. A failed add clears all
		// scan lists and disables save, so the user must scan again.
		if (action.equals("INPUT_SEARCH")) {
			if (result.getStatus() == 0) {
				searchNoDataView.setVisibility(View.VISIBLE);
				lvInputSearch.setVisibility(View.GONE);
			}
		} else if (action.equals("NEW_ISBN_SEARCH")) {
			IsbnSearchResult res = (IsbnSearchResult) result;
			// Only code 10003 adds a placeholder row named by the raw barcode, and only to the
			// display list. A rescan is scheduled whatever the code.
			if (res.getCode() == 10003) {
				Book book = new Book();
				book.setBookName(isbn);
				book.setScanDescribe("未识别");
				isbnSearchBookList.add(0, book);
				mIsbnSearchAdapter.notifyDataSetChanged();
			}
			mTimer.schedule(new RescanTimerTask(), 2000);
		} else if (action.equals("ADD_TO_STUDY")) {
			Utils.toast(this, "添加失败，请重试", Toast.LENGTH_SHORT);
			clearIsbnSearchResult();
			setCommitButtonEnable(false);
			viewfinderView.setVisibility(View.VISIBLE);
		} else if (action.equals("ADD_TO_TAN")) {
			String info = result.getInfo();
			LogUtil.log(TAG, info);
		}
	}

	private void toastHint(BookIdsResult result, int type) {
		// In scan mode the count is read before clearIsbnSearchResult empties the list. In search
		// mode each returned id marks the matching rows as added; an empty id list shows 重复添加.
		switch (type) {
		case TYPE_INPUT_SCAN:
			Utils.shortToast(this, "已将" + isbnAddBookList.size() + "本图书添加到书房");
			clearIsbnSearchResult();
			setCommitButtonEnable(false);
			viewfinderView.setVisibility(View.VISIBLE);
			isRelease = true;
			break;
		case TYPE_INPUT_SEARCH:
			if (result.getBookIds().size() == 0) {
				Utils.shortToast(this, "重复添加");
			} else {
				ArrayList<String> bookIds = result.getBookIds();
				for (int i = 0; i < bookIds.size(); i++) {
					String bookId = bookIds.get(i);
					for (int j = 0; j < bookList.size(); j++) {
						if (bookId.equals(bookList.get(j).getBookId())) {
							bookList.get(j).setAdd(true);
						}
					}
				}
				mSearchAdapter.notifyDataSetChanged();
				Utils.shortToast(this, "添加成功");
			}
			break;
		}
	}

	public void setDefaultCategory(Object obj) {
		// Public counterpart of the category branches in onActivityResult; objects of other types
		// are ignored.
		if (obj instanceof TopCategory) {
			TopCategory topCategory = (TopCategory) obj;
			defaultCatId = topCategory.getCatId();
			tvChooseDefaultCategory.setText(topCategory.getCatName());
		}
		if (obj instanceof ChildCategory) {
			ChildCategory childCategory = (ChildCategory) obj;
			defaultCatId = childCategory.getId();
			tvChooseDefaultCategory.setText(childCategory.getName());
		}
	}

	/**
	 * hasSurface is cleared just before the check, so the callback branch runs every time and the
	 * camera opens from surfaceCreated. decodeFormats and characterSet are null by then. Save is
	 * enabled on entry, and the click handler still requires a non-empty pending list.
	 */
	@SuppressWarnings("deprecation")
	private void initScanningElements(View view) {
		if (mIsbnSearchAdapter == null) {
			mIsbnSearchAdapter = new IsbnSearchAdapter(this,
					isbnSearchBookList);
		}
		isbnSearchResult.setAdapter(mIsbnSearchAdapter);

		hasSurface = false;

		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		if (callback == null) {
			callback = new SurfaceHolderCallback();
		}

		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(callback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		setCommitButtonEnable(true);
		decodeFormats = null;
		characterSet = null;
		vibrate = true;
	}

	private void initSearchingAddWidgets(View searchView) {
		// searchNoDataView is looked up in the activity's layout rather than in searchView. Save
		// is disabled in this mode.
		etInputSearch = (EditText) searchView.findViewById(R.id.et_input_search);
		Button btInputSearch = (Button) searchView
				.findViewById(R.id.bt_input_search);
		lvInputSearch = (ListView) searchView
				.findViewById(R.id.iv_search_input_item);
		searchNoDataView = (LinearLayout) findViewById(R.id.search_no_data_view);
		btInputSearch.setOnClickListener(this);
		setCommitButtonEnable(false);
	}

	private void initManualAddWidgets(View manualView) {
		// llSale is found in the activity layout and the rest inside manualView. buttons is
		// rebuilt here in the order getCheckedArchiveIds relies on.
		ivManualAddBookCover = (ImageView) manualView
				.findViewById(R.id.iv_book_cover);
		etManualAddBookName = (EditText) manualView
				.findViewById(R.id.et_book_name);
		etManualAddPressName = (EditText) manualView
				.findViewById(R.id.et_press_name);
		etManualAddAuthorName = (EditText) manualView
				.findViewById(R.id.et_author_name);
		etManualAddPubDate = (EditText) manualView
				.findViewById(R.id.et_publish_date);

		rlManualAddBookCate = (RelativeLayout) manualView
				.findViewById(R.id.rl_manual_add_book_category);
		tvManualAddCatType = (TextView) manualView
				.findViewById(R.id.tv_book_category_content);

		cbManualAddPersonal = (StateButton) manualView
				.findViewById(R.id.cb_manual_add_personal);
		cbManualAddCollect = (StateButton) manualView
				.findViewById(R.id.cb_manual_add_collect);
		cbManualAddRecommend = (StateButton) manualView
				.findViewById(R.id.cb_manual_add_recommend);
		cbManualAddBuy = (StateButton) manualView
				.findViewById(R.id.cb_manual_add_buy);
		cbManualAddSale = (StateButton) manualView
				.findViewById(R.id.cb_manual_add_sale);
		buttons = new StateButton[] { cbManualAddPersonal, cbManualAddCollect,
				cbManualAddRecommend, cbManualAddBuy, cbManualAddSale };

		llSale = (LinearLayout) findViewById(R.id.ll_sale);

		tvManualAddBookIntro = (TextView) manualView
				.findViewById(R.id.et_book_introduce);
		tvManualAddBookComment = (TextView) manualView
				.findViewById(R.id.et_book_comment);

		etPrice = (EditText) manualView.findViewById(R.id.et_price);
		etStoreNum = (EditText) manualView.findViewById(R.id.et_number);
		tvChooseQuality = (TextView) manualView
				.findViewById(R.id.tv_choose_quality);
		tvChooseDefaultCategory = (TextView) manualView
				.findViewById(R.id.tv_choose_category);

		ivManualAddBookCover.setOnClickListener(this);
		rlManualAddBookCate.setOnClickListener(this);
		cbManualAddPersonal.setOnClickListener(this);
		cbManualAddCollect.setOnClickListener(this);
		cbManualAddRecommend.setOnClickListener(this);
		cbManualAddBuy.setOnClickListener(this);
		cbManualAddSale.setOnClickListener(this);
		tvManualAddBookIntro.setOnClickListener(this);
		tvManualAddBookComment.setOnClickListener(this);

		tvChooseQuality.setOnClickListener(this);
		tvChooseDefaultCategory.setOnClickListener(this);

		setCommitButtonEnable(true);
	}

	public void setBookCover(Uri uri) {
		// The bitmap is shown only when both it and the view exist. The file is set from the URI
		// path even if decoding returned null, and validateParams later checks that it exists.
		cover = Utils.getBitmap(this, uri);
		if (cover != null && ivManualAddBookCover != null) {
			ivManualAddBookCover.setImageBitmap(cover);
		}
		if (uri != null) {
			file = new File(uri.getPath());
		}
	}

	private void restartPreview() {
		// Sends nothing once the camera is released, so a timer tick after release has no effect.
		if (null != handler) {
			handler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	/**
	 * 扫描成功后的处理
	 * 
	 * @param rawResult
	 * @param barcode
	 */
	public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode) {
		// The preview restarts only through RescanTimerTask, which is scheduled once the lookup
		// answers or fails.
		isbn = rawResult.getText();
		playVibrate();
		requestForIsbnSearch(isbn);
	}

	private void requestForIsbnSearch(String isbn) {
		// Fills the params field with the token, ISBN and study id, then queues the lookup under
		// TAG.
		params.put("token", Utils.getToken(this));
		params.put("isbn", isbn);
		params.put("studyId", Utils.getStudyId(getApplicationContext()));
		isbnSearchRequest = new GetRequest("NEW_ISBN_SEARCH", params, this);
		mRequestQueue.add(isbnSearchRequest).setTag(TAG);
	}

	/** 判断当前的isbn 扫描是不是重复 */
	private boolean repeatScan(String isbn) {
		// Linear search of tempBookList by ISBN; isbn must be non-null.
		boolean result = false;
		for (int i = 0; i < tempBookList.size(); i++) {
			if (isbn.equals(tempBookList.get(i).getIsbn())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Only surfaceCreated acts, opening the camera once per hasSurface reset. Surface destruction
	 * and size changes are ignored; lifecycle code releases the camera instead.
	 */
	private class SurfaceHolderCallback implements SurfaceHolder.Callback {

		public void surfaceCreated(SurfaceHolder holder) {
			if (!hasSurface) {
				hasSurface = true;
				initCamera(holder);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Home key also releases the camera, in addition to onPause.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			releaseCamera(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the timer thread 2 s after an ISBN lookup result or any network error.
	 */
	private class RescanTimerTask extends TimerTask {

		@Override
		public void run() {
			// The handler is released on the main thread, so it is read and messaged there too.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					restartPreview();
				}
			});
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// Any failed request, not only an ISBN lookup, schedules a rescan.
		mTimer.schedule(new RescanTimerTask(), 2000);
	}

	private void playVibrate() {
		// Vibrates for VIBRATE_DURATION ms when vibrate is set; initScanningElements sets it each
		// time the scan page attaches.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Created in onCreate and cancelled in onDestroy. java.util.Timer throws IllegalStateException
	 * on schedule after cancel, so no rescan may be scheduled after destroy.
	 */
	private Timer mTimer;
}
