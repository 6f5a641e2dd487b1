/*
 * Walks the app's first start end to end under Robolectric with native graphics, as a new user
 * would: the launcher screen and its guide pages, choosing an account, login, registration, the
 * success screen and the home tabs. Each step opens the activity that the previous screen started.
 * It then gives Stand's backend time to answer the new screen's first requests. Finally it draws
 * the window into a PNG with a numbered name, so the files sort in the order the screens were
 * visited.
 */
package com.obdevel.study;

import static com.obdevel.study.Stand.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdevel.study.views.home.HomeActivity;
import com.obdevel.study.views.home.HomeTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend stand-in, launches the manifest's launcher activity under
 * Robolectric as a first start, follows the screens it opens and saves a screenshot of each to target/screens/.
 * Run it with `mvn -B test -Dtest=StartTour`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// HomeTabs: the home screen's tabs run as on a device (Robolectric's own tab shadows start no tab screens)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = { HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class,
		HomeTabs.RealTabActivity.class, HomeTabs.TabScreens.class })
public class StartTour {

	// Shared by every shot and pre-incremented, so the first file is 01-… and the names sort in
	// the order the screens were reached.
	private int count;

	@Test
	public void tour() throws Exception {
		// Calling Stand.backend() here brings the backend up before the first screen asks it
		// anything; its base address is printed for the log.
		System.out.println("backend stand-in on " + Stand.backend().base);
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent is used, so the tour starts where a real first start
		// would, whatever that activity is called.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// The launcher screen is expected to hold a ViewPager with id vp; each page is shown
		// without animation and shot as guide-1, guide-2 and so on.
		ViewPager pager = (ViewPager) splash.findViewById(R.id.vp);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			shot(splash, "guide-" + (page + 1));
		}
		// Only pager children with a click listener are clicked; the one that starts the next
		// activity leaves an intent for follow to pick up.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();

		Activity choose = follow(splash, "choose-account");
		click(choose, R.id.btn_login_kong);
		Activity login = follow(choose, "login");
		click(login, R.id.tv_register);
		Activity register = follow(login, "register");
		// The suffix is millis % 10000 (e.g. …1234567 gives 4567), so repeated runs rarely
		// register the same name twice.
		type(register, R.id.et_username, "书友" + System.currentTimeMillis() % 10000);
		type(register, R.id.et_set_password, "secret1");
		type(register, R.id.et_confirm_password, "secret1");
		shot(register, "register-filled");
		click(register, R.id.btn_register);
		Activity success = follow(register, "register-success");
		click(success, R.id.btn_register_success_start_study);
		HomeActivity home = (HomeActivity) follow(success, "home-study");
		// Tab 0 is the study tab that home opened on; the loop taps tabs 1 to 3 and names each
		// shot after tabs[i].
		String[] tabs = { "add", "search", "attention" };
		for (int i = 0; i < tabs.length; i++) {
			HomeTabs.tap(home, i + 1);
			settle();
			shot(home, "home-" + tabs[i]);
		}
	}

	private Activity follow(Activity from, String name) throws Exception {
		// Waits until the previous screen has queued a start; peek leaves the intent in place, and
		// getNextStartedActivity then removes it, so the next follow waits for a fresh one.
		Stand.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity next = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shot(next, name);
		return next;
	}

	private static Activity open(Class<? extends Activity> c, Intent intent) {
		// setup() runs create, start, post-create, resume and visible; settle then gives
		// asynchronous replies time to land before the screen is read.
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		settle();
		return a;
	}

	/** Lets the screen's first answers from the stand-in arrive. */
	private static void settle() {
		// The deadline is in wall-clock time: the condition passed to Stand.waitFor turns true
		// once 1500 real milliseconds have gone by.
		long end = System.currentTimeMillis() + 1500;
		Stand.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void click(Activity a, int id) {
		// Focus is moved to the target first, so any code that reads the activity's current focus
		// during the click sees that view; the listener then runs directly.
		shadowOf(a).setCurrentFocus(a.findViewById(id));
		a.findViewById(id).performClick();
	}

	private void shot(Activity a, String name) throws Exception {
		// Idling the main looper runs posted layout and UI work, so the drawing shows the settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so a shot needs a decor view that has
		// been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// %02d pads the counter to two digits: a fifth shot named login becomes 05-login.png.
		File file = new File(dir, String.format("%02d-%s.png", ++count, name));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
