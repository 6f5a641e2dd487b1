/*
 * Draws the scan overlay from CameraManager's framing rectangle, used in the same coordinates as
 * this view: a mask around it, a border inside its edges and a laser line across its middle.
 * drawViewfinder just invalidates the view, so each redraw reads the rectangle afresh.
 */
package com.obdevel.study.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obdevel.study.R;
import com.obdevel.study.zxing.camera.CameraManager;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩、白色边框和中间一条红色激光线。
 */
public final class ViewfinderView extends View {

	private static final int FRAME_WIDTH = 2;
	private static final int LASER_HEIGHT = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	/** 重新扫描时重画取景框 */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			// 相机还没打开，不知道框在哪里
			return;
		}
		int width = getWidth();
		int height = getHeight();

		paint.setColor(maskColor);
		// Four bands cover everything outside the frame without overlapping it: full width above
		// and below, plus left and right strips between its top and bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		// The border lines lie inside the frame, FRAME_WIDTH px in from each edge.
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top
				+ FRAME_WIDTH, paint);
		canvas.drawRect(frame.left, frame.bottom - FRAME_WIDTH, frame.right,
				frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + FRAME_WIDTH,
				frame.bottom, paint);
		canvas.drawRect(frame.right - FRAME_WIDTH, frame.top, frame.right,
				frame.bottom, paint);

		paint.setColor(laserColor);
		int middle = frame.centerY();
		// The laser spans the gap between the side borders, from one pixel above to one pixel
		// below the centre line.
		canvas.drawRect(frame.left + FRAME_WIDTH, middle - LASER_HEIGHT / 2,
				frame.right - FRAME_WIDTH, middle + LASER_HEIGHT / 2, paint);
	}
}
