/*
 * Checks the crop rectangle laid over a 1000x750 bitmap in a CropImageView. Dragging an edge or a
 * corner must keep each crop type's width-to-height ratio and keep the crop inside the image.
 * Moving the crop shifts it in bitmap pixels and stops it at the image border.
 */
package com.obdevel.study.views.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightViewTest {

	/**
	 * The bitmap's bounds in bitmap pixels; every crop must stay inside this rectangle.
	 */
	private static final Rect IMAGE = new Rect(0, 0, 1000, 750);
	private CropImageView view;

	@Before
	public void showBitmap() {
		// A 1000x750 bitmap in a 500x600 view: shown at half size, so a view pixel is 2 bitmap pixels.
		view = new CropImageView(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmapResetBase(Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888), true);
		view.layout(0, 0, 500, 600);
	}

	// As ImageResizeActivity.makeDefault sets it up.
	private HighlightView crop(HighlightView.RectType type, float ratio, RectF rect) {
		HighlightView hv = new HighlightView(view);
		hv.setRectType(type);
		hv.setRatio(ratio);
		// The view's image matrix is passed in, which is why the motions below are given in view
		// pixels and arrive doubled in bitmap pixels.
		hv.setup(view.getImageMatrix(), IMAGE, rect, false, false);
		view.add(hv);
		hv.setFocus(true);
		return hv;
	}

	private static void assertShape(Rect r, float widthToHeight) {
		assertTrue(r.toShortString(), IMAGE.contains(r));
		// The ratio is checked within 0.01; contains() also fails any crop that spills past an
		// image edge.
		assertEquals(r.toShortString(), widthToHeight, (float) r.width() / r.height(), 0.01f);
	}

	@Test
	public void resizingKeepsEachTypesRatioInsideTheImage() {
		// makeDefault's crops for a 1000x750 bitmap (flags 31, 41 and the default)
		grow(crop(HighlightView.RectType.Portrait, 1f, new RectF(200, 75, 800, 675)), 1f);
		// The starting crops are 600x600, 1000x500 and 400x600, hence the expected ratios of 1, 2
		// and 2/3.
		grow(crop(HighlightView.RectType.Background, 0.5f, new RectF(0, 125, 1000, 625)), 2f);
		grow(crop(HighlightView.RectType.Bookcover, 2f / 3, new RectF(300, 75, 700, 675)), 2f / 3);
	}

	private void grow(HighlightView hv, float widthToHeight) {
		assertShape(hv.getCropRect(), widthToHeight);
		// A 2000-pixel pull past the corner has to be clamped to the image while the ratio still
		// holds.
		hv.handleMotion(HighlightView.RIGHT | HighlightView.BOTTOM, 2000, 2000);
		assertShape(hv.getCropRect(), widthToHeight);
		int width = hv.getCropRect().width();
		hv.handleMotion(HighlightView.LEFT, 100, 0);
		assertShape(hv.getCropRect(), widthToHeight);
		// Pulling the left edge 100 view pixels inward trims 200 bitmap pixels of width, with one
		// pixel allowed for rounding.
		assertEquals(width - 200, hv.getCropRect().width(), 1);
		hv.handleMotion(HighlightView.TOP, 0, -2000);
		assertShape(hv.getCropRect(), widthToHeight);
	}

	@Test
	public void dragMovesTheCropButNotOutOfTheImage() {
		HighlightView hv = crop(HighlightView.RectType.Bookcover, 2f / 3, new RectF(300, 75, 700, 675));
		// A point well inside the crop counts as a move rather than a resize.
		assertEquals(HighlightView.MOVE, hv.getHit(250, 300));
		hv.handleMotion(HighlightView.MOVE, 50, 10);
		// 50,10 view pixels become 100,20 bitmap pixels, so the corner at 300,75 moves to 400,95.
		assertEquals(new Rect(400, 95, 800, 695), hv.getCropRect());
		hv.handleMotion(HighlightView.MOVE, 1000, -1000);
		// The 400x600 crop is pushed right and up past the border; it stops flush at x 1000 and y
		// 0 and keeps its size.
		assertEquals(new Rect(600, 0, 1000, 600), hv.getCropRect());
	}

}
