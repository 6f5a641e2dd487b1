package com.obdevel.study.views.home;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Real tabs for HomeActivity under Robolectric. Robolectric's own TabHost, TabSpec and TabActivity shadows only record
 * the tabs (no indicators in the TabWidget, no tab screens started, and getTabHost() is a new empty TabHost), and the
 * framework's LocalActivityManager cannot launch a child through Robolectric's ActivityThread. With these shadows
 * (@Config(shadows = {...})) the framework's TabHost runs as it is, and the LocalActivityManager starts each tab's
 * screen through Robolectric (created, started and resumed, its window embedded in the tab content, the screen left
 * paused when another tab is chosen), as the TabActivity of a device does.
 */
public class HomeTabs {

	/**
	 * These empty shadows replace Robolectric's recording ones, so calls reach the framework's own
	 * TabHost, TabSpec and TabActivity code.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabScreens {
		/**
		 * One controller per tab id, so choosing a tab again resumes the same screen instead of
		 * building a new one.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> screen = started.get(id);
			// The screen being left is paused first. Choosing the tab already shown leaves its
			// screen as it is.
			if (current != null && current != screen)
				current.pause();
			if (screen == null) {
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// Stops at resume, without visible(). The returned Window's decor is placed in the
				// tab content by the caller.
				screen = Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume();
				started.put(id, screen);
			} else if (current != screen) {
				screen.resume();
			}
			current = screen;
			return screen.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}

	/** Taps the tab indicator at index i and answers the screen that tab shows. */
	public static Activity tap(HomeActivity home, int i) {
		// The click goes through the indicator's own listener, so the real tab-switching code
		// runs.
		home.getTabWidget().getChildTabViewAt(i).performClick();
		return home.getLocalActivityManager().getCurrentActivity();
	}
}
