/*
 * Drives the add screen, CaptureActivity, against Stand's backend and then checks what reached the
 * backend's Store. It covers barcodes read from synthetic camera frames and keyword search results
 * added one by one. It also covers hand-entered books whose cover, category and texts come back
 * from result screens, the order of the save checks including the sale panel, and how switching
 * modes or screens clears the page. Each test signs in its own user, so its study and sale items
 * stay apart from other tests' data. CURRENT_INPUT_TYPE is static, so open resets it before
 * building a screen.
 */
package com.obdevel.study.views.home.add;

import static com.obdevel.study.Stand.assertToast;
import static com.obdevel.study.Stand.photo;
import static com.obdevel.study.Stand.text;
import static com.obdevel.study.Stand.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.oned.EAN13Writer;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.Book;
import com.obdevel.study.connect.beans.Category;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.beans.TopCategory;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.custom.wheel.WheelView;
import com.obdevel.study.views.home.HomeActivity;
import com.obdevel.study.views.home.HomeTabs;
import com.obdevel.study.views.home.setting.sub.PicGetActivity;
import com.obdevel.study.views.home.study.sub.SelectCategoryActivity;
import com.obdevel.study.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Store;

/** The add tab: scanning (J20), typed search (J21), adding by hand (J22) and the page clearing rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Store store = Stand.backend().store;
	/**
	 * Set by open and by the page test only; the tab test leaves it null, so close skips screens
	 * that were built through HomeActivity.
	 */
	private ActivityController<CaptureActivity> controller;
	private CaptureActivity add;
	/**
	 * The signed-in user's study, used as the key for finding books in the store.
	 */
	private String studyId;

	/** Signs the user in and opens the add tab as HomeActivity does (no extras, scan mode). */
	private void open(String username) {
		studyId = Stand.login(username).getJSONObject("study").getString("studyId");
		// The static mode carries over from earlier tests and screens, so it is reset to make the
		// screen open on the scan page.
		CaptureActivity.CURRENT_INPUT_TYPE = CaptureActivity.TYPE_INPUT_SCAN;
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		add = controller.get();
	}

	@After
	public void close() {
		// Null when this test built no screen here; otherwise the screen is paused, stopped and
		// destroyed, so no resumed add screen outlives the test.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private void click(int id) {
		add.findViewById(id).performClick();
	}

	// ---------------------------------------------------------------- J20

	@Test
	public void scanningNamesEachCodeAndSavesTheNewBooksToTheCollection() {
		open("s8scan");
		// 活着 is in the study already
		Stand.call("study", "addHadBooks", "token", Utils.getToken(context), "booksInfo",
				"[{\"archiveId\":\"2\",\"bookFrom\":\"1\",\"bookId\":\"800002\",\"studyId\":\"" + studyId + "\"}]");
		// Saving before anything has been scanned only shows a toast.
		click(R.id.btn_add_save);
		assertToast("请先进行扫描");

		// the preview surface comes up and opens the camera
		SurfaceView preview = (SurfaceView) add.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder only records its callbacks, so the test calls
		// surfaceCreated itself to bring up the preview and camera.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder());
		ListView rows = (ListView) add.findViewById(R.id.lv_isbn_search_result);

		// A new code is recognised; a code already in the study is marked as existing; the same
		// code again is a repeat; an unknown code is listed under its own number.
		scan(rows, "9787020002207", "红楼梦", "已识别");
		// A recognised code vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) add.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// each further code is read once the scanner has restarted
		scan(rows, "9787506365437", "活着", "已存在");
		scan(rows, "9787020002207", "红楼梦", "重复扫描");
		scan(rows, "9787000000001", "9787000000001", "未识别");

		click(R.id.btn_add_save);
		// Only the one recognised book is saved: the list empties and book 800003 lands in archive
		// 2.
		assertToast("已将1本图书添加到书房");
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals("[2]", store.findStudyBook(studyId, "1", "800003").archives.toString());
	}

	@Test
	@Config(shadows = { HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class, HomeTabs.RealTabActivity.class,
			HomeTabs.TabScreens.class })
	public void theAddTabChosenFromHomeScansEachTimeItsSurfaceComesUp() {
		JSONObject login = Stand.login("s8tabscan");
		KeyInfo info = new KeyInfo();
		info.studyId = studyId = login.getJSONObject("study").getString("studyId");
		info.uid = login.getJSONObject("member").getString("uid");
		info.type = "0";
		CaptureActivity.CURRENT_INPUT_TYPE = CaptureActivity.TYPE_INPUT_SCAN;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("KEY_INFO", info))
				.setup().get();
		ListView rows = null;
		// Two passes: the first shows the add tab fresh, and the second returns to it from the
		// search tab.
		for (int tap = 0; tap < 2; tap++) {
			// chosen at first, and again after another tab: its one surface callback opens the camera
			if (tap > 0)
				HomeTabs.tap(home, 2);
			add = (CaptureActivity) HomeTabs.tap(home, 1);
			SurfaceView preview = (SurfaceView) add.findViewById(R.id.preview_view);
			// Exactly one callback each time, so coming back to the tab must not register another.
			assertEquals(1, shadowOf(preview).getFakeSurfaceHolder().getCallbacks().size());
			shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(preview.getHolder());
			rows = (ListView) add.findViewById(R.id.lv_isbn_search_result);
			// On the second pass the same code is expected as new again, not as a repeat.
			scan(rows, "9787020002207", "红楼梦", "已识别");
		}
		scan(rows, "9787020024759", "围城", "已识别");
		click(R.id.btn_add_save);
		// Two books are saved, and the store holds 围城 as 800005 in archive 2.
		assertToast("已将2本图书添加到书房");
		assertEquals("[2]", store.findStudyBook(studyId, "1", "800005").archives.toString());
	}

	/** Shows the camera frames with the code's EAN-13 until a new row tops the list. */
	private void scan(ListView rows, String isbn, String name, String state) {
		// The row count before scanning; the wait ends once exactly one row has been added.
		int count = rows.getAdapter().getCount();
		// The camera that CameraManager holds in a private field, so that its shadow can feed
		// preview frames.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Rect rect = CameraManager.get().getFramingRectInPreview();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame: width*height luma bytes, then half as many chroma bytes; e.g. 640x480
		// gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luma 235 gives a light background, and chroma 128 adds no colour.
		Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// The bars are as wide as the framing rect and half its height, and are drawn from a
		// quarter of the way down, so they sit centred in the rect; bar pixels get luma 16, which
		// is dark.
		BitMatrix bars = new EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, rect.width(), rect.height() / 2);
		for (int y = 0; y < bars.getHeight(); y++)
			for (int x = 0; x < bars.getWidth(); x++)
				if (bars.get(x, y))
					frame[(rect.top + rect.height() / 4 + y) * size.width + rect.left + x] = 16;
		// The frame is fed again on every pass of the wait until the decoded code adds a row.
		Stand.waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(frame);
			// the camera's callback is one-shot
			camera.setOneShotPreviewCallback(null);
			return rows.getAdapter().getCount() == count + 1;
		});
		// New rows are put at the top, so row 0 is the code just scanned.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(name, text(row, R.id.tv_isbn_search_item_bookname));
		assertEquals(state, text(row, R.id.tv_isbn_search_item_state));
	}

	// ---------------------------------------------------------------- J21

	@Test
	public void typedSearchListsCatalogueBooksAndAddsThemOneByOne() {
		open("s8find");
		click(R.id.btn_add_input_search);
		assertEquals(context.getString(R.string.title_input_search), text(add, R.id.tv_title));
		click(R.id.bt_input_search);
		// An empty keyword only gives a toast.
		assertToast("请输入搜索关键字");

		type(add, R.id.et_input_search, "人民文学");
		click(R.id.bt_input_search);
		ListView list = (ListView) add.findViewById(R.id.iv_search_input_item);
		// The list has no adapter until the results arrive, so this wait marks the search as done.
		Stand.waitFor(() -> list.getAdapter() != null);
		// The keyword matches two catalogue books; row 0 is 红楼梦, with the author and press shown
		// behind their labels.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("红楼梦", text(row, R.id.iv_search_input_item_book_name));
		assertEquals("作者：曹雪芹", text(row, R.id.iv_search_input_item_book_author));
		assertEquals("出版社：人民文学出版社", text(row, R.id.iv_search_input_item_book_press));

		row.findViewById(R.id.bt_input_search_add).performClick();
		assertToast("添加成功");
		// The item is marked as added and the store holds 800003 in archive 2; a second tap is
		// refused as a repeat.
		assertTrue(((Book) list.getAdapter().getItem(0)).isAdd());
		assertEquals("[2]", store.findStudyBook(studyId, "1", "800003").archives.toString());
		row.findViewById(R.id.bt_input_search_add).performClick();
		assertToast("重复添加");
		// a row bound again, now to the added book, no longer sends the book it showed before
		Book other = (Book) list.getAdapter().getItem(1);
		// Row 1's view is reused as the convertView for position 0, as a scrolling ListView does;
		// its button must now act for row 0's book, which is already added, not for row 1's.
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		reused.findViewById(R.id.bt_input_search_add).performClick();
		// One real second lets any wrong request reach the store before the test checks that row
		// 1's book was not added.
		long end = System.currentTimeMillis() + 1000;
		Stand.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(store.findStudyBook(studyId, "1", other.getBookId()));

		type(add, R.id.et_input_search, "没有这本书");
		click(R.id.bt_input_search);
		// A keyword with no matches shows the no-data view and hides the list.
		Stand.waitFor(() -> add.findViewById(R.id.search_no_data_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	// ---------------------------------------------------------------- J22

	/** The screen the click started for result, answered as that screen would. */
	private Intent answer(int id, Class<?> screen, int requestCode, int resultCode, Intent data) {
		click(id);
		// The click must have started the given screen with this request code; the given result is
		// then handed straight back to the add screen.
		IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		shadowOf(add).receiveResult(started.intent, resultCode, data);
		// The started intent is returned so that callers can check its extras and flags.
		return started.intent;
	}

	private void chooseCover(String name) throws IOException {
		File cover = photo(new File(Environment.getExternalStorageDirectory(), name));
		// The file from Stand.photo goes back to the screen as image_uri with result code 1101.
		Intent pic = answer(R.id.iv_book_cover, PicGetActivity.class, CaptureActivity.REQUEST_CODE_BOOK_COVER_URI, 1101,
				new Intent().putExtra("image_uri", Uri.fromFile(cover)));
		// Every bit of 0x16 must be set on the intent that opened PicGetActivity.
		assertEquals(0x16, pic.getFlags() & 0x16);
	}

	@Test
	public void aBookAddedByHandIsStoredWithItsCoverAndTheFormClears() throws Exception {
		open("s8hand");
		click(R.id.btn_add_input_manual);
		// The manual page opens with 小说 as its category.
		assertEquals("小说", text(add, R.id.tv_book_category_content));
		type(add, R.id.et_book_name, "家藏旧书");
		type(add, R.id.et_press_name, "某出版社");
		type(add, R.id.et_publish_date, "2013/01/01");
		chooseCover("s8hand.jpg");
		// The file is read now so that the bytes served later for the book's image can be compared
		// with it.
		byte[] cover = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "s8hand.jpg").toPath());
		assertTrue(((ImageView) add.findViewById(R.id.iv_book_cover)).getDrawable() != null);
		// Ticking collect is what puts the saved book in archive 2.
		click(R.id.cb_manual_add_collect);
		Category history = new Category();
		history.setCatId("21000000000000000");
		history.setCatName("历史");
		// SelectCategoryActivity, opened under 0x0a, answers with result 1 and a Category; the
		// label switches to 历史 and that id is saved.
		answer(R.id.rl_manual_add_book_category, SelectCategoryActivity.class, 0x0a, 1,
				new Intent().putExtra("RESULT_CATEGORY", history));
		assertEquals("历史", text(add, R.id.tv_book_category_content));
		// The introduction editor is opened with the title 内容介绍 and answers RESULT_OK with the
		// text; the comment editor works the same way under 0x0c.
		Intent intro = answer(R.id.et_book_introduce, EditableActivity.class, 0x0b, android.app.Activity.RESULT_OK,
				new Intent().putExtra("content", "祖父留下的书"));
		assertEquals("内容介绍", intro.getStringExtra("title_string"));
		answer(R.id.et_book_comment, EditableActivity.class, 0x0c, android.app.Activity.RESULT_OK,
				new Intent().putExtra("content", "值得一读"));

		click(R.id.btn_add_save);
		assertToast("添加成功");
		Store.StudyBook sb = handBook("家藏旧书");
		assertEquals("某出版社", sb.book.press);
		// No author was typed, so the book is stored with 不详.
		assertEquals("不详", sb.book.author);
		assertEquals("2013/01/01", sb.book.pubDate);
		assertEquals("0", sb.book.certifyStatus);
		assertEquals("祖父留下的书", sb.book.introduction);
		assertEquals("值得一读", sb.comment);
		assertEquals("[2]", sb.archives.toString());
		assertEquals("21000000000000000", sb.catId);
		// the stand-in serves the uploaded cover under the book's image address
		assertArrayEquals(cover, new URL(sb.book.image).openStream().readAllBytes());

		// After saving, the form is empty, the category is back to 小说, and the cover keeps a
		// BitmapDrawable that has no bitmap.
		assertEquals("", text(add, R.id.et_book_name));
		assertEquals("", text(add, R.id.et_book_introduce));
		assertEquals("小说", text(add, R.id.tv_book_category_content));
		assertNull(((BitmapDrawable) ((ImageView) add.findViewById(R.id.iv_book_cover)).getDrawable()).getBitmap());
	}

	private Store.StudyBook handBook(String name) {
		// Hand-added books have bookFrom 3; the first one in this study with the given name is
		// returned, or null if there is none.
		for (Store.StudyBook sb : store.studyBooks)
			if (sb.studyId.equals(studyId) && "3".equals(sb.book.bookFrom) && name.equals(sb.book.bookName))
				return sb;
		return null;
	}

	@Test
	public void saveChecksTheFieldsInOrderAndOnlyASaleGoesToTheStall() throws Exception {
		open("s8rule");
		click(R.id.btn_add_input_manual);
		// The checks run in a fixed order and stop at the first failure: name, press, date format,
		// cover, then at least one status.
		click(R.id.btn_add_save);
		assertToast("请输入书名");
		type(add, R.id.et_book_name, "旧书");
		click(R.id.btn_add_save);
		assertToast("请输入出版社名称");
		type(add, R.id.et_press_name, "某出版社");
		type(add, R.id.et_publish_date, "2013-13-01");
		click(R.id.btn_add_save);
		assertToast("请正确填写出版日期，如2013/01/01");
		// 2013-13-01 is refused, while an empty date passes on to the cover check.
		type(add, R.id.et_publish_date, "");
		click(R.id.btn_add_save);
		assertToast("请为图书选择一个封面");
		chooseCover("s8rule.jpg");
		click(R.id.btn_add_save);
		assertToast("请至少选择一个图书状态");

		// 出售 with the stall open shows the sale panel and its own checks
		store.byUsername("s8rule").shopOpen = 1;
		// The stall is opened on both sides: shopOpen in the store and IS_OPEN in the saved user
		// info.
		Utils.saveUserInfo(context, Constants.IS_OPEN, "isOpen");
		click(R.id.cb_manual_add_sale);
		// With the stall open, ticking 出售 shows the sale panel, whose checks then run in order:
		// price, stock, quality, category.
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_sale).getVisibility());
		click(R.id.btn_add_save);
		assertToast("请输入价格");
		type(add, R.id.et_price, "25.00");
		click(R.id.btn_add_save);
		assertToast("请输入库存");
		type(add, R.id.et_number, "1");
		click(R.id.btn_add_save);
		assertToast("请选择品相");
		// Wheel index 8 reads 九品, and the sale item stores it as 90.
		chooseQuality(8);
		assertEquals("九品", text(add, R.id.tv_choose_quality));
		click(R.id.btn_add_save);
		assertToast("请选择分类");
		TopCategory novel = new TopCategory();
		novel.setCatId("43000000000000000");
		novel.setCatName("小说");
		// TopCategoryActivity, opened under request 21, answers with result code 65 and the
		// category in catName.
		answer(R.id.tv_choose_category, TopCategoryActivity.class, 21, 65, new Intent().putExtra("catName", novel));
		click(R.id.btn_add_save);
		assertToast("添加成功");
		// The sale item can appear after the toast, so the test waits for it; it must carry the
		// hand book's image.
		Stand.waitFor(() -> saleItem("旧书") != null);
		Store.SaleItem item = saleItem("旧书");
		assertEquals("90", item.quality);
		assertEquals(handBook("旧书").book.image, item.image);

		// a second book, not for sale, stays off the stall
		type(add, R.id.et_book_name, "不卖的书");
		type(add, R.id.et_press_name, "某出版社");
		chooseCover("s8rule2.jpg");
		click(R.id.cb_manual_add_collect);
		click(R.id.btn_add_save);
		assertToast("添加成功");
		assertEquals("[2]", handBook("不卖的书").archives.toString());
		// One real second lets a sale request arrive, if one was sent, before the test checks that
		// the stall has no such item.
		long end = System.currentTimeMillis() + 1000;
		Stand.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(saleItem("不卖的书"));

		// the same visit goes on to a typed search, which the sale leaves alone
		click(R.id.btn_add_input_search);
		type(add, R.id.et_input_search, "红楼梦");
		click(R.id.bt_input_search);
		ListView list = (ListView) add.findViewById(R.id.iv_search_input_item);
		// The typed search still returns results after a sale made in the same visit.
		Stand.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	/** Drags the quality wheel down to the index-th quality. */
	private void chooseQuality(int index) {
		click(R.id.tv_choose_quality);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf(Looper.getMainLooper()).idle();
		WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.wheelView);
		// The drag starts on the wheel's bottom pixel and goes up one fifth of the height per
		// index; for a 250-pixel wheel and index 8, y is 249 and to is 249 - 400 = -151.
		int y = wheel.getHeight() - 1, to = y - index * wheel.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		// Down, two moves to the same point, then up, spaced 1000 ms apart in event time, all at x
		// 10.
		int[][] moves = { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, to },
				{ MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } };
		for (int i = 0; i < moves.length; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, moves[i][0], 10, moves[i][1], 0));
		// Letting go of the wheel closes the popup.
		assertTrue(!popup.isShowing());
	}

	private Store.SaleItem saleItem(String name) {
		// A match must belong to the signed-in uid and carry the book's name; null if there is
		// none.
		for (Store.SaleItem item : store.saleItems.values())
			if (item.uid.equals(Utils.getUid(context)) && name.equals(item.bookName))
				return item;
		return null;
	}

	// ---------------------------------------------------------------- clearPrePageData

	@Test
	public void aNewAddScreenShowsThePageOfTheModeLeftOpen() {
		open("s8again");
		click(R.id.btn_add_input_manual);
		// The screen is destroyed while in manual mode.
		controller.pause().stop().destroy();
		// the mode is static: the next add screen opens on the manual page
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		add = controller.get();
		// The new screen opens on the manual page with the default category.
		assertEquals(context.getString(R.string.title_input_manual), text(add, R.id.tv_title));
		assertEquals("小说", text(add, R.id.tv_book_category_content));
	}

	@Test
	public void switchingModeOrTabClearsThePreviousPage() {
		open("s8clear");
		click(R.id.btn_add_input_search);
		type(add, R.id.et_input_search, "三体");
		click(R.id.btn_add_input_manual);
		assertEquals(context.getString(R.string.title_input_manual), text(add, R.id.tv_title));
		type(add, R.id.et_book_name, "半本书");
		click(R.id.btn_add_input_search);
		// Going to manual and back clears the search keyword, and going to manual again clears the
		// typed book name.
		assertEquals("", text(add, R.id.et_input_search));
		click(R.id.btn_add_input_manual);
		assertEquals("", text(add, R.id.et_book_name));

		type(add, R.id.et_book_name, "半本书");
		// HomeActivity's tab change
		CaptureActivity.instance.clearPrePageData(CaptureActivity.CURRENT_INPUT_TYPE);
		// clearPrePageData, called with the current mode, empties the page on show.
		assertEquals("", text(add, R.id.et_book_name));
	}
}
