/*
 * Crops an image picked elsewhere and then either uploads it as the user's portrait or saves it
 * and returns its URI to the caller. onCreate reads the source size first, then decodes a
 * downsampled copy, and turns it upright when its EXIF tag says 90 degrees. startCropping shows a
 * progress dialog and runs a worker that waits for a UI step, then has mRunDefaultCrop place a
 * centred crop box sized by the request code in flag. Tapping the title button runs
 * onSavedClicked, which copies the crop region and then either saves it and finishes, or uploads
 * it and lets mHandler report the result and finish.
 */
package com.obdevel.study.views.home.setting.sub;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obdevel.study.R;
import com.obdevel.study.connect.UploadFileTask;
import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.connect.beans.UploadInfo;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.UploadPortraitResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.custom.CropImageView;
import com.obdevel.study.views.custom.HighlightView;
import com.obdevel.study.views.home.add.CaptureActivity;
import com.obdevel.study.views.home.setting.SettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Uses MonitoredActivity's lifecycle listeners so the background job's dialog follows the
 * activity's start, stop and destroy.
 */
public class ImageResizeActivity extends MonitoredActivity {

	private ContentResolver mContentResolver;
	private TextView btUpload;
	/**
	 * mAspectX and mAspectY are only read in makeDefault, and a zero in either one turns off the
	 * aspect override there.
	 */
	private int mAspectX;
	private int mAspectY;
	private boolean mCircleCrop = false;
	private Bitmap mBitmap;
	/**
	 * Set on the first save so further taps on the button are ignored while the crop is saved or
	 * uploaded.
	 */
	public boolean mSaving;
	private CropImageView mImageView;
	private HighlightView mCrop;

	/**
	 * A power of two chosen in getBitmap; rotateBitmap reuses it to shrink the image when a
	 * full-size rotation runs out of memory.
	 */
	private int sampleSize = 1;
	/**
	 * Raw pixel size of the source as read by getBitmapSize; getBitmap uses it to pick sampleSize.
	 */
	private int width, height;

	private UploadInfo uploadInfo;
	/**
	 * Holds the value of the intent's flags, which is compared with request-code constants to
	 * choose the crop shape, the save path and whether to upload.
	 */
	private int flag = -1;
	/**
	 * The saved portrait file; it is deleted after any upload result and again in onDestroy.
	 */
	private File file;
	private Uri targetUri;
	/**
	 * The crop box currently added to the view; makeDefault removes it before adding a new one.
	 */
	private HighlightView hv;

	/**
	 * Path of the last saved crop, public and static so it stays readable after this activity
	 * finishes.
	 */
	public static String imagePath = null;
	public static final int RESULT_CODE_GET_IMAGE = 1101;

	private static final int UPLOAD_IMAGE_RESULT_OK = 1;
	private static final int UPLOAD_IMAGE_RESULT_TIME_OUT = 0;
	private static final int DEFAULT_WIDTH = 512;
	private static final int DEFAULT_HEIGHT = 384;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		targetUri = intent.getParcelableExtra("image_uri");
		flag = intent.getFlags();

		mContentResolver = getContentResolver();

		boolean isRotateImage = false;
		if (mBitmap == null) {
			String filePath = getFilePath(targetUri);
			if (filePath != null) {
				isRotateImage = isRotateImage(filePath);
			}
			// Must run before getBitmap, because the sampling loop divides the width and height
			// set here; if the bounds can't be read they stay 0 and sampleSize stays 1.
			getBitmapSize();
			getBitmap();
		}
		// A null bitmap means the URI could not be opened or decoded, so the activity closes
		// without showing anything.
		if (mBitmap == null) {
			finish();
		} else {
			startCropping(isRotateImage);
			LogUtil.e(TAG, "onCreate==========");
		}

	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.picture_clip);
		setContentResource(R.layout.content_picture_clip);
		initTitle();
		mImageView = (CropImageView) findViewById(R.id.crop_image);
		mImageView.mContext = this;
	}

	private void initTitle() {
		right.removeAllViews();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		View uiTitle = View.inflate(this, R.layout.content_category_title, null);
		btUpload = (TextView) uiTitle.findViewById(R.id.bt_1);
		btUpload.setVisibility(View.VISIBLE);
		btUpload.setText("确定");
		right.addView(uiTitle, layoutParams);
		btUpload.setOnClickListener(this);
	}

	/**
	 * inJustDecodeBounds reads only the header. The stream is used up by this, so getBitmap opens
	 * a new one.
	 */
	private void getBitmapSize() {
		InputStream in = null;
		try {
			in = getInputStream(targetUri);
			if (in != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				width = options.outWidth;
				height = options.outHeight;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void getBitmap() {
		InputStream in = null;
		try {
			in = getInputStream(targetUri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Doubles until both sides fit 1024x768. For example, 4000x3000 goes 1 to 2 to 4,
			// since 4000/4=1000 and 3000/4=750, which decodes to about 1000x750.
			while (width / sampleSize > 1024 || height / sampleSize > 768) {
				sampleSize *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			mBitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Only ORIENTATION_ROTATE_90 yields true; 180, 270, other tags and an unreadable file all
	 * yield false.
	 */
	private boolean isRotateImage(String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return true;
			case ExifInterface.ORIENTATION_NORMAL:
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * file: URIs are opened as plain files and all others go through the ContentResolver; a
	 * missing file gives null rather than an exception.
	 */
	private InputStream getInputStream(Uri uri) throws IOException {
		InputStream in = null;
		if (uri != null) {
			try {
				String scheme = uri.getScheme();
				if ("file".equals(scheme)) {
					in = new FileInputStream(uri.getPath());
				} else {
					in = this.mContentResolver.openInputStream(uri);
				}
			} catch (FileNotFoundException ex) {
			}
		}
		return in;
	}

	/**
	 * Returns null for a null URI or when no path can be resolved; the caller then skips the
	 * rotation check.
	 */
	private String getFilePath(Uri uri) {
		String filePath = null;
		if (uri != null) {
			try {
				if ("file".equals(uri.getScheme())) {
					filePath = uri.getPath();
				} else {
					filePath = getFilePathByUri(uri);
				}
			} catch (FileNotFoundException ex) {
			}
		}
		return filePath;
	}

	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		Cursor cursor = this.mContentResolver.query(uri, null, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		// Takes the "_data" column of the first row as the path, where the provider has one.
		int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String imgPath = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
		cursor.close();
		return imgPath;
	}

	/**
	 * Rotation has to happen before the bitmap is handed to the view. The worker then blocks until
	 * the UI step has run, and mRunDefaultCrop posts its own UI work back through mHandler.
	 */
	private void startCropping(boolean isRotate) {
		if (isFinishing()) {
			return;
		}
		if (isRotate) {
			rotateBitmap();
		}
		mImageView.setImageBitmapResetBase(mBitmap, true);

		startBackgroundJob(this, null, getResources().getString(
				R.string.keep_waiting_hint), new Runnable() {
			public void run() {
				// The worker waits here until the posted UI step has run, so mRunDefaultCrop
				// reads the image matrix only after the view is set up and centred.
				final CountDownLatch latch = new CountDownLatch(1);
				mHandler.post(new Runnable() {
					public void run() {
						final Bitmap b = mBitmap;
						if (b != mBitmap && b != null) {
							mImageView.setImageBitmapResetBase(b, true);
							mBitmap.recycle();
							mBitmap = b;
						}
						if (mImageView.getScale() == 1F) {
							mImageView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				mRunDefaultCrop.run();
			}
		}, mHandler);
	}

	/**
	 * Rotates 90 degrees and lets createBitmap swap width and height. On OutOfMemoryError it
	 * retries with a 1/sampleSize scale added, for example a quarter per side when sampleSize is
	 * 4.
	 */
	private void rotateBitmap() {
		Matrix m = new Matrix();
		m.setRotate(90);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		try {
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true);
		} catch (OutOfMemoryError e) {
			m.postScale(1.0F / sampleSize, 1.0F / sampleSize);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true);
		}
	}

	/**
	 * Created during construction on the main thread, so posted runnables and upload messages run
	 * on the UI thread. Every upload message ends with finish().
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Utils.disMissWaitDialog();
			Result result = null;
			String jsonResult = (String) msg.obj;
			// UPLOAD_IMAGE_RESULT_OK only means the request returned; success is decided below
			// from the parsed status.
			if (msg.what == UPLOAD_IMAGE_RESULT_OK) {
				// Only an answer to the portrait upload URL is parsed; it is built from the backend
				// setting (study.host/study.port) as in onSavedClicked.
				if (uploadInfo.getUrl().equals(
						Constants.HOST + ":" + Constants.PORT + Constants.PAGE + "?" + StudyAction.URL_UPDATE_PORTRAIT)) {
					try {
						result = JSON.parseObject(jsonResult,
								UploadPortraitResult.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty or unreadable answer leaves result null and counts as a failure.
				if (result != null && result.getStatus() == 1) {
					// The toast is shown only for portrait uploads, and the temporary file is
					// deleted whether the upload succeeded or failed.
					if (flag == SettingActivity.REQUEST_CODE_PORTRAIT_URI) {// 上传的是头像图片时
						Utils.shortToast(ImageResizeActivity.this, "头像修改成功");
						if (file != null) {
							file.delete();
						}
					}
				} else {
					if (flag == SettingActivity.REQUEST_CODE_PORTRAIT_URI) {// 上传的是头像图片时
						Utils.shortToast(ImageResizeActivity.this, "头像修改失败，请重试");
						if (file != null) {
							file.delete();
						}
					}
				}
			} else if (msg.what == UPLOAD_IMAGE_RESULT_TIME_OUT) {
				Utils.shortToast(ImageResizeActivity.this, "网络出现异常，请重试");
				if (file != null) {
					file.delete();
				}
			}
			finish();
		}
	};

	/**
	 * The dialog is indeterminate and can't be cancelled, so the user waits until BackgroundJob's
	 * cleanup dismisses it.
	 */
	private static void startBackgroundJob(MonitoredActivity activity,
			String title, String message, Runnable job, Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message,
				true, false);
		Thread thread = new Thread(new BackgroundJob(activity, job, dialog,
				handler));
		thread.start();
	}

	/**
	 * Wraps a job so its progress dialog follows the activity's lifecycle and is always dismissed
	 * on the handler's thread.
	 */
	static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter
			implements Runnable {

		final MonitoredActivity mActivity;
		final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;

		public BackgroundJob(MonitoredActivity activity, Runnable job,
				ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mActivity.addLifeCycleListener(this);
			mHandler = handler;
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// The finally block ensures the dialog cleanup is posted even if the job throws.
				mHandler.post(mCleanupRunner);
			}
		}

		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				// Dismisses only while the dialog still has a window, so cleanup that runs twice
				// does no harm.
				if (mDialog.getWindow() != null) {
					mDialog.dismiss();
				}
			}
		};

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// Cleans up at once on destroy and removes any cleanup still queued, so it does not
			// run again later on the handler.
			mCleanupRunner.run();
			mHandler.removeCallbacks(mCleanupRunner);
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			mDialog.hide();
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}

	}

	/**
	 * Run on the worker thread: it reads the view's image matrix there and posts the crop-box
	 * setup to the UI thread.
	 */
	Runnable mRunDefaultCrop = new Runnable() {
		float mScale = 1F;
		Matrix mImageMatrix;
		private float ratio = 1f;

		@Override
		public void run() {
			mImageMatrix = mImageView.getImageMatrix();
			mScale = 1.0F / mScale;
			mHandler.post(new Runnable() {
				public void run() {
					makeDefault();
					mImageView.invalidate();
					// Focus is given only when exactly one highlight exists, and that highlight is
					// the one just added.
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}

		// Builds a centred crop box whose shape depends on flag. For a 1000x750 bitmap: portrait
		// gives 600x600 at (200,75); background (ratio 0.5) gives width min(1000,1500)=1000 and
		// height 500 at (0,125); the default book cover gives height 600 and width 400 at
		// (300,75).
		private void makeDefault() {
			if (hv != null) {
				mImageView.remove(hv);
			}
			hv = new HighlightView(mImageView);
			if (mBitmap == null) {
				ImageResizeActivity.this.finish();
			} else {
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();
				Rect imageRect = new Rect(0, 0, width, height);
				float cropWidth, cropHeight;
				// Integer arithmetic runs before the float conversion, so the fraction is lost: a
				// side of 751 gives 3004/5 = 600.
				float cropLength = Math.min(width, height) * 4 / 5;
				switch (flag) {
				case SettingActivity.REQUEST_CODE_PORTRAIT_URI:
					ratio = 1f;
					cropHeight = cropWidth = cropLength;
					hv.setRectType(HighlightView.RectType.Portrait);
					hv.setRatio(ratio);
					break;
				case BackgroundSetActivity.REQUEST_CODE_BACKGROUND_URI:
					ratio = 0.5f;
					cropHeight = cropWidth = Math.min(width, height / ratio);
					cropHeight = cropWidth * ratio;
					hv.setRectType(HighlightView.RectType.Background);
					hv.setRatio(ratio);
					break;
				default:
					ratio = 2.0f / 3.0f;
					cropHeight = cropLength;
					cropWidth = cropHeight * ratio;
					hv.setRectType(HighlightView.RectType.Bookcover);
					hv.setRatio(ratio);
				}
				if (mAspectX != 0 && mAspectY != 0) {
					if (mAspectX > mAspectY) {
						cropHeight = cropWidth * mAspectY / mAspectX;
					} else {
						cropWidth = cropHeight * mAspectX / mAspectY;
					}
				}
				// Centres the box and truncates the corners to whole pixels.
				int x = (int) ((width - cropWidth) / 2);
				int y = (int) ((height - cropHeight) / 2);
				int x1 = (int) (x + cropWidth);
				int y1 = (int) (y + cropHeight);
				RectF cropRect = new RectF(x, y, x1, y1);
				hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
						mAspectX != 0 && mAspectY != 0);
				mImageView.add(hv);
			}
		}
	};

	@Override
	public void onResultOk(String action, Result result) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btUpload) {
			onSavedClicked();
		}
	}

	/**
	 * Copies the crop region into a new bitmap, frees the source and shows the result. The
	 * portrait path then uploads and waits for mHandler; the other paths save the image, return
	 * its file URI with RESULT_CODE_GET_IMAGE and finish.
	 */
	private void onSavedClicked() {
		if (mCrop == null || mSaving) {
			return;
		}
		mSaving = true;
		Rect r = mCrop.getCropRect();
		int width = r.width();
		int height = r.height();
		// RGB_565 keeps no alpha and uses two bytes per pixel; the result is saved as JPEG anyway.
		Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(croppedImage);
		Rect dstRect = new Rect(0, 0, width, height);
		// Source and destination have the same size, so the region is copied one pixel to one
		// pixel.
		canvas.drawBitmap(mBitmap, r, dstRect, null);
		mImageView.clear();
		mBitmap.recycle();
		mBitmap = null;
		mImageView.setImageBitmapResetBase(croppedImage, true);
		mImageView.center(true, true);
		mImageView.mHighlightViews.clear();
		switch (flag) {
		case SettingActivity.REQUEST_CODE_PORTRAIT_URI://上传修改头像图片
			Utils.showWaitDialog(this, "正在修改头像，请稍等...");
			imagePath = Constants.DEFAULT_PORTRAIT_IMAGE_SAVED_PATH;
			saveDrawableToCache(croppedImage,
					Constants.DEFAULT_IMAGE_DIR_PORTRAIT, imagePath);
			file = new File(imagePath);
			uploadInfo = getUploadInfo(file,
					Constants.HOST + ":" + Constants.PORT + Constants.PAGE + "?" + StudyAction.URL_UPDATE_PORTRAIT);
			uploadImage(uploadInfo);
			break;
		case BackgroundSetActivity.REQUEST_CODE_BACKGROUND_URI:
			imagePath = Constants.MANUAL_ADD_BACKGROUND_IMAGE_SAVED_PATH;
			saveDrawableToCache(croppedImage,
					Constants.MANUAL_ADD_IMAGE_DIR_BACKGROUND, imagePath);
			Uri backImageUri = Uri.fromFile(new File(imagePath));
			Intent backIntent = new Intent();
			backIntent.putExtra("image_uri", backImageUri);
			setResult(RESULT_CODE_GET_IMAGE, backIntent);
			finish();
			break;
		default:
			imagePath = Constants.MANUAL_ADD_BOOKCOVER_IMAGE_SAVED_PATH;
			saveDrawableToCache(croppedImage,
					Constants.DEFAULT_IMAGE_DIR_BOOKCOVER, imagePath);
			Uri coverImageUri = Uri.fromFile(new File(imagePath));
			Intent coverIntent = new Intent();
			coverIntent.putExtra("image_uri", coverImageUri);
			setResult(RESULT_CODE_GET_IMAGE, coverIntent);
			finish();
		}
	}

	/**
	 * Creates the folder if needed and replaces any old file, then writes JPEG at quality 100. An
	 * IOException is only printed, which can leave the file missing or partly written.
	 */
	private void saveDrawableToCache(Bitmap bitmap, String dir, String path) {
		File f = null;
		OutputStream out = null;
		try {
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Builds a multipart request with token and uid as text fields and the image under the field
	 * name "image".
	 */
	private UploadInfo getUploadInfo(File file, String url) {
		HashMap<String, String> stringParams = new HashMap<String, String>();
		HashMap<String, File> fileParams = new HashMap<String, File>();

		stringParams.put("token", Utils.getToken(this));
		stringParams.put("uid", Utils.getUid(this));
		fileParams.put("image", file);

		UploadInfo uploadInfo = new UploadInfo();
		uploadInfo.setUrl(url);
		uploadInfo.setStringParams(stringParams);
		uploadInfo.setFileParams(fileParams);
		return uploadInfo;
	}

	/**
	 * Runs the blocking upload off the UI thread and reports either outcome to mHandler through
	 * sendMessage.
	 */
	private void uploadImage(final UploadInfo uploadInfo) {
		new Thread(new Runnable() {
			String jsonResult = null;
			public void run() {
				try {
					jsonResult = UploadFileTask.getInstance()
							.startUploadTaskByPost(uploadInfo);
					sendMessage(UPLOAD_IMAGE_RESULT_OK, jsonResult);
				} catch (IOException e) {
					sendMessage(UPLOAD_IMAGE_RESULT_TIME_OUT, jsonResult);
				}
			}
		}).start();
	}

	private void sendMessage(int what, String jsonResult) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = jsonResult;
		mHandler.sendMessage(msg);
	}

	/**
	 * Deletes the temporary file for the portrait and book-cover request codes and recycles any
	 * bitmap that is still held.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "onDestroy==========");
		switch (flag) {
		case CaptureActivity.REQUEST_CODE_BOOK_COVER_URI:
		case SettingActivity.REQUEST_CODE_PORTRAIT_URI:
			if (file != null) {
				file.delete();
			}
			break;
		default:
			break;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

}
