/*
 * Vertical wheel picker. Touch moves pos, the scroll offset, through setPos, which clamps it to
 * the item range and derives currentItem as the item nearest the middle. On release, a fast swipe
 * starts a Scroller fling that the animation Runnable steps on the main thread every 16 ms. A slow
 * release, or the end of a fling, calls settle, which snaps pos onto currentItem and notifies the
 * listeners once it lands. onLayout fixes itemHeight, which setPos, settle and onDraw all scale
 * by.
 */
package com.obdevel.study.views.custom.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.obdevel.study.R;
import com.obdevel.study.views.custom.wheel.adapter.WheelViewAdapter;

/**
 * 竖直的滚轮选择器: shows visibleItems rows of its adapter with the current item in the middle row;
 * a drag or fling scrolls it and it always comes to rest on a whole item.
 */
public class WheelView extends View {

	/**
	 * Length in milliseconds of the snap animation that settle starts.
	 */
	private static final int SETTLE_DURATION = 300;

	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;	// 每行的高度, the view's height split into visibleItems rows
	private int pos;		// 滚动位置: item i sits in the middle row when pos == i * itemHeight
	/**
	 * Set once a drag passes the touch slop and cleared only in settle when pos lands on an item,
	 * so it stays true through the fling and the snap.
	 */
	private boolean scrolling;
	private float downY, lastY;
	private View[] rows = new View[0];	// 复用的行视图

	private final Scroller scroller;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VelocityTracker velocityTracker;
	private final int touchSlop, minFling, maxFling;
	private final Drawable background, centerMark;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	// 惯性滚动和归位动画, run on the UI thread
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			setPos(scroller.getCurrY());
			if (!scroller.isFinished()) {
				handler.postDelayed(this, 16);
			} else {
				// Example with 40 px rows: a fling that ends at pos 130 leaves currentItem at
				// (130+20)/40 = 3, so settle snaps 10 px up to 120 and the loop runs once more.
				settle();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
		background = getResources().getDrawable(R.drawable.wheel_bg);
		centerMark = getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		rows = new View[0];
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		handler.removeCallbacks(animation);
		// Before the first layout itemHeight is 0, so pos becomes 0 here; onLayout rebuilds pos
		// from currentItem once the height is known.
		pos = index * itemHeight;
		currentItem = index;
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// 移到 p (kept within the first and last item); the item nearest the middle becomes current
	private void setPos(int p) {
		// The upper bound is the last item's offset: 10 items of 40 px give 360, and with no items
		// pos is held at 0.
		pos = Math.max(0, Math.min(p, itemHeight * Math.max(0, itemsCount() - 1)));
		if (itemHeight > 0) {
			// Adding half a row rounds to the nearest item: with 40 px rows, pos 59 gives item 1
			// and pos 60 gives item 2.
			currentItem = (pos + itemHeight / 2) / itemHeight;
		}
		invalidate();
	}

	// 归位: scroll to the current item, or, when there, report the end of scrolling
	private void settle() {
		int target = currentItem * itemHeight;
		if (target == pos) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		} else {
			scroller.startScroll(0, pos, 0, target - pos, SETTLE_DURATION);
			handler.post(animation);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int h = (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems;
		if (h != itemHeight) {
			itemHeight = h;
			pos = currentItem * h;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running fling or snap. scrolling is left as it was, so a drag that catches a
			// moving wheel scrolls at once and its release still settles.
			scroller.forceFinished(true);
			handler.removeCallbacks(animation);
			downY = lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				if (Math.abs(y - downY) <= touchSlop) {
					break;
				}
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			int dy = Math.round(y - lastY);
			// lastY moves by the rounded step, so the fraction carries over: moves of 0.6 px and
			// then 0.6 px give steps of 1 and 0.
			lastY += dy;
			setPos(pos - dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFling);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (!scrolling) {
				break;
			}
			if (Math.abs(velocity) > minFling) {
				// The velocity is negated because pos grows as the finger moves up; the fling is
				// bounded to the same range that setPos keeps.
				scroller.fling(0, pos, 0, -velocity, 0, 0, 0, itemHeight * Math.max(0, itemsCount() - 1));
				handler.post(animation);
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		background.setBounds(0, 0, width, getHeight());
		background.draw(canvas);
		if (itemHeight == 0) {
			return;
		}
		// 中间一行: the mark under the current item
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		centerMark.setBounds(0, centerTop, width, centerTop + itemHeight);
		centerMark.draw(canvas);
		int half = visibleItems / 2 + 1;	// one more row each side, partly shown while scrolling
		// With 5 visible items half is 3, giving 7 slots; resizing the array drops the views kept
		// for reuse.
		if (rows.length != 2 * half + 1) {
			rows = new View[2 * half + 1];
		}
		int rowWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int rowHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		for (int s = 0; s < rows.length; s++) {
			int index = currentItem - half + s;
			if (index < 0 || index >= itemsCount()) {
				continue;
			}
			// Each slot hands its previous view back to the adapter as convertView, so row views
			// are reused across frames.
			View row = rows[s] = adapter.getItem(index, rows[s], null);
			row.measure(rowWidth, rowHeight);
			row.layout(0, 0, row.getMeasuredWidth(), itemHeight);
			canvas.save();
			// Rows are placed relative to pos: with 50 px rows and pos 120, item 2 sits 20 px
			// above the middle row and item 3 sits 30 px below it.
			canvas.translate(getPaddingLeft(), centerTop + index * itemHeight - pos);
			row.draw(canvas);
			canvas.restore();
		}
	}
}
