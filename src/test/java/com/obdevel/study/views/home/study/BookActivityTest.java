/*
 * Robolectric tests of BookActivity, the screen that shows one book of a study and edits its
 * states, comment, category and sale listing, backed by the in-process Store. Static helpers set
 * up state through the same backend calls the app makes (adding a book, opening the stall, listing
 * a sale), then open BookActivity with a KeyInfo built from the study's stored book and wait until
 * the name field is filled. Tests tap the five StateButtons and compare their statuses with
 * assertStates, answer the sub-screens BookActivity starts by feeding results back, and poll the
 * Store until the saves have arrived. Share checks read the last content and url recorded by the
 * share service.
 */
package com.obdevel.study.views.home.study;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.BookInfo;
import com.obdevel.study.connect.beans.Category;
import com.obdevel.study.connect.beans.ChildCategory;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.custom.StateButton;
import com.obdevel.study.views.home.add.EditableActivity;
import com.obdevel.study.views.home.add.TopCategoryActivity;
import com.obdevel.study.views.home.study.sub.BookIntroActivity;
import com.obdevel.study.views.home.study.sub.SelectCategoryActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

	/**
	 * Short names for the three StateButton statuses, so assertStates calls read as one row of
	 * five.
	 */
	private static final int M = StateButton.MUTE, N = StateButton.NORMAL, H = StateButton.HIGH_LIGHT;
	/**
	 * Shared by every test and helper, so each test signs in its own user to keep its study apart.
	 */
	static final Store store = Stand.backend().store;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Puts a catalogue book into the signed-in user's study, as the add tab does. */
	static void addBook(String bookId, String archiveId) {
		// Sends the token of whoever is signed in, so the book goes into that user's study under
		// the given archive.
		Stand.call("study", "addHadBooks", "token", Utils.getToken(context()), "booksInfo",
				"[{\"archiveId\":\"" + archiveId + "\",\"bookFrom\":\"1\",\"bookId\":\"" + bookId + "\"}]");
	}

	/**
	 * Looks books up with bookFrom "1", and gives null when the book is not in the study.
	 */
	static Store.StudyBook studyBook(String studyId, String bookId) {
		return store.findStudyBook(studyId, "1", bookId);
	}

	/** Signs in a member with a mobile and an area, opened the stall as the settings screen does. */
	static JSONObject openStall(String username) {
		JSONObject login = Stand.login(username);
		Store.Member m = store.byUsername(username);
		m.mobile = "13800000007";
		// Takes the first area the store knows, so the store must hold at least one area.
		m.areaId = store.areas.keySet().iterator().next();
		// Opening the stall has to answer status 1 before the local flag is saved.
		assertEquals(1, (int) Stand.call("tan", "openUpTan", "token", m.token, "areaId", m.areaId, "mobile", m.mobile,
				"uid", m.uid, "studyId", Utils.getStudyId(context()), "nickname", m.nickname).getInteger("status"));
		// BookActivity reads this saved flag to decide whether the sale panel may open; the
		// selling test sees the panel once it is set.
		Utils.saveUserInfo(context(), "isOpen", "isOpen");
		return login;
	}

	/** Puts a book of the study on sale as the book screen does; answers the item id. */
	static String sell(String bookId, String price, String quality, String catId) {
		// The book must already be in the store's catalogue under bookFrom "1", or b is null and
		// building the BookInfo fails.
		Store.Book b = store.books.get(Store.key("1", bookId));
		BookInfo info = new BookInfo(b.bookName, b.author, b.press, b.pubDate, price, "1", quality, "", catId, b.image);
		// Lists the book for the signed-in user and returns the bookId field of the answer as the
		// item id.
		return Stand.call("tan", "addBook", "token", Utils.getToken(context()), "uid", Utils.getUid(context()), "bookInfo",
				JSON.toJSONString(info)).getString("bookId");
	}

	/** BookActivity as a shelf opens it. */
	private static BookActivity open(String studyId, String uid, String bookId) {
		BookActivity a = Robolectric.buildActivity(BookActivity.class, intent(studyId, uid, bookId)).setup().get();
		// The name field fills only after the screen's detail request answers, so waiting here
		// lets tests read every field at once.
		Stand.waitFor(() -> text(a, R.id.et_book_name).length() > 0);
		return a;
	}

	private static Intent intent(String studyId, String uid, String bookId) {
		KeyInfo key = new KeyInfo();
		key.studyId = studyId;
		key.uid = uid;
		key.bookKey.bookFrom = "1";
		key.bookKey.bookId = bookId;
		// The catId comes from the study's own copy of the book, so the book must be in the study
		// before the intent is built.
		key.bookKey.catId = studyBook(studyId, bookId).catId;
		return new Intent(context(), BookActivity.class).putExtra("KEY_INFO", key);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	// any toast of the test: answers of earlier saves may still arrive after a local check's toast
	static void assertToast(String text) {
		Stand.waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The activity the screen started last, which must be of the given class. */
	static Intent started(Activity a, Class<?> c) {
		// Each call takes the next started activity off the queue, so two clicks in a row need two
		// calls, in order.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** 私存, 藏书, 推荐, 想买, 出售 */
	private static void assertStates(Activity a, int... states) {
		int[] ids = { R.id.btn_private, R.id.btn_store, R.id.btn_recommend, R.id.btn_wish, R.id.btn_sale };
		int[] now = new int[ids.length];
		for (int i = 0; i < ids.length; i++)
			now[i] = ((StateButton) a.findViewById(ids[i])).getStatus();
		assertEquals(Arrays.toString(states), Arrays.toString(now));
	}

	/** Drags the quality wheel the screen pops up two rows on: "八品". */
	static void pickQuality(Activity a) {
		click(a, R.id.tv_choose_quality);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View wheel = popup.getContentView().findViewById(R.id.wheelView);
		// Letting the main looper run gives the popup a chance to lay out; if the wheel still has
		// no height, it is measured and laid out by hand at 480x200.
		shadowOf(Looper.getMainLooper()).idle();
		if (wheel.getHeight() == 0) {
			popup.getContentView().measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
			popup.getContentView().layout(0, 0, 480, 200);
		}
		// The wheel shows five rows, so one row is a fifth of its height; at 200 pixels a row is
		// 40.
		float row = wheel.getHeight() / 5f;
		// Each pair is an event time in milliseconds and a y position; at 40 pixels a row the
		// finger goes 120, 100, 70, 50, then rests at 50 until 600 ms so that no fling continues,
		// moving 1.75 rows up in all.
		float[][] moves = { { 0, 3 * row }, { 20, 2.5f * row }, { 40, 1.75f * row }, { 60, 1.25f * row },
				{ 600, 1.25f * row } };
		// The loop runs one step past the moves: step 0 is the press, the last step repeats the
		// final move as the release, and adding i keeps the event times rising.
		for (int i = 0; i <= moves.length; i++) {
			float[] m = moves[Math.min(i, moves.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(0, (long) m[0] + i, action, 100, m[1], 0);
			wheel.dispatchTouchEvent(e);
			e.recycle();
		}
		// One second lets the wheel settle on a row and write its choice back to the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("八品", text(a, R.id.tv_choose_quality));
	}

	@Test
	public void detailsShowTheBookAndOpenItsTextsAndShare() {
		JSONObject login = Stand.login("s7a");
		// A book built here has fields the catalogue books lack, such as its ISBN and
		// introduction, and a pubDate of "不详" that the screen must show as an empty field.
		Store.Book b = new Store.Book();
		b.bookFrom = "1";
		b.bookId = "870001";
		b.isbn = "9787020000001";
		b.bookName = "城南旧事";
		b.author = "林海音";
		b.press = "人民文学出版社";
		b.pubDate = "不详";
		b.catId = "43000000000000000";
		b.introduction = "惠安馆\n我们看海去";
		b.image = store.image("cover.png");
		store.books.put(Store.key("1", b.bookId), b);
		addBook("870001", "2");
		String studyId = Utils.getStudyId(context());
		BookActivity a = open(studyId, Utils.getUid(context()), "870001");

		assertEquals("编辑", text(a, R.id.tv_edit));
		assertEquals("林海音", text(a, R.id.et_book_author));
		assertEquals("人民文学出版社", text(a, R.id.et_book_press));
		assertEquals("", text(a, R.id.et_publish_date));
		assertEquals("9787020000001", text(a, R.id.et_book_isbn));
		assertEquals("小说", text(a, R.id.tv_book_category));
		// Outside edit mode, a book added under archive 2 shows 藏书 highlighted and the other four
		// muted.
		assertStates(a, M, H, M, M, M);
		assertEquals("惠安馆\n我们看海去", text(a, R.id.tv_introduction));
		assertEquals("暂无", text(a, R.id.tv_comment));
		assertEquals(View.GONE, a.findViewById(R.id.ll_sale).getVisibility());

		click(a, R.id.tv_introduction);
		Intent intro = started(a, BookIntroActivity.class);
		assertEquals("内容介绍", intro.getStringExtra("TITLE"));
		BookIntroActivity page = Robolectric.buildActivity(BookIntroActivity.class, intro).setup().get();
		assertEquals("惠安馆\n我们看海去", text(page, R.id.tv_book_intro));
		assertEquals("内容介绍", text(page, R.id.tv_title));
		// The comment opens the same text page, so the next started activity is the second
		// BookIntroActivity.
		click(a, R.id.tv_comment);
		page = Robolectric.buildActivity(BookIntroActivity.class, started(a, BookIntroActivity.class)).setup().get();
		assertEquals("暂无", text(page, R.id.tv_book_intro));
		assertEquals("书话书评", text(page, R.id.tv_title));

		click(a, R.id.iv_share);
		// The share link holds the study id, archive 2, the category, the book id and bookFrom.
		String url = "http://shufang.bookmarket.example/Pc/study/bookInfo/studyId/" + studyId
				+ "/archiveId/2/catId/43000000000000000/bookId/870001/bookFrom/1";
		assertEquals("#我的书房#推荐林海音的《城南旧事》，图书详情" + url, UMSocialService.getLastShareContent());
		assertEquals(url, UMSocialService.getLastShareUrl());
	}

	@Test
	public void editingFollowsTheStateRulesAndSavesStatesCommentAndCategory() {
		Stand.login("s7b");
		// Marks the stall as not opened, so choosing 出售 must toast and keep the sale panel hidden.
		Utils.saveUserInfo(context(), "isOpen", "notOpen");
		addBook("800002", "2");
		String studyId = Utils.getStudyId(context());
		BookActivity a = open(studyId, Utils.getUid(context()), "800002");

		click(a, R.id.tv_edit);
		assertEquals("保存", text(a, R.id.tv_edit));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_arrow).getVisibility());
		// In edit mode the states that are not chosen turn from muted to normal, which makes them
		// tappable.
		assertStates(a, M, H, N, N, N);
		// 私存 mutes the others
		click(a, R.id.btn_private);
		assertStates(a, H, M, M, M, M);
		// 出售 forces 藏书 and mutes 想买; with the stall closed its panel stays hidden
		click(a, R.id.btn_sale);
		assertStates(a, M, H, N, M, H);
		assertToast("请在设置里开通书摊功能");
		assertEquals(View.GONE, a.findViewById(R.id.ll_sale).getVisibility());
		// 想买 mutes 出售 and shows the bookstore link
		click(a, R.id.btn_wish);
		assertStates(a, M, H, N, H, M);
		click(a, R.id.tv_go_to_kongwang);
		// The bookstore link ends with the book's name passed through Utils.toUnicode with "k".
		assertEquals("http://search.bookmarket.example/product/y0z" + Utils.toUnicode("活着", "k"),
				shadowOf(a).getNextStartedActivity().getDataString());

		click(a, R.id.tv_comment);
		Intent edit = started(a, EditableActivity.class);
		assertEquals("书话书评", edit.getStringExtra("title_string"));
		assertEquals("暂无", edit.getStringExtra("current_content"));
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "福贵的一生"));
		assertEquals("福贵的一生", text(a, R.id.tv_comment));

		click(a, R.id.book_category);
		Category history = new Category();
		history.setCatId("21000000000000000");
		history.setCatName("历史");
		// Choosing a category uses result code 1 and is saved at once, before the edit is saved,
		// as the toast shows.
		shadowOf(a).receiveResult(started(a, SelectCategoryActivity.class), 1,
				new Intent().putExtra("RESULT_CATEGORY", history));
		assertEquals("历史", text(a, R.id.tv_book_category));
		assertToast("修改归档成功");

		click(a, R.id.tv_edit);
		assertEquals("编辑", text(a, R.id.tv_edit));
		Store.StudyBook sb = studyBook(studyId, "800002");
		// The comment and archives are saved in the background, so this polls the store until both
		// have arrived; 藏书 and 想买 end up as archives 2 and 4.
		Stand.waitFor(() -> "福贵的一生".equals(sb.comment) && sb.archives.size() == 2);
		assertEquals("[2, 4]", sb.archives.toString());
		assertEquals("21000000000000000", sb.catId);

		// no state at all is refused
		click(a, R.id.tv_edit);
		// Turning off both remaining states leaves none chosen, which the save refuses without
		// touching the archives.
		click(a, R.id.btn_store);
		click(a, R.id.btn_wish);
		click(a, R.id.tv_edit);
		assertToast("请选择图书状态");
		assertEquals("[2, 4]", sb.archives.toString());
	}

	@Test
	public void sellingNeedsEachSaleFieldThenListsTheBookForReview() {
		openStall("s7c");
		addBook("800003", "2");
		String studyId = Utils.getStudyId(context());
		BookActivity a = open(studyId, Utils.getUid(context()), "800003");
		click(a, R.id.tv_edit);
		click(a, R.id.btn_sale);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sale).getVisibility());

		// The save checks price, number, quality and category in that order, and each missing
		// field stops it with its own toast while the button stays at 保存.
		click(a, R.id.tv_edit);
		assertToast("请输入价格");
		((TextView) a.findViewById(R.id.et_price)).setText("25");
		click(a, R.id.tv_edit);
		assertToast("请输入数量");
		((TextView) a.findViewById(R.id.et_number)).setText("1");
		click(a, R.id.tv_edit);
		assertToast("请选择品相");
		pickQuality(a);
		click(a, R.id.tv_edit);
		assertToast("请选择分类");
		assertEquals("保存", text(a, R.id.tv_edit));

		click(a, R.id.tv_choose_category);
		ChildCategory wuxia = new ChildCategory();
		wuxia.setId("43010000000000000");
		wuxia.setName("武侠");
		// The category screen answers with code 81 and a ChildCategory under "catName".
		shadowOf(a).receiveResult(started(a, TopCategoryActivity.class), 81, new Intent().putExtra("catName", wuxia));
		assertEquals("武侠", text(a, R.id.tv_choose_category));
		click(a, R.id.tv_edit);

		Stand.waitFor(() -> !store.saleItemsOf(Utils.getUid(context()), true).isEmpty());
		Store.SaleItem item = store.saleItemsOf(Utils.getUid(context()), true).get(0);
		// The quality 八品 is kept as "80", and certifyStatus is "0" while the listing awaits the
		// review announced by the dialog below.
		assertEquals(Arrays.asList("红楼梦", "25", "1", "80", "43010000000000000", "0", "9787020002207"), Arrays.asList(
				item.bookName, item.price, item.number, item.quality, item.catId, item.certifyStatus, item.isbn));
		assertEquals("[2, 5]", studyBook(studyId, "800003").archives.toString());
		// The progress dialog shows while the listing is saved, so this waits until a later dialog
		// has replaced it.
		Stand.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("出售图书需经过网站审核,审核通过前您的图书将不会出现在出售列表中,请耐心等待!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anotherUsersBookCanBeAddedOnce() {
		Stand.login("s7d");
		addBook("800004", "2");
		String theirs = Utils.getStudyId(context()), uid = Utils.getUid(context());
		Stand.login("s7e");
		BookActivity a = open(theirs, uid, "800004");
		// the membership check answers 10004: the button offers to add
		long settled = System.currentTimeMillis() + 300;
		Stand.waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals("添加", text(a, R.id.tv_edit));
		assertNull(studyBook(Utils.getStudyId(context()), "800004"));

		click(a, R.id.tv_edit);
		Stand.waitFor(() -> "已添加".equals(text(a, R.id.tv_edit)));
		assertEquals("[2]", studyBook(Utils.getStudyId(context()), "800004").archives.toString());

		// Opening the same book again must show 已添加 and leave the button unclickable, so it cannot
		// be added twice.
		BookActivity again = open(theirs, uid, "800004");
		Stand.waitFor(() -> "已添加".equals(text(again, R.id.tv_edit)));
		assertEquals(false, again.findViewById(R.id.tv_edit).isClickable());
	}

	@Test
	public void detailsLeftBeforeTheyCameLoadOnReturnAndABookWithoutArchiveShares() {
		Stand.login("s7noArc");
		String studyId = Utils.getStudyId(context());
		// Adds the book with an empty archive, so its share link has an empty archiveId part.
		store.addToStudy(studyId, store.books.get(Store.key("1", "800005")), "", null);
		ActivityController<BookActivity> c = Robolectric
				.buildActivity(BookActivity.class, intent(studyId, Utils.getUid(context()), "800005")).create().start()
				.resume();
		// The screen is left and resumed again straight after creation, so its details must still
		// load once it returns.
		c.pause().stop().restart().start().resume();
		BookActivity a = c.get();
		Stand.waitFor(() -> "围城".equals(text(a, R.id.et_book_name)));
		// The loading dialog must not be left showing after the details arrive.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(a, R.id.iv_share);
		assertEquals("http://shufang.bookmarket.example/Pc/study/bookInfo/studyId/" + studyId
				+ "/archiveId//catId/43000000000000000/bookId/800005/bookFrom/1", UMSocialService.getLastShareUrl());
	}
}
