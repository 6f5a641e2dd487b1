/*
 * Shows one book of a study, loads its details from the server, and lets the owner change its
 * status buttons, comment, category and sale listing, or lets a visitor add it to their own study.
 * onCreate reads the passed KeyInfo, fills the request parameters and queues BOOK_DETIALS, plus
 * MOCK_BOOK_DETIALS when the study is someone else's. Every reply returns through onResultOk or
 * onResultNotOk and is told apart by its request tag. The five StateButtons stand for archive ids
 * 1 to 5, and the isPrivate, onSale and wish flags together with notifyButtonStateChange keep
 * their mute, normal and highlight states consistent. Pressing tv_edit switches between view and
 * edit mode, and leaving edit mode sends CHANGE_ARCHIVE, CHANGE_COMMENT when the text changed, and
 * for a sale IS_SHOP_OPENED followed by ADD_TO_TAN.
 */
package com.obdevel.study.views.home.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.beans.BookInfo;
import com.obdevel.study.connect.beans.Category;
import com.obdevel.study.connect.beans.ChildCategory;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.TopCategory;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.BookDetialsResult;
import com.obdevel.study.connect.results.ChangeCategoryResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.ShopResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.custom.StateButton;
import com.obdevel.study.views.custom.wheel.OnWheelScrollListener;
import com.obdevel.study.views.custom.wheel.WheelView;
import com.obdevel.study.views.custom.wheel.adapter.AbstractWheelAdapter;
import com.obdevel.study.views.home.add.ChildCategoryActivity;
import com.obdevel.study.views.home.add.EditableActivity;
import com.obdevel.study.views.home.add.TopCategoryActivity;
import com.obdevel.study.views.home.study.sub.BookIntroActivity;
import com.obdevel.study.views.home.study.sub.SelectCategoryActivity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图书详情
 *
 */
public class BookActivity extends BaseNetworkActivity {

    /**
     * Tag set on every request this page queues, so onStop can cancel all of them with one call.
     */
    private static final String TAG = "BookActivity";

    private TextView tvEdit;
    private ImageView ivShare;

    private NetworkImageView nivCover;
    private TextView tvBookCategory;
    private ImageView ivArrow;
    private LinearLayout llsale;
    private EditText etBookName;
    private EditText etAuthor;
    private EditText etPress;
    private EditText etPublishDate;
    private EditText etIsbn;
    private StateButton btnPrivate;
    private StateButton btnStore;
    private StateButton btnRecommend;
    private StateButton btnWish;
    private StateButton btnSale;
    private TextView tvIntroduction;
    private TextView tvComment;
    private EditText etPrice;
    private EditText etNumber;
    private RelativeLayout bookCategory;
    private RelativeLayout bookState;
    private TextView tvBookState;
    private TextView tvGoToKongwang;
    private TextView tvChooseQuality;
    private TextView tvChooseCategory;

    private boolean isMyStudy;// 当前书房是否是自己的书房
    private String studyId;
    private String bookId;
    private String bookFrom;
    /**
     * Category the book was opened under; the detail requests and the add request send it, while
     * edits send currentCatId instead.
     */
    private String catId;
    private String currentCatId;
    /**
     * Login token read through Utils in getKeyInfo and put into every request map.
     */
    private String token;
    private boolean clickable;// 图书详情加载完成之前所有点击无效
    private boolean editable;// 是否可编辑
    private String archiveIds;// 图书在网络端的状态
    private String currentArchiveIds;// 改变之后的状态
    private String etAuthorString;// 改变后的作者,编辑完成时所填写的数据
    private String etbookNameString;// 改变后的书名,编辑完成时所填写的数据
    /**
     * Introduction with its newlines turned into <br> tags, or 暂无 when the server has none; passed
     * to BookIntroActivity in view mode.
     */
    private String contentIntroduction;
    /**
     * Last comment known to be saved on the server; submitStateAndComment compares the label text
     * with it, and a successful CHANGE_COMMENT updates it.
     */
    private String comment;
    /**
     * Book from the last BOOK_DETIALS reply that carried one; share and the sale listing read it,
     * and it stays null until then.
     */
    private Book book;
    /**
     * These flags mirror archive ids 1, 5 and 4 and drive notifyButtonStateChange; the button
     * handlers set and clear them, while highlightByArchiveIds only ever sets them.
     */
    private boolean isPrivate;
    private boolean onSale;
    private boolean wish;
    private boolean added;
    private boolean bookForSale;
    /**
     * Status buttons in archive id order, so index 0 is id 1 (private) and index 4 is id 5 (sale);
     * highlightByArchiveIds and getCurrentArchiveIds both rely on this order.
     */
    private StateButton[] buttons;

    private PostRequest addBookRequest;
    private HashMap<String, String> mAddToStudyParams;
    private HashMap<String, String> mCommentParams;

    private GetRequest mBookDetialsRequest;
    private GetRequest mockRequest;
    private HashMap<String, String> mockParams;

    private PopupWindow mPopupWindow;
    private StudyWheelAdapter studyWheelAdapter;
    private WheelView qualityWheelView;
    /**
     * Quality labels filled in each time the popup opens; the wheel adapter and getCurrentQuality
     * both index into this array.
     */
    private String[] qualities;

    private String currentQuality;
    /**
     * Code returned by Utils.getQualityNumber for the chosen quality label, sent inside the sale
     * BookInfo.
     */
    private String qualityNumber = "";

    private String etIsbnString;
    private String etPublishDateString;
    private String etPressString;
    private String qualityString;
    /**
     * Target category picked in SelectCategoryActivity, sent as toCatId in CHANGE_CATEGORY.
     */
    private String toCatId;
    private HashMap<String, String> mChangArchiveParams;
    private HashMap<String, String> mBookForSaleParams;
    /**
     * Book name from the details, empty when the server has none; used for the search link and the
     * sale listing.
     */
    private String bookName;
    /**
     * Comment text being saved; when CHANGE_COMMENT succeeds it becomes the new comment.
     */
    private String changedComment;
    private String saleCatName;
    /**
     * Sale category id chosen through TopCategoryActivity or ChildCategoryActivity, put into the
     * BookInfo of ADD_TO_TAN.
     */
    private String saleCatId;
    /**
     * User id read in getKeyInfo; only the sale listing request sends it.
     */
    private String uid;
    private final String binding = "";// 装订 目前没用
    /**
     * Starts true, so the bibliographic fields stay locked until the details report an uncertified
     * book.
     */
    private boolean certified = true;

    private static final int REQUEST_CODE_CHANGE_CATEGORY = 1;// 选择修改后的类别
    private static final int REQUEST_CODE_SALE_CATEGORY = 2;// 出售中选择一级或则二级分类
    private static final int REQUEST_CODE_COMMENT_CONTENT = 3;// 书评编辑
    private static final int REQUEST_CODE_BOOK_COVER_URI = 4;// 书籍封面图片的uri

    private ArrayList<StateButton> currentHighlightButtons;// 当前高亮的按钮

    /**
     * Social share service used by the share button and by the SSO callback forwarding in
     * onActivityResult.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below keep an order: getKeyInfo supplies the ids and token that resetView and
        // initParams read, and initParams must fill the maps before initRequest builds requests
        // from them.
        super.onCreate(savedInstanceState);

        getKeyInfo();// 获取传递进来的(KeyInfo)信息

        resetView();// 根据是否是自己的书房修改相应布局

        initParams();

        initRequest();

        // For another user's study the membership check also runs, to learn whether the book is
        // already in the viewer's own study.
        if (!isMyStudy) {
            mRequestQueue.add(mockRequest).setTag(TAG);
        }

        mRequestQueue.add(mBookDetialsRequest).setTag(TAG);

        // The dialog cannot be cancelled by the user; a reply in onResultOk or onResultNotOk
        // closes it.
        Utils.showUnCancelableWaitDialog(this);
    }

    @Override
    protected void initViews() {

        // Binds the book page views and routes their clicks to onClick.
        setTitleTextResource(R.string.title_book_detial);

        setContentResource(R.layout.content_book_detial);

        nivCover = (NetworkImageView) findViewById(R.id.niv_cover);
        etBookName = (EditText) findViewById(R.id.et_book_name);
        etAuthor = (EditText) findViewById(R.id.et_book_author);
        etPress = (EditText) findViewById(R.id.et_book_press);
        etPublishDate = (EditText) findViewById(R.id.et_publish_date);
        etIsbn = (EditText) findViewById(R.id.et_book_isbn);
        tvBookCategory = (TextView) findViewById(R.id.tv_book_category);
        bookCategory = (RelativeLayout) findViewById(R.id.book_category);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        bookState = (RelativeLayout) findViewById(R.id.book_state);
        tvBookState = (TextView) findViewById(R.id.tv_book_state);
        btnPrivate = (StateButton) findViewById(R.id.btn_private);
        btnStore = (StateButton) findViewById(R.id.btn_store);
        btnRecommend = (StateButton) findViewById(R.id.btn_recommend);
        btnWish = (StateButton) findViewById(R.id.btn_wish);
        btnSale = (StateButton) findViewById(R.id.btn_sale);
        tvIntroduction = (TextView) findViewById(R.id.tv_introduction);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvGoToKongwang = (TextView) findViewById(R.id.tv_go_to_kongwang);
        llsale = (LinearLayout) findViewById(R.id.ll_sale);
        etPrice = (EditText) findViewById(R.id.et_price);
        etNumber = (EditText) findViewById(R.id.et_number);
        tvChooseQuality = (TextView) findViewById(R.id.tv_choose_quality);
        tvChooseCategory = (TextView) findViewById(R.id.tv_choose_category);

        // Same order as archive ids 1 to 5.
        buttons = new StateButton[] {
                btnPrivate, btnStore, btnRecommend, btnWish, btnSale
        };

        nivCover.setOnClickListener(this);
        tvGoToKongwang.setOnClickListener(this);// 在网站查看该书
        bookCategory.setOnClickListener(this);// 点击修改分类
        tvIntroduction.setOnClickListener(this);// 点击事件查看内容简介
        btnPrivate.setOnClickListener(this);// 私藏状态按钮
        btnStore.setOnClickListener(this);// 藏品状态按钮
        btnRecommend.setOnClickListener(this);// 推荐状态按钮
        btnWish.setOnClickListener(this);// 求购状态按钮
        btnSale.setOnClickListener(this);// 寄售状态按钮
        tvChooseCategory.setOnClickListener(this);
        tvChooseQuality.setOnClickListener(this);
        tvComment.setOnClickListener(this);// 点击事件书话书评

        // Price and number are read-only outside edit mode; entering edit mode unlocks them and
        // submitStateAndComment locks them again.
        etPrice.setBackgroundDrawable(null);
        etPrice.setClickable(false);
        etPrice.setEnabled(false);

        etNumber.setBackgroundDrawable(null);
        etNumber.setClickable(false);
        etNumber.setEnabled(false);

        currentHighlightButtons = new ArrayList<StateButton>();
    }

    /**
     * 根据传递进来的tag设置右上角按钮的布局
     *
     * @param tag
     */
    private void setPageType(String tag) {
        // Both tags inflate the same title bar layout and differ only in the tv_edit label; any
        // other tag leaves the right area untouched and tvEdit and ivShare unset.
        if (Constants.TYPE_STUDY_MINE.equals(tag)) {
            // 编辑
            right.removeAllViews();
            View
                    .inflate(getApplicationContext(), R.layout.title_right_book_detials,
                            right);
            ivShare = (ImageView) right.findViewById(R.id.iv_share);
            tvEdit = (TextView) right.findViewById(R.id.tv_edit);
            tvEdit.setText("编辑");
            tvEdit.setOnClickListener(this);
            ivShare.setOnClickListener(this);
        } else if (Constants.TYPE_STUDY_OTHER.equals(tag)) {
            // 添加
            right.removeAllViews();
            View
                    .inflate(getApplicationContext(), R.layout.title_right_book_detials,
                            right);
            ivShare = (ImageView) right.findViewById(R.id.iv_share);
            tvEdit = (TextView) right.findViewById(R.id.tv_edit);
            tvEdit.setText("添加");
            tvEdit.setOnClickListener(this);
            ivShare.setOnClickListener(this);
        }
    }

    /**
     * 初始化请求,无论是否是自己的书房,都要获取图书的详细信息
     */
    private void initRequest() {
        // mockRequest is only built for another user's study, so on one's own study it is never
        // created and must not be queued.
        if (!isMyStudy) {
            mockRequest = new GetRequest("MOCK_BOOK_DETIALS", mockParams,
                    this);
        }
        mBookDetialsRequest = new GetRequest("BOOK_DETIALS", params,
                this);
    }

    private void initParams() {
        // 查询图书是否已在自己书房中的请求参数
        mockParams = new HashMap<String, String>();
        mockParams.put("token", token);
        mockParams.put("studyId", Utils.getStudyId(getApplicationContext()));
        mockParams.put("bookId", bookId);
        mockParams.put("bookFrom", bookFrom);
        mockParams.put("catId", catId);

        // 图书基本信息请求参数,父类中已生成params
        params.put("token", token);
        params.put("studyId", studyId);
        params.put("bookId", bookId);
        params.put("bookFrom", bookFrom);
        params.put("catId", catId);
    }

    /**
     * 获取传递进来的(KeyInfo)信息
     */
    private void getKeyInfo() {
        // The KEY_INFO extra is required; without it the field reads below fail.
        KeyInfo keyInfo = (KeyInfo) getIntent().getSerializableExtra(
                "KEY_INFO");
        token = Utils.getToken(this);
        uid = Utils.getUid(this);
        studyId = keyInfo.studyId;
        bookId = keyInfo.bookKey.bookId;
        bookFrom = keyInfo.bookKey.bookFrom;
        catId = keyInfo.bookKey.catId;
        // Starts equal to the book's category. It changes only after a successful CHANGE_CATEGORY,
        // and CHANGE_ARCHIVE, CHANGE_COMMENT and CHANGE_CATEGORY send it.
        currentCatId = catId;
    }

    /**
     * 根据是否是自己的书房设置右上角按钮的样式;
     */
    private void resetView() {
        // Equal ids mean the viewer owns this study and gets the 编辑 button; otherwise the page is
        // in visitor mode with 添加.
        String myStudyId = Utils.getStudyId(getApplicationContext());
        if (myStudyId.equals(studyId)) {
            isMyStudy = true;
            setPageType(Constants.TYPE_STUDY_MINE);
        } else {
            isMyStudy = false;
            setPageType(Constants.TYPE_STUDY_OTHER);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every request still pending under TAG, so callbacks never arrive after the page is
        // stopped; onRestart asks again for details that had not come.
        mRequestQueue.cancelAll(TAG);
    }

    @Override
    protected void onDestroy() {
        // The quality popup is closed first so it does not outlive the activity whose content it
        // is shown over.
        dismissPopupWindow();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Cancelled requests are never sent, so new ones are built; their answer closes the wait
        // dialog.
        if (!clickable) {
            initRequest();
            if (!isMyStudy) {
                mRequestQueue.add(mockRequest).setTag(TAG);
            }
            mRequestQueue.add(mBookDetialsRequest).setTag(TAG);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks do nothing until a book has loaded, so the handlers below can rely on book,
        // archiveIds and currentArchiveIds being set.
        if (clickable) {
            switch (v.getId()) {
                case R.id.tv_go_to_kongwang:
                    // 在网站上查询这本书
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("http://search.bookmarket.example/product/y0z");
                    stringBuffer.append(Utils.toUnicode(bookName, "k"));
                    Uri uri = Uri.parse(stringBuffer.toString());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                case R.id.book_category:
                    // 修改图书所在分类
                    if (editable && isMyStudy) {
                        Intent intent = new Intent(getApplicationContext(),
                                SelectCategoryActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CHANGE_CATEGORY);
                    }
                    break;
                case R.id.btn_private:
                    if (editable) {
                        // The flags are set from the status before clickSwitchStatus changes it.
                        // Turning private on from mute or normal clears onSale and wish, since
                        // notifyButtonStateChange then mutes all other buttons; turning it off
                        // only clears isPrivate.
                        StateButton btPrivate = (StateButton) v;
                        switch (btPrivate.getStatus()) {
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
                            default:
                                break;
                        }
                        btPrivate.clickSwitchStatus();
                        notifyButtonStateChange();
                    }
                    break;
                case R.id.btn_store:
                    if (editable) {
                        // Any store click leaves private mode. Unlighting store also clears
                        // onSale, because while onSale is set notifyButtonStateChange forces store
                        // back to highlighted.
                        StateButton btStore = (StateButton) v;
                        isPrivate = false;
                        switch (btStore.getStatus()) {
                            case StateButton.HIGH_LIGHT:
                                onSale = false;
                                break;
                            default:
                                break;
                        }
                        btStore.clickSwitchStatus();
                        notifyButtonStateChange();
                    }
                    break;
                case R.id.btn_recommend:
                    if (editable) {
                        // Recommend has no flag of its own, so clicking it only leaves private
                        // mode before toggling.
                        StateButton btRecommend = (StateButton) v;
                        isPrivate = false;
                        btRecommend.clickSwitchStatus();
                        notifyButtonStateChange();
                    }
                    break;
                case R.id.btn_wish:
                    if (editable) {
                        // Wish and sale exclude each other: switching wish on clears onSale,
                        // switching it off clears wish, and notifyButtonStateChange then mutes or
                        // frees the sale button.
                        StateButton btWish = (StateButton) v;
                        isPrivate = false;
                        switch (btWish.getStatus()) {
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
                            default:
                                break;
                        }
                        btWish.clickSwitchStatus();
                        notifyButtonStateChange();
                    }
                    break;
                case R.id.btn_sale:
                    if (editable) {
                        // Mirror of the wish case: switching sale on sets onSale and clears wish,
                        // which makes notifyButtonStateChange light store and mute wish.
                        StateButton btSale = (StateButton) v;
                        isPrivate = false;
                        switch (btSale.getStatus()) {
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
                            default:
                                break;
                        }
                        btSale.clickSwitchStatus();
                        notifyButtonStateChange();
                    }
                    break;
                case R.id.tv_comment:
                    // 书评
                    if (!editable) {
                        // 跳转到书话书评详情
                        Intent commentIntent = new Intent(getApplicationContext(),
                                BookIntroActivity.class);
                        commentIntent.putExtra("INTENT_BOOK_INTRO", tvComment
                                .getText().toString().trim());
                        commentIntent.putExtra("TITLE", "书话书评");
                        startActivity(commentIntent);
                    } else {
                        // 编辑
                        Intent intent = new Intent(getApplicationContext(),
                                EditableActivity.class);
                        intent.putExtra("title_string", "书话书评");
                        intent.putExtra("current_content", tvComment.getText()
                                .toString().trim());
                        startActivityForResult(intent,
                                REQUEST_CODE_COMMENT_CONTENT);
                    }
                    break;
                case R.id.tv_introduction:
                    // 查看内容简介详情
                    if (!editable) {
                        // 跳转到内容简介详情
                        Intent introIntent = new Intent(getApplicationContext(),
                                BookIntroActivity.class);
                        introIntent.putExtra("INTENT_BOOK_INTRO",
                                contentIntroduction);
                        introIntent.putExtra("TITLE", "内容介绍");
                        startActivity(introIntent);
                    }
                    break;
                case R.id.tv_choose_quality:
                    // 弹出提示框
                    initPopupWindow();
                    break;
                case R.id.tv_choose_category:
                    // 弹出分类
                    Intent categoryIntent = new Intent(getApplicationContext(),
                            TopCategoryActivity.class);
                    startActivityForResult(categoryIntent, REQUEST_CODE_SALE_CATEGORY);
                    break;
                case R.id.iv_share:
                    // 图书分享
                    String bookUrl = "http://shufang.bookmarket.example/Pc/study/bookInfo/studyId/"
                            + studyId
                            + "/archiveId/"
                            + archiveIds.split(",")[0]
                            + "/catId/"
                            + book.getCatId()
                            + "/bookId/"
                            + bookId
                            + "/bookFrom/"
                            + bookFrom;
                    String contentString = "#我的书房#" + "推荐" + book.getAuthor()
                            + "的《" + book.getBookName() + "》，图书详情"
                            + bookUrl;
                    Utils.share(this, mController, contentString, bookUrl);
                    break;
                case R.id.tv_edit:
                    // 编辑
                    if (isMyStudy) {
                        if (!editable) {
                            // Edit mode starts from the saved state: the saved archive ids are lit
                            // and the flags they imply are set before the button rules run.
                            editable = !editable;
                            highlightByArchiveIds(currentArchiveIds);// 首先将拥有权的状态高亮显示
                            notifyButtonStateChange();
                            tvEdit.setText("保存");
                            tvEdit.setBackgroundResource(R.drawable.function_bg);
                            tvEdit.setTextColor(Color.parseColor("#f2f2f2"));
                            etPrice
                                    .setBackgroundResource(R.drawable.selector_et_background);
                            etPrice.setClickable(true);
                            etPrice.setEnabled(true);
                            etNumber
                                    .setBackgroundResource(R.drawable.selector_et_background);
                            etNumber.setClickable(true);
                            etNumber.setEnabled(true);
                            tvComment
                                    .setBackgroundResource(R.drawable.shape_orange_rect);
                            ivArrow.setVisibility(View.VISIBLE);

                            // Uncertified books also allow editing of the bibliographic fields.
                            // certified is set from the certify status on load.
                            if (!certified) {
                                etBookName.setEnabled(true);
                                etAuthor.setEnabled(true);
                                etPress.setEnabled(true);
                                etPublishDate.setEnabled(true);
                                etIsbn.setEnabled(true);

                                etBookName
                                        .setBackgroundResource(R.drawable.selector_et_background);
                                etAuthor
                                        .setBackgroundResource(R.drawable.selector_et_background);
                                etPress
                                        .setBackgroundResource(R.drawable.selector_et_background);
                                etPublishDate
                                        .setBackgroundResource(R.drawable.selector_et_background);
                                etIsbn
                                        .setBackgroundResource(R.drawable.selector_et_background);

                                // The five texts are read and checked as they are when edit mode
                                // opens; the first empty one shows its toast and returns, so the
                                // sale and wish panel checks below do not run.
                                etbookNameString = etBookName.getText()
                                        .toString().trim();
                                etAuthorString = etAuthor.getText().toString()
                                        .trim();
                                etPressString = etPress.getText().toString()
                                        .trim();
                                etPublishDateString = etPublishDate.getText()
                                        .toString().trim();
                                etIsbnString = etIsbn.getText().toString()
                                        .trim();

                                if (TextUtils.isEmpty(etbookNameString)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请输入书名");
                                    return;
                                }

                                if (TextUtils.isEmpty(etAuthorString)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请输入作者");
                                    return;
                                }

                                if (TextUtils.isEmpty(etPressString)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请输入出版社");
                                    return;
                                }

                                if (TextUtils.isEmpty(etPublishDateString)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请输入出版日期");
                                    return;
                                }

                                if (TextUtils.isEmpty(etIsbnString)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请输入ISBN");
                                    return;
                                }
                            }
                            // With sale already lit, the sale panel opens only when the stored
                            // isOpen setting is isOpen; notOpen shows a toast, and any other value
                            // does nothing.
                            int status = btnSale.getStatus();
                            if (status == StateButton.HIGH_LIGHT) {
                                String isOpen = Utils.get(this, "isOpen");
                                if ("notOpen".equals(isOpen)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请在设置里开通书摊功能");
                                } else if ("isOpen".equals(isOpen)) {
                                    llsale.setVisibility(View.VISIBLE);
                                }
                            }
                            // A lit wish shows the external search link.
                            if (btnWish.getStatus() == StateButton.HIGH_LIGHT) {
                                tvGoToKongwang.setVisibility(View.VISIBLE);
                            }
                        } else {

                            // Leaving edit mode locks the bibliographic fields of an uncertified
                            // book again.
                            if (!certified) {
                                etBookName.setEnabled(false);
                                etAuthor.setEnabled(false);
                                etPress.setEnabled(false);
                                etPublishDate.setEnabled(false);
                                etIsbn.setEnabled(false);

                                etBookName.setBackgroundColor(Color.WHITE);
                                etAuthor.setBackgroundColor(Color.WHITE);
                                etPress.setBackgroundColor(Color.WHITE);
                                etPublishDate.setBackgroundColor(Color.WHITE);
                                etIsbn.setBackgroundColor(Color.WHITE);
                            }

                            // 判断寄售信息是否完整;
                            int saleStatus = btnSale.getStatus();
                            // A sale needs price, number, quality and category; quality or
                            // category labels still holding their placeholder text mean nothing
                            // was chosen. Any gap stops the save with edit mode still on.
                            if (saleStatus == StateButton.HIGH_LIGHT) {
                                String price = etPrice.getText().toString();
                                String number = etNumber.getText().toString();
                                qualityString = tvChooseQuality.getText()
                                        .toString().trim();
                                String categoryString = tvChooseCategory
                                        .getText().toString().trim();

                                if ("".equals(price)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请输入价格");
                                    return;
                                }
                                if ("".equals(number)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请输入数量");
                                    return;
                                }

                                if ("选择品相".equals(qualityString)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请选择品相");
                                    return;
                                }

                                if ("选择分类".equals(categoryString)) {
                                    Utils.shortToast(getApplicationContext(),
                                            "请选择分类");
                                    return;
                                }

                            }

                            // From here edit mode is off. Example: store and sale lit give
                            // currentArchiveIds 2,5, which is submitted; no lit button gives an
                            // empty string, a toast and a return before notifyButtonStateChange.
                            editable = !editable;
                            tvComment.setBackgroundDrawable(null);
                            tvEdit.setText("编辑");
                            tvEdit.setBackgroundResource(R.drawable.function);
                            tvEdit.setTextColor(Color.BLACK);
                            ivArrow.setVisibility(View.INVISIBLE);
                            currentArchiveIds = getCurrentArchiveIds();// 修改后的状态
                            if (!"".equals(currentArchiveIds)) {
                                // 如果archiveid不为空
                                submitStateAndComment();
                            } else {
                                // 如果archiveId为空,提示图书状态未选择;
                                Utils.shortToast(getApplicationContext(),
                                        "请选择图书状态");
                                return;
                            }
                            notifyButtonStateChange();
                        }
                    } else {
                        // 添加
                        mAddToStudyParams = new HashMap<String, String>();
                        mAddToStudyParams.put("token", token);
                        mAddToStudyParams.put("studyId",
                                Utils.getStudyId(getApplicationContext()));
                        mAddToStudyParams.put("bookId", bookId);
                        mAddToStudyParams.put("bookFrom", bookFrom);
                        mAddToStudyParams.put("catId", catId);
                        mAddToStudyParams.put("archiveId", Constants.ARCHIVEID_STORE);// 此时如果去添加书籍到自己的书房,archiveid默认是2;
                        // 添加书籍到自己的书房
                        addBookRequest = new PostRequest(
                                "ADD_BOOK_TO_MY_STUDY", mAddToStudyParams,
                                this);
                        mRequestQueue.add(addBookRequest).setTag(TAG);
                        tvEdit.setClickable(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 按下屏幕时隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method; the event is still passed on
        // afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Utils.forceCloseSoftInputKeyboard(this);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 提交修改后的图书状态和书评
     */
    private void submitStateAndComment() {

        // For a sale the shop check goes out first, and its OK reply in onResultOk sends
        // ADD_TO_TAN, so the listing depends on a reply that comes after this method returns.
        if (btnSale.getStatus() == StateButton.HIGH_LIGHT) {
            HashMap<String, String> isTanOpenParams = new HashMap<String, String>();
            isTanOpenParams.put("token", token);
            isTanOpenParams.put("studyId", studyId);
            GetRequest isTanOpen = new GetRequest("IS_SHOP_OPENED",
                    isTanOpenParams, this);
            mRequestQueue.add(isTanOpen).setTag(TAG);
        }

        // 修改图书所属的状态;
        mChangArchiveParams = new HashMap<String, String>();
        // CHANGE_ARCHIVE is always sent with the edited ids and currentCatId, even when nothing
        // changed.
        mChangArchiveParams.put("token", token);
        mChangArchiveParams.put("studyId", studyId);
        mChangArchiveParams.put("bookId", bookId);
        mChangArchiveParams.put("bookFrom", bookFrom);
        mChangArchiveParams.put("catId", currentCatId);
        mChangArchiveParams.put("archiveIds", currentArchiveIds);
        PostRequest changeArchiveRequest = new PostRequest(
                "CHANGE_ARCHIVE", mChangArchiveParams, this);
        mRequestQueue.add(changeArchiveRequest).setTag(TAG);

        // 修改书评
        changedComment = tvComment.getText().toString().trim();
        // A book without a comment shows 暂无, which equals the stored comment, so leaving it alone
        // sends nothing while any edit sends the new text.
        if (!changedComment.equals(comment)) {
            // 发生变化
            mCommentParams = new HashMap<String, String>();
            mCommentParams.put("comment", changedComment);
            mCommentParams.put("studyId", studyId);
            mCommentParams.put("bookId", bookId);
            mCommentParams.put("bookFrom", bookFrom);
            mCommentParams.put("catId", currentCatId);
            mCommentParams.put("token", token);

            PostRequest changeCommentRequest = new PostRequest(
                    "CHANGE_COMMENT", mCommentParams, this);
            mRequestQueue.add(changeCommentRequest).setTag(TAG);
        }

        // The sale inputs are locked and the sale panel and search link hidden at once, before any
        // reply arrives.
        etPrice.setBackgroundDrawable(null);
        etPrice.setClickable(false);
        etPrice.setEnabled(false);

        etNumber.setBackgroundDrawable(null);
        etNumber.setClickable(false);
        etNumber.setEnabled(false);

        tvGoToKongwang.setVisibility(View.GONE);
        llsale.setVisibility(View.GONE);
    }

    /**
     * 高亮拥有权的状态
     *
     * @param archiveIds
     */
    private void highlightByArchiveIds(String archiveIds) {

        // Parses a comma list such as 1,4: each id from 1 to 5 lights buttons[id - 1] and sets its
        // flag, so 1,4 lights private and wish and sets isPrivate and wish. Blank parts,
        // non-numbers (left as 0) and out-of-range ids are skipped. Flags are only set and nothing
        // is muted here, so callers mute first when they need a clean state.
        if (!archiveIds.equals("")) {
            String[] ids = archiveIds.split(",");
            for (String id : ids) {
                if (!id.trim().equals("")) {
                    int i = 0;
                    try {
                        i = Integer.parseInt(id.trim());
                    } catch (Exception e) {

                    }

                    // 状态id从1开始,对应buttons中的下标i - 1
                    if (i <= buttons.length && i > 0) {
                        buttons[i - 1].highLight();
                        switch (i) {
                            case 1:
                                isPrivate = true;
                                break;
                            case 4:
                                wish = true;
                                break;
                            case 5:
                                onSale = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private int countHighLight() {
        // Counts all five buttons, private included; notifyButtonStateChange mutes private when
        // the count is not zero.
        int count = 0;
        for (StateButton button : buttons) {
            if (button.getStatus() == StateButton.HIGH_LIGHT) {
                count++;
            }
        }
        return count;
    }

    private String getCurrentArchiveIds() {
        // Joins the 1-based positions of lit buttons with commas, e.g. store and wish lit gives
        // 2,4, and none lit gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getStatus() == StateButton.HIGH_LIGHT) {
                stringBuilder.append(i + 1);
                stringBuilder.append(",");
            }
        }

        // Drops the trailing comma; with nothing appended lastIndexOf returns -1 and the builder
        // stays empty.
        int index = stringBuilder.lastIndexOf(",");
        if (index > 0) {
            stringBuilder.deleteCharAt(index);
        }

        return stringBuilder.toString();
    }

    private void notifyButtonStateChange() {
        // Outside edit mode every button is muted and only the saved ids are lit again, as a
        // read-only display.
        if (!editable) {
            mute(buttons);
            highlightByArchiveIds(currentArchiveIds);
        } else {
            // Private mode mutes the other four; otherwise muted buttons are freed to normal
            // before the sale and wish rules apply.
            if (isPrivate) {
                // 图书当前状态为私藏
                mute(btnStore, btnRecommend, btnWish, btnSale);
            } else {
                upGrade(btnStore, btnRecommend, btnWish, btnSale);
                // Example: onSale set and wish clear lights store, mutes wish, leaves sale as it
                // is, then mutes private because at least one button is lit. With onSale clear, a
                // lit sale drops to normal.
                if (onSale) {
                    mute(btnWish);
                    highLight(btnStore);
                } else {
                    downGrade(btnSale);
                }

                // A set wish mutes sale; a clear wish drops a lit wish to normal and leaves a
                // muted one muted.
                if (wish) {
                    mute(btnSale);
                } else {
                    downGrade(btnWish);
                }

                if (countHighLight() != 0) {
                    mute(btnPrivate);
                } else {
                    normal(btnPrivate);
                }
            }

            // This check runs on every state change in edit mode, so with the shop not open the
            // toast can show each time sale stays lit.
            int status = btnSale.getStatus();
            if (status == StateButton.HIGH_LIGHT) {
                String isOpen = Utils.get(this, "isOpen");
                if ("isOpen".equals(isOpen)) {
                    llsale.setVisibility(View.VISIBLE);
                } else {
                    Utils.shortToast(this, "请在设置里开通书摊功能");
                }
            } else {
                llsale.setVisibility(View.GONE);
            }
            // The external search link follows the wish button in edit mode.
            if (btnWish.getStatus() == StateButton.HIGH_LIGHT) {
                tvGoToKongwang.setVisibility(View.VISIBLE);
            } else {
                tvGoToKongwang.setVisibility(View.GONE);
            }
        }
    }

    /**
     * mute, highLight and normal set every given button unconditionally; upGrade and downGrade
     * below change only one starting state each.
     */
    private void mute(StateButton... buttons) {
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

    /**
     * Frees muted buttons to normal and leaves lit ones lit.
     */
    private void upGrade(StateButton... buttons) {
        for (StateButton button : buttons) {
            if (button.getStatus() == StateButton.MUTE) {
                button.normal();
            }
        }
    }

    /**
     * Drops lit buttons to normal and leaves muted ones muted.
     */
    private void downGrade(StateButton... buttons) {
        for (StateButton button : buttons) {
            if (button.getStatus() == StateButton.HIGH_LIGHT) {
                button.normal();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The category label changes before the server confirms; currentCatId changes only on the
        // CHANGE_CATEGORY OK reply, which also closes the wait dialog shown here.
        if (REQUEST_CODE_CHANGE_CATEGORY == requestCode
                && SelectCategoryActivity.RESULT_CODE_CATEGORY == resultCode) {
            // 选择修改后的分类,回调
            Category category = (Category) data
                    .getSerializableExtra("RESULT_CATEGORY");
            // A result without a category sends nothing.
            if (category == null) {
                return;
            }
            String toCatName = Utils.safeString(category.getCatName());
            toCatId = Utils.safeString(category.getCatId());
            tvBookCategory.setText(toCatName + "");

            // 提交修改
            HashMap<String, String> mChangeCategoryParams = new HashMap<String, String>();
            mChangeCategoryParams.put("token", token);
            mChangeCategoryParams.put("studyId", studyId);
            mChangeCategoryParams.put("bookFrom", bookFrom);
            mChangeCategoryParams.put("bookId", bookId);
            // The move is from the book's current category to toCatId.
            mChangeCategoryParams.put("catId", currentCatId);
            mChangeCategoryParams.put("toCatId", toCatId);

            PostRequest mChangeCategoryRequest = new PostRequest(
                    "CHANGE_CATEGORY", mChangeCategoryParams, this);
            mRequestQueue.add(mChangeCategoryRequest).setTag(TAG);

            Utils.showWaitDialog(this);
        } else if (REQUEST_CODE_SALE_CATEGORY == requestCode) {
            // 出售中选择分类
            if (resultCode == TopCategoryActivity.RESULT_CODE_TOP_CATEGORY_NAME) {
                TopCategory topCategory = (TopCategory) data
                        .getSerializableExtra("catName");// 回调大类数据
                saleCatName = topCategory.getCatName();
                saleCatId = topCategory.getCatId();
                tvChooseCategory.setText(saleCatName);
            } else if (resultCode == ChildCategoryActivity.RESULT_CODE_CHILD_CATEGORY_NAME) {
                ChildCategory childCategory = (ChildCategory) data
                        .getSerializableExtra("catName");// 回调小类数据
                saleCatName = childCategory.getName();
                saleCatId = childCategory.getId();
                tvChooseCategory.setText(saleCatName);
            }
        } else {
            if (REQUEST_CODE_COMMENT_CONTENT == requestCode) {
                // 书评编辑
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK replaces the label, and the returned text is read as HTML.
                    tvComment.setText(Html.fromHtml(Utils.safeString(data
                            .getStringExtra("content"))));
                }
            } else if (REQUEST_CODE_BOOK_COVER_URI == requestCode) {
                if (data != null) {
                    Uri uri = data.getParcelableExtra("image_uri");
                    nivCover.setImageURI(uri);
                }
            }
            // Only this last branch reaches the SSO handler, so results for the two category
            // request codes never get to it.
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResultNotOk(String tag, Result result) {
        // Every failure closes the wait dialog, whichever request it came from.
        Utils.disMissWaitDialog();
        if ("MOCK_BOOK_DETIALS".equals(tag)) {
            // For the membership check only code 10004 is acted on, keeping the button as a
            // clickable 添加; other codes show nothing. Failures of other requests show the server
            // message.
            if (result.getCode() == 10004) {
                tvEdit.setText("添加");
                tvEdit.setClickable(true);
            }
        } else {
            // a refused add may be tried again
            if ("ADD_BOOK_TO_MY_STUDY".equals(tag)) {
                tvEdit.setClickable(true);
            }
            Utils.toastResultInfo(getApplicationContext(), result);
        }
    }

    @Override
    public void onResultOk(String tag, Result result) {
        // ADD_TO_TAN answers with a dialog saying the listing waits for review before it appears.
        if ("ADD_TO_TAN".equals(tag)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("出售图书需经过网站审核,审核通过前您的图书将不会出现在出售列表中,请耐心等待!");
            builder.setTitle("提示");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if ("CHANGE_CATEGORY".equals(tag)) {
            Utils.disMissWaitDialog();
            ChangeCategoryResult mChangeCategoryResult = (ChangeCategoryResult) result;
            // The new category id comes from the reply rather than from toCatId, and later archive
            // and comment saves send it.
            currentCatId = mChangeCategoryResult.getCatId();
            Utils.shortToast(getApplicationContext(), "修改归档成功");
        } else if ("CHANGE_ARCHIVE".equals(tag)) {
            Utils.shortToast(getApplicationContext(), "修改状态成功");
        } else if ("CHANGE_COMMENT".equals(tag)) {
            Utils.shortToast(getApplicationContext(), "保存书评成功");
            // The confirmed text becomes the stored comment, so saving again without changes sends
            // no request.
            tvComment.setText(changedComment);
            comment = changedComment;
        } else if ("MOCK_BOOK_DETIALS".equals(tag)) {
            // An OK membership reply means the book is already in the viewer's study, so the add
            // button shows as done and stays disabled.
            Utils.disMissWaitDialog();
            tvEdit.setText("已添加");
            tvEdit.setClickable(false);
        } else if ("ADD_BOOK_TO_MY_STUDY".equals(tag)) {
            tvEdit.setText("已添加");
            tvEdit.setClickable(false);
        } else if ("BOOK_DETIALS".equals(tag)) {
            Utils.disMissWaitDialog();
            BookDetialsResult mBookDetialsResult = (BookDetialsResult) result;
            book = mBookDetialsResult.getBook();

            // A reply without a book leaves clickable false, so the page ignores clicks.
            if (book == null) {
                Utils.toast(getApplicationContext(), "暂无数据",
                        Toast.LENGTH_SHORT);
            } else {
                // Only a status of "1" counts as certified.
                certified = Constants.CERTIFIED.equals(book.getCertifyStatus());
                // Missing values become empty strings so the labels never show null.
                String normalImg = book.getNormalImg() == null ? "" : book
                        .getNormalImg();
                bookName = book.getBookName() == null ? ""
                        : book.getBookName();
                String author = book.getAuthor() == null ? "" : book.getAuthor();
                String press = book.getPress() == null ? "" : book.getPress();
                String bookPubDate = book.getPubDate() == null ? "" : book
                        .getPubDate();
                // A pub date of 不详 is shown as an empty field.
                if ("不详".equals(bookPubDate)) {
                    bookPubDate = "";
                }
                String isbn = book.getIsbn() == null ? "" : book.getIsbn();
                String bookCatName = book.getCatName() == null ? "" : book
                        .getCatName();
                // Both a literal backslash-n sequence and a real line break become <br>, so
                // Html.fromHtml keeps the line breaks.
                contentIntroduction = book.getContentIntroduction() == null ? "暂无"
                        : book.getContentIntroduction()
                        .replaceAll("\\\\n", "<br>")
                        .replaceAll("\\n", "<br>");
                comment = book.getComment() == null ? "暂无" : book.getComment();
                archiveIds = book.getArchiveIds() == null ? "" : book
                        .getArchiveIds();

                nivCover.setImageUrl(normalImg, mImageLoader);
                nivCover
                        .setDefaultImageResId(R.drawable.item_bookshelf_default_cover);
                nivCover
                        .setErrorImageResId(R.drawable.item_bookshelf_default_cover);

                etBookName.setText(bookName + "");
                etAuthor.setText(author + "");
                etPress.setText(press + "");
                etPublishDate.setText(bookPubDate + "");
                etIsbn.setText(isbn + "");
                tvBookCategory.setText(bookCatName + "");
                tvIntroduction.setText(Html.fromHtml(contentIntroduction));
                tvComment.setText(comment + "");

                // Buttons are muted before the saved ids are lit, the saved ids become the working
                // currentArchiveIds, and clickable is set last to open the page to clicks.
                mute(buttons);
                highlightByArchiveIds(archiveIds);
                currentArchiveIds = archiveIds;
                clickable = true;
            }
        } else if ("IS_SHOP_OPENED".equals(tag)) {
            ShopResult mShopResult = (ShopResult) result;
            int isOpen = mShopResult.getIsOpen();
            // Only an open shop goes on: the listing is built from the sale inputs as they are
            // when this reply arrives plus the loaded book, and posted as a JSON BookInfo under
            // the user id.
            if (isOpen == Constants.RESULT_SHOP_OPEN) {
                String price = etPrice.getText().toString();
                String number = etNumber.getText().toString();
                String qualityString = tvChooseQuality.getText().toString().trim();
                String categoryString = tvChooseCategory.getText().toString()
                        .trim();

                qualityNumber = Utils.getQualityNumber(qualityString);

                // 添加寄售事件
                String author = Utils.safeString(book.getAuthor());
                String press = Utils.safeString(book.getPress());
                // When both are set, normalImg wins over image because it is checked last.
                String image = "";
                if (!TextUtils.isEmpty(book.getImage())) {
                    image = Utils.safeString(book.getImage());
                }
                if (!TextUtils.isEmpty(book.getNormalImg())) {
                    image = Utils.safeString(book.getNormalImg());
                }
                String pubDate = Utils.safeString(book.getPubDate());
                // A pub date that fails Utils.verifyPubDate is replaced with the zero date.
                if (!Utils.verifyPubDate(pubDate)) {
                    pubDate = "0000-00-00";
                }
                BookInfo bookInfo = new BookInfo(bookName, author, press, pubDate, price,
                        number, qualityNumber, "", saleCatId, image);
                String jsonString = JSON.toJSONString(bookInfo);

                mBookForSaleParams = new HashMap<String, String>();
                mBookForSaleParams.put("token", token);
                mBookForSaleParams.put("uid", uid);
                mBookForSaleParams.put("bookInfo", jsonString);

                PostRequest mBookForSaleRequest = new PostRequest(
                        "ADD_TO_TAN", mBookForSaleParams, this);

                mRequestQueue.add(mBookForSaleRequest).setTag(TAG);
            } else if (isOpen == Constants.RESULT_SHOP_NOT_OPEN) {
                Utils.shortToast(getApplicationContext(), "请在设置里开通书摊功能");
            }
        }
    }

    private void initPopupWindow() {

        // A new wheel, adapter and popup are built on each tap. The wheel starts at the first
        // label, but the label text changes only when a scroll finishes, so closing without
        // scrolling keeps the earlier choice.
        RelativeLayout rlBookquality = (RelativeLayout) View.inflate(
                getApplicationContext(), R.layout.popupwindow_book_quality, null);

        qualityWheelView = (WheelView) rlBookquality
                .findViewById(R.id.wheelView);
        qualityWheelView.setVisibleItems(5);

        qualities = new String[]{
                "十品", "九品", "八品", "七品", "六品", "五品", "四品", "三品", "二品", "一品"
        };

        studyWheelAdapter = new StudyWheelAdapter();
        qualityWheelView.setViewAdapter(studyWheelAdapter);

        qualityWheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                getCurrentQuality(wheel);
                // The popup closes half a second later, without holding up the UI thread meanwhile.
                wheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissPopupWindow();// 关闭
                    }
                }, 500);
            }
        });

        qualityWheelView.setCurrentItem(0);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // a popup still showing from an earlier tap is closed before it is replaced
        dismissPopupWindow();
        // Full screen width and 200 dp high, shown at the bottom of content; touches outside close
        // it.
        mPopupWindow = new PopupWindow(rlBookquality, screenWidth,
                Utils.dip2px(getApplicationContext(), 200));
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.gray));
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
    }

    private void dismissPopupWindow() {
        // Does nothing when no popup was built yet or it is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void getCurrentQuality(WheelView wheelView) {
        int index = wheelView.getCurrentItem();
        // An index outside the array leaves the current choice as it is.
        if (index >= 0 && index < qualities.length) {
            currentQuality = qualities[index];
            tvChooseQuality.setText(currentQuality);
        }
    }

    /**
     * Gives the wheel the qualities array; getItem inflates a new row on every call and does not
     * reuse convertView.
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
            TextView tvWheel = (TextView) view.findViewById(R.id.tv_wheel);
            tvWheel.setText(qualities[index]);
            return view;
        }
    }
}
