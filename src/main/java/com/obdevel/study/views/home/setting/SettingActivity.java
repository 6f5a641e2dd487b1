/*
 * Settings screen for the user's study and account. On each onStart it shows a wait dialog and
 * applies a shop-open flag cached by earlier open/close results; it asks the server for the shop
 * state only when no flag is stored, and it always requests the user's details. Results come back
 * through onResultOk, chosen by action string. They fill the fields and item views that onClick
 * then uses to decide which open/close-shop dialog to show and what to send. Every request is
 * tagged with TAG, so onDestroy can cancel whatever is still pending.
 */
package com.obdevel.study.views.home.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obdevel.study.R;
import com.obdevel.study.StudyApplication;
import com.obdevel.study.connect.request.BaseRequest;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.ShopResult;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.custom.CircularImageView;
import com.obdevel.study.views.custom.SettingItemView;
import com.obdevel.study.views.home.setting.sub.AboutActivity;
import com.obdevel.study.views.home.setting.sub.BackgroundSetActivity;
import com.obdevel.study.views.home.setting.sub.CategorySetActivity;
import com.obdevel.study.views.home.setting.sub.EmailBindActivity;
import com.obdevel.study.views.home.setting.sub.FeedbackActivity;
import com.obdevel.study.views.home.setting.sub.HelpActivity;
import com.obdevel.study.views.home.setting.sub.ImportBookActivity;
import com.obdevel.study.views.home.setting.sub.IntroduceActivity;
import com.obdevel.study.views.home.setting.sub.MobileBindActivity;
import com.obdevel.study.views.home.setting.sub.MsgActivity;
import com.obdevel.study.views.home.setting.sub.PicGetActivity;
import com.obdevel.study.views.home.setting.sub.ProvinceSelectActivity;
import com.obdevel.study.views.home.setting.sub.StudyNameModifyActivity;
import com.obdevel.study.views.login.ChooseAccountActivity;

import java.util.ArrayList;

/**
 * @Class Name : SettingActivity
 * @Description : 设置界面
 */
public class SettingActivity extends BaseNetworkActivity {
    /**
     * Used both as the log tag and as the request-queue tag, so the cancelAll(TAG) in onDestroy
     * covers every request this screen added.
     */
    private static final String TAG = "SettingActivity";
    /**
     * 我的书房个人资料
     */
    private SettingItemView mCoverView, mNicknameView, mStudyNameView, mAreaView, mEmailView, mTelView, mOpenStudyView, 
    mManagerStudyView, mImportBooksView, mBackgroundSetView, mCategoryView, mMessageView, mIntroduceView, mIssueView, mAdvicesView,
    mAboutView;
    private CircularImageView mPortrait;
    private Button mQuitButton;
    /**
     * One shared Intent slot; each click branch assigns a fresh Intent to it before starting the
     * target screen.
     */
    private Intent mIntent;
    /**
     * 获取用户详情网络请求
     */
    private GetRequest mUserInfoRequest, mIsShopOpenedRequest;
    /**
     * Built anew each time a shop dialog is confirmed, carrying either the CLOSE_SHOP or the
     * OPEN_SHOP action.
     */
    private PostRequest mManageShopRequest;
    /**
     * 用户Id
     */
    private String uid;
    /**
     * 用户检查登录的token
     */
    private String token;
    /**
     * These fields stay null until a USER_INFO result arrives; onClick reads mobile, email, area
     * and areaId to decide whether a shop may be opened.
     */
    private String nickname;
    private String mobile;
    private String email;
    private String area;
    /**
     * An areaId of "0" is treated by onClick as no area chosen, the same as an empty area.
     */
    private String areaId;
    private String portraitUrl;
    private String backUrl;
    private String studyId;
    
    /**
     * Kept in step with the item title by setShopOpenState; it decides whether tapping the shop
     * item offers closing or opening.
     */
    private boolean isShopOpened = false;
    
    /**
     * 需要结束的Activity集合
     */
    private ArrayList<Activity> activities;
    /**
     * 用户头像图片的请求码
     */
    public static final int REQUEST_CODE_PORTRAIT_URI = 31;
    /**
     * 用户上传自定义头像图片的URL
     */
    public static final String UPLOAD_PORTRAIT_IMAGE_URL = "http://study.bookstore.example/index.php?c=user&a=updateUserPhoto";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Credentials and study id are read once per creation and reused by every request this
        // screen builds.
        token = Utils.getToken(this);
        uid = Utils.getUid(this);
        studyId = Utils.getStudyId(this);
        
        // params is the inherited map; the shop dialogs later put more keys into this same map
        // before building their POST requests.
        params.put("token", token);
        params.put("uid", uid);
        params.put("studyId", studyId);
        // Both GET requests are built once here and added to the queue again on each onStart.
        mUserInfoRequest = new GetRequest("USER_INFO", params, this);
        mIsShopOpenedRequest = new GetRequest("IS_SHOP_OPENED", params, this);
        
        LogUtil.e(TAG, "onCreate--------");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Dismissed at the top of onResultOk, whichever action returns.
        Utils.showWaitDialog(this, "正在读取数据，请稍等");
        Utils.get(SettingActivity.this, "isOpen");
        // The stored value is "isOpen" or "notOpen" after an OPEN_SHOP or CLOSE_SHOP result, and
        // the server is asked only when nothing is stored; any other stored value leaves the title
        // unchanged and sends no request.
        if ("isOpen".equals(Utils.get(SettingActivity.this, "isOpen"))) {
            setShopOpenState(true);
        } else if ("notOpen".equals(Utils.get(SettingActivity.this, "isOpen"))) {
            setShopOpenState(false);
        } else if (TextUtils.isEmpty(Utils.get(SettingActivity.this, "isOpen"))) {
            mRequestQueue.add(mIsShopOpenedRequest).setTag(TAG);
        }
        // Sent on every onStart, so values changed in sub-screens are shown again when the user
        // comes back here.
        mRequestQueue.add(mUserInfoRequest).setTag(TAG);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 取消对应的 TAG 的网络请求
         */
        mRequestQueue.cancelAll(TAG);
        System.gc();
        
        LogUtil.e(TAG, "onDestroy--------");
    }
    
    /**
     * 初始化
     */
    @Override
    protected void initViews() {
        setTitleTextResource(R.string.title_setting);
        // The content layout must be set before the findViewById lookups below, or they return
        // null.
        setContentResource(R.layout.content_setting);
        
        mCoverView = (SettingItemView) findViewById(R.id.siv_cover);
        mNicknameView = (SettingItemView) findViewById(R.id.siv_nickname);
        mStudyNameView = (SettingItemView) findViewById(R.id.siv_studyname);
        mAreaView = (SettingItemView) findViewById(R.id.siv_area);
        mEmailView = (SettingItemView) findViewById(R.id.siv_email);
        mTelView = (SettingItemView) findViewById(R.id.siv_phone);
        mOpenStudyView = (SettingItemView) findViewById(R.id.siv_open_study);
        mManagerStudyView = (SettingItemView) findViewById(R.id.siv_manager_study);
        mImportBooksView = (SettingItemView) findViewById(R.id.siv_import_books);
        mBackgroundSetView = (SettingItemView) findViewById(R.id.siv_study_background_setting);
        mCategoryView = (SettingItemView) findViewById(R.id.siv_study_category);
        mMessageView = (SettingItemView) findViewById(R.id.siv_message);
        mIntroduceView = (SettingItemView) findViewById(R.id.siv_introduce);
        mIssueView = (SettingItemView) findViewById(R.id.siv_common_issues);
        mAdvicesView = (SettingItemView) findViewById(R.id.siv_advices);
        mAboutView = (SettingItemView) findViewById(R.id.siv_about);
        
        mPortrait = (CircularImageView) findViewById(R.id.cir_portrait);
        
        // All items send their clicks to this activity, where onClick picks the branch by view id.
        mCoverView.setOnClickListener(this);
        mNicknameView.setOnClickListener(this);
        mStudyNameView.setOnClickListener(this);
        mAreaView.setOnClickListener(this);
        mEmailView.setOnClickListener(this);
        mTelView.setOnClickListener(this);
        mOpenStudyView.setOnClickListener(this);
        mManagerStudyView.setOnClickListener(this);
        mImportBooksView.setOnClickListener(this);
        mBackgroundSetView.setOnClickListener(this);
        mCategoryView.setOnClickListener(this);
        mMessageView.setOnClickListener(this);
        mIntroduceView.setOnClickListener(this);
        mIssueView.setOnClickListener(this);
        mAdvicesView.setOnClickListener(this);
        mAboutView.setOnClickListener(this);
        
        mPortrait.setOnClickListener(this);
        
        mQuitButton = (Button) findViewById(R.id.bt_quit);
        mQuitButton.setOnClickListener(this);
    }

    /**
     * 请求成功返回
     */
    @Override
    public void onResultOk(String action, Result result) {
        // Runs before the action check, so the wait dialog closes for every successful action,
        // including ones not handled below.
        Utils.disMissWaitDialog();
        if (action.equals("USER_INFO")) {
            // The cast relies on the USER_INFO action always being paired with a UserInfoResult;
            // the other branches rely on the same pairing for their own types.
            final UserInfoResult userInfo = (UserInfoResult) result;
            nickname = userInfo.getMember().getNickname();
            mobile = userInfo.getMember().getMobile();
            email = userInfo.getMember().getEmail();
            area = userInfo.getMember().getArea();
            areaId = userInfo.getMember().getAreaId();
            portraitUrl = userInfo.getMember().getPhoto();
            backUrl = userInfo.getStudy().getBackCover();
            
            // The same drawable serves as placeholder while loading and as the image on failure.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mPortrait, R.drawable.study_potrait, 
                    R.drawable.study_potrait);
            // The portrait view's current width and height are passed as the maximum size for the
            // decoded image.
            mImageLoader.get(portraitUrl, imageListener, mPortrait.getWidth(), mPortrait.getHeight());
            
            mNicknameView.setContent(nickname);
            mStudyNameView.setContent(userInfo.getStudy().getStudyName());
            mAreaView.setContent(area);
            mEmailView.setContent(email);
            mTelView.setContent(mobile);
            
        } else if (action.equals("IS_SHOP_OPENED")) {
            final ShopResult shopResult = (ShopResult) result;
            // 0 means closed and any other value means open; for example, a value of 1 makes the
            // item show the close title.
            if (shopResult.getIsOpen() == 0) {
                setShopOpenState(false);
            } else {
                setShopOpenState(true);
            }
            
        } else if (action.equals("OPEN_SHOP")) {
            setShopOpenState(true);
            // Caching the flag lets later onStart calls skip the IS_SHOP_OPENED request.
            Utils.saveUserInfo(this, "isOpen", "isOpen");
        } else if (action.equals("CLOSE_SHOP")) {
            setShopOpenState(false);
            Utils.saveUserInfo(this, "isOpen", "notOpen");
        }
    }

    /**
     * The title names the action the next tap will offer, so an open shop shows the close label
     * and a closed shop shows the open label.
     */
    private void setShopOpenState(boolean opened) {
        if (opened) {
            mOpenStudyView.setTitle("关闭书摊");
            isShopOpened = true;
        } else {
            mOpenStudyView.setTitle("开通书摊");
            isShopOpened = false;
        }
    }

    /**
     * 请求失败返回
     */
    @Override
    public void onResultNotOk(String action, Result result) {
        // Only delegates to the base class; no screen state changes on a failed result.
        super.onResultNotOk(action, result);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        switch (v.getId()) {
        case R.id.siv_cover:
        case R.id.cir_portrait:
            mIntent = new Intent(this, PicGetActivity.class);
            mIntent.addFlags(REQUEST_CODE_PORTRAIT_URI);
            startActivity(mIntent);
            break;
        case R.id.siv_studyname:
            mIntent = new Intent(this, StudyNameModifyActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_area:
            mIntent = new Intent(this, ProvinceSelectActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_email: {
            // Uses the text currently shown in the item rather than the email field, so the value
            // passed on is what the user sees.
            final String email = mEmailView.getContent();
            mIntent = new Intent(this, EmailBindActivity.class);
            mIntent.putExtra("email", email);
            mIntent.putExtra("nickname", nickname);
            startActivity(mIntent);
            break;
        }
        case R.id.siv_phone: {
            // This local shadows the mobile field; the extra carries the displayed text.
            final String mobile = mTelView.getContent();
            mIntent = new Intent(this, MobileBindActivity.class);
            mIntent.putExtra("mobile", mobile);
            startActivity(mIntent);
            break;
        }
        case R.id.siv_open_study:
            // The checks run in order: with neither contact bound, the bind prompt is shown.
            // Otherwise a non-empty area and an areaId other than "0" are both required. For
            // example, mobile set, area non-empty and areaId "0" falls through to the area prompt.
            // Before USER_INFO arrives both contacts are null, so the first prompt is shown.
            if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)) {
                AlertDialog.Builder builder = getAlertDialogBuilder("提示", "请绑定邮箱或手机并完善地区信息以开通书摊");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
                
            } else if (!TextUtils.isEmpty(area) && !"0".equals(areaId)) {
                // The current state picks the dialog: confirming on an open shop sends CLOSE_SHOP,
                // and on a closed shop sends OPEN_SHOP.
                if (isShopOpened) {
                    AlertDialog.Builder builder = getAlertDialogBuilder("提示", "书摊关闭后书房内出售图书将无法查看，是否继续关闭？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            params.put("token", token);
                            params.put("studyId", studyId);
                            mManageShopRequest = new PostRequest("CLOSE_SHOP", params,
                                    SettingActivity.this);
                            // The result comes back to onResultOk as CLOSE_SHOP, which updates the
                            // title and the cached flag.
                            addRequest(mManageShopRequest);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    AlertDialog.Builder builder = getAlertDialogBuilder("提示", "书摊开通后，可以出售闲置图书");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opening sends the area and contact details that the checks above
                            // required, along with the keys already put in onCreate.
                            params.put("token", token);
                            params.put("areaId", areaId);
                            params.put("mobile", mobile);
                            params.put("uid", uid);
                            params.put("studyId", studyId);
                            params.put("email", email);
                            params.put("nickname", nickname);
                            mManageShopRequest = new PostRequest("OPEN_SHOP", params,
                                    SettingActivity.this);
                            addRequest(mManageShopRequest);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            } else {
                AlertDialog.Builder builder = getAlertDialogBuilder("提示", "请完善地区信息以开通书摊");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
            }
            break;
        case R.id.siv_manager_study:
            // Shop management is not done in the app; it opens the web page.
            openWithBrowser();
            break;
        case R.id.siv_import_books:
            mIntent = new Intent(this, ImportBookActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_study_background_setting:
            mIntent = new Intent(this, BackgroundSetActivity.class);
            mIntent.putExtra("backUrl", backUrl);
            startActivity(mIntent);
            break;
        case R.id.siv_study_category:
            mIntent = new Intent(this, CategorySetActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_message:
            mIntent = new Intent(this, MsgActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_introduce:
            mIntent = new Intent(this, IntroduceActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_common_issues:
            mIntent = new Intent(this, HelpActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_advices:
            mIntent = new Intent(this, FeedbackActivity.class);
            startActivity(mIntent);
            break;
        case R.id.siv_about:
            mIntent = new Intent(this, AboutActivity.class);
            startActivity(mIntent);
            break;
        case R.id.bt_quit:
            logout();
            break;

        default:
            break;
        }
    }
    
    /**
     * Tagging with TAG lets onDestroy cancel the request; the wait dialog shown here is closed
     * when onResultOk runs.
     */
    private void addRequest(BaseRequest request) {
        mRequestQueue.add(request).setTag(TAG);
        Utils.showWaitDialog(SettingActivity.this, "请稍后");
    }

    /**
     * Returns the builder so each caller can add its own buttons and then call show().
     */
    private AlertDialog.Builder getAlertDialogBuilder(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).create();
        return builder;
    }
    
    /**
     * 登出
     */
    private void logout() {
        Intent intent = new Intent(this, ChooseAccountActivity.class);
        // With CLEAR_TOP, if the account chooser is already in the task, the activities above it
        // are removed and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
        // 关闭本应用的 Activity
        activities = ((StudyApplication) getApplication()).getActivities();
        // Finishes every activity the application has kept in its list, so no screen from the
        // signed-in session stays in the back stack.
        for (Activity activity : activities) {
            activity.finish();
        }
        // Stored user data is cleared after the account chooser is started and the other screens
        // are finished, and before this screen finishes itself.
        Utils.clearUserInfo(this);
        
        // 关闭本 Activity
        finish();
    }
    
    /**
     * 打开网页版管理书摊
     */
    private void openWithBrowser() {
        mIntent = new Intent();
        // An ACTION_VIEW intent with an http URI is handled by whatever app the system picks for
        // web links, usually a browser.
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse("http://shop.bookstore.example/shop_manage/"));
        startActivity(mIntent);
    }
    
    /**
     * 请求失败
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only delegates to the base class for network errors.
        super.onErrorResponse(error);
    }

}
