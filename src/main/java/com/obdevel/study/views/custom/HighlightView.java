package com.obdevel.study.views.custom;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obdevel.study.R;

/**
 * The crop rectangle drawn over a CropImageView. It is kept in bitmap coordinates; mMatrix maps it
 * onto the view. It can be moved and resized by its edges and corners, always keeping the ratio
 * of its type and staying inside the image.
 */
public class HighlightView {

	public enum RectType {
		Portrait, Background, Bookcover
	}

	// What a touch has taken hold of: edges (may be combined for a corner), the whole, or nothing.
	static final int NONE = 0;
	static final int LEFT = 1;
	static final int TOP = 2;
	static final int RIGHT = 4;
	static final int BOTTOM = 8;
	static final int MOVE = 16;

	// Shortest side a resize may leave, in bitmap pixels.
	private static final float MIN_SIDE = 16f;

	private final View mView;
	final Matrix mMatrix = new Matrix();
	private RectF mImageRect;
	private RectF mCropRect;
	private boolean mCircle;
	private boolean mFocused;
	private RectType mRectType;
	private float mRatio = 1f;

	private final float mDensity;
	private final Paint mDimPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mWidthHandle;
	private final Drawable mHeightHandle;
	private final Drawable mCornerHandle;

	public HighlightView(View view) {
		mView = view;
		Resources res = view.getResources();
		mDensity = res.getDisplayMetrics().density;
		mWidthHandle = res.getDrawable(R.drawable.camera_crop_width);
		mHeightHandle = res.getDrawable(R.drawable.camera_crop_height);
		mCornerHandle = res.getDrawable(R.drawable.indicator_autocrop);
		mDimPaint.setColor(0x99000000);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * mDensity);
		mFramePaint.setColor(0xFFFF9900);
	}

	public void setRectType(RectType type) {
		mRectType = type;
	}

	/** Background: height/width; Portrait and Bookcover: width/height (as ImageResizeActivity sets them). */
	public void setRatio(float ratio) {
		mRatio = ratio;
	}

	/**
	 * imageMatrix maps the bitmap onto the view; imageRect is the bitmap's bounds and cropRect the
	 * starting crop, both in bitmap coordinates. The ratio always follows the rect type, so
	 * maintainAspectRatio adds nothing here.
	 */
	public void setup(Matrix imageMatrix, Rect imageRect, RectF cropRect,
			boolean circle, boolean maintainAspectRatio) {
		mMatrix.set(imageMatrix);
		mImageRect = new RectF(imageRect);
		mCropRect = new RectF(cropRect);
		mCircle = circle;
	}

	public void setFocus(boolean focused) {
		mFocused = focused;
	}

	boolean hasFocus() {
		return mFocused;
	}

	/** The crop in bitmap pixels, inside the image. */
	public Rect getCropRect() {
		return new Rect((int) mCropRect.left, (int) mCropRect.top,
				(int) mCropRect.right, (int) mCropRect.bottom);
	}

	// width / height to keep while resizing.
	private float aspect() {
		if (mRectType == RectType.Background) {
			return 1f / mRatio;
		}
		if (mRectType != null) {
			return mRatio;
		}
		return mCropRect.width() / mCropRect.height();
	}

	private RectF viewRect() {
		RectF r = new RectF();
		mMatrix.mapRect(r, mCropRect);
		return r;
	}

	/** Which part of the crop a touch at view point (x, y) takes hold of. */
	int getHit(float x, float y) {
		RectF r = viewRect();
		float slop = 20 * mDensity;
		boolean besideX = x > r.left - slop && x < r.right + slop;
		boolean besideY = y > r.top - slop && y < r.bottom + slop;
		float dl = Math.abs(x - r.left), dr = Math.abs(x - r.right);
		float dt = Math.abs(y - r.top), db = Math.abs(y - r.bottom);
		int hit = NONE;
		if (besideY && Math.min(dl, dr) < slop) {
			hit |= dl <= dr ? LEFT : RIGHT;
		}
		if (besideX && Math.min(dt, db) < slop) {
			hit |= dt <= db ? TOP : BOTTOM;
		}
		if (hit == NONE && r.contains(x, y)) {
			hit = MOVE;
		}
		return hit;
	}

	/** A finger holding hit has moved by (dx, dy) view pixels. */
	void handleMotion(int hit, float dx, float dy) {
		Matrix toBitmap = new Matrix();
		mMatrix.invert(toBitmap);
		float[] d = { dx, dy };
		toBitmap.mapVectors(d);
		if (hit == MOVE) {
			move(d[0], d[1]);
		} else if (hit != NONE) {
			grow(hit, d[0], d[1]);
		}
	}

	// Shifts the crop by (dx, dy) bitmap pixels, stopping at the image's edges.
	private void move(float dx, float dy) {
		RectF c = mCropRect, img = mImageRect;
		dx = Math.max(img.left - c.left, Math.min(dx, img.right - c.right));
		dy = Math.max(img.top - c.top, Math.min(dy, img.bottom - c.bottom));
		c.offset(dx, dy);
		mView.invalidate();
	}

	// Drags the held edges by (dx, dy) bitmap pixels. The opposite edge stays put (the centre, on an
	// axis not held); the ratio decides the other side, from the larger change on a corner.
	private void grow(int edges, float dx, float dy) {
		RectF c = mCropRect, img = mImageRect;
		float a = aspect();
		boolean left = (edges & LEFT) != 0, right = (edges & RIGHT) != 0;
		boolean top = (edges & TOP) != 0, bottom = (edges & BOTTOM) != 0;
		float dw = left ? -dx : right ? dx : 0;
		float dh = top ? -dy : bottom ? dy : 0;
		float w = Math.abs(dw) >= Math.abs(dh) * a ? c.width() + dw : (c.height() + dh) * a;
		float maxW = left ? c.right - img.left : right ? img.right - c.left
				: 2 * Math.min(c.centerX() - img.left, img.right - c.centerX());
		float maxH = top ? c.bottom - img.top : bottom ? img.bottom - c.top
				: 2 * Math.min(c.centerY() - img.top, img.bottom - c.centerY());
		w = Math.max(w, Math.min(c.width(), MIN_SIDE * Math.max(1f, a)));
		w = Math.min(w, Math.min(maxW, maxH * a));
		float h = w / a;
		float x = left ? c.right - w : right ? c.left : c.centerX() - w / 2;
		float y = top ? c.bottom - h : bottom ? c.top : c.centerY() - h / 2;
		c.set(x, y, x + w, y + h);
		move(0, 0); // rounding may leave it a hair outside
	}

	void draw(Canvas canvas) {
		RectF r = viewRect();
		if (mFocused) {
			// Darkens everything outside the crop.
			Path outside = new Path();
			outside.setFillType(Path.FillType.EVEN_ODD);
			outside.addRect(0, 0, mView.getWidth(), mView.getHeight(), Path.Direction.CW);
			if (mCircle) {
				outside.addOval(r, Path.Direction.CW);
			} else {
				outside.addRect(r, Path.Direction.CW);
			}
			canvas.drawPath(outside, mDimPaint);
		}
		if (mCircle) {
			canvas.drawOval(r, mFramePaint);
		} else {
			canvas.drawRect(r, mFramePaint);
		}
		if (mFocused) {
			drawHandle(canvas, mWidthHandle, r.left, r.centerY());
			drawHandle(canvas, mWidthHandle, r.right, r.centerY());
			drawHandle(canvas, mHeightHandle, r.centerX(), r.top);
			drawHandle(canvas, mHeightHandle, r.centerX(), r.bottom);
			drawHandle(canvas, mCornerHandle, r.left, r.top);
			drawHandle(canvas, mCornerHandle, r.right, r.top);
			drawHandle(canvas, mCornerHandle, r.left, r.bottom);
			drawHandle(canvas, mCornerHandle, r.right, r.bottom);
		}
	}

	private void drawHandle(Canvas canvas, Drawable d, float cx, float cy) {
		int hw = d.getIntrinsicWidth() / 2, hh = d.getIntrinsicHeight() / 2;
		d.setBounds((int) cx - hw, (int) cy - hh, (int) cx + hw, (int) cy + hh);
		d.draw(canvas);
	}

}
