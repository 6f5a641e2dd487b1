/*
 * Robolectric tests of the settings screen and the screens its rows start, run against the backend
 * that Stand reaches in-process. openSettings logs in, builds SettingActivity and waits until the
 * nickname row shows the nickname the login returned, so later checks see a loaded profile. Tests
 * change the member in Store, or through Stand.call, before they build a screen, and they reopen
 * settings after a change so that a newly built screen loads it. tapAndConfirm drives the
 * confirmation dialogs. cropPortrait walks the pick-and-crop chain by building each started
 * activity from the intent its predecessor sent.
 */
package com.obdevel.study.views.home.setting;

import static com.obdevel.study.Stand.assertToast;
import static com.obdevel.study.Stand.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.custom.CropImageView;
import com.obdevel.study.views.custom.SettingItemView;
import com.obdevel.study.views.home.setting.sub.AboutActivity;
import com.obdevel.study.views.home.setting.sub.BackgroundSetActivity;
import com.obdevel.study.views.home.setting.sub.CategorySetActivity;
import com.obdevel.study.views.home.setting.sub.EmailBindActivity;
import com.obdevel.study.views.home.setting.sub.FeedbackActivity;
import com.obdevel.study.views.home.setting.sub.HelpActivity;
import com.obdevel.study.views.home.setting.sub.ImageResizeActivity;
import com.obdevel.study.views.home.setting.sub.ImportBookActivity;
import com.obdevel.study.views.home.setting.sub.IntroduceActivity;
import com.obdevel.study.views.home.setting.sub.MobileBindActivity;
import com.obdevel.study.views.home.setting.sub.MsgActivity;
import com.obdevel.study.views.home.setting.sub.PicGetActivity;
import com.obdevel.study.views.home.setting.sub.ProvinceSelectActivity;
import com.obdevel.study.views.home.setting.sub.StudyNameModifyActivity;
import com.obdevel.study.views.login.ChooseAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Application context used to read the values the app stores through Utils (the stall flag and
	 * the session fields).
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Signs the user in and opens settings once its profile has arrived. */
	public static SettingActivity openSettings(String username) {
		// The login reply carries a member object, and its nickname is what the returned screen
		// must show before it counts as loaded.
		JSONObject login = Stand.login(username);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		String nickname = login.getJSONObject("member").getString("nickname");
		// The nickname row filling in is the signal that the profile request has been answered, so
		// every row asserted afterwards has its data.
		Stand.waitFor(() -> nickname.equals(row(a, R.id.siv_nickname).getContent()));
		return a;
	}

	public static SettingItemView row(Activity a, int id) {
		// Throws ClassCastException if the id belongs to a view that is not a SettingItemView.
		return (SettingItemView) a.findViewById(id);
	}

	static String title(Activity a, int id) {
		// Reads the row's title label, whereas getContent is the value shown beside it; the cover
		// and stall rows are checked by their titles.
		return ((android.widget.TextView) row(a, id).findViewById(R.id.tv_setting_title)).getText().toString();
	}

	/** Taps the row and answers the dialog it opens with its positive button; returns the dialog's message. */
	private static String tapAndConfirm(Activity a, int id) {
		// Keeping the previous dialog lets the check below tell a dialog opened by this tap from
		// one left over by an earlier tap; if no new dialog appears, the two are the same object
		// and the assertion fails.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row(a, id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != before && dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The message is read after the positive button has been clicked, so the dialog's answer
		// has already been sent when the caller checks the text.
		return shadowOf(dialog).getMessage().toString();
	}

	private static Store.Member member(String username) {
		return Stand.backend().store.byUsername(username);
	}

	@Test
	public void settingsShowTheProfileAndEachRowLeadsOn() {
		// Logging in first creates the member record, which is then edited in place before any
		// screen is built.
		Stand.login("s10prof");
		Store.Member m = member("s10prof");
		// bound as J40 and J41 bind them
		m.email = "s10prof@example.com";
		m.mobile = "13800000010";
		// The area is set through the backend's user/updateUserArea action with the member's own
		// token and uid, and the area row's expected text follows from this id.
		Stand.call("user", "updateUserArea", "token", m.token, "uid", m.uid, "areaId", "320100");
		// Settings are opened only after all three changes, so that one load shows them together.
		SettingActivity a = openSettings("s10prof");

		assertEquals("头像", title(a, R.id.siv_cover));
		assertEquals("s10prof的书房", row(a, R.id.siv_studyname).getContent());
		assertEquals("江苏 南京", row(a, R.id.siv_area).getContent());
		assertEquals("s10prof@example.com", row(a, R.id.siv_email).getContent());
		assertEquals("13800000010", row(a, R.id.siv_phone).getContent());
		// the portrait is the stand-in's default photo (blue), not the placeholder
		ImageView portrait = (ImageView) a.findViewById(R.id.cir_portrait);
		// Each poll of centre idles the main looper, so the image load can finish between checks.
		Stand.waitFor(() -> centre(portrait) == 0xFF466EBE);

		row(a, R.id.siv_nickname).performClick();
		// The nickname row starts nothing: peekNextStartedActivity gives null when no activity has
		// been started.
		assertNull(shadowOf(a).peekNextStartedActivity());
		for (int id : new int[] { R.id.siv_cover, R.id.cir_portrait }) {
			a.findViewById(id).performClick();
			// The request code is checked as bits within the flags of the intent that started
			// PicGetActivity; both the cover row and the portrait image must set them.
			assertEquals(SettingActivity.REQUEST_CODE_PORTRAIT_URI,
					waitForActivity(a, PicGetActivity.class).getFlags() & SettingActivity.REQUEST_CODE_PORTRAIT_URI);
		}
		// Each pair is a row id and the activity its tap must start; the ids are boxed as Integer
		// in the Object array and cast back in the loop.
		Object[][] rows = { { R.id.siv_studyname, StudyNameModifyActivity.class },
				{ R.id.siv_area, ProvinceSelectActivity.class }, { R.id.siv_import_books, ImportBookActivity.class },
				{ R.id.siv_study_category, CategorySetActivity.class }, { R.id.siv_message, MsgActivity.class },
				{ R.id.siv_introduce, IntroduceActivity.class }, { R.id.siv_common_issues, HelpActivity.class },
				{ R.id.siv_advices, FeedbackActivity.class }, { R.id.siv_about, AboutActivity.class } };
		// Every row is tapped and matched to its activity before the next one, so a wrong target
		// fails at the row that caused it.
		for (Object[] r : rows) {
			row(a, (Integer) r[0]).performClick();
			waitForActivity(a, (Class<?>) r[1]);
		}
		row(a, R.id.siv_email).performClick();
		Intent email = waitForActivity(a, EmailBindActivity.class);
		// The email row passes both the bound address and the nickname as extras.
		assertEquals("s10prof@example.com", email.getStringExtra("email"));
		assertEquals("s10prof", email.getStringExtra("nickname"));
		row(a, R.id.siv_phone).performClick();
		assertEquals("13800000010", waitForActivity(a, MobileBindActivity.class).getStringExtra("mobile"));
		row(a, R.id.siv_study_background_setting).performClick();
		// The backUrl extra must equal the study's backCover as Store holds it, found through the
		// member's uid.
		assertEquals(Stand.backend().store.studyOf(m.uid).backCover,
				waitForActivity(a, BackgroundSetActivity.class).getStringExtra("backUrl"));
	}

	/** The colour in the middle of the image the view shows; lets Volley's delayed delivery of images run. */
	static int centre(ImageView v) {
		// Advances the paused main looper by 100 ms so that posted image deliveries run before the
		// drawable is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Samples the middle pixel; for example, a 200x100 bitmap is read at (100, 50).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void theStallOpensOnlyWithAContactAndAnAreaThenOpensAndCloses() {
		// The stall needs two things, an email or mobile and an area, and each tap below adds one
		// more of them.
		SettingActivity a = openSettings("s10shop");
		Store.Member m = member("s10shop");
		assertEquals("开通书摊", title(a, R.id.siv_open_study));
		// With neither contact nor area, the dialog asks for both.
		assertEquals("请绑定邮箱或手机并完善地区信息以开通书摊", tapAndConfirm(a, R.id.siv_open_study));

		// The email is set straight on the stored member, and settings are reopened so the screen
		// sees it.
		m.email = "s10shop@example.com";
		a = openSettings("s10shop");
		assertEquals("请完善地区信息以开通书摊", tapAndConfirm(a, R.id.siv_open_study));
		// Confirming the dialog that asks for the area does not open the stall.
		assertEquals(0, m.shopOpen);

		Stand.call("user", "updateUserArea", "token", m.token, "uid", m.uid, "areaId", "110108");
		// A new variable is needed because a is reassigned above, and the lambdas below can only
		// capture effectively final locals.
		SettingActivity b = openSettings("s10shop");
		assertEquals("书摊开通后，可以出售闲置图书", tapAndConfirm(b, R.id.siv_open_study));
		// The title changes only after the backend has answered, hence the wait.
		Stand.waitFor(() -> "关闭书摊".equals(title(b, R.id.siv_open_study)));
		assertEquals(1, member("s10shop").shopOpen);
		// The stall state is also kept locally through Utils under the key "isOpen", with the
		// value "isOpen" or "notOpen".
		assertEquals("isOpen", Utils.get(context, "isOpen"));

		// With the stall open, the same row asks before closing it, and confirming closes it.
		assertEquals("书摊关闭后书房内出售图书将无法查看，是否继续关闭？", tapAndConfirm(b, R.id.siv_open_study));
		Stand.waitFor(() -> "开通书摊".equals(title(b, R.id.siv_open_study)));
		assertEquals(0, member("s10shop").shopOpen);
		assertEquals("notOpen", Utils.get(context, "isOpen"));
	}

	@Test
	public void manageTheStallOpensTheWebsite() {
		SettingActivity a = openSettings("s10web");
		row(a, R.id.siv_manager_study).performClick();
		// getNextStartedActivity consumes the intent; the row starts an ACTION_VIEW intent whose
		// data is the management page address.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://shop.bookstore.example/shop_manage/", intent.getDataString());
	}

	/** Picks a photo in the gallery, crops it square and taps "确定"; the crop screen is left uploading. */
	private static ImageResizeActivity cropPortrait(SettingActivity a) throws IOException {
		row(a, R.id.siv_cover).performClick();
		// PicGetActivity is built from the intent the cover row started, so it receives the same
		// extras and flags.
		PicGetActivity pic = Robolectric.buildActivity(PicGetActivity.class, waitForActivity(a, PicGetActivity.class)).setup().get();
		pic.findViewById(R.id.bt_from_gallery).performClick();
		IntentForResult gallery = shadowOf(pic).getNextStartedActivityForResult();
		File photo = Stand.photo(new File(Environment.getExternalStorageDirectory(), "s10face.jpg"));
		// The gallery result is handed back by hand, with a file URI to the photo written above.
		shadowOf(pic).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageResizeActivity resize = Robolectric.buildActivity(ImageResizeActivity.class,
				waitForActivity(pic, ImageResizeActivity.class)).setup().get();
		// the square frame shows once the crop screen is ready
		Stand.waitFor(() -> ((CropImageView) resize.findViewById(R.id.crop_image)).mHighlightViews.size() == 1);
		Rect r = ((CropImageView) resize.findViewById(R.id.crop_image)).mHighlightViews.get(0).getCropRect();
		// A portrait crop is square, so its rectangle's width equals its height.
		assertEquals(r.width(), r.height());
		// bt_1 confirms the crop, and the upload then runs in the background, so callers check its
		// toast afterwards.
		resize.findViewById(R.id.bt_1).performClick();
		return resize;
	}

	@Test
	public void aCroppedPortraitIsUploadedAndBecomesMyPhoto() throws IOException {
		SettingActivity a = openSettings("s10face");
		ImageResizeActivity resize = cropPortrait(a);
		assertToast("头像修改成功");
		// The crop screen finishes only after a successful upload.
		Stand.waitFor(resize::isFinishing);
		Store.Member m = member("s10face");
		// The photo URL ends in the key of its bytes in Store.images: a URL ending "/x.jpg" gives
		// the key "x.jpg".
		byte[] stored = Stand.backend().store.images.get(m.photo.substring(m.photo.lastIndexOf('/') + 1));
		Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// The stored image is square, like the crop frame.
		assertEquals(uploaded.getWidth(), uploaded.getHeight());

		// settings show the new photo, served by the stand-in: neither the placeholder nor the default photo
		ImageView portrait = (ImageView) openSettings("s10face").findViewById(R.id.cir_portrait);
		// centre is called twice in each poll, and every call idles the looper again.
		Stand.waitFor(() -> centre(portrait) != 0xFF6E8CC8 && centre(portrait) != 0xFF466EBE);

		// an upload with a token that is no longer valid fails
		String photo = m.photo;
		// A fresh backend login for the same user, made without Stand.login, leaves the app
		// holding the older token.
		Stand.call("user", "login", "username", "s10face", "password", "secret1");
		// The first settings screen is reused; its crop chain now uploads with the old token.
		cropPortrait(a);
		assertToast("头像修改失败，请重试");
		// After the failed upload, the member keeps the photo URL from the successful one.
		assertEquals(photo, member("s10face").photo);
	}

	@Test
	public void logOutClearsTheSessionAndTheNextStartAsksForAnAccount() {
		SettingActivity a = openSettings("s10quit");
		// A second open screen, so that the test can check that logging out finishes screens other
		// than settings.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		a.findViewById(R.id.bt_quit).performClick();

		Intent choose = waitForActivity(a, ChooseAccountActivity.class);
		// ChooseAccountActivity is started with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((choose.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing() && about.isFinishing());
		// All three session values, token, uid and study id, must be empty afterwards.
		assertTrue(TextUtils.isEmpty(Utils.getToken(context)) && TextUtils.isEmpty(Utils.getUid(context))
				&& TextUtils.isEmpty(Utils.getStudyId(context)));
	}
}
