/*
 * Single shared camera for the scanner, created once by init and returned by get. openDriver opens
 * the camera, binds it to the surface and picks the preview size; this must come before
 * startPreview. Frame and focus requests do nothing unless the camera is open and previewing. Each
 * request arms a one-shot callback that posts one message to the caller's Handler and then clears
 * that handler. The framing rectangle is computed lazily in surface coordinates and mapped into
 * preview-frame coordinates for the decoder.
 */
package com.obdevel.study.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫描用的相机：打开/关闭相机、预览、单帧取图、自动对焦，以及取景框的位置。
 */
public final class CameraManager {

	/** 自动对焦完成后，隔多久再对焦一次 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Null until init is called; ViewfinderView checks for that.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	/** 屏幕尺寸和相机预览尺寸（预览的宽总是较长的一边） */
	private Point screenResolution;
	private Point previewResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// 单次回调：把这一帧交给请求它的 Handler，之后等下一次请求
			if (previewHandler != null) {
				previewHandler.obtainMessage(previewMessage, previewResolution.x,
						previewResolution.y, data).sendToTarget();
				// Clearing the handler means each request yields at most one message.
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				autoFocusHandler.sendMessageDelayed(
						autoFocusHandler.obtainMessage(autoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开相机，把预览画到 holder 上，并选一个最接近屏幕的预览尺寸。
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while the camera is open does nothing, so the first surface and preview
		// size are kept.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
			camera.setPreviewDisplay(holder);
			configure(holder.getSurfaceFrame());
		}
	}

	/** 取景框按预览画面（surface）的尺寸计算，不知道时按屏幕 */
	private void configure(Rect surface) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = surface != null && !surface.isEmpty() ? new Point(surface.width(), surface.height())
				: new Point(metrics.widthPixels, metrics.heightPixels);
		// The preview is matched against the display's long and short sides, whatever the
		// orientation.
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				// Sum of the gaps on both sides: on a 1920x1080 display, 1920x1080 scores 0 and
				// 1280x720 scores 1000; ties keep the earlier size.
				int diff = Math.abs(size.width - longSide)
						+ Math.abs(size.height - shortSide);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		camera.setParameters(parameters);
		previewResolution = new Point(best.width, best.height);
		// The cached rectangles depend on both resolutions, so they are dropped and recomputed on
		// demand.
		framingRect = null;
		framingRectInPreview = null;
	}

	/** 没有打开时什么也不做 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		// Clearing both handlers even when not previewing means a pending focus or frame callback
		// sends nothing, which ends both loops.
		previewHandler = null;
		autoFocusHandler = null;
	}

	/**
	 * 取一帧预览：帧数据（NV21）作为 obj，预览宽高作为 arg1/arg2，以消息 what 发给 handler。
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** 对焦一次；对焦完成后稍等片刻，以消息 what 通知 handler */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			try {
				// If autoFocus throws, the handler is cleared and no message follows, so the focus
				// loop stops.
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 定焦相机不支持对焦
				autoFocusHandler = null;
			}
		}
	}

	/**
	 * 屏幕上的取景框：居中的正方形，边长为屏幕短边的 3/4。相机还没打开时为 null。
	 */
	public Rect getFramingRect() {
		if (framingRect == null && screenResolution != null) {
			// On a 1080x1920 surface the side is 810, with left at 135 and top at 555.
			int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * 取景框换算到预览帧里的位置，解码时只看这一块。
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			Rect rect = new Rect();
			// Each axis is scaled by its own ratio, multiplying before dividing: with a 1920x1080
			// preview and that surface, left 135 becomes 240 and top 555 becomes 312.
			rect.left = frame.left * previewResolution.x / screenResolution.x;
			rect.right = frame.right * previewResolution.x / screenResolution.x;
			rect.top = frame.top * previewResolution.y / screenResolution.y;
			rect.bottom = frame.bottom * previewResolution.y / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}
}
