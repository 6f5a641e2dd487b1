/*
 * ImageLoader subclass that adds a listener factory for showing a loaded image as a View's
 * background instead of in an ImageView.
 */
package com.obdevel.study.connect.request;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 异步加载图片
 */
public class StudyImageLoader extends ImageLoader {

	public StudyImageLoader(RequestQueue queue, StudyImageCache cache) {
		super(queue, cache);
	}

	// 把图片设置为 view 的背景
	public static ImageListener getBackgroundListener(final View view, final int defaultImageResId,
			final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// While the request is still pending, ImageLoader first calls back with a null
				// bitmap, so the default resource stands in until the real image arrives; a
				// resource id of 0 leaves the background unchanged.
				if (response.getBitmap() != null)
					view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), response.getBitmap()));
				else if (defaultImageResId != 0)
					view.setBackgroundResource(defaultImageResId);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0)
					view.setBackgroundResource(errorImageResId);
			}
		};
	}
}
