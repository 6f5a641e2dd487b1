/*
 * Bottom chooser that gets a portrait image from the camera or the gallery and hands it to
 * ImageResizeActivity for cropping. A camera shot is written to a timestamped file under the
 * external DCIM folder, whose Uri is kept in picUri; a gallery pick returns its Uri in the result
 * data. When a later result code is neither OK nor CANCELED, this activity passes the IMAGE_URI
 * extra back to its caller and finishes. Tapping the blank area or Cancel, or cancelling any
 * started activity, closes the chooser.
 */
package com.obdevel.study.views.home.setting.sub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdevel.study.R;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class PicGetActivity extends Activity implements View.OnClickListener {

	// 剪切后的照片地址
	public static final String IMAGE_URI = "image_uri";
	public static final String TAG = "PicGetActivity";

	private static final int CAMERA_TAKE = 101;
	private static final int PIC_SELECT = 102;

	/**
	 * Resolved once when the class loads.
	 */
	private static final String PATH = Environment
			.getExternalStorageDirectory() + "/DCIM";

	private String name;
	private File sdCardTempFile;

	private Uri picUri;

	private LinearLayout mBlankLayout;
	private Button btTakePhoto;
	private Button btGallery;
	private Button btCancel;

	/**
	 * Flags of the launching intent; they are copied onto the crop intent and also used as its
	 * request code.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_portrait_choose);
		flag = getIntent().getFlags();
		// File name uses HH, a 24-hour clock, so shots twelve hours apart in one day get different
		// names.
		name = DateFormat.format("yyyyMMdd_HHmmss",
				Calendar.getInstance(Locale.CHINA)) + ".jpg";
		initViews();
		LogUtil.e(TAG, "----------onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "----------onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.e(TAG, "----------onConfigurationChanged");
	}

	private void initViews() {
		mBlankLayout = (LinearLayout) findViewById(R.id.ll_blank_layout);
		btTakePhoto = (Button) findViewById(R.id.bt_from_camera);
		btGallery = (Button) findViewById(R.id.bt_from_gallery);
		btCancel = (Button) findViewById(R.id.bt_cancel);
		mBlankLayout.setOnClickListener(this);
		btTakePhoto.setOnClickListener(this);
		btGallery.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_blank_layout:
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_from_camera:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				takePic();
			} else {
				Utils.shortToast(PicGetActivity.this, "请确认SD卡是否可用");
			}
			break;
		case R.id.bt_from_gallery:
			pickPic();
			break;
		}
	}

	// 照相
	private void takePic() {
		// mkdir creates only the last folder, so this step relies on the external storage root
		// already existing.
		File dir = new File(PATH);
		if (!dir.exists())
			dir.mkdir();
		sdCardTempFile = new File(PATH, name);
		// The name is fixed in onCreate, so repeated shots in one session reuse the same file.
		if (!sdCardTempFile.exists()) {
			try {
				sdCardTempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Utils.shortToast(PicGetActivity.this, "请确认SD卡是否可用");
				return;
			}
		}
		// The camera writes the picture to EXTRA_OUTPUT, so onActivityResult crops from picUri
		// rather than from the result data.
		picUri = Uri.fromFile(sdCardTempFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
		startActivityForResult(intent, CAMERA_TAKE);
	}

	// 从相册选择
	private void pickPic() {
		Intent intent;
		// Tries the media store picker first. If starting it throws, for instance when no app
		// handles ACTION_PICK, it falls back to a generic image GET_CONTENT request; if that also
		// throws, nothing happens.
		try {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PIC_SELECT);
		} catch (Exception e) {
			try {
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PIC_SELECT);
			} catch (Exception e1) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For RESULT_OK, the request code tells which source replied and therefore which Uri to
		// crop.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 照相上传
			case CAMERA_TAKE:
				startPhotoCrop(picUri);
				break;
			// 从相册选择图片上传
			case PIC_SELECT:
				startPhotoCrop(data.getData());
				break;
			}
		} else if (resultCode == RESULT_CANCELED)
			finish();
		else {
			// Any other result code forwards the returned IMAGE_URI extra to this activity's
			// caller under ImageResizeActivity.RESULT_CODE_GET_IMAGE and closes the chooser.
			Intent intent = new Intent();
			intent.putExtra(IMAGE_URI,
					(Parcelable) data.getParcelableExtra(IMAGE_URI));
			setResult(ImageResizeActivity.RESULT_CODE_GET_IMAGE, intent);
			finish();
		}
	}

	private void startPhotoCrop(Uri uri) {
		Intent intent = new Intent(this, ImageResizeActivity.class);
		// The source Uri travels under IMAGE_URI, the same key used to return the cropped image.
		intent.putExtra(IMAGE_URI, uri);
		intent.addFlags(flag);
		startActivityForResult(intent, flag);
	}

}
