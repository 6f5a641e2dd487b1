/*
 * Lets the user pick a study-room background from eleven bundled images plus at most one custom
 * image, and uploads the chosen picture to the server. On create it either downloads the custom
 * image from the URL passed in the intent or, when preferences say the last saved choice was a
 * bundled image, shows the list straight away with the saved index selected. The worker threads
 * for the download and the upload report back through sendMessage to mHandler, which runs on the
 * main thread and is where both outcomes are applied. Saving, or picking a new photo, compresses
 * the drawable to JPEG, writes it to a fixed file path and posts it with the token and study id.
 * On a success status the is_download and selected_item preferences record what to show on the
 * next launch.
 */
package com.obdevel.study.views.home.setting.sub;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obdevel.study.R;
import com.obdevel.study.connect.UploadFileTask;
import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.connect.beans.StudyBack;
import com.obdevel.study.connect.beans.UploadInfo;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.UploadBackCoverResult;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.ArrayAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * 背景设置预览 Activity
 */
public class BackgroundSetActivity extends BaseNetworkActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = "BackgroundSetActivity";

    // Built from the backend setting (study.host/study.port).
    public final static String UPLOAD_BACKGROUND_IMAGE_URL = Constants.HOST + ":" + Constants.PORT + Constants.PAGE + "?"
            + StudyAction.URL_UPLOAD_BACKGROUND_IMAGE;

    /**
     * Passed to startActivityForResult when opening PicGetActivity; onActivityResult keys on the
     * result code rather than on this value.
     */
    public final static int REQUEST_CODE_BACKGROUND_URI = 41;

    /**
     * Created in showBackgrounds, so onItemClick and addToDrawableList, which call
     * notifyDataSetChanged on it, depend on the list having been shown first.
     */
    private ArrayAdapter mAdapter;

    // 上传按钮
    private TextView btUpload;

    // 保存按钮
    private TextView btSave;

    // 背景资源 listView
    private ListView lvBackgroundRes;

    /**
     * Message what codes posted by the worker threads and dispatched in mHandler: the upload
     * failed with IOException, the upload returned a reply, or the download finished with or
     * without an image.
     */
    private static final int UPDATE_BACKGROUND_RESULT_TIME_OUT = 0;

    private static final int UPDATE_BACKGROUND_RESULT_OK = 1;

    private static final int DOWNLOAD_BACKGROUND = 3;

    /**
     * What Save uploads: the clicked entry, the downloaded custom image after startup, or a
     * freshly picked photo; while it is null, Save does nothing.
     */
    private StudyBack selectedBack;

    /**
     * Stored as selected_item after a successful save; it counts positions among the bundled
     * images only, as worked out in onItemClick.
     */
    private int selectedItem;

    /**
     * Eleven bundled backgrounds, added to studyBackList in this order as default entries.
     */
    private int[] resIds = {R.drawable.study_bg_01, R.drawable.study_bg_02, R.drawable.study_bg_03,
            R.drawable.study_bg_04, R.drawable.study_bg_05, R.drawable.study_bg_06,
            R.drawable.study_bg_07, R.drawable.study_bg_08, R.drawable.study_bg_09,
            R.drawable.study_bg_10, R.drawable.study_bg_11};

    /**
     * Bundled entries plus, at index 0, at most one non-default custom entry; the code checks
     * isDefault() of element 0 to know whether that slot is taken.
     */
    private ArrayList<StudyBack> studyBackList = new ArrayList<StudyBack>();

    /**
     * The user_info preferences hold is_download, which says whether to fetch the custom image on
     * launch, and selected_item.
     */
    private SharedPreferences preferences;

    private boolean isDownload;

    /**
     * Written by the download thread and read in mHandler after DOWNLOAD_BACKGROUND; it stays null
     * when the request fails or the status is not 200.
     */
    private Bitmap bitmap;

    private String backUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.w(TAG, "onCreate----------");

        backUrl = getIntent().getStringExtra("backUrl");
        // showBackgrounds dismisses this dialog on either path below.
        Utils.showWaitDialog(this, "正在获取书房背景，请稍等");

        // The bundled entries must already be in the list so that a downloaded custom image can be
        // inserted ahead of them.
        readDefaultStudyBack();

        preferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // Defaults to true, so a first launch tries the download before any choice has been saved.
        isDownload = preferences.getBoolean("is_download", true);

        if (isDownload) {
            downloadStudyBack(backUrl);
        } else {
            // Without a download, showBackgrounds restores the saved bundled index;
            // lvBackgroundRes must already have been set by initViews at this point.
            showBackgrounds(false);
        }
    }

    private void readDefaultStudyBack() {
        Resources resources = getResources();
        for (int i = 0; i < resIds.length; i++) {
            Drawable drawable = resources.getDrawable(resIds[i]);
            StudyBack back = new StudyBack();
            back.setDrawable(drawable);
            back.setDefault(true);

            studyBackList.add(back);
        }
    }

    private void downloadStudyBack(final String backUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a worker thread because the blocking HTTP call can take up to the
                    // 60-second connect and read timeouts set below.
                    HttpClient client = new DefaultHttpClient();
                    client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                    client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60 * 1000);
                    client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60 * 1000);
                    client.getParams().setIntParameter("http.protocol.wait-for-continue", 60 * 1000);

                    HttpGet downloadBackRequest = new HttpGet(backUrl);
                    downloadBackRequest.setHeader("Connection", "Keep-Alive");
                    HttpResponse requestResponse = client.execute(downloadBackRequest);

                    // Only a 200 response is decoded; decodeStream gives null for data it cannot
                    // read, and mHandler treats that like a failed download.
                    if (requestResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = requestResponse.getEntity();
                        if (entity != null) {
                            InputStream inputStream = entity.getContent();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                    }

                    // 无论下载是否成功都显示背景列表
                    BackgroundSetActivity.this.sendMessage(DOWNLOAD_BACKGROUND, null);
                } catch (IOException e) {
                    BackgroundSetActivity.this.sendMessage(DOWNLOAD_BACKGROUND, null);
                }
            }
        }).start();
    }

    private void showBackgrounds(boolean isDownload) {
        Utils.disMissWaitDialog();

        // After a download, position 0 is selected: the custom entry if one arrived, otherwise
        // study_bg_01. Without one, the stored index is used, so selected_item 4 marks
        // study_bg_05.
        if (isDownload)
            selectedItem = 0;
        else
            selectedItem = preferences.getInt("selected_item", 0);

        // In the non-download branch the stored index addresses a list holding only the eleven
        // bundled entries, so it must lie in 0..10.
        studyBackList.get(selectedItem).setSelect(true);
        mAdapter = new ArrayAdapter(this, studyBackList);

        lvBackgroundRes.setAdapter(mAdapter);
    }

    @Override
    protected void initViews() {
        // 初始化标题
        setTitleTextResource(R.string.title_study_background_manager);
        initTitle();

        // 设置内容
        setContentResource(R.layout.content_background_set);

        lvBackgroundRes = (ListView) findViewById(R.id.lv_background_resource);

        lvBackgroundRes.setOnItemClickListener(this);
    }

    private void initTitle() {
        // Replaces the contents of the right-hand title area with two buttons, which reach this
        // activity's onClick through their ids bt_1 and bt_2.
        right.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = View.inflate(this, R.layout.content_category_title, null);

        btUpload = (TextView) view.findViewById(R.id.bt_2);
        btSave = (TextView) view.findViewById(R.id.bt_1);

        btUpload.setVisibility(View.VISIBLE);
        btSave.setVisibility(View.VISIBLE);

        btUpload.setText("上传");
        btSave.setText("保存");

        right.addView(view, layoutParams);

        btUpload.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    @Override
    public void onResultOk(String action, Result result) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //从照片中选取图片之后
        if (resultCode == ImageResizeActivity.RESULT_CODE_GET_IMAGE) {
            Uri backUri = data.getParcelableExtra("image_uri");
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), backUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                // A picked photo is uploaded at once and only joins the list, through
                // addToDrawableList, after the server answers with status 1.
                selectedBack = new StudyBack();
                selectedBack.setDrawable(drawable);
                selectedBack.setDefault(false);
                selectedBack.setSelect(true);

                Utils.showWaitDialog(this, "正在修改书房背景，请稍等");
                uploadFile(selectedBack.getDrawable());
            } else {
                Utils.shortToast(this, "书房背景修改失败，请重试");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d(TAG, "onConfigurationChanged----------");
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Exactly one entry ends up selected, and the clicked entry becomes what Save uploads.
        for (int i = 0; i < studyBackList.size(); i++) {
            StudyBack back = studyBackList.get(i);
            if (position == i) {
                back.setSelect(true);
                selectedBack = back;
            } else
                back.setSelect(false);
        }

        // selectedItem counts only bundled images. With a custom entry at 0, positions shift by
        // one, so clicking position 3 stores 2 (study_bg_03). Clicking the custom entry gives -1,
        // which is never read back, because saving it sets is_download to true.
        if (studyBackList.get(0).isDefault()) {
            selectedItem = position;
        } else {
            selectedItem = position - 1;
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.bt_1: {
                // 保存书房设置图片
                if (selectedBack == null) {
                    break;
                }
                Utils.showWaitDialog(this, "正在修改书房背景，请稍等");
                // Bundled images are uploaded too; on success mHandler stores is_download false
                // for them, so the next launch skips the download and restores selected_item.
                uploadFile(selectedBack.getDrawable());
            }
            break;

            case R.id.bt_2: {
                // 上传书房设置图片
                Intent intent = new Intent(this, PicGetActivity.class);
                intent.addFlags(REQUEST_CODE_BACKGROUND_URI);
                startActivityForResult(intent, REQUEST_CODE_BACKGROUND_URI);
                break;
            }
        }
    }

    private void uploadFile(Drawable drawable) {
        // The steps run on the main thread: drawable to JPEG bytes, then bytes to the fixed file;
        // only the post itself moves to a worker thread.
        byte[] drawableBytes = toByteArray(drawable);
        File file = getFileFromByteArray(drawableBytes);

        if (file != null) {
            UploadInfo uploadInfo = getUploadInfo(file);
            uploadImage(uploadInfo);
        }
    }

    private byte[] toByteArray(Drawable drawable) {
        // The cast needs a BitmapDrawable, which is what the downloaded and picked images are
        // wrapped in here.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the least lossy JPEG setting, and these bytes are what gets written to
        // the upload file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 将字节数组写入背景图片文件
     */
    private File getFileFromByteArray(byte[] bytes) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            // 创建文件保存路径
            File dir = new File(Constants.DEFAULT_IMAGE_DIR_BACKGROUND);
            // mkdirs also creates missing parent folders; if it fails, opening the stream below
            // throws FileNotFoundException, which is caught.
            if (!dir.exists()) {
                // 创建上文件目录
                dir.mkdirs();
            }
            // Every upload reuses this one path, overwriting the previous file.
            file = new File(Constants.DEFAULT_BACKGROUND_IMAGE_SAVED_PATH);

            // 数组转换为字节流
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // bos is closed first so its buffer is flushed into fos before fos itself is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    public UploadInfo getUploadInfo(File file) {
        String url = UPLOAD_BACKGROUND_IMAGE_URL;
        HashMap<String, String> stringParams = new HashMap<String, String>();
        HashMap<String, File> fileParams = new HashMap<String, File>();

        // Sent as plain form fields next to the file part named image.
        stringParams.put("token", Utils.getToken(this));
        stringParams.put("studyId", Utils.getStudyId(this));


        if (file != null) {
            fileParams.put("image", file);
        }

        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setUrl(url);
        uploadInfo.setStringParams(stringParams);
        uploadInfo.setFileParams(fileParams);

        return uploadInfo;
    }

    private void uploadImage(final UploadInfo uploadInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Any returned string, including an error reply, is sent as RESULT_OK and
                    // judged by its status in mHandler; only an IOException counts as a network
                    // failure, and then result is still null.
                    result = UploadFileTask.getInstance().startUploadTaskByPost(uploadInfo);
                    BackgroundSetActivity.this.sendMessage(UPDATE_BACKGROUND_RESULT_OK, result);
                } catch (IOException e) {
                    BackgroundSetActivity.this.sendMessage(UPDATE_BACKGROUND_RESULT_TIME_OUT, result);
                }
            }
        }).start();
    }

    private void sendMessage(int what, String result) {
        // obtainMessage reuses a pooled Message, and the handler delivers it on the thread it is
        // bound to.
        Message message = mHandler.obtainMessage();

        message.what = what;
        message.obj = result;
        mHandler.sendMessage(message);
    }

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so list and
     * view changes are made there; every branch first dismisses the wait dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.disMissWaitDialog();
            if (msg.what == UPDATE_BACKGROUND_RESULT_OK) {
                String result = (String) msg.obj;
                // Runs only for UPDATE_BACKGROUND_RESULT_OK; status 1 means success, and 0 or an
                // empty or unreadable answer means failure. Any other status gives no toast.
                UploadBackCoverResult backgroundResult = null;
                try {
                    backgroundResult = JSON.parseObject(result, UploadBackCoverResult.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (backgroundResult != null && backgroundResult.getStatus() == 1) {
                    // A custom image is kept in the list and flagged for download on the next
                    // launch; a bundled one clears the flag so the saved index is used instead.
                    if (!selectedBack.isDefault()) {
                        preferences.edit().putBoolean("is_download", true).commit();
                        addToDrawableList(selectedBack);
                    } else {
                        preferences.edit().putBoolean("is_download", false).commit();
                    }

                    // Written on every success but read only when is_download is false.
                    preferences.edit().putInt("selected_item", selectedItem).commit();

                    Utils.shortToast(BackgroundSetActivity.this, "书房背景修改成功");
                } else if (backgroundResult == null || backgroundResult.getStatus() == 0) {
                    Utils.shortToast(BackgroundSetActivity.this, "书房背景修改失败，请重试");
                }
            } else if (msg.what == UPDATE_BACKGROUND_RESULT_TIME_OUT) {
                Utils.shortToast(BackgroundSetActivity.this, "网络出现异常，请重试");
            } else if (msg.what == DOWNLOAD_BACKGROUND) {
                // If the download failed, the list stays bundled-only and showBackgrounds still
                // selects position 0.
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    if (drawable != null) {
                        selectedBack = new StudyBack();
                        selectedBack.setDrawable(drawable);
                        selectedBack.setDefault(false);
                        // The downloaded image takes slot 0 and becomes selectedBack, so pressing
                        // Save without clicking uploads it again.
                        studyBackList.add(0, selectedBack);
                    }
                }
                showBackgrounds(true);
            }
        }
    };

    /**
     * 添加上传过的背景到 List 中，并更新 Adapter
     */
    public void addToDrawableList(StudyBack back) {
        // Slot 0 holds at most one custom entry: an old one is dropped before the new one goes in,
        // so the list never grows beyond twelve entries.
        StudyBack item = studyBackList.get(0);
        if (!item.isDefault())
            studyBackList.remove(item);

        studyBackList.add(0, back);

        // 将其他选中书架设置为未选中
        for (int i = 1; i < studyBackList.size(); i++) {
            studyBackList.get(i).setSelect(false);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.w(TAG, "onDestroy----------");

        // Decrementing i after each removal keeps the index at 0, so each pass removes the current
        // head until the list is empty.
        for (int i = 0; i < studyBackList.size(); i++) {
            StudyBack back = studyBackList.get(i);
            back = null;
            studyBackList.remove(i--);
        }

        System.gc();
    }
}
