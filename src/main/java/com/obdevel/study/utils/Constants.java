/*
 * Holds the app-wide fixed values: debug switches, the server host and port, keys for request
 * parameters and intent extras, code values the server exchanges as strings, local image cache
 * directories and file paths, and settings for third-party login. No logic runs here except during
 * class initialization. At that point the system properties, the external storage directory and
 * the default image name are each read once to build HOST, PORT and the path fields.
 */
package com.obdevel.study.utils;

import android.os.Environment;
import android.os.SystemClock;

/**
 * Most fields are compile-time constants, which javac copies into every class that reads them, so
 * changing one requires recompiling those classes. Fields built from method calls are instead
 * computed once when this class initializes, and other classes read them at run time. These are
 * HOST, PORT, the image directories and the saved paths.
 */
public class Constants {

	// 当前应用是否是处于调试状态
	public static final boolean DEBUG = true;

	/**
	 * Like DEBUG, these switches are compile-time constants, so code that branches on them is
	 * fixed at compile time rather than at run time.
	 */
	public static final boolean DEBUG_LOGUTIL = false;

	public static final boolean DEBUG_UMENG = false;

	public static final boolean RELEASE = false;

	// 当前版本是服务器版本还是测试版本
	public static final boolean MODE = false;

	// 服务器版（系统属性 study.host / study.port 可改为本机）
	public static final String HOST = System.getProperty("study.host", "http://den.booktrade.example");

	/**
	 * Like HOST, this is read from a system property only once, during class initialization, so
	 * setting study.port later has no effect. It is kept as a string, with the default "80", while
	 * HOST already carries the scheme.
	 */
	public static final String PORT = System.getProperty("study.port", "80");

	public static final String PAGE = "/index.php";

	public static final String ACTION = "ACTION";

	// 绑定类型邮箱
	public static final String BIND_TYPE_EMAIL = "email";
	// 绑定类型手机
	public static final String BIND_TYPE_MOBILE = "mobile";
	// 没有好友关系
	public static final String NOT_MY_FRIEND = "1";
	// 关注类型
	public static final String FOLLOW_STUDYID = "followStudyId";
	// 厮混
	public static final String HUNG_AROUND = "HUNG_AROUND";
	public static final String TYPE_HUNG_AROUND = "TYPE_HUNG_AROUND";
	// 关注
	public static final String TYPE_ATTATION = "TYPE_ATTATION";
	// 粉丝
	public static final String TYPE_FANS = "TYPE_FANS";
	
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes, which fits easily in an int.
	 */
	public static final int CACHE_CAPACITY = 4*1024*1024;//缓存总大小(byte)
    public static final int ITEM_LEFT_TO_LOAD = 2; //当图片组件拉到最后第二个item时加载下一批
	
	// 意图标题
	public static final String INTENT_TITLE = "TITLE";
	// 类型厮混
	public static final String INTENT_TYPE_STUDY = "TYPE_STUDY";
	// 校验结果
	public static final int RESULT_SHOP_OPEN = 1;
	/**
	 * Paired with RESULT_SHOP_OPEN (1), so a shop check yields 1 when the shop is open and 0 when
	 * it is not.
	 */
	public static final int RESULT_SHOP_NOT_OPEN = 0;

	// 类目class详情
	public static final String INTENT_RESULT_CATEGORY = "RESULT_CATEGORY";
	// 导航
	public static final String INTENT_IS_TAB = "INTENT_IS_TAB";
	/**
	 * Used alongside INTENT_IS_TAB, naming the extra that carries which tab to show.
	 */
	public static final String INTENT_TAB_INDEX = "INTENT_TAB_INDEX";
	// bookintro
	public static final String INTENT_BOOK_INTRO = "INTENT_BOOK_INTRO";
	// sale
	public static final String INTENT_BOOK_FOR_SALE = "INTENT_BOOK_FOR_SALE";

	public static final String INTENT_USER_FROM = "INTENT_USER_FROM";

	public static final String INTENT_CONTACT = "CONTACT";
	public static final String INTENT_KEY_INFO = "KEY_INFO";
	public static final String INTENT_PLATFORM_INFO = "PLATFORM_INFO";

	// 默认地址
	public static final String DEFAULT_CACHED_IMAGE_PATH = "book_cover_image_path";

	/**
	 * Environment.getExternalStorageDirectory() returns a File, and string concatenation turns it
	 * into its path. The value is fixed at class initialization, and nothing here creates the
	 * directory.
	 */
	public static final String DEFAULT_IMAGE_DIR_BACKGROUND = Environment.getExternalStorageDirectory() + "/Study/imgCache/back";

	public static final String DEFAULT_IMAGE_DIR_PORTRAIT = Environment.getExternalStorageDirectory() + "/Study/imgCache/portrait";

	public static final String DEFAULT_IMAGE_DIR_BOOKCOVER = Environment.getExternalStorageDirectory() + "/Study/imgCache/bookcover";

	/**
	 * Lies one level below DEFAULT_IMAGE_DIR_BACKGROUND, in a "manual" subfolder.
	 */
	public static final String MANUAL_ADD_IMAGE_DIR_BACKGROUND = Environment.getExternalStorageDirectory() + "/Study/imgCache/back/manual";

	/**
	 * Read once when the class initializes, and not final. Every path below was built from its
	 * value at that moment, so assigning a new name later does not change those paths.
	 */
	public static String DEFAULT_IMAGE_NAME = SystemClock.currentThreadTimeMillis() + ".jpg";

	// 实际保存的拥有默认名称的图片地址
	public static String DEFAULT_BACKGROUND_IMAGE_SAVED_PATH = DEFAULT_IMAGE_DIR_BACKGROUND + "/" + DEFAULT_IMAGE_NAME;

	/**
	 * Uses the same file name as the background path, only in the portrait directory. For example,
	 * a name of 1234.jpg gives .../back/1234.jpg and .../portrait/1234.jpg.
	 */
	public static String DEFAULT_PORTRAIT_IMAGE_SAVED_PATH = DEFAULT_IMAGE_DIR_PORTRAIT + "/" + DEFAULT_IMAGE_NAME;

	/**
	 * A fixed file name, so each save to this path writes the same back.jpg.
	 */
	public static String MANUAL_ADD_BACKGROUND_IMAGE_SAVED_PATH = MANUAL_ADD_IMAGE_DIR_BACKGROUND + "/back.jpg";

	/**
	 * Despite the MANUAL_ADD name, this path is built from the default book cover directory plus
	 * DEFAULT_IMAGE_NAME.
	 */
	public static String MANUAL_ADD_BOOKCOVER_IMAGE_SAVED_PATH = DEFAULT_IMAGE_DIR_BOOKCOVER + "/" + DEFAULT_IMAGE_NAME;

	public static final String MANUAL_ADD_PARAMS_BOOK_INFO = "bookInfo";
	/**
	 * Has the same value, "image", as both MODIFY_*_RECEPT_FILENAME fields, so uploads of every
	 * image kind use one form field name.
	 */
	public static final String MANUAL_ADD_RECEPT_FILENAME = "image";
	/**
	 * Matches the .jpg file names that the saved paths above produce.
	 */
	public static final String MANUAL_ADD_MIME_TYPE = "image/jpeg";
	public static final String DEFAULT_BOOK_FROM = "1";
	/**
	 * The book-from value for manually added books, alongside DEFAULT_BOOK_FROM "1".
	 */
	public static final String MANUAL_ADD_DEFAULT_BOOK_FROM = "3";

	// 修改个人头像接收文件参数名称：image
	public static final String MODIFY_PORTRAIT_RECEPT_FILENAME = "image";

	// 修改个人背景图接收文件参数名称：image
	public static final String MODIFY_BACKGROUND_RECEPT_FILENAME = "image";
	public static final int UPLOAD_IMAGE_RESULT_OK = 1;
	/**
	 * Upload outcome codes: 1 for success, 0 for a timeout.
	 */
	public static final int UPLOAD_IMAGE_RESULT_TIME_OUT = 0;

	public static final String INTENT_IMAGE_URI = "image_uri";

	// 屏名
	public static final String SCREEN_NAME = "screen_name";
	// 头像url
	public static final String PROFILE_IMAGE_URL = "profile_image_url";

	// 用户来源
	public static final String USER_FROM_SINA = "1";
	public static final String USER_FROM_QQ = "2";
	// 第三方会员
	public static final String IS_THIRD_MEMBER = "1";
	/**
	 * Paired with IS_THIRD_MEMBER "1"; the server uses these strings to flag third-party members.
	 */
	public static final String NOT_THIRD_MEMBER = "0";
	// 新浪
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String SINA_REDIRECT_URL = "http://den.booktrade.example/Pc/user/weibo";
	public static final String USER_REDIRECT_URL = "redirect_uri";
	public static final String USER_SCOPE = "scope";
	public static final String WEIBO_UID = "weibo_uid";
	public static final String URL_QUERY_USER_INFO = "https://api.weibo.com/2/users/show.json";
	/**
	 * Built only from literals, so it is still a compile-time constant. It joins eight scope names
	 * with commas, with no spaces and no trailing comma.
	 */
	public static final String SINA_SCOPE = "email,"
			+ "direct_messages_read," + "direct_messages_write,"
			+ "friendships_groups_read," + "friendships_groups_write,"
			+ "statuses_to_me_read," + "follow_app_official_microblog,"
			+ "invitation_write";
	
	
	// 已认证
	public static final String CERTIFIED = "1";
	// 待认证
	public static final String TO_BE_CERTIFIED = "0";
	// 已对方应答
	public static final String IS_OPEN = "isOpen";
	// 店铺未开通
	public static final String NOT_OPEN = "notOpen";
	// 搜索类型图书
	public static final String SEARCH_TYPE_BOOK = "book";
	// 已上架图书
	public static final String SEARCH_TYPE_BOOK_FOR_SALE = "book_for_sale";
	// 搜索url
	public static final String SEARCH_URL = "http://search.booktrade.example/product/y0z";
	

	/**
	 * BaseNetworkActivity compares result.getCode() against this value for status-0 results. On a
	 * match it sends the user to the account chooser, finishes every registered activity and
	 * clears the stored user info.
	 */
	public static final int CODE_TOKEN_INVALID = 20001;

	/**
	 * Loads a page from the app's bundled assets folder, not from the server.
	 */
	public static final String URL_PROTOCAL = "file:///android_asset/protocal.html";

	public static final String URL_RETRIEVE_PASSWORD = "http://user.booktrade.example/member/find_password.php?act=apply";
	
	public static final String URL_MANAGE_SHOP = "http://shop.booktrade.example/shop_manage/";
	// 是自己的藏界
	public static final String TYPE_STUDY_MINE = "0";
	// 不是自己的藏界
	public static final String TYPE_STUDY_OTHER = "1";
	// 作者
	public static final String AUTHOR = "author";
	// bookid
	public static final String BOOKID = "bookId";
	// 藏界id
	public static final String STUDYID = "studyId";
	// 藏室id
	public static final String ARCHIVEID = "archiveId";
	// 藏室类型
	public static final String ARCHIVEID_PRIVATE = "1";
	/**
	 * The archive type codes run from "1" (ARCHIVEID_PRIVATE) up to "5" (ARCHIVEID_SALE).
	 */
	public static final String ARCHIVEID_STORE = "2";
	public static final String ARCHIVEID_RECOMMEND = "3";
	public static final String ARCHIVEID_WISH = "4";
	public static final String ARCHIVEID_SALE = "5";
	// userFrom
	public static final String USERFROM = "userFrom";
	// bookfrom
	public static final String BOOKFROM = "bookFrom";
	// bookIds
	public static final String BOOKIDS = "bookIds";
	// 藏室ids
	public static final String ARCHIVEIDS = "archiveIds";
	// 藏书标题
	public static final String BOOKNAME = "bookName";
	// 藏界标题
	public static final String STUDYNAME = "studyName";
	// ISBN
	public static final String ISBN = "isbn";
	// 厮混图片url
	public static final String IMAGE = "image";
	// 成色
	public static final String QUALITY = "quality";
	// 出版社
	public static final String PRESS = "press";
	// 定价
	public static final String PRICE = "price";
	// appsecret
	public static final String KEY = "key";
	// app_id
	public static final String APP_ID = "com.obdevel.study";
	// app_name
	public static final String APP_NAME = "study-android";
	// packagename
	public static final String PACKAGE_NAME = "packagename";
	// sid
	public static String SID = "sid";
	// access_token
	public static final String ACCESS_TOKEN = "access_token";
	// key_hash
	public static final String KEY_HASH = "key_hash";
	// client_id
	public static final String CLIENT_ID = "client_id";
	// response_type
	public static final String RESPONSE_TYPE = "response_type";
	// tuid
	public static String TUID = "tuid";
	// uids
	public static final String UID = "uid";
	public static final String OPENID = "openid";
	// userName
	public static final String USERNAME = "username";
	// nickName
	public static final String NICKNAME = "nickname";
	// password
	public static final String PASSWORD = "password";
	// level
	public static final String LEVEL = "level";
	// type
	public static final String TYPE = "type";
	// areaId
	public static final String AREAID = "areaId";
	// area
	public static final String AREA = "area";
	// gender
	public static final String GENDER = "gender";
	// token
	public static final String TOKEN = "token";
	// isopen
	public static final String DISPLAY = "display";
	// 是好友
	public static final String IS_MY_FRIEND = "0";
	// talktoId
	public static final String TALK_TO_ID = "talkToId";
	// 默认偏移量
	public static final String DEFAULT_COUNT = "18";
	// 当前第几页
	public static final String PAGENUM = "pageNum";
	// 每页几条
	public static final String PAGESIZE = "pageSize";
	// 第几个数据
	public static final String COUNT = "count";
	// 默认展示页
	public static final int DEFAULT_PAGE_NUM = 1;
	// 默认展示条目
	public static final int DEFAULT_PAGE_SIZE = 30;
	// isbn
	public static final String NUMBER = "number";
	// 态度
	public static final String COMMENT = "comment";
	// 目录下的厮混
	public static final String TOCATID = "toCatId";
	// 当前厮混所在的目录
	public static final String CATID = "catId";
	// 目录名字
	public static final String CATNAME = "catName";
	// 厮混标题
	public static final String BOOKINFO = "bookInfo";
	// 缩略图
	public static final String NORMALIMG = "normalImg";
	// 装帧
	public static final String BINDING = "binding";
	// 出版日期
	public static final String PUBDATE = "pubDate";
	
	// 选中的背景名称
	public static final String STUDY_BACKGROUND_SELECTED_ITEM = "selected_item";
	// 是否下载
	public static final String STUDY_BACKGROUND_IS_DOWNLOAD = "is_download";
}
