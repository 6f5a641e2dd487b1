/*
 * Shows one book listed for sale and, when the logged-in user owns the study, lets them edit the
 * price and count, pick a quality on a wheel popup, pick a category on the category screens, and
 * save. The uid, book id and token are read from the KEY_INFO extra, and then a STUDY_SALE_DETIALS
 * request loads the book. onResultOk switches on the action string: the detail response fills the
 * views and sets clickable, which gates every tap. Saving first sends IS_SHOP_OPENED and posts
 * CHANGE_BOOK_FOR_SALE_INFO only when the shop is reported open. Request codes other than the
 * category one are passed to the share service's SSO handler.
 */
package com.obdevel.study.views.home.study;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.beans.ChildCategory;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.TopCategory;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.BookForSaleResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.ShopResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.custom.StateButton;
import com.obdevel.study.views.custom.wheel.OnWheelScrollListener;
import com.obdevel.study.views.custom.wheel.WheelView;
import com.obdevel.study.views.custom.wheel.adapter.AbstractWheelAdapter;
import com.obdevel.study.views.home.add.ChildCategoryActivity;
import com.obdevel.study.views.home.add.TopCategoryActivity;
import com.obdevel.study.views.home.study.sub.BookIntroActivity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;

import java.util.HashMap;

public class BookForSaleActivity extends BaseNetworkActivity {

	/**
	 * Request code for the category picker; onActivityResult reads category results only under
	 * this code.
	 */
	private static final int REQUEST_CODE_SALE_CATEGORY = 2;
	private static final String TAG = BookForSaleActivity.class.getSimpleName();

	private String bookId;
	private String uid;
	private String token;
	private Book book;
	private String contentIntroduction;
	private String bookName;

	/**
	 * Set in initViews when the logged-in uid equals the uid from the intent; only then are the
	 * intro, quality, category, share and edit taps handled.
	 */
	private boolean isMyStudy;
	/**
	 * Stays false until a detail response with a non-null book is bound, so while it is true, book
	 * can be dereferenced in onClick.
	 */
	private boolean clickable;
	private TextView tvBookName;
	private NetworkImageView nivCover;
	private TextView tvAuthor;
	private TextView tvPress;
	private TextView tvPublishDate;
	private TextView tvIsbn;
	private StateButton btnPrivate;
	private StateButton btnStore;
	private StateButton btnRecommend;
	private StateButton btnWish;
	private StateButton btnSale;
	private TextView tvIntroduction;
	private TextView tvGoToKongwang;
	private LinearLayout llsale;
	private EditText etPrice;
	private EditText etNumber;
	private TextView tvChooseQuality;
	private TextView tvChooseCategory;
	private TextView tvEdit;
	private ImageView ivShare;
	private HashMap<String, String> mBookForSaleParams;
	private StateButton[] buttons;
	private PopupWindow mPopupWindow;
	private WheelView qualityWheelView;
	private StudyWheelAdapter studyWheelAdapter;
	/**
	 * Filled only in initPopupWindow; the wheel adapter and getCurrentQuality both index into it,
	 * so they work only after the popup has opened once.
	 */
	private String[] qualities;
	private String currentQuality;
	private String saleCatName;
	private String saleCatId;
	/**
	 * Set only from a category result in onActivityResult and sent as catId on save; it holds null
	 * until a category is chosen on this screen.
	 */
	private String catId;
	private String chooseCatId;
	/**
	 * The share controller, which onActivityResult also uses to find the SSO handler for unknown
	 * request codes.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Edit-mode flag: false means the fields are locked and the title button reads 编辑; the edit
	 * branch of onClick flips it.
	 */
	private boolean editable = false;
	
	private InputMethodManager manager;
	
	@Override
	public void onResultOk(String action, Result result) {
		Utils.disMissWaitDialog();
		if ("STUDY_SALE_DETIALS".equals(action)) {
			Utils.disMissWaitDialog();
            BookForSaleResult bookForSaleResult = (BookForSaleResult) result;
            book = bookForSaleResult.getBookInfo();
            // With no book, the method returns with clickable still false, so every later tap is
            // ignored.
            if (book==null) {
            	Utils.toast(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT);
            	return;
            }
            bookId = book.getBookId();
            bookName = book.getBookName();
            String image = Utils.safeString(book.getImage());
            bookName = Utils.safeString(book.getBookName());
            String author = Utils.safeString(book.getAuthor());
            String press = Utils.safeString(book.getPress());
            String pubDate = Utils.safeString(book.getPubDate());
            String isbn = Utils.safeString(book.getIsbn());
            String catName = Utils.safeString(book.getCatName());
            String price = Utils.safeString(book.getPrice());
            String number = Utils.safeString(book.getNumber());
            String quality = Utils.getQualityName(Utils.safeString(book.getQuality()));
            // A null intro becomes the placeholder 暂无. The first pattern matches a literal
            // backslash followed by n, and the second matches a real newline, so "a\nb" written
            // with a backslash becomes "a<br>b" for Html.fromHtml.
            contentIntroduction = book.getContentIntroduction()==null?"暂无":book.getContentIntroduction().replaceAll("\\\\n", "<br>").replaceAll("\\n", "<br>");
            
            //bind data to views
            nivCover.setImageUrl(image, mImageLoader);
            nivCover.setDefaultImageResId(R.drawable.item_bookshelf_default_cover);
            nivCover.setErrorImageResId(R.drawable.item_bookshelf_default_cover);
            tvBookName.setText(bookName+"");
            tvAuthor.setText(author+"");
            tvPress.setText(press+"");
            tvPublishDate.setText(pubDate+"");
            tvIsbn.setText(isbn+"");
            etPrice.setText(price);
            etNumber.setText(number);
            tvChooseCategory.setText(catName);
            // The stored quality code is turned into its label by Utils.getQualityName; on save,
            // getQualityNumber maps that label back to a code.
            tvChooseQuality.setText(quality);
            tvIntroduction.setText(Html.fromHtml(contentIntroduction));
            // From here on, onClick handles taps.
            clickable = true;
		}
		
		// This chain is separate from the detail branch; the action strings differ, so only one
		// branch acts on a given response.
		if ("CHANGE_BOOK_FOR_SALE_INFO".equals(action)) {
			Utils.shortToast(getApplicationContext(), "修改成功");
		} else if ("IS_SHOP_OPENED".equals(action)) {
			ShopResult mShopResult = (ShopResult) result;
			int isOpen = mShopResult.getIsOpen();
			// Values other than the open and not-open constants fall through with no feedback.
			if (isOpen==Constants.RESULT_SHOP_OPEN) {
				String price = etPrice.getText().toString();
				String number = etNumber.getText().toString();
				String qualityString = tvChooseQuality.getText().toString().trim();
				// The checks run in the order price, number, quality, and only the first one that
				// fails is shown as a toast.
				if ("".equals(price)) {
					Utils.shortToast(getApplicationContext(), "请输入价格");
				} else  if("".equals(number)){
					Utils.shortToast(getApplicationContext(), "请输入数量");
				} else if("选择品相".equals(qualityString)){
					Utils.shortToast(getApplicationContext(), "请选择品相");
				} else {
					String qualityNumber = Utils.getQualityNumber(qualityString);
					// A fresh map is used instead of the shared params, so the post carries
					// exactly these seven keys.
					mBookForSaleParams = new HashMap<String, String>();
					mBookForSaleParams.put("token", token);
					mBookForSaleParams.put("bookId", bookId);
					mBookForSaleParams.put("uid", uid);
					mBookForSaleParams.put("price", price);
					mBookForSaleParams.put("number", number);
					mBookForSaleParams.put("quality", qualityNumber);
					mBookForSaleParams.put("catId", catId);
					
					PostRequest mBookForSaleRequest = new PostRequest("CHANGE_BOOK_FOR_SALE_INFO", mBookForSaleParams, this);
					mRequestQueue.add(mBookForSaleRequest).setTag(TAG);
				}
			} else if(isOpen==Constants.RESULT_SHOP_NOT_OPEN){
				Utils.shortToast(getApplicationContext(), "请在设置里开通书摊功能");
			}
		}
	}
	
	@Override
	public void onResultNotOk(String action, Result result) {
		Utils.disMissWaitDialog();
		super.onResultNotOk(action, result);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The token, uid and book id are read before super.onCreate, so they are already set for
		// anything the base setup calls, including the uid comparison in initViews.
		getKeyInfo();
		super.onCreate(savedInstanceState);
		// The detail request is sent after base setup and shows a wait dialog that onResultOk or
		// onResultNotOk dismisses.
		initParams();
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before base teardown so it is not left showing over a finished
		// activity.
		dismissPopupWindow();
		super.onDestroy();
	}
	
	/**
	 * Applies the muted state to each button passed in; an empty call does nothing.
	 */
	private void mute(StateButton... buttons){
		for (StateButton button : buttons) {
			button.mute();
		}
	}
	
	private void highLight(StateButton... buttons){
		for (StateButton button : buttons) {
			button.highLight();
		}
	}
	
	private void initParams() {
		params.put("token", token);
		params.put("uid", uid);
		params.put("bookId", bookId);
		PostRequest postRequest = new PostRequest("STUDY_SALE_DETIALS", params, this);
		mRequestQueue.add(postRequest).setTag(TAG);
		Utils.showWaitDialog(this);
	}

	private void getKeyInfo() {
		// Expects a KEY_INFO extra holding both the uid and bookKey.bookId.
		KeyInfo keyInfo = (KeyInfo) getIntent().getSerializableExtra("KEY_INFO");
		token = Utils.getToken(this);
	    uid = keyInfo.uid;
		bookId = keyInfo.bookKey.bookId;
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_book_detial);
		setContentResource(R.layout.content_book_for_sale_detial);
		
		String loginUid = Utils.getUid(getApplicationContext());
		// Ownership test: the logged-in uid must match the uid of the study the book belongs to.
		if (loginUid.equals(uid)) {//如果是数据来源中有该作者的id
			isMyStudy = true;
			//添加右侧视图
			right.removeAllViews();
			// Owners get a share icon and an edit label inflated into the title bar's right area,
			// and both route to onClick.
			View.inflate(getApplicationContext(), R.layout.title_right_book_detials, right);
			ivShare = (ImageView) right.findViewById(R.id.iv_share);
			tvEdit = (TextView) right.findViewById(R.id.tv_edit);
			tvEdit.setText("编辑");
			tvEdit.setOnClickListener(this);
			ivShare.setOnClickListener(this);
		} else {
			isMyStudy = false;
			right.removeAllViews();
			// For other users the right area is cleared and hidden, so share and edit cannot be
			// reached.
			right.setVisibility(View.GONE);
		}
		
		
		nivCover = (NetworkImageView) findViewById(R.id.niv_cover);
		tvBookName = (TextView) findViewById(R.id.tv_book_name);
		tvAuthor = (TextView) findViewById(R.id.tv_book_author);
		tvPress = (TextView) findViewById(R.id.tv_book_press);
		tvPublishDate = (TextView) findViewById(R.id.tv_publish_date);
		tvIsbn = (TextView) findViewById(R.id.tv_book_isbn);
		btnPrivate = (StateButton) findViewById(R.id.btn_private);
		btnStore = (StateButton) findViewById(R.id.btn_store);
		btnRecommend = (StateButton) findViewById(R.id.btn_recommend);
		btnWish = (StateButton) findViewById(R.id.btn_wish);
		btnSale = (StateButton) findViewById(R.id.btn_sale);
		tvIntroduction = (TextView) findViewById(R.id.tv_introduction);
		tvGoToKongwang = (TextView) findViewById(R.id.tv_go_to_kongwang);
		llsale = (LinearLayout) findViewById(R.id.ll_sale);
		etPrice = (EditText) findViewById(R.id.et_price);
		etNumber = (EditText) findViewById(R.id.et_number);
		tvChooseQuality = (TextView) findViewById(R.id.tv_choose_quality);
		tvChooseCategory = (TextView) findViewById(R.id.tv_choose_category);
		
		tvGoToKongwang.setOnClickListener(this);
		tvIntroduction.setOnClickListener(this);
		tvChooseCategory.setOnClickListener(this);
		tvChooseQuality.setOnClickListener(this);
		
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// Only the sale button is highlighted, which marks the book's status as for sale.
		highLight(btnSale);
		mute(btnPrivate,btnRecommend,btnStore,btnWish);
		
		//set defalut edit state
		etPrice.setBackgroundDrawable(null);
		etPrice.setClickable(false);
		etPrice.setEnabled(false);
		etNumber.setBackgroundDrawable(null);
		etNumber.setClickable(false);
		etNumber.setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (clickable) {
			LogUtil.log(TAG, v.toString());
			if (v.getId()==R.id.tv_go_to_kongwang) {
				// Opens the book's URL in an external viewer, falling back to a fixed address when
				// Utils.safeString is given none.
				Uri uri = Uri.parse(Utils.safeString(book.getUrl(), "http://www.bookstore.example"));
				startActivity(new Intent(Intent.ACTION_VIEW,uri));
			}
			
			//If im my study 
			if (isMyStudy) {
				switch (v.getId()) {
				case R.id.tv_introduction:
					// The intro screen opens only for real text, not for the placeholder set in
					// onResultOk.
					if (contentIntroduction!=null&&!contentIntroduction.equals("")&&!contentIntroduction.equals("暂无")) {
						Intent intent = new Intent(getApplicationContext(), BookIntroActivity.class);
						intent.putExtra("INTENT_BOOK_INTRO", contentIntroduction);
						startActivity(intent);
					}
					break;
					
				case R.id.tv_choose_quality:
					initPopupWindow();//show quality select diagloa
					break;
					
				case R.id.tv_choose_category:
					startActivityForResult(new Intent(getApplicationContext(), TopCategoryActivity.class), REQUEST_CODE_SALE_CATEGORY);
					break;
					
				case R.id.iv_share:
					String bookUrl = Utils.safeString(book.getUrl());
					// The share text is built from the author, the title and the book URL, and the
					// same URL is passed as the link.
					final String contentString = "#我的书房#"+Utils.safeString(book.getAuthor())+"正在出售《"+Utils.safeString(book.getBookName())+"》，购买查看"+bookUrl;
					Utils.share(this, mController, contentString, bookUrl);
					break;
					
				case R.id.tv_edit:
					// The first tap unlocks both fields and relabels the button to 保存; the next
					// tap locks them again and calls save. The ternary simply flips the flag.
					if (!editable) {
						//open enable
						this.editable = editable?false:true;
						tvEdit.setText("保存");
						etPrice.setBackgroundResource(R.drawable.selector_et_background);
						etPrice.setClickable(true);
						etPrice.setEnabled(true);
						etNumber.setBackgroundResource(R.drawable.selector_et_background);
						etNumber.setClickable(true);
						etNumber.setEnabled(true);
					} else {
						
						this.editable = editable?false:true;
						tvEdit.setText("编辑");
						etPrice.setBackgroundDrawable(null);
						etPrice.setClickable(false);
						etPrice.setEnabled(false);
						etNumber.setBackgroundDrawable(null);
						etNumber.setClickable(false);
						etNumber.setEnabled(false);
						
						//保存操作
						//第一步 要判断有没有开通书摊， 第二步：开通了就保存。 如果没开通，提示开通
						save();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press on the activity's own area hides the soft keyboard of the focused view. The
		// touch then still goes to super.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void save() {
		// save does not send the edited values itself; it only asks whether the study's shop is
		// open, and the IS_SHOP_OPENED branch of onResultOk sends them.
		HashMap<String, String> isTanOpenParams = new HashMap<String, String>();
		String studyId = Utils.getStudyId(getApplicationContext());
		isTanOpenParams.put("token", token);
		isTanOpenParams.put("studyId", studyId);
		GetRequest isTanOpen = new GetRequest("IS_SHOP_OPENED", isTanOpenParams, this);
		mRequestQueue.add(isTanOpen).setTag(TAG);
	}

	private void initPopupWindow() {
		RelativeLayout bookqualityview = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.popupwindow_book_quality, null);
		qualityWheelView = (WheelView) bookqualityview.findViewById(R.id.wheelView);
		// Five rows show at once out of the ten labels below, which are indexed 0 to 9.
		qualityWheelView.setVisibleItems(5);
		qualities = new String[]{"十品","九品","八品","七品","六品","五品","四品","三品","二品","一品"};
		studyWheelAdapter = new StudyWheelAdapter();
		qualityWheelView.setViewAdapter(studyWheelAdapter);
		qualityWheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When the wheel stops, the label under it is copied into tvChooseQuality.
				getCurrentQuality(wheel);// get current selected quality
				// The popup closes half a second later, so the picked value shows briefly first;
				// the UI thread is not held up meanwhile.
				wheel.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissPopupWindow();
					}
				}, 500);
			}
		});
		// Each time the popup opens, the wheel starts at index 0, not at the book's current
		// quality.
		qualityWheelView.setCurrentItem(0);
		
		//get window width use 
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// a popup still showing from an earlier tap is closed before it is replaced
		dismissPopupWindow();
		// The popup spans the full display width and is 200dp high, converted to pixels by
		// Utils.dip2px.
		mPopupWindow = new PopupWindow(bookqualityview, width, Utils.dip2px(getApplicationContext(), 200));
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.gray));
		// With a background drawable set and outside touches enabled, a tap outside the popup
		// closes it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(content, Gravity.BOTTOM,0,0);
	}
	
	private void dismissPopupWindow() {
		// The null and isShowing checks make the call harmless before any popup exists and after
		// one has closed.
		if (mPopupWindow!=null&&mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	private void getCurrentQuality(WheelView wheelView){
		int currentItem = wheelView.getCurrentItem();
		// An index outside 0..9 leaves both currentQuality and the label unchanged.
		if (currentItem>=0&&currentItem<qualities.length) {
			currentQuality = qualities[currentItem];
			tvChooseQuality.setText(currentQuality);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if ( REQUEST_CODE_SALE_CATEGORY == requestCode ) {
    		// A top-level and a child category result both set the catId used when saving.
    		if ( resultCode == TopCategoryActivity.RESULT_CODE_TOP_CATEGORY_NAME ) {	// 从一级分类页面返回
    			// Both category screens return their choice under the extra key "catName", but as
    			// different types, so the result code decides the cast.
    			TopCategory top = (TopCategory) data.getSerializableExtra("catName");
    			saleCatName = top.getCatName();
				saleCatId = top.getCatId();
				catId = saleCatId;
				tvChooseCategory.setText(saleCatName);
    		} else if ( resultCode == ChildCategoryActivity.RESULT_CODE_CHILD_CATEGORY_NAME ) {//从二级分类返回
    			ChildCategory childCategory = (ChildCategory) data.getSerializableExtra("catName");
    			saleCatName = childCategory.getName();
				saleCatId = childCategory.getId();
				catId = saleCatId;
				tvChooseCategory.setText(saleCatName);
    		}
		} else {
            /**
             * 根据requestCode获取对应的SsoHandler
             */
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
		}
    }
	
	
	/**
	 * Wheel adapter backed by the enclosing qualities array, which must be set before the wheel
	 * asks for items.
	 */
	public class StudyWheelAdapter extends AbstractWheelAdapter{

		@Override
		public int getItemsCount() {
			return qualities.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused.
			View view = View.inflate(getApplicationContext(), R.layout.item_wheel, null);
			TextView tvWheel = (TextView) view.findViewById(R.id.tv_wheel);
			tvWheel.setText(qualities[index]);
			return view;
		}
	}
}
