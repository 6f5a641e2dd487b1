package com.obdevel.study.zxing.decoding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.obdevel.study.R;
import com.obdevel.study.views.home.add.CaptureActivity;
import com.obdevel.study.zxing.camera.CameraManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** 相机帧经 CameraManager 注册的单次预览回调 → 解码线程 → CaptureActivityHandler → CaptureActivity.handleDecode */
@RunWith(RobolectricTestRunner.class)
public class DecodeTest {

	private static final String ISBN = "9787020002207";

	/** 只记下 handler 回调给扫描页的内容 */
	public static class RecordingCapture extends CaptureActivity {
		volatile int decodes;
		volatile String lastText;
		int viewfinderDraws;

		@Override
		public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode) {
			lastText = rawResult.getText();
			decodes++;
		}

		@Override
		public void drawViewfinder() {
			viewfinderDraws++;
		}
	}

	private Camera camera;
	private ShadowCamera shadowCamera;
	private CaptureActivityHandler handler;

	@Before
	public void openCamera() throws Exception {
		CameraManager.init(RuntimeEnvironment.getApplication());
		CameraManager.get().openDriver(
				new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
		camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		shadowCamera = shadowOf(camera);
	}

	@After
	public void closeCamera() {
		if (handler != null) {
			handler.quitSynchronously();
		}
		CameraManager.get().closeDriver();
	}

	@Test
	public void blankFrameRetriesBarcodeFrameDecodesAndPausesUntilRestart() {
		RecordingCapture activity = new RecordingCapture();
		handler = new CaptureActivityHandler(activity, null, null);
		assertEquals(1, activity.viewfinderDraws);

		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] blank = nv21(size.width, size.height, null);
		byte[] barcode = nv21(size.width, size.height,
				CameraManager.get().getFramingRectInPreview());

		// 空白帧解不出来：handler 再要一帧，下一帧的条码就解出来了
		deliver(blank);
		waitFor(() -> {
			deliver(barcode);
			return activity.decodes == 1;
		});
		assertEquals(ISBN, activity.lastText);

		// 解出后停住：再来的帧不解，直到扫描页发 restart_preview
		deliver(barcode);
		idleFor(300);
		assertEquals(1, activity.decodes);
		handler.sendEmptyMessage(R.id.restart_preview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.viewfinderDraws);
		deliver(barcode);
		waitFor(() -> activity.decodes == 2);
	}

	/** 真相机的单次回调只送一帧：送完就撤掉，等 CameraManager 再次请求 */
	private void deliver(byte[] frame) {
		shadowCamera.invokePreviewCallback(frame);
		camera.setOneShotPreviewCallback(null);
	}

	/** NV21 帧：Y 平面白底，rect 不为空时在其中画 ISBN 的 EAN-13 条码；色度平面全 128 */
	private static byte[] nv21(int width, int height, Rect rect) {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 235);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (rect != null) {
			BitMatrix bars = new EAN13Writer().encode(ISBN, BarcodeFormat.EAN_13,
					rect.width(), rect.height() / 2);
			int top = rect.top + (rect.height() - bars.getHeight()) / 2;
			int left = rect.left + (rect.width() - bars.getWidth()) / 2;
			for (int y = 0; y < bars.getHeight(); y++) {
				for (int x = 0; x < bars.getWidth(); x++) {
					if (bars.get(x, y)) {
						frame[(top + y) * width + left + x] = 16;
					}
				}
			}
		}
		return frame;
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idleFor(10);
		}
	}

	private static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}
}
