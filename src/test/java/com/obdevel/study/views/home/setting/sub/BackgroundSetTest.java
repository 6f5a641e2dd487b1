/*
 * Tests the screen for choosing a study background. Its list holds eleven built-in backgrounds,
 * plus the current background, which is downloaded and shown first when the saved preferences do
 * not mark a built-in one. The choice is written to the "user_info" preferences (is_download,
 * selected_item) and uploaded through the backend's study/changeBackCover action. open builds the
 * screen as settings would, with backUrl from a live userInfo call, and checks the row count.
 * uploaded waits for the study's backCover to change and for the success toast, then decodes the
 * stored bytes. The failure test swaps the backend's upload handler and restores it in a finally
 * block.
 */
package com.obdevel.study.views.home.setting.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSetTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The screen as settings opens it, with the background USER_INFO gives; its list once shown. */
	private BackgroundSetActivity open(int rows) {
		// backUrl comes from a live userInfo call, so it always matches the study's current
		// backCover.
		String backUrl = Stand.call("user", "userInfo", "token", Utils.getToken(context)).getJSONObject("study")
				.getString("backCover");
		BackgroundSetActivity screen = Robolectric.buildActivity(BackgroundSetActivity.class,
				new Intent(context, BackgroundSetActivity.class).putExtra("backUrl", backUrl)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_background_resource);
		Stand.waitFor(() -> list.getAdapter() != null);
		// The count shows whether the current background was downloaded as an extra first row: 12
		// when it was, 11 when the list holds only the built-in ones.
		assertEquals(rows, list.getAdapter().getCount());
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.lv_background_resource);
	}

	private static boolean ticked(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so the tick reflects the adapter's
		// current selection and not a recycled view.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.iv_select_icon)
				.getVisibility() == View.VISIBLE;
	}

	/** The stored image of the study's background, after the upload has changed it. */
	private static BufferedImage uploaded(Store.Study study, String before) throws IOException {
		// Both the stored backCover change and the success toast must be seen before the image is
		// read.
		Stand.waitFor(() -> !study.backCover.equals(before));
		Stand.waitFor(() -> "书房背景修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The key is the part of the backCover URL after the last slash.
		byte[] jpeg = Stand.backend().store.images.get(study.backCover.substring(study.backCover.lastIndexOf('/') + 1));
		return ImageIO.read(new ByteArrayInputStream(jpeg));
	}

	@Test
	public void aBuiltInBackgroundAndAnOwnPhotoAreUploaded() throws IOException {
		JSONObject login = Stand.login("s11bg");
		// The study record is found in Store by the studyId the login returned, so its backCover
		// can be watched as it changes.
		Store.Study study = Stand.backend().store.studies.get(login.getJSONObject("study").getString("studyId"));
		SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String first = study.backCover;

		// the current background is downloaded and selected above the eleven built-in ones
		BackgroundSetActivity screen = open(12);
		ListView list = list(screen);
		assertTrue(ticked(list, 0));
		// List position 3, with the downloaded background at 0, is the third built-in one: saved
		// as selected_item 2, drawn from study_bg_03.
		list.performItemClick(null, 3, 3);
		assertTrue(ticked(list, 3));
		screen.findViewById(R.id.bt_1).performClick();
		BufferedImage builtIn = uploaded(study, first);
		BufferedImage bg03 = ImageIO.read(new File("src/main/res/drawable/study_bg_03.png"));
		assertEquals(bg03.getWidth(), builtIn.getWidth());
		// Only the top four bits of each colour channel are compared, and alpha is masked off, so
		// small rounding from the stored encoding does not fail the test.
		assertEquals(bg03.getRGB(5, 5) & 0xf0f0f0, builtIn.getRGB(5, 5) & 0xf0f0f0);
		// The default of true means a missing key also fails.
		assertFalse(prefs.getBoolean("is_download", true));
		assertEquals(2, prefs.getInt("selected_item", -1));

		// a built-in one is not downloaded again: the list starts at the saved one
		screen = open(11);
		list = list(screen);
		assertTrue(ticked(list, 2));

		// "上传": a photo from the gallery, cropped to half its width in height
		screen.findViewById(R.id.bt_2).performClick();
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PicGetActivity.class.getName(), pick.intent.getComponent().getClassName());
		PicGetActivity pic = Robolectric.buildActivity(PicGetActivity.class, pick.intent).setup().get();
		pic.findViewById(R.id.bt_from_gallery).performClick();
		IntentForResult gallery = shadowOf(pic).getNextStartedActivityForResult();
		File photo = new File(context.getCacheDir(), "s11photo.png");
		// A 400x300 image with no pixels set, so any crop of it is solid black.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(pic).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(pic).getNextStartedActivityForResult();
		ImageResizeActivity resize = Robolectric.buildActivity(ImageResizeActivity.class, crop.intent).setup().get();
		// Each poll clicks bt_1 again until the crop screen finishes, so a click that comes before
		// the screen is ready does not end the test.
		Stand.waitFor(() -> {
			resize.findViewById(R.id.bt_1).performClick();
			return resize.isFinishing();
		});
		// The result is passed from screen to screen by hand, since each activity was built on its
		// own.
		shadowOf(pic).receiveResult(crop.intent, shadowOf(resize).getResultCode(), shadowOf(resize).getResultIntent());
		assertTrue(pic.isFinishing());
		Uri cropped = shadowOf(pic).getResultIntent().getParcelableExtra("image_uri");
		BufferedImage half = ImageIO.read(new File(cropped.getPath()));
		assertEquals(400, half.getWidth());
		// The crop keeps the full width of 400 and half of it, 200, as the height.
		assertEquals(200, half.getHeight());
		String before = study.backCover;
		// Clears earlier toasts so that the wait in uploaded cannot match the success toast of the
		// first upload.
		ShadowToast.reset();
		// Delivering PicGetActivity's result to the background screen starts the upload of the
		// photo.
		shadowOf(screen).receiveResult(pick.intent, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		// (under Robolectric the crop's RGB_565 canvas stays blank and MediaStore reads any photo as a blank 100x100
		// bitmap, so no pixels of the photo are compared)
		uploaded(study, before);
		// An uploaded photo sets is_download, and the list grows back to 12 with that photo ticked
		// first.
		assertTrue(prefs.getBoolean("is_download", false));
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(ticked(list, 0));

		// my own photo is downloaded the next time
		assertTrue(ticked(list(open(12)), 0));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anUploadTheServerFailsWithAnErrorPageIsShownAsFailed() throws Exception {
		Stand.login("s21bg");
		BackgroundSetActivity screen = open(12);
		list(screen).performItemClick(null, 3, 3);
		// the server breaks down on the upload: HTTP 500, no JSON
		Field field = Backend.class.getDeclaredField("actions");
		field.setAccessible(true);
		Backend.Action upload = ((Map<String, Backend.Action>) field.get(Stand.backend())).get("study/changeBackCover");
		// A proxy implementing Backend.Action whose every method throws, standing in for the
		// upload handler.
		Stand.backend().on("study", "changeBackCover", (Backend.Action) Proxy.newProxyInstance(
				Backend.class.getClassLoader(), new Class<?>[] { Backend.Action.class }, (proxy, method, args) -> {
					throw new IllegalStateException("disk full");
				}));
		try {
			screen.findViewById(R.id.bt_1).performClick();
			Stand.assertToast("书房背景修改失败，请重试");
		} finally {
			// Restored in finally, so later uses of Stand.backend() get the original handler even
			// when the toast assertion fails.
			Stand.backend().on("study", "changeBackCover", upload);
		}
	}
}
