/*
 * Runs the scan loop on the main thread. The constructor starts the decode thread and the preview,
 * then asks for the first frame and focus. A failed decode asks for another frame. A success moves
 * to SUCCESS and passes the Result to the activity without requesting more frames. The focus loop
 * continues only in PREVIEW.
 */
package com.obdevel.study.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obdevel.study.R;
import com.obdevel.study.views.home.add.CaptureActivity;
import com.obdevel.study.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * 扫描页主线程上的 Handler：开预览、向解码线程要帧、转交结果。
 * 扫到一个码后停在 SUCCESS，直到 CaptureActivity 发来 R.id.restart_preview。
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		// getHandler blocks until the new thread has built its Handler, so the frame request below
		// waits for it.
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	private void restartPreviewAndDecode() {
		state = State.PREVIEW;
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
				R.id.decode);
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// 扫描中才继续对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
		}
	}

	/** 停预览、结束解码线程，并丢掉还没处理的解码结果 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Results the decode thread posted before quitting are dropped, so none reach the activity
		// after DONE.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
