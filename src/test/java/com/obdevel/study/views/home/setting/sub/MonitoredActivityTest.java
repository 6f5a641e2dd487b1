package com.obdevel.study.views.home.setting.sub;

import static org.junit.Assert.assertEquals;

import com.obdevel.study.connect.results.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitoredActivityTest {

	public static class Screen extends MonitoredActivity {
		@Override
		protected void initViews() {
		}

		@Override
		public void onResultOk(String action, Result result) {
		}
	}

	@Test
	public void listenersFollowTheLifeCycleAndMayLeaveWhileCalled() {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
		final ArrayList<String> calls = new ArrayList<String>();
		// Like ImageResizeActivity's BackgroundJob, it removes itself when the screen is destroyed.
		controller.get().addLifeCycleListener(new MonitoredActivity.LifeCycleAdapter() {
			public void onActivityStarted(MonitoredActivity a) {
				calls.add("started");
			}

			public void onActivityStopped(MonitoredActivity a) {
				calls.add("stopped");
			}

			public void onActivityDestroyed(MonitoredActivity a) {
				calls.add("destroyed");
				a.removeLifeCycleListener(this);
			}
		});
		controller.start().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("started", "stopped", "destroyed"), calls);
	}

}
