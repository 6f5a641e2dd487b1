/*
 * Single in-memory bitmap cache for Volley's ImageLoader, keyed by URL and bounded by
 * Constants.CACHE_CAPACITY, with sizes counted in bytes by sizeOf.
 */
package com.obdevel.study.connect.request;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.obdevel.study.utils.Constants;

/**
 * 全局共用的图片内存缓存，按字节计算大小
 */
public class StudyImageCache implements ImageCache {

	private static StudyImageCache instance = new StudyImageCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(Constants.CACHE_CAPACITY) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the number of rows, so a 100x100 ARGB_8888 bitmap counts as 400
			// x 100 = 40000 toward the capacity.
			return value.getRowBytes() * value.getHeight();
		}
	};

	private StudyImageCache() {
	}

	public static StudyImageCache getInstance() {
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	// 内存不足时清空缓存（图片可能仍在显示，所以不调用 Bitmap.recycle）
	public void recycle() {
		cache.evictAll();
	}
}
