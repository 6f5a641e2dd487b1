/*
 * Decodes camera frames off the main thread. run builds a Handler on this thread's own Looper and
 * then releases the latch, so callers of getHandler wait until frames can be posted. Each decode
 * that completes sends one reply, and the result handler uses that reply to decide whether to ask
 * for another frame.
 */
package com.obdevel.study.zxing.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obdevel.study.R;
import com.obdevel.study.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的 Looper 上接收 R.id.decode（obj 为 NV21 帧，arg1/arg2 为宽高），
 * 只解取景框里的那一块，结果以 decode_succeeded（obj 为 Result）或 decode_failed 发给 resultHandler。
 * R.id.quit 结束线程。
 */
final class DecodeThread extends Thread {

	/** 没指定格式时：商品码（ISBN 就是 EAN-13）加上常见的一维码和二维码 */
	static final Collection<BarcodeFormat> DEFAULT_FORMATS = EnumSet.of(
			BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
			BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
			BarcodeFormat.QR_CODE);

	private final Handler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, Collection<BarcodeFormat> formats,
			String characterSet) {
		this.resultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS,
				formats == null || formats.isEmpty() ? DEFAULT_FORMATS : formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	/** 解码线程的 Handler，线程启动后才有 */
	Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Created after Looper.prepare so that it binds to this thread's Looper rather than the
		// caller's.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					// Ending the loop makes Looper.loop return, so run and the thread finish.
					Looper.myLooper().quit();
				}
			}
		};
		handlerReady.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		// The crop comes from CameraManager, while width and height come from the message; both
		// describe the same preview size.
		Rect rect = CameraManager.get().getFramingRectInPreview();
		Result result = null;
		try {
			// Reads only the luminance plane of the frame and crops it to the framing rectangle in
			// preview coordinates; false means no horizontal mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, rect.left, rect.top, rect.width(),
					rect.height(), false);
			result = reader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有条码
		} finally {
			// Clears the reader's per-decode state before the next frame, whether or not this one
			// decoded.
			reader.reset();
		}
		if (result != null) {
			resultHandler.obtainMessage(R.id.decode_succeeded, result)
					.sendToTarget();
		} else {
			resultHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}
}
