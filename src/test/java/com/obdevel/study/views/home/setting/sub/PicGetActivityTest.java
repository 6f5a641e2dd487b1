/*
 * Robolectric tests drive PicGetActivity's camera and gallery buttons, write a real image with
 * Stand.photo where each chooser would put it, and feed the chooser's result back so that
 * PicGetActivity must start ImageResizeActivity for that photo. The first test then runs
 * ImageResizeActivity on the crop intent PicGet started, saves the crop and hands the crop's
 * answer back to PicGet, which must finish with code 1101 and the saved uri. MediaScanner has to
 * be registered under MediaStore.AUTHORITY before the camera click, because the framework asks it
 * for the camera's output uri. The second test gives the crop screen a content uri with no file
 * behind it, served from a registered input stream.
 */
package com.obdevel.study.views.home.setting.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.views.custom.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** J23: take or pick a photo, crop it in the shape of the caller's mode, and hand it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicGetActivityTest {

	/**
	 * The system's media scanner, which the framework asks for the camera's output uri (apps targeting SDK &lt; 30):
	 * it answers with the file's own uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true lets Robolectric count the provider as created; the remaining overrides
		 * only satisfy ContentProvider's abstract methods and return null or 0.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The tests pass 0x16 here so that crop can check that these same bits reach the crop screen
	 * as both flags and request code.
	 */
	private static Intent withFlags(Class<?> c, int flags) {
		return new Intent(RuntimeEnvironment.getApplication(), c).addFlags(flags);
	}

	/** The crop screen PicGet starts for a photo: the photo's uri, the caller's flags as flags and request code. */
	private static Intent crop(PicGetActivity pic, Uri photo) {
		// This takes the next activity PicGet started for a result, so each call checks the crop
		// that the latest chooser result led to.
		IntentForResult next = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(ImageResizeActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(photo, next.intent.getParcelableExtra("image_uri"));
		// Masking keeps only the caller's bits, so any other flags PicGet adds do not fail the
		// check.
		assertEquals(0x16, next.intent.getFlags() & 0x16);
		assertEquals(0x16, next.requestCode);
		return next.intent;
	}

	@Test
	public void cameraAndGalleryHandTheirPhotoToTheCropAndTheCropComesBack() throws IOException {
		// the device's SD card and media scanner
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider must be in place before the camera click, since the output uri is asked for
		// during that click.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		PicGetActivity pic = Robolectric.buildActivity(PicGetActivity.class, withFlags(PicGetActivity.class, 0x16))
				.setup().get();
		pic.findViewById(R.id.bt_from_camera).performClick();
		IntentForResult camera = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(shot.getPath().startsWith(Environment.getExternalStorageDirectory() + "/DCIM/"));
		// The file is written before the result arrives because the crop screen decodes the photo
		// at that path.
		Stand.photo(new File(shot.getPath()));
		// The camera returns no data intent, so PicGet has to fall back on the output uri it chose
		// itself.
		shadowOf(pic).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(pic, shot);

		pic.findViewById(R.id.bt_from_gallery).performClick();
		IntentForResult gallery = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		Stand.photo(picked);
		// A gallery answers with the picked photo's uri as the result's data.
		shadowOf(pic).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropIntent = crop(pic, Uri.fromFile(picked));

		// the crop's answer goes back to the caller
		ImageResizeActivity resize = Robolectric.buildActivity(ImageResizeActivity.class, cropIntent).setup().get();
		// The crop starts at a 2:3 width-to-height rectangle, which is also the size the saved
		// image must have.
		Rect r = cropOf(resize, 2f / 3);
		resize.findViewById(R.id.bt_1).performClick();
		assertEquals(ImageResizeActivity.RESULT_CODE_GET_IMAGE, shadowOf(resize).getResultCode());
		Intent back = shadowOf(resize).getResultIntent();
		Uri saved = back.getParcelableExtra("image_uri");
		// Matching the decoded size to the rectangle shows that the saved file is the crop itself
		// and was not rescaled.
		Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(saved.getPath()));
		assertEquals(r.width(), cropped.getWidth());
		assertEquals(r.height(), cropped.getHeight());
		assertTrue(resize.isFinishing());
		// The crop's answer is delivered under the crop intent, so PicGet matches it to the
		// request it started.
		shadowOf(pic).receiveResult(cropIntent, ImageResizeActivity.RESULT_CODE_GET_IMAGE, back);
		assertEquals(1101, shadowOf(pic).getResultCode());
		assertEquals(saved, shadowOf(pic).getResultIntent().getParcelableExtra("image_uri"));
		assertTrue(pic.isFinishing());

		// cancelling leaves without an answer
		PicGetActivity again = Robolectric.buildActivity(PicGetActivity.class, withFlags(PicGetActivity.class, 0x16))
				.setup().get();
		again.findViewById(R.id.bt_cancel).performClick();
		assertTrue(again.isFinishing());
	}

	/** The one crop rectangle the screen offers once its background job is done, of the given width:height. */
	private static Rect cropOf(ImageResizeActivity resize, float ratio) {
		// Reads the view's mHighlightViews list directly to reach the rectangle the user would
		// drag.
		CropImageView view = (CropImageView) resize.findViewById(R.id.crop_image);
		// Polls until exactly one highlight exists, which happens only once the crop screen's
		// background decoding has finished.
		Stand.waitFor(() -> view.mHighlightViews.size() == 1);
		Rect r = view.mHighlightViews.get(0).getCropRect();
		// Width over height must be within 0.01 of ratio; a 200x300 rectangle gives 0.667 against
		// 0.6667 and passes, and on failure the rectangle's short string is the message.
		assertEquals(r.toShortString(), ratio, (float) r.width() / r.height(), 0.01f);
		return r;
	}

	@Test
	public void aPhotoFromAGalleryThatGivesNoFilePathIsCropped() throws IOException {
		// The photo is kept in the app's cache, and only the content uri below is handed to the
		// crop screen, so it has no file path to use.
		File photo = Stand.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "s21.jpg"));
		Uri uri = Uri.parse("content://com.example.gallery/photos/7");
		// Each open of the uri gets a fresh stream on the photo, so the crop screen can read it
		// more than once.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(photo);
			} catch (FileNotFoundException e) {
				// The supplier cannot throw a checked exception, so a missing file becomes an
				// unchecked failure.
				throw new IllegalStateException(e);
			}
		});
		ImageResizeActivity resize = Robolectric.buildActivity(ImageResizeActivity.class,
				withFlags(ImageResizeActivity.class, 0x16).putExtra("image_uri", uri)).setup().get();
		cropOf(resize, 2f / 3);
	}
}
