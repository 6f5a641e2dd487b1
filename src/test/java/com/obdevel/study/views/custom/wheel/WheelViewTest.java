package com.obdevel.study.views.custom.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.views.custom.wheel.adapter.AbstractWheelAdapter;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> asked = new ArrayList<Integer>();
	private WheelView wheel;

	@Before
	public void setUp() {
		// the callers' popup: 5 of 10 rows in 200px, so each row is 40px
		RelativeLayout popup = (RelativeLayout) View.inflate(context, R.layout.popupwindow_book_quality, null);
		wheel = (WheelView) popup.findViewById(R.id.wheelView);
		wheel.setVisibleItems(5);
		wheel.setViewAdapter(new AbstractWheelAdapter() {
			@Override
			public int getItemsCount() {
				return 10;
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				asked.add(index);
				View view = View.inflate(context, R.layout.item_wheel, null);
				((TextView) view.findViewById(R.id.tv_wheel)).setText("q" + index);
				return view;
			}
		});
		wheel.setCurrentItem(1);
		popup.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		popup.layout(0, 0, 480, 200);
	}

	private void touch(int action, long time, float y) {
		MotionEvent e = MotionEvent.obtain(0, time, action, 240, y, 0);
		wheel.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void dragSettlesOnTheNearestItemAndReportsIt() {
		final List<Integer> finished = new ArrayList<Integer>();
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				finished.add(w.getCurrentItem());
			}
		});
		// drag up 70px (1.75 rows) from item 1, hold still, release: no fling, settles on item 3
		touch(MotionEvent.ACTION_DOWN, 0, 100);
		touch(MotionEvent.ACTION_MOVE, 20, 80);
		touch(MotionEvent.ACTION_MOVE, 40, 50);
		touch(MotionEvent.ACTION_MOVE, 60, 30);
		touch(MotionEvent.ACTION_MOVE, 600, 30);
		touch(MotionEvent.ACTION_UP, 610, 30);
		assertTrue("finished only once it has settled", finished.isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, wheel.getCurrentItem());
		assertEquals(Arrays.asList(3), finished);
	}

	@Test
	public void drawsTheRowsAroundTheCurrentItem() {
		wheel.setCurrentItem(4);
		asked.clear();
		wheel.draw(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
		assertTrue(asked.toString(), asked.containsAll(Arrays.asList(2, 3, 4, 5, 6)));
		assertTrue(asked.toString(), !asked.contains(0) && !asked.contains(8));
	}
}
