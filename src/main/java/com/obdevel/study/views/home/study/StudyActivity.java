/*
 * Shows a study either as the viewer's own or as someone else's. It decides which by comparing the
 * uid in the launching intent's KEY_INFO with the uid stored for the logged-in user. onCreate
 * reads the key info, fills the parameter maps and builds Volley requests. onResume rebuilds and
 * queues those requests under one tag, and onPause cancels them. Each response comes back to
 * onResultOk or onResultNotOk keyed by its action string, which fills the header, counters, follow
 * button and category list. isMyStudy, set in setStudyType, selects which views, parameters,
 * requests and click paths are active.
 */
package com.obdevel.study.views.home.study;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.BookCategory;
import com.obdevel.study.connect.beans.Contact;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.Member;
import com.obdevel.study.connect.beans.Study;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.connect.results.BookCategoryListResult;
import com.obdevel.study.connect.results.IsMyFriendResult;
import com.obdevel.study.connect.results.NumberResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.StudyArchiveResult;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseTabActivity;
import com.obdevel.study.views.adapter.CategoryListAdapter;
import com.obdevel.study.views.custom.CircularImageView;
import com.obdevel.study.views.home.setting.SettingActivity;
import com.obdevel.study.views.home.setting.sub.ChatActivity;
import com.obdevel.study.views.home.setting.sub.MsgActivity;
import com.obdevel.study.views.home.study.sub.FansActivity;
import com.obdevel.study.views.home.study.sub.SearchInStudyActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 我的书房
 */
public class StudyActivity extends BaseTabActivity {

    // 关注状态
    private static final String IS_MY_FRIEND = "1";
    private static final String NOT_MY_FRIEND = "0";

    /**
     * Tag placed on every queued request; cancelRequest cancels by it, so all requests from this
     * activity are dropped together.
     */
    private static final String ActivityTAG = "StudyActivity";

    /**
     * Used only for logging in onClick; static, so it holds whatever setStudyType last assigned,
     * and stays null if the type matched neither constant.
     */
    private static String TAG;

    /**
     * Holds Constants.TYPE_STUDY_MINE or TYPE_STUDY_OTHER once getKeyInfo has run; it is sent as
     * the "type" parameter and copied into every KeyInfo passed to BookShelfActivity.
     */
    public String type = "";

    private KeyInfo mKeyInfo;

    private RelativeLayout rlStudyTop;
    private RelativeLayout rlMyStudy;
    private CircularImageView ivMyStudyPortrait;
    private TextView tvMyName;
    private LinearLayout llStudyFans;
    private TextView tvStudyFansNumber;
    private ImageView ivStudyMessage;
    private TextView tvStudyMessageNumber;
    private LinearLayout llStudyPrivate;
    private TextView tvStudyPrivateNumber;
    private RelativeLayout rlOtherStudy;
    private CircularImageView ivOtherStudyPortrait;
    private TextView tvOtherName;
    private TextView tvOtherFanNum;
    private ImageView btnPayAttation;
    private ImageView btnStudySendMessage;
    private LinearLayout llStudyRecommend;
    private TextView tvStudyRecommendNumber;
    private LinearLayout llStudyWish;
    private TextView tvStudyWishNumber;
    private LinearLayout llStudySale;
    private TextView tvStudySaleNumber;
    private LinearLayout llStudyStore;
    private TextView tvStudyStoreNumber;
    private ListView lvBaseStudy;

    // 是否是我的书房
    private boolean isMyStudy;

    private LinearLayout llStudyMine;

    private LinearLayout llStudyOther;

    // 获取用户信息
    private Request mUserInfoRequest;

    // 分类列表
    private ArrayList<BookCategory> cats;
    private CategoryListAdapter adapter;

    // 获取用户信息
    private Member member;

    // 获取书房信息
    private Study study;

    // 获取是否关注
    private PostRequest mIsMyFriendRequest;

    // 添加关注
    private PostRequest mAddAttationRequest;

    // 取消关注
    private PostRequest mCancleAttationRequest;

    // 是否已关注
    private boolean isMyFriend;

    // 获取书房档案
    private GetRequest mArchiveRequest;

    // 获取分类
    private GetRequest mCategoryRequest;

    // 获取书房未读消息数
    private GetRequest mUnReadMsgNumRequest;

    // 获取粉丝数
    private GetRequest mFansNumRequest;

    private ImageView shareImageView;

    private String uid;
    private String studyId;
    private String token;

    private HashMap<String, String> archiveParams;
    private HashMap<String, String> unreadMsgNumParams;
    private HashMap<String, String> mArchiveSaleParams;
    private HashMap<String, String> mFansNumParams;
    /**
     * Share service used by Utils.share in the share click and by onActivityResult to finish SSO
     * logins; it is created when the activity object is constructed.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    // 获取出售档案数量
    private GetRequest mArchiveSaleRequest;
    /**
     * Replaced by a fresh map in initParams, so this initial map only matters before that call.
     */
    private HashMap<String, String> mUserInfoParams = new HashMap<>();
    /**
     * Shared by the three follow requests; it is filled only when viewing someone else's study.
     */
    private final HashMap<String, String> mAttationParams = new HashMap<>();
    /**
     * Store count from the STUDY_ARCHIVE response, defaulted to "0" when the server sent none;
     * only the share text reads it.
     */
    private String storeArchive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getKeyInfo must come first because it sets uid, studyId, token, type and isMyStudy, and
        // initParams and initRequests branch on isMyStudy. It also calls setStudyType, which
        // changes view visibility, so the view fields must already be assigned by then.
        getKeyInfo();
        initParams();
        // Requests are only built here; nothing is queued until onResume.
        initRequests();
		/*
         * 给自己看的时候：set点“我的书房”标题，显示标签栏的（第一个tab）我的书房，隐藏“返回”图标，显示“搜索”和“设置”图标
		 * 给别人看的时候：显示“返回”图标，显示“搜索”图标，显示tab(第二个tab)他的书房
		 */
        setTab(isMyStudy);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initViews() {
        // The findViewById lookups below expect the ids of content_study_base.
        setContentResource(R.layout.content_study_base);


        // The first right-hand title icon serves as the share button; its click reaches onClick as
        // R.id.iv_right1.
        shareImageView = right1ImageView;
        shareImageView.setBackgroundResource(R.drawable.study_share);

//		显示中间分割线
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setShowDividers needs API 11, hence the version check and the TargetApi annotation.
            right.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }

        rlStudyTop = (RelativeLayout) findViewById(R.id.rl_study_top);

        rlMyStudy = (RelativeLayout) findViewById(R.id.my_study);
        ivMyStudyPortrait = (CircularImageView) findViewById(R.id.iv_my_study_portrait);
        tvMyName = (TextView) findViewById(R.id.tv_my_name);

        llStudyFans = (LinearLayout) findViewById(R.id.ll_study_fans);
        tvStudyFansNumber = (TextView) findViewById(R.id.tv_study_fans_number);

        ivStudyMessage = (ImageView) findViewById(R.id.iv_study_message);
        tvStudyMessageNumber = (TextView) findViewById(R.id.tv_study_message_number);

        // All clicks on these views go to this activity's onClick, which dispatches by view id.
        ivMyStudyPortrait.setOnClickListener(this);
        llStudyFans.setOnClickListener(this);
        ivStudyMessage.setOnClickListener(this);

        llStudyPrivate = (LinearLayout) findViewById(R.id.ll_study_private);

        llStudyPrivate.setOnClickListener(this);

        tvStudyPrivateNumber = (TextView) findViewById(R.id.tv_study_private_number);

        rlOtherStudy = (RelativeLayout) findViewById(R.id.other_study);

        ivOtherStudyPortrait = (CircularImageView) findViewById(R.id.iv_other_study_portrait);
        tvOtherName = (TextView) findViewById(R.id.tv_other_name);
        tvOtherFanNum = (TextView) findViewById(R.id.tv_fan_num);

        btnPayAttation = (ImageView) findViewById(R.id.btn_pay_attention);
        btnStudySendMessage = (ImageView) findViewById(R.id.btn_study_send_message);

        btnPayAttation.setOnClickListener(this);
        btnStudySendMessage.setOnClickListener(this);

        llStudyStore = (LinearLayout) findViewById(R.id.ll_study_store);
        tvStudyStoreNumber = (TextView) findViewById(R.id.tv_study_store_number);
        llStudyRecommend = (LinearLayout) findViewById(R.id.ll_study_recommend);
        tvStudyRecommendNumber = (TextView) findViewById(R.id.tv_study_recommend_number);
        llStudyWish = (LinearLayout) findViewById(R.id.ll_study_wish);
        tvStudyWishNumber = (TextView) findViewById(R.id.tv_study_wish_number);
        llStudySale = (LinearLayout) findViewById(R.id.ll_study_sale);
        tvStudySaleNumber = (TextView) findViewById(R.id.tv_study_sale_number);

        lvBaseStudy = (ListView) findViewById(R.id.lv_base_study);

        // The title icons mean different things per study type: setStudyType sets their images,
        // and onClick checks isMyStudy for the same ids.
        right1ImageView.setOnClickListener(this);
        right2ImageView.setOnClickListener(this);
        left2ImageView.setOnClickListener(this);

        llStudyRecommend.setOnClickListener(this);
        llStudyStore.setOnClickListener(this);
        llStudyWish.setOnClickListener(this);
        llStudySale.setOnClickListener(this);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cats directly, because the adapter on this list is always built
                // from the current cats list.
                BookCategory mBookCategory = cats.get(position);
                KeyInfo keyInfo = new KeyInfo();
                keyInfo.uid = uid;
                keyInfo.studyId = studyId;
                keyInfo.type = type;
                // catId selects the category. ACTION "CATEGORY" distinguishes this launch from the
                // "ARCHIVE" and "ARCHIVE_SALE" launches in showArchiveDetials.
                keyInfo.catId = mBookCategory.getCatId();
                String catName = mBookCategory.getCatName();
                Intent intent = new Intent(getApplicationContext(), BookShelfActivity.class);
                intent.putExtra("KEY_INFO", keyInfo);
                intent.putExtra("TITLE", catName);
                intent.putExtra("ACTION", "CATEGORY");
                startActivity(intent);
            }
        };
        lvBaseStudy.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onResultNotOk(String action, Result result) {
        // The base class handles the failure first; only two cases get extra handling here.
        super.onResultNotOk(action, result);
        if("STUDY_CATEGORY".equals(action)){//没有分类时
            // Only code 10007 on the category request is handled. It swaps in an empty list and
            // adapter, so cats is non-null and the list shows no rows; other codes leave the list
            // as it was.
            if(result.getCode() == 10007){
                cats = new ArrayList<>();
                adapter = new CategoryListAdapter(getApplicationContext(), cats, mImageLoader);
                lvBaseStudy.setAdapter(adapter);
            }

        } else if ("STUDY_ADD_ATTENTION".equals(action) || "STUDY_CANCLE_ATTATION".equals(action)) {
            // the flag flipped in onClick goes back, as the button image never changed
            isMyFriend = !isMyFriend;
        }


    }

    @Override
    public void onResultOk(String action, Result result) {
        // Results are matched by the action string each request was given in initRequests; any
        // other action is ignored.
        if ("USER_INFO".equals(action)) {
            UserInfoResult mUserInfoResult = (UserInfoResult) result;
            // member and study are kept in fields because the share and send-message clicks read
            // them later.
            member = mUserInfoResult.getMember();
            study = mUserInfoResult.getStudy();
            showUserInfo(member, study);
        } else if ("STUDY_ADD_ATTENTION".equals(action)) {
            // Set outright rather than flipped: onClick has already flipped the flag, so this
            // keeps it true and updates the button image to match.
            isMyFriend = true;
            showAttationStatus();
            Utils.shortToast(getApplicationContext(), "关注成功");
        } else if ("STUDY_CANCLE_ATTATION".equals(action)) {
            isMyFriend = false;
            showAttationStatus();
            Utils.shortToast(getApplicationContext(), "取消关注");
        } else if ("IS_MY_FRIEND".equals(action)) {
            IsMyFriendResult mIsMyFriendResult = (IsMyFriendResult) result;
            String state = mIsMyFriendResult.getIsMyFriend();
            // A state other than "0" or "1" leaves isMyFriend as it was, but the image is still
            // redrawn from it.
            if (NOT_MY_FRIEND.equals(state)) {
                isMyFriend = false;
            } else if (IS_MY_FRIEND.equals(state)) {
                isMyFriend = true;
            }
            showAttationStatus();
        } else if ("STUDY_ARCHIVE".equals(action)) {
            StudyArchiveResult mArchiveResult = (StudyArchiveResult) result;
            tvStudyPrivateNumber.setText(mArchiveResult.getPrivateArchive());
            // storeArchive falls back to "0" for the share text, while the label below shows the
            // raw value.
            storeArchive = Utils.safeString(mArchiveResult.getStoreArchive(), "0");
            tvStudyStoreNumber.setText(mArchiveResult.getStoreArchive());
            tvStudyRecommendNumber.setText(mArchiveResult.getRecommendArchive());
            tvStudyWishNumber.setText(mArchiveResult.getWishArchive());
        } else if ("STUDY_CATEGORY".equals(action)) {
            // Only the category response closes the wait dialog that onResume opens.
            Utils.disMissWaitDialog();
            BookCategoryListResult mCategoryResult = (BookCategoryListResult) result;
            cats = mCategoryResult.getCats();
            adapter = new CategoryListAdapter(getApplicationContext(), cats, mImageLoader);
            lvBaseStudy.setAdapter(adapter);
        } else if ("STUDY_UNREAD_MSG_NUM".equals(action)) {// 书房未读消息
            NumberResult mUnreadMsgNumResult = (NumberResult) result;
            String num = mUnreadMsgNumResult.getNum();
            // The badge caps at two digits: 5 shows "5", 150 shows "99", and 0 or a negative count
            // hides the badge.
            int unreadMsgNum = Integer.parseInt(num);
            if (unreadMsgNum > 0 && unreadMsgNum < 100) {
                tvStudyMessageNumber.setText(num);
                tvStudyMessageNumber.setVisibility(View.VISIBLE);
            } else if(unreadMsgNum >= 100){
                tvStudyMessageNumber.setText("99");
                tvStudyMessageNumber.setVisibility(View.VISIBLE);
            } else {
                num = "0";
                tvStudyMessageNumber.setText(num);
                tvStudyMessageNumber.setVisibility(View.GONE);
            }
        } else if ("FANS_NUM".equals(action)) {// 粉丝数量
            NumberResult mFansNumResult = (NumberResult) result;
            String num = mFansNumResult.getNum();
            // A negative count leaves the label unchanged. Other counts, zero included, replace the
            // text of the label for whichever layout is showing.
            int fansNum = Integer.parseInt(num);
            if (fansNum >= 0) {
                if(isMyStudy) {
                    tvStudyFansNumber.setText(num);
                } else {
                    tvOtherFanNum.setText(num);
                }
            }
        } else if("STUDY_ARCHIVE_SALE".equals(action)){
            // The sale count goes to its label exactly as sent; it comes from a separate request
            // keyed by uid rather than with the other archive counts.
            NumberResult mArchiveSaleResult = (NumberResult)result;
            String num = mArchiveSaleResult.getNum();
            tvStudySaleNumber.setText(num);
        }
    }

    /**
     * 显示关注状态
     */
    private void showAttationStatus() {
        // The image shows what a tap will do: while following it shows the cancel image, otherwise
        // the follow image.
        if (isMyFriend) {
            btnPayAttation.setImageResource(R.drawable.study_cancal_attention);
        } else {
            btnPayAttation.setImageResource(R.drawable.study_pay_attention);
        }
    }


    /**
     * 检查书房类型，是自己的书房还是他人的书房
     *
     * @param type 0为我的书房，1为他人书房
     */
    private void setStudyType(String type) {
        // getKeyInfo always passes one of the two constants; any other value would leave isMyStudy
        // false and the views untouched.
        if(Constants.TYPE_STUDY_MINE.equals(type)) {
            TAG = "STUDY_MINE";
            isMyStudy = true;

            // 返回图标隐藏
            backTextView.setVisibility(View.GONE);
            // In your own study right2 is settings and left2 is search. In another's study right2
            // becomes search, matching the iv_right2 and iv_left2 branches in onClick.
            right2ImageView.setBackgroundResource(R.drawable.study_setting);
            left2ImageView.setBackgroundResource(R.drawable.study_search);

            rlMyStudy.setVisibility(View.VISIBLE);
            // the other-study block (follow, send message) is shown only for "1", so nobody is
            // offered to follow or message themselves
            rlOtherStudy.setVisibility(View.GONE);
            llStudyPrivate.setVisibility(View.VISIBLE);
        } else if(Constants.TYPE_STUDY_OTHER.equals(type)){
            TAG = "STUDY_OTHER";
            isMyStudy = false;
            // setTab(false) runs here and then again from onCreate with the same value.
            setTab(false);

            // 返回图标显示
            backTextView.setVisibility(View.VISIBLE);
            right2ImageView.setBackgroundResource(R.drawable.study_search);

            rlOtherStudy.setVisibility(View.VISIBLE);
            llStudyPrivate.setVisibility(View.GONE);
        }
    }

    /**
     * 获取KeyInfo
     */
    private void getKeyInfo() {
        // The launching intent must carry a KeyInfo under "KEY_INFO" with a non-null uid, since
        // uid is read and compared at once.
        mKeyInfo = (KeyInfo) getIntent().getSerializableExtra("KEY_INFO");
        uid = mKeyInfo.uid;
        studyId = mKeyInfo.studyId;
        token = Utils.getToken(getApplicationContext());
        // The study is your own exactly when the key's uid equals the stored login uid. For
        // example, viewing uid "42" while logged in as "42" gives TYPE_STUDY_MINE.
        type = uid.equals(Utils.getUid(getApplicationContext())) ? Constants.TYPE_STUDY_MINE : Constants.TYPE_STUDY_OTHER;
        setStudyType(type);
    }

    /**
     * 准备参数
     */
    private void initParams() {
        // params, inherited from the base activity, is the map sent by both the STUDY_ARCHIVE and
        // STUDY_CATEGORY requests.
        params.put("studyId", studyId);
        params.put("token", token);
        params.put("type", type);

        mUserInfoParams = new HashMap<>();
        mUserInfoParams.put("token", token);
        mUserInfoParams.put("uid", uid);

        archiveParams = new HashMap<>();
        archiveParams.put("studyId", studyId);
        archiveParams.put("token", token);
        archiveParams.put("type", type);

        mArchiveSaleParams = new HashMap<>();
        mArchiveSaleParams.put("token", token);
        mArchiveSaleParams.put("uid", uid);
        mArchiveSaleParams.put("type", type);

        mFansNumParams = new HashMap<>();
        mFansNumParams.put("studyId", studyId);
        mFansNumParams.put("token", token);

        // Only one of these two maps is filled, matching the requests initRequests builds for this
        // study type.
        if(isMyStudy){
            unreadMsgNumParams = new HashMap<>();
            unreadMsgNumParams.put("token", token);
            unreadMsgNumParams.put("uid", uid);
        } else {
            mAttationParams.put("studyId", studyId);
            mAttationParams.put("token", token);
            // studyId is the study being viewed, and followStudyId is the viewer's own study id
            // from Utils.getStudyId.
            mAttationParams.put("followStudyId", Utils.getStudyId(this));
        }
    }

    /**
     * 初始化网络请求
     */
    private void initRequests(){
        // Each request gets this activity as its callback and an action string that onResultOk and
        // onResultNotOk switch on.
        mUserInfoRequest = new GetRequest("USER_INFO", mUserInfoParams, this);
        mArchiveRequest = new GetRequest("STUDY_ARCHIVE", params, this);
        mCategoryRequest = new GetRequest("STUDY_CATEGORY", params, this);
        mArchiveSaleRequest = new GetRequest("STUDY_ARCHIVE_SALE", mArchiveSaleParams, this);
        mFansNumRequest = new GetRequest("FANS_NUM", mFansNumParams, this);
        // Requests for the other study type are never built, so their fields stay null; every
        // later use of them sits behind the same isMyStudy check.
        if (isMyStudy) {// 如果是自己的书房，需要获取未读消息数
            mUnReadMsgNumRequest = new GetRequest("STUDY_UNREAD_MSG_NUM", unreadMsgNumParams, this);
        } else {
            // 获取是否关注
            mIsMyFriendRequest = new PostRequest("IS_MY_FRIEND", mAttationParams, this);
            // The three follow requests send the same map; only the action differs.
            mAddAttationRequest = new PostRequest("STUDY_ADD_ATTENTION", mAttationParams, this);
            mCancleAttationRequest = new PostRequest("STUDY_CANCLE_ATTATION", mAttationParams, this);
        }
    }

    private void sendRequests(){
        // Every request carries ActivityTAG so that onPause can cancel them all together. Requests
        // are rebuilt on every resume before they are added, since a cancelled one is never sent.
        mRequestQueue.add(mUserInfoRequest).setTag(ActivityTAG);
        mRequestQueue.add(mArchiveRequest).setTag(ActivityTAG);
        mRequestQueue.add(mCategoryRequest).setTag(ActivityTAG);
        mRequestQueue.add(mArchiveSaleRequest).setTag(ActivityTAG);
        mRequestQueue.add(mFansNumRequest).setTag(ActivityTAG);
        // Besides the five common requests, exactly one of these two goes out.
        if (isMyStudy) {// 如果是自己的书房，需要获取未读消息数
            mRequestQueue.add(mUnReadMsgNumRequest).setTag(ActivityTAG);
        } else {
            mRequestQueue.add(mIsMyFriendRequest).setTag(ActivityTAG);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        LogUtil.log(TAG, "click" + v.toString());
        switch (v.getId()) {
            case R.id.iv_left2:// 搜索
                // The left2 icon acts as search only in your own study; otherwise this branch does
                // nothing.
                if(isMyStudy){
                    KeyInfo keyInfo = new KeyInfo();
                    keyInfo.studyId = studyId;
                    Intent intent = new Intent(getApplicationContext(), SearchInStudyActivity.class);
                    intent.putExtra("KEY_INFO", keyInfo);
                    startActivity(intent);
                }
                break;

            case R.id.iv_right1:

                // study and member are only set by USER_INFO, which getSharedContent needs too; a
                // tap before that response has arrived does nothing.
                if (study == null || member == null) {
                    break;
                }
                // The share link ends with the study id from the USER_INFO response, not the
                // studyId from KEY_INFO.
                String studyUrl = "http://books.example/Pc/" + study.getStudyId();
                String contentString = getSharedContent(studyUrl);
                // Utils.share receives this activity and mController; an SSO login it starts
                // returns through onActivityResult.
                Utils.share(this, mController, contentString, studyUrl);
                break;
            case R.id.iv_right2:
                if(isMyStudy){
                    // Settings in your own study, search in another's, matching how setStudyType
                    // set this icon's image.
                    startNewActivity(SettingActivity.class);
                } else {
                    KeyInfo keyInfo = new KeyInfo();
                    keyInfo.studyId = studyId;
                    Intent intent = new Intent(getApplicationContext(), SearchInStudyActivity.class);
                    intent.putExtra("KEY_INFO", keyInfo);
                    startActivity(intent);
                }
                break;

            /*
             * 私存点击
             */
            case R.id.ll_study_private:
                // Each archive tile passes its archive id; showArchiveDetials turns it into the
                // title, action and SID extra.
                showArchiveDetials(Constants.ARCHIVEID_PRIVATE);
                break;
            /*
             * 藏书点击
             */
            case R.id.ll_study_store:
                showArchiveDetials(Constants.ARCHIVEID_STORE);
                break;
            /*
             * 推荐的图书
             */
            case R.id.ll_study_recommend:
                showArchiveDetials(Constants.ARCHIVEID_RECOMMEND);
                break;
            /*
             * 想买的图书
             */
            case R.id.ll_study_wish:
                showArchiveDetials(Constants.ARCHIVEID_WISH);
                break;
            /*
             * 出售的图书
             */
            case R.id.ll_study_sale:
                showArchiveDetials(Constants.ARCHIVEID_SALE);
                break;

            case R.id.iv_my_study_portrait:// 个人信息
                if(isMyStudy){
                    // The portrait opens settings only in your own study.
                    startNewActivity(SettingActivity.class);
                }
                break;

            case R.id.iv_study_message:// 消息页面
                startNewActivity(MsgActivity.class);
                break;

            case R.id.ll_study_fans:// 粉丝页面
                // The fans list is always opened with INTENT_IS_TAB false, and no study id is
                // passed.
                Intent intent = new Intent();
                intent.putExtra("INTENT_IS_TAB", false);
                intent.setClass(getApplicationContext(), FansActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_pay_attention:// 关注/取消关注
               // Following works only on another's study, where the follow requests exist.
               if(!isMyStudy){
                // Sends an unfollow while following and a follow otherwise; the button image
                // changes only when onResultOk handles the answer.
                if (isMyFriend) {
                    mRequestQueue.add(mCancleAttationRequest).setTag(ActivityTAG);
                } else {
                    mRequestQueue.add(mAddAttationRequest).setTag(ActivityTAG);
                }
                // The flag flips as soon as the request is queued. If the server refuses it,
                // onResultNotOk flips it back.
                isMyFriend = !isMyFriend;}
                break;
            case R.id.btn_study_send_message:// 发消息
                Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
                Contact contact = new Contact();
                // member comes from USER_INFO. safeString guards the fields; a tap before member
                // has loaded does nothing.
                if (member == null) {
                    break;
                }
                // The chat partner is the member loaded by USER_INFO, identified by uid with the
                // nickname for display.
                contact.setUserId(Utils.safeString(member.getUid()));
                contact.setNickname(Utils.safeString(member.getNickname()));
                chatIntent.putExtra("CONTACT", contact);
                startActivity(chatIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Requires member to be non-null, which the share click checks first.
     */
    private String getSharedContent(String studyUrl) {
        String nickName = member.getNickname();
        // totalNum is the store count saved from STUDY_ARCHIVE. Own and other studies differ only
        // in wording, and both texts end with the study link.
        String totalNum = storeArchive;
        String content;
        if(isMyStudy){
            content = "我的书房\""+ nickName +"\"共收藏了"+ totalNum +"本书,现在就下载#我的书房#,快速发现好书、轻松结交书友" + studyUrl;
        } else {
            content = "我正在浏览\""+ nickName +"\"的书房,TA收藏了"+ totalNum +"本书,现在就下载#我的书房#,快速发现好书、轻松结交书友" + studyUrl;
        }
        return content;
    }

    /**
     * 显示用户信息
     *
     * @param member
     * @param study
     */
    private void showUserInfo(Member member, Study study) {
        // Name and portrait go to whichever header block is visible; study_potrait shows while
        // loading and on error.
        if(member != null){
            if(isMyStudy){
                tvMyName.setText(Utils.safeString(member.getNickname()));
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(ivMyStudyPortrait,
                        R.drawable.study_potrait, R.drawable.study_potrait);
                // The view's current width and height are used as Volley's decode limits; a view
                // not yet laid out reports 0, which Volley treats as no limit.
                mImageLoader.get(Utils.safeString(member.getPhoto()), imageListener, ivMyStudyPortrait.getWidth(),ivMyStudyPortrait.getHeight());
            } else {
                tvOtherName.setText(Utils.safeString(member.getNickname()));
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(ivOtherStudyPortrait,
                        R.drawable.study_potrait, R.drawable.study_potrait);
                mImageLoader.get(Utils.safeString(member.getPhoto()), imageListener, ivOtherStudyPortrait.getWidth(),ivOtherStudyPortrait.getHeight());
            }
        }

        if(study != null){
            String studyName = study.getStudyName();
            String backCover = study.getBackCover();
            if(!TextUtils.isEmpty(studyName)){
                // An empty study name keeps the existing title.
                setTitleText(studyName);
            }
            // A non-empty cover gets a random number from 0 to 9999 appended as a query, so bg.jpg
            // becomes something like bg.jpg?4821, and then loads into the header background with
            // study_background as fallback.
            if(!TextUtils.isEmpty(backCover)){
                // 追加随机参数，避免使用缓存的背景图
                backCover += "?" + (new Random().nextInt(10000));
                ImageLoader.ImageListener imageListener = StudyImageLoader.getBackgroundListener(rlStudyTop, 0, R.drawable.study_background);
                mImageLoader.get(backCover, imageListener, rlStudyTop.getWidth(), rlStudyTop.getHeight());
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // 发送网络请求，获取用户数据
        // onPause cancels the requests for good, so every resume builds them anew.
        initRequests();
        // Queues requests built from the maps filled once in onCreate, so their parameters stay
        // the same across resumes.
        sendRequests();
        // The wait dialog is closed by the category response.
        Utils.showWaitDialog(this);
        /**
         * 友盟统计
         */
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling by tag stops Volley from delivering these responses, so no result reaches the
        // views after the pause.
        cancelRequest();
        /**
         * 友盟统计
         */
        MobclickAgent.onPause(this);
    }

    private void cancelRequest() {
        // This also covers the follow and unfollow requests, since onClick tags them the same way.
        mRequestQueue.cancelAll(ActivityTAG);
    }

    private void startNewActivity(Class clazz) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), clazz);
        startActivity(intent);
    }

    /**
     * 显示书和架的页面
     * @param archiveId 档案编号：1私存 2藏书 3推荐 4想买 5出售
     */
    private void showArchiveDetials(String archiveId){
        Intent intent = new Intent();
        // The shelf key carries the study, type, uid and archive id, so BookShelfActivity gets the
        // same context as this page.
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.studyId = studyId;
        keyInfo.type = type;
        keyInfo.archiveId = archiveId;
        keyInfo.uid = uid;
        intent.setClass(getApplicationContext(), BookShelfActivity.class);
        intent.putExtra("KEY_INFO", keyInfo);//封装keyInfo
        // The sale archive uses action "ARCHIVE_SALE"; every other archive uses "ARCHIVE".
        if(Constants.ARCHIVEID_SALE.equals(archiveId)){
            intent.putExtra("ACTION", "ARCHIVE_SALE");
        } else {
            intent.putExtra("ACTION", "ARCHIVE");
        }
        // archiveId must be a decimal from 1 to 5. It goes out as an int under Constants.SID and,
        // minus one, indexes the titles: "3" gives index 2, "推荐的图书".
        intent.putExtra(Constants.SID, Integer.parseInt(archiveId));
        String[] archiveStrings = {"私存", "藏书", "推荐的图书", "想买的图书", "出售的图书"};
        intent.putExtra("TITLE", archiveStrings[Integer.parseInt(archiveId) - 1]);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the SSO handler registered for this request code, if any, and passes the result
        // to it so a login started while sharing can finish.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
