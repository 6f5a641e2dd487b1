/*
 * Maps each action key to the server query string and the result class used to parse its reply.
 * Both are kept on an ActionIndex annotation placed on the public String constant that holds the
 * key. Callers pass one of those constants, and getUrl, getResultType and getImageForm each
 * resolve it through getAnnotation, which scans public fields by reflection and matches on the
 * field's value. getFullUrl then joins Constants.HOST, PORT and PAGE with the resolved query
 * string to form the request address. The class holds no mutable state and is used through the
 * single instance returned by getInstance.
 */
package com.obdevel.study.connect.action;

import com.obdevel.study.connect.results.AreaResult;
import com.obdevel.study.connect.results.AreaSortResult;
import com.obdevel.study.connect.results.BookCategoryListResult;
import com.obdevel.study.connect.results.BookDetialsResult;
import com.obdevel.study.connect.results.BookForSaleResult;
import com.obdevel.study.connect.results.BookIdResult;
import com.obdevel.study.connect.results.BookIdsResult;
import com.obdevel.study.connect.results.BookListResult;
import com.obdevel.study.connect.results.CategoryResult;
import com.obdevel.study.connect.results.ChangeArchiveResult;
import com.obdevel.study.connect.results.ChangeCategoryResult;
import com.obdevel.study.connect.results.ChildCategoryResult;
import com.obdevel.study.connect.results.ContactsResult;
import com.obdevel.study.connect.results.CustomCategoryResult;
import com.obdevel.study.connect.results.FansResult;
import com.obdevel.study.connect.results.FriendsResult;
import com.obdevel.study.connect.results.HungAroundResult;
import com.obdevel.study.connect.results.ImportResult;
import com.obdevel.study.connect.results.IsMyFriendResult;
import com.obdevel.study.connect.results.IsbnSearchResult;
import com.obdevel.study.connect.results.MessageResult;
import com.obdevel.study.connect.results.NumberResult;
import com.obdevel.study.connect.results.QueryCategoryResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.SeacrhBooksForSaleResult;
import com.obdevel.study.connect.results.SeacrhBooksResult;
import com.obdevel.study.connect.results.SearchStudyResult;
import com.obdevel.study.connect.results.ShopResult;
import com.obdevel.study.connect.results.StudyArchiveResult;
import com.obdevel.study.connect.results.ThirdMemberExistResult;
import com.obdevel.study.connect.results.TopCategoryResult;
import com.obdevel.study.connect.results.UpdateMessageResult;
import com.obdevel.study.connect.results.UserInfoResult;
import com.obdevel.study.connect.results.VerifyResult;
import com.obdevel.study.connect.results.WuCategoryResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * getAnnotation searches only public fields, meaning the public constants declared here plus any
 * inherited from Action. A new action therefore needs a public String constant carrying an
 * ActionIndex.
 */
public class StudyAction implements Action {

	/**
	 * This field is public but has no ActionIndex, so it can only be used as a raw query string.
	 * An action string equal to its value would match the field in getAnnotation but yield a null
	 * annotation, and getUrl would return null.
	 */
	public static final String URL_UPLOAD_BACKGROUND_IMAGE = "c=study&a=changeBackCover";
	public static final String URL_UPDATE_PORTRAIT = "c=user&a=updateUserPhoto";// 上传头像
	/**
	 * The private URL_ constants are compile-time constant query strings made of c and a
	 * parameters, which is what lets them serve as ActionIndex url values. Because they are
	 * private, getFields skips them during lookup.
	 */
	private static final String URL_IMPORT_STATE = "c=tan&a=getLoadStatus";
	private static final String URL_IMPORT_BOOKS = "c=tan&a=loadBooks";// 导入我的店铺
	private static final String URL_CLOSE_SHOP = "c=tan&a=closeTan";// 关闭店铺
	private static final String URL_OPEN_SHOP = "c=tan&a=openUpTan";// 开启店铺
	private static final String URL_IS_SHOP_OPENED = "c=tan&a=isOpenTan";// 店铺是否开通
	private static final String URL_QUERY_CUSTOM_CATEGORY = "c=study&a=listCats";// 查询用户自定义分类
	/**
	 * This holds the same query string as URL_QUERY_CUSTOM_CATEGORY. The two actions built on them
	 * differ only in result class: CategoryResult for FETCH_CUSTOM_CATEGORY and
	 * CustomCategoryResult for QUERY_CUSTOM_CATEGORY.
	 */
	private static final String URL_FETCH_CUSTOM_CATEGORY = "c=study&a=listCats";
	private static final String URL_FEEDBACK = "c=index&a=feedback"; // 意见反馈
	private static final String URL_CITY = "c=tan&a=getChildArea"; // 市
	private static final String URL_PROVINCE = "c=tan&a=getTopArea"; // 省
	private static final String URL_FETCH_RECENT_MSGS = "c=message&a=getRecentMsg"; // 获取最近的消息
	private static final String URL_FETCH_CONTACTS = "c=message&a=getRecentContacts"; // 获取最近的联系人
	private static final String URL_RANK_BY_STUDY = "c=study&a=rankByStudy"; // 最用功的漫波友
	private static final String URL_RANK_BY_FANS = "c=user&a=rankByFans"; // 按粉丝数排行
	private static final String URL_UPDATE_AREA = "c=user&a=updateUserArea"; // 更改地区
	private static final String URL_BINDING_REQUEST = "c=user&a=bindVerifyInfo"; // 绑定信息请求
	private static final String URL_SEND_BINDING_EMAIL = "c=user&a=sendBindMail"; // 发送绑定邮箱
	private static final String URL_FANS_LIST = "c=user&a=getFans"; // 获取粉丝列表
	private static final String URL_FRIENDS_LIST = "c=user&a=getFriends"; // 获取关注列表
	private static final String URL_FANS_NUM = "c=user&a=getFansNum"; // 获取粉丝数量
	private static final String URL_IS_MY_FRIEND = "c=user&a=isMyFriend"; // 判断是否是我关注的人
	private static final String URL_THIRD_MEMBER_EXIST = "c=user&a=isThirdMemberBefore"; // 用户存在性判断
	private static final String URL_THIRD_MEMBER_LOGIN = "c=user&a=thirdLogin"; // 用户登陆
	private static final String URL_FETCH_CHECK_CODE = "c=user&a=getPhoneCode"; // 获取手机验证码
	private static final String URL_IDENTIFY_CHECK_CODE = "c=user&a=checkPhoneCode";

	private static final String URL_USER_INFO = "c=user&a=userInfo"; // 获取用户信息
	private static final String URL_REGISTER = "c=user&a=register"; // 注册
	private static final String URL_LOGIN = "c=user&a=login"; // 登陆

	private static final String URL_STUDY_ARCHIVE = "c=study&a=getArchive";
	private static final String URL_STUDY_ARCHIVE_SALE = "c=tan&a=getItemCount";
	private static final String URL_STUDY_SEARCH = "c=search&a=searchMyBooks";
	private static final String URL_STUDY_CATEGORY = "c=study&a=catsList";
	private static final String URL_CATEGORY = "c=study&a=listByCat";
	private static final String URL_ARCHIVE = "c=study&a=listByArc";
	private static final String URL_ARCHIVE_SALE = "c=tan&a=getItemList";
	private static final String URL_UNREAD_MSG_NUM = "c=message&a=getUnReadMsgNum";
	private static final String URL_HUNG_AROUND = "c=study&a=viewStudyByRand";
	private static final String URL_STUDY_ADD_ATTENTION = "c=user&a=addFriend";
	private static final String URL_STUDY_CANCLE_ATTATION = "c=user&a=delFriend";
	private static final String URL_SEARCH_STUDY = "c=search&a=searchStudys";
	private static final String URL_STUDY_SALE_DETIALS = "c=tan&a=getItemInfo";
	private static final String URL_BOOK_DETIALS = "c=study&a=bookDetail";
	private static final String URL_SEARCH_BOOKS = "c=search&a=searchBooks";
	private static final String URL_ISBN_SEARCH = "c=study&a=isbnBook";
	private static final String URL_NEW_ISBN_SEARCH = "c=study&a=isbnSearchBook";
	private static final String URL_SEARCH_BOOKS_FOR_SALE = "c=search&a=searchSaledBooks";
	private static final String URL_ADD_BOOK_TO_MY_STUDY = "c=study&a=addOtherBookToMy";
	private static final String URL_ADD_TO_STUDY = "c=study&a=addHadBooks";
	/**
	 * Like URL_UPLOAD_BACKGROUND_IMAGE, this is public and unannotated, so getUrl cannot resolve
	 * it from an action key.
	 */
	public static final String URL_MANUAL_ADD_TO_STUDY = "c=study&a=addNewBook";
	private static final String URL_UPDATE_MANUAL_ADDED_BOOK = "c=study&a=updateHandBook";
	private static final String URL_CHANGE_COMMENT = "c=study&a=updateComment";
	private static final String URL_CHANGE_CATEGORY = "c=study&a=modifyBookCat";
	private static final String URL_CHANGE_ARCHIVE = "c=study&a=modifyBookArc";
	private static final String URL_ADD_TO_TAN = "c=tan&a=addBook";
	private static final String URL_DELETE_BOOK = "c=study&a=delBook";
	private static final String URL_INPUT_SEARCH = "c=study&a=searchBook";
	private static final String URL_ISBN_BOOK = "c=study&a=isbnBook";
	private static final String URL_QUERY_ROOT_CATEGORY = "c=tan&a=getTopCategory"; // 查询根分类
	private static final String URL_FETCH_CHILD_CATEGORY = "c=tan&a=getChildCategory";// 查询子分类
	/**
	 * This aliases URL_QUERY_ROOT_CATEGORY. FETCH_TOP_CATEGORY and QUERY_ROOT_CATEGORY send the
	 * same query but parse the reply into TopCategoryResult and QueryCategoryResult respectively.
	 */
	private static final String URL_FETCH_TOP_CATEGORY = URL_QUERY_ROOT_CATEGORY;// 查询顶层分类
	private static final String URL_DELETE_SALE_BOOK = "c=tan&a=deleteItem"; // 删除在售图书
	private static final String URL_CHANGE_BOOK_FOR_SALE_CATEGORY = "c=tan&a=changeItemCat"; // 修改在售图书分类
	private static final String URL_CHANGE_BOOK_FOR_SALE_INFO = "c=tan&a=changeItemInfo"; // 修改在售图书信息
	private static final String URL_UPDATE_MESSAGE_TO_READ = "c=message&a=setMsgRead"; // 设置消息为已读
	private static final String URL_SEND_MSG = "c=message&a=sendMsg"; // 发送消息
	private static final String URL_DELETE_CUSTOM_CATEGORY = "c=study&a=delCat"; // 删除用户自定义分类
	private static final String URL_ADD_CUSTOM_CATEGORY = "c=study&a=addCat"; // 添加用户自定义分类
	private static final String URL_MODIFY_STUDY_NAME = "c=study&a=renameStudy"; // 更改用户学问名称

	/**
	 * The value of each annotated constant is the action key callers pass in. clazz names the
	 * Result subtype for the reply and url the query string. Lookup compares values, never field
	 * names.
	 */
	@ActionIndex(clazz = ImportResult.class, url = URL_IMPORT_STATE)
	public static final String IMPORT_STATE = "IMPORT_STATE";
	@ActionIndex(clazz = AreaResult.class, url = URL_PROVINCE)
	public static final String PROVINCE_REQUEST = "PROVINCE_REQUEST";
	@ActionIndex(clazz = AreaResult.class, url = URL_CITY)
	public static final String CITY_REQUEST = "CITY_REQUEST";
	@ActionIndex(clazz = Result.class, url = URL_UPDATE_AREA)
	public static final String UPDATE_AREA_REQUEST = "UPDATE_AREA_REQUEST";
	@ActionIndex(clazz = Result.class, url = URL_BINDING_REQUEST)
	public static final String BINDING_REQUEST = "BINDING_REQUEST";
	@ActionIndex(clazz = Result.class, url = URL_SEND_BINDING_EMAIL)
	public static final String SEND_BINDING_EMAIL = "SEND_BINDING_EMAIL";

	/**
	 * ISBN_BOOK has no ActionIndex. For this key getUrl and getResultType log an error and return
	 * null, and getImageForm returns null.
	 */
	public static final String ISBN_BOOK = "ISBN_BOOK";
	@ActionIndex(clazz = UpdateMessageResult.class, url = URL_UPDATE_MESSAGE_TO_READ)
	public static final String UPDATE_MESSAGE_TO_READ = "UPDATE_MESSAGE_TO_READ";
	/**
	 * imageForm is read back only through getImageForm. Constants that omit it, like most here,
	 * get whatever default ActionIndex declares for that element.
	 */
	@ActionIndex(clazz = BookListResult.class, imageForm = "image", url = URL_STUDY_SEARCH)
	public static final String STUDY_SEARCH = "STUDY_SEARCH";
	@ActionIndex(clazz = BookCategoryListResult.class, imageForm = "image", url = URL_STUDY_CATEGORY)
	public static final String STUDY_CATEGORY = "STUDY_CATEGORY";
	@ActionIndex(clazz = BookListResult.class, imageForm = "normalImg", url = URL_CATEGORY)
	public static final String CATEGORY = "CATEGORY";
	@ActionIndex(clazz = BookListResult.class, imageForm = "normalImg", url = URL_ARCHIVE)
	public static final String ARCHIVE = "ARCHIVE";
	@ActionIndex(clazz = BookListResult.class, imageForm = "image", url = URL_ARCHIVE_SALE)
	public static final String ARCHIVE_SALE = "ARCHIVE_SALE";
	@ActionIndex(clazz = BookForSaleResult.class, imageForm = "image", url = URL_STUDY_SALE_DETIALS)
	public static final String STUDY_SALE_DETIALS = "STUDY_SALE_DETIALS";
	@ActionIndex(clazz = HungAroundResult.class, url = URL_HUNG_AROUND)
	public static final String HUNG_AROUND = "HUNG_AROUND";
	/**
	 * BIND_MOBILE is also unannotated, so every lookup for it ends with a null annotation, exactly
	 * as for ISBN_BOOK.
	 */
	public static final String BIND_MOBILE = "BIND_MOBILE";
	@ActionIndex(clazz = BookDetialsResult.class, url = URL_BOOK_DETIALS)
	public static final String BOOK_DETIALS = "BOOK_DETIALS";
	@ActionIndex(clazz = SearchStudyResult.class, url = URL_SEARCH_STUDY)
	public static final String SEARCH_STUDY = "SEARCH_STUDY";
	@ActionIndex(clazz = SeacrhBooksForSaleResult.class, url = URL_SEARCH_BOOKS_FOR_SALE)
	public static final String SEARCH_BOOKS_FOR_SALE = "SEARCH_BOOKS_FOR_SALE";
	@ActionIndex(clazz = IsbnSearchResult.class, url = URL_ISBN_SEARCH)
	public static final String ISBN_SEARCH = "ISBN_SEARCH";
	/**
	 * NEW_ISBN_SEARCH shares IsbnSearchResult with ISBN_SEARCH but sends a different query string.
	 */
	@ActionIndex(clazz = IsbnSearchResult.class, url = URL_NEW_ISBN_SEARCH)
	public static final String NEW_ISBN_SEARCH = "NEW_ISBN_SEARCH";
	@ActionIndex(clazz = SeacrhBooksResult.class, url = URL_SEARCH_BOOKS)
	public static final String SEARCH_BOOKS = "SEARCH_BOOKS";
	@ActionIndex(clazz = BookDetialsResult.class, url = URL_ADD_BOOK_TO_MY_STUDY)
	public static final String ADD_BOOK_TO_MY_STUDY = "ADD_BOOK_TO_MY_STUDY";
	@ActionIndex(clazz = BookIdsResult.class, url = URL_ADD_TO_STUDY)
	public static final String ADD_TO_STUDY = "ADD_TO_STUDY";
	@ActionIndex(clazz = BookIdResult.class, url = URL_ADD_TO_TAN)
	public static final String ADD_TO_TAN = "ADD_TO_TAN";
	/**
	 * An update request here is parsed as a BookListResult with normalImg as its image form, the
	 * same pairing used by CATEGORY and ARCHIVE.
	 */
	@ActionIndex(clazz = BookListResult.class, imageForm = "normalImg", url = URL_UPDATE_MANUAL_ADDED_BOOK)
	public static final String UPDATE_MANUAL_ADDED_BOOK = "UPDATE_MANUAL_ADDED_BOOK";
	@ActionIndex(clazz = Result.class, url = URL_CHANGE_COMMENT)
	public static final String CHANGE_COMMENT = "CHANGE_COMMENT";
	@ActionIndex(clazz = ChangeCategoryResult.class, url = URL_CHANGE_CATEGORY)
	public static final String CHANGE_CATEGORY = "CHANGE_CATEGORY";
	@ActionIndex(clazz = ChangeArchiveResult.class, url = URL_CHANGE_ARCHIVE)
	public static final String CHANGE_ARCHIVE = "CHANGE_ARCHIVE";
	@ActionIndex(clazz = Result.class, url = URL_DELETE_BOOK)
	public static final String DELETE_BOOK = "DELETE_BOOK";
	@ActionIndex(clazz = BookListResult.class, url = URL_INPUT_SEARCH)
	public static final String INPUT_SEARCH = "INPUT_SEARCH";
	@ActionIndex(clazz = ChildCategoryResult.class, url = URL_FETCH_CHILD_CATEGORY)
	public static final String FETCH_CHILD_CATEGORY = "FETCH_CHILD_CATEGORY";
	@ActionIndex(clazz = TopCategoryResult.class, url = URL_FETCH_TOP_CATEGORY)
	public static final String FETCH_TOP_CATEGORY = "FETCH_TOP_CATEGORY";
	@ActionIndex(clazz = CategoryResult.class, url = URL_FETCH_CUSTOM_CATEGORY)
	public static final String FETCH_CUSTOM_CATEGORY = "FETCH_CUSTOM_CATEGORY";
	@ActionIndex(clazz = Result.class, url = URL_DELETE_SALE_BOOK)
	public static final String DELETE_SALE_BOOK = "DELETE_SALE_BOOK";
	@ActionIndex(clazz = Result.class, url = URL_CHANGE_BOOK_FOR_SALE_CATEGORY)
	public static final String CHANGE_BOOK_FOR_SALE_CATEGORY = "CHANGE_BOOK_FOR_SALE_CATEGORY";
	@ActionIndex(clazz = Result.class, url = URL_CHANGE_BOOK_FOR_SALE_INFO)
	public static final String CHANGE_BOOK_FOR_SALE_INFO = "CHANGE_BOOK_FOR_SALE_INFO";
	@ActionIndex(clazz = Result.class, url = URL_SEND_MSG)
	public static final String SEND_MSG = "SEND_MSG";
	@ActionIndex(clazz = Result.class, url = URL_IMPORT_BOOKS)
	public static final String IMPORT_BOOKS = "IMPORT_BOOKS";
	@ActionIndex(clazz = Result.class, url = URL_CLOSE_SHOP)
	public static final String CLOSE_SHOP = "CLOSE_SHOP";
	@ActionIndex(clazz = ShopResult.class, url = URL_OPEN_SHOP)
	public static final String OPEN_SHOP = "OPEN_SHOP";
	@ActionIndex(clazz = ShopResult.class, url = URL_IS_SHOP_OPENED)
	public static final String IS_SHOP_OPENED = "IS_SHOP_OPENED";
	@ActionIndex(clazz = WuCategoryResult.class, url = URL_DELETE_CUSTOM_CATEGORY)
	public static final String DELETE_CUSTOM_CATEGORY = "DELETE_CUSTOM_CATEGORY";
	@ActionIndex(clazz = WuCategoryResult.class, url = URL_ADD_CUSTOM_CATEGORY)
	public static final String ADD_CUSTOM_CATEGORY = "ADD_CUSTOM_CATEGORY";
	@ActionIndex(clazz = CustomCategoryResult.class, url = URL_QUERY_CUSTOM_CATEGORY)
	public static final String QUERY_CUSTOM_CATEGORY = "QUERY_CUSTOM_CATEGORY";
	@ActionIndex(clazz = QueryCategoryResult.class, url = URL_QUERY_ROOT_CATEGORY)
	public static final String QUERY_ROOT_CATEGORY = "QUERY_ROOT_CATEGORY";
	/**
	 * This resolves to exactly the same query and result class as BOOK_DETIALS. Only its key value
	 * differs, and getAnnotation finds it only when given that distinct value.
	 */
	@ActionIndex(clazz = BookDetialsResult.class, url = URL_BOOK_DETIALS)
	public static final String MOCK_BOOK_DETIALS = "MOCK_BOOK_DETIALS";
	/**
	 * The value differs from the field name. Since lookup compares values, a caller must pass
	 * MODIFY_STUDY_NAME itself, whose value is MANAGER_STUDY_NAME. The literal string
	 * MODIFY_STUDY_NAME matches no field and resolves to null.
	 */
	@ActionIndex(clazz = Result.class, url = URL_MODIFY_STUDY_NAME)
	public static final String MODIFY_STUDY_NAME = "MANAGER_STUDY_NAME";
	@ActionIndex(clazz = Result.class, url = URL_FEEDBACK)
	public static final String FEEDBACK = "FEEDBACK";
	@ActionIndex(clazz = MessageResult.class, url = URL_FETCH_RECENT_MSGS)
	public static final String FETCH_RECENT_MSGS = "FETCH_RECENT_MSGS";
	@ActionIndex(clazz = ContactsResult.class, url = URL_FETCH_CONTACTS)
	public static final String FETCH_CONTACTS = "FETCH_CONTACTS";
	@ActionIndex(clazz = AreaSortResult.class, url = URL_RANK_BY_STUDY)
	public static final String RANK_BY_STUDY = "RANK_BY_STUDY";
	@ActionIndex(clazz = AreaSortResult.class, url = URL_RANK_BY_FANS)
	public static final String RANK_BY_FANS = "RANK_BY_FANS";
	@ActionIndex(clazz = FansResult.class, url = URL_FANS_LIST)
	public static final String FANS_LIST = "FANS_LIST";
	@ActionIndex(clazz = FriendsResult.class, url = URL_FRIENDS_LIST)
	public static final String FRIENDS_LIST = "FRIENDS_LIST";
	@ActionIndex(clazz = NumberResult.class, url = URL_FANS_NUM)
	public static final String FANS_NUM = "FANS_NUM";
	@ActionIndex(clazz = IsMyFriendResult.class, url = URL_IS_MY_FRIEND)
	public static final String IS_MY_FRIEND = "IS_MY_FRIEND";
	@ActionIndex(clazz = ThirdMemberExistResult.class, url = URL_THIRD_MEMBER_EXIST)
	public static final String THIRD_MEMBER_EXIST = "THIRD_MEMBER_EXIST";
	@ActionIndex(clazz = UserInfoResult.class, url = URL_THIRD_MEMBER_LOGIN)
	public static final String THIRD_MEMBER_LOGIN = "THIRD_MEMBER_LOGIN";
	@ActionIndex(clazz = VerifyResult.class, url = URL_FETCH_CHECK_CODE)
	public static final String FETCH_CHECK_CODE = "FETCH_CHECK_CODE";
	@ActionIndex(clazz = Result.class, url = URL_IDENTIFY_CHECK_CODE)
	public static final String IDENTIFY_CHECK_CODE = "IDENTIFY_CHECK_CODE";

	@ActionIndex(clazz = UserInfoResult.class, url = URL_REGISTER)
	public static final String REGISTER = "REGISTER";
	@ActionIndex(clazz = UserInfoResult.class, url = URL_LOGIN)
	public static final String LOGIN = "LOGIN";
	@ActionIndex(clazz = UserInfoResult.class, url = URL_USER_INFO)
	public static final String USER_INFO = "USER_INFO";

	@ActionIndex(clazz = StudyArchiveResult.class, url = URL_STUDY_ARCHIVE)
	public static final String STUDY_ARCHIVE = "STUDY_ARCHIVE";
	/**
	 * STUDY_ARCHIVE_SALE, STUDY_UNREAD_MSG_NUM and FANS_NUM all parse their replies as
	 * NumberResult while using different queries.
	 */
	@ActionIndex(clazz = NumberResult.class, url = URL_STUDY_ARCHIVE_SALE)
	public static final String STUDY_ARCHIVE_SALE = "STUDY_ARCHIVE_SALE";
	@ActionIndex(clazz = NumberResult.class, url = URL_UNREAD_MSG_NUM)
	public static final String STUDY_UNREAD_MSG_NUM = "STUDY_UNREAD_MSG_NUM";
	@ActionIndex(clazz = Result.class, url = URL_STUDY_ADD_ATTENTION)
	public static final String STUDY_ADD_ATTENTION = "STUDY_ADD_ATTENTION";
	@ActionIndex(clazz = Result.class, url = URL_STUDY_CANCLE_ATTATION)
	public static final String STUDY_CANCLE_ATTATION = "STUDY_CANCLE_ATTATION";

	private static final String TAG = "StudyAction";
	/**
	 * This instance is created eagerly when the class loads. Together with the private
	 * constructor, it is the only instance the shown code makes.
	 */
	private static StudyAction instance = new StudyAction();

	private StudyAction() {

	}

	/**
	 * Every lookup reads only static constants, so the shared instance gives the same answer to
	 * any caller.
	 */
	public static StudyAction getInstance() {
		return instance;
	}

	/**
	 * The address is built as HOST, ":", PORT, PAGE, "?" and then the query string, which is used
	 * as a String.format pattern with values as its arguments. None of the shown patterns has a
	 * format specifier, so any values passed are ignored, and a literal % in a pattern must be
	 * written %%. For example, LOGIN gives HOST:PORT followed by PAGE?c=user&a=login. The action
	 * must carry an ActionIndex: otherwise getUrl returns null and String.format throws
	 * NullPointerException.
	 */
	public String getFullUrl(String action, Object... values) {
		StringBuffer url = new StringBuffer();
		url.append(Constants.HOST).append(":").append(Constants.PORT).append(Constants.PAGE).append("?")
				.append(String.format(getUrl(action), values));
		return url.toString();
	}

	/**
	 * 获取学问的URL
	 */
	public String getUrl(String action) {
		// url starts as null and stays null when the action has no annotation, so callers must be
		// ready for a null result.
		String url = null;
		ActionIndex index = getAnnotation(action);
		if (index != null) {
			url = index.url();
		} else {
			// The action itself serves as the log tag. The method still returns null and throws
			// nothing, so the missing mapping surfaces only in the log or later at the caller.
			LogUtil.e(
					action,
					"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!no url, please config url for action:"
							+ action
							+ " first!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		return url;
	}

	/**
	 * 获取学问Action对应的结果基类
	 */
	public Class<? extends Result> getResultType(String action) {
		// This resolves the same annotation as getUrl, so an action key has a result class exactly
		// when it has a query string.
		Class<? extends Result> clazz = null;
		ActionIndex index = getAnnotation(action);
		if (index != null) {
			clazz = index.clazz();
		} else {
			// An action with no annotation logs an error and returns a null class. Any caller that
			// instantiates or parses with this class must handle null.
			LogUtil.e(
					action,
					"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!no class, please config class for action:"
							+ action
							+ " first!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		return clazz;
	}

	// Finds the public constant whose value equals the action and returns its annotation
	private ActionIndex getAnnotation(String action) {
		// index stays null when no public field's value equals the action.
		ActionIndex index = null;
		// getFields returns only public fields, including constants inherited from Action, so the
		// private URL_ strings, TAG and instance never take part. Each call scans linearly by
		// reflection with nothing cached, so the cost grows with the number of public fields and
		// is paid again by every lookup method.
		for (Field field : getClass().getFields()) {
			try {
				// For a static field, Field.get ignores its argument, so passing the field's name
				// behaves like passing null. The comparison runs against every public field's
				// value, including the unannotated URL_ constants. A null action throws
				// NullPointerException here, which the catch clauses do not handle. The first
				// field with an equal value ends the scan.
				if (action.equals(field.get(field.getName()))) {
					// The result is null when the matched constant has no ActionIndex, as with
					// ISBN_BOOK. The loop still stops there, so no later field is tried.
					index = field.getAnnotation(ActionIndex.class);
					break;
				}
			} catch (IllegalArgumentException e) {
				// A reflection failure on one field is printed, and the scan continues with the
				// next field. index stays null unless a later field matches.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return index;
	}

	/**
	 * This follows the same lookup as getUrl. For example, STUDY_SEARCH gives "image" and CATEGORY
	 * gives "normalImg".
	 */
	public String getImageForm(String action) {
		String image = null;
		ActionIndex index = getAnnotation(action);
		// Unlike getUrl and getResultType, a missing annotation here returns null silently, with
		// no log entry.
		if (index != null) {
			image = index.imageForm();
		}
		return image;
	}

}
