/*
 * Holds the helpers shared by the attention screens' tests: seeding users, follows and fans in the
 * backend Store, finding rows once they are shown, simulated taps and drags, and the recycled-row
 * portrait check. It also holds the tests of CopyOfAttentionActivity itself. Each test seeds the
 * Store first, then builds the activity, waits through Stand.waitFor for the lists to fill, and
 * reads rows by the study name they show. Area choices go through TopAreaActivity and
 * ChildAreaActivity, whose results are handed back by hand with receiveResult, so the order of
 * started activities and received results matters.
 */
package com.obdevel.study.views.home.attention;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.StudyApplication;
import com.obdevel.study.connect.beans.Area;
import com.obdevel.study.connect.beans.AreaStudy;
import com.obdevel.study.connect.beans.Fan;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.StudyImageCache;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.views.adapter.FansAdapter;
import com.obdevel.study.views.home.setting.sub.ChildAreaActivity;
import com.obdevel.study.views.home.setting.sub.TopAreaActivity;
import com.obdevel.study.views.home.study.StudyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CopyOfAttentionActivityTest {

	/**
	 * Backend store the tests seed and check against.
	 */
	private final Store store = Stand.backend().store;

	/** Registers the user on the stand-in (the session then moves on to the next login). */
	public static Store.Study user(String username, String areaId) {
		// The area is set on the Store's member after the login. For example, 320100 given to
		// s9fanA later shows as 江苏 南京 in the fans list.
		Stand.login(username);
		Store.Member m = Stand.backend().store.byUsername(username);
		m.areaId = areaId;
		return Stand.backend().store.studyOf(m.uid);
	}

	/**
	 * Calls addFriend with the follower's token; studyId carries the followee and followStudyId
	 * the follower.
	 */
	public static void follow(Store.Study follower, Store.Study followee) {
		Stand.call("user", "addFriend", "token", Stand.backend().store.members.get(follower.uid).token, "studyId",
				followee.studyId, "followStudyId", follower.studyId);
	}

	/** The row of the list showing the study name, once the list shows it. */
	public static View row(AbsListView list, String studyName) {
		// A one-element array lets the lambda hand the found row out. Only the children currently
		// laid out are searched, and if several show the name, the last one wins.
		View[] found = new View[1];
		Stand.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (studyName.equals(text(list.getChildAt(i), R.id.tv_study_name)))
					found[0] = list.getChildAt(i);
			return found[0] != null;
		});
		return found[0];
	}

	public static int icon(View row) {
		// Answers the resource id the status drawable was created from, so tests can compare it
		// with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_attention_status)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the row and answers the KEY_INFO of the study screen it opens. */
	public static KeyInfo open(Activity a, AbsListView list, View row) {
		// Clicks at the row's position and reads the intent Robolectric recorded as started, which
		// must target StudyActivity.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(StudyActivity.class.getName(), intent.getComponent().getClassName());
		return (KeyInfo) intent.getSerializableExtra("KEY_INFO");
	}

	private static CopyOfAttentionActivity attention() {
		return Robolectric.buildActivity(CopyOfAttentionActivity.class).setup().get();
	}

	/** A tap on a row of the list, as the user's finger gives it. */
	public static void tap(AbsListView list, View row) {
		// The touch lands at the row's centre in the list's coordinates, with 50 ms between down
		// and up.
		int x = (row.getLeft() + row.getRight()) / 2, y = (row.getTop() + row.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A slow drag upwards from the last row shown, ending without a fling, so the list reports the idle state. */
	public static void drag(AbsListView list) {
		// Starts on the last laid-out child, so the list must show at least one row.
		View last = list.getChildAt(list.getChildCount() - 1);
		int x = (last.getLeft() + last.getRight()) / 2;
		// Takes the midpoint of the row's visible part. For a last row spanning 900 to 1100 in a
		// list 1000 high, y is 950, so the touch stays inside the list.
		int y = (last.getTop() + Math.min(last.getBottom(), list.getHeight())) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 50, 0));
	}

	/** A user with 15 fans; the first three, listed last, have portraits of their own that no list has shown yet. */
	public static Store.Study fanPile(String username) {
		Store store = Stand.backend().store;
		// The user logs in first; the fan members are then created straight in the Store without
		// logging in.
		Store.Study me = user(username, "0");
		for (int i = 0; i < 15; i++) {
			Store.Member m = store.newMember(username + i, "secret1", username + i);
			if (i < 3)
				m.photo = store.upload("portrait-" + m.uid, store.images.get("portrait.png"));
			// Each fan's study follows the user's study through a Follow record added directly to
			// the Store.
			Store.Follow f = new Store.Follow();
			f.follower = store.newStudy(m, username + i + "的书房").studyId;
			f.followee = me.studyId;
			store.follows.add(f);
		}
		return me;
	}

	/**
	 * A row bound to the near fan, recycled for the far one (whose portrait is still on its way) and at once for the
	 * near one again: it shows the placeholder meanwhile and keeps the near fan's portrait after.
	 */
	public static void assertRecycledRowKeepsItsPortrait(ListAdapter adapter, ViewGroup parent, int near, int far) {
		// Binding a fresh row to the near position starts its portrait load. The wait ends once
		// the study_potrait placeholder has been replaced.
		View row = adapter.getView(near, null, parent);
		ImageView portrait = (ImageView) row.findViewById(R.id.iv_study_portrait);
		Stand.waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.study_potrait);
		// Rebinding the same row to the far position must show the placeholder at once, before the
		// far portrait arrives.
		adapter.getView(far, row, parent);
		assertEquals(R.drawable.study_potrait, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		adapter.getView(near, row, parent);
		// The near drawable is captured and a second of real time is let pass. If the far fan's
		// late portrait were still applied to this row, the drawable would no longer be the same
		// object.
		Drawable shown = portrait.getDrawable();
		long settled = System.currentTimeMillis() + 1000;
		Stand.waitFor(() -> System.currentTimeMillis() > settled);
		assertSame(shown, portrait.getDrawable());
	}

	@Test
	public void aStudyFollowedThroughItsPageShowsUnderAttentionAndPagingLoadsMore() {
		Store.Study other = user("s9friend", "0");
		// a hundred studies followed before: the grid's first page is full
		Store.Study me = user("s9follower", "0");
		// A hundred follows made straight in the Store, plus the one made through the button, give
		// 101 followed studies; the grid's first page shows 100.
		for (int i = 0; i < 100; i++) {
			Store.Member m = store.newMember("s9many" + i, "secret1", "s9many" + i);
			Store.Follow f = new Store.Follow();
			f.follower = me.studyId;
			f.followee = store.newStudy(m, "s9many" + i + "的书房").studyId;
			store.follows.add(f);
		}

		KeyInfo info = new KeyInfo();
		info.uid = other.uid;
		info.studyId = other.studyId;
		StudyActivity study = Robolectric.buildActivity(StudyActivity.class, new Intent().putExtra("KEY_INFO", info))
				.setup().get();
		// The session belongs to s9follower, the last login. The follow goes through
		// StudyActivity's button, and the wait ends once the Store records it.
		study.findViewById(R.id.btn_pay_attention).performClick();
		Stand.waitFor(() -> store.follows(me.studyId, other.studyId));

		CopyOfAttentionActivity attention = attention();
		AbsListView grid = (AbsListView) attention.findViewById(R.id.gv_friend);
		View row = row(grid, "s9friend的书房");
		assertEquals("s9friend", text(row, R.id.tv_user_name));
		KeyInfo opened = open(attention, grid, row);
		assertEquals(other.studyId, opened.studyId);
		assertEquals(other.uid, opened.uid);

		// a drag near the end asks for the next page
		assertEquals(100, grid.getCount());
		// Scrolling to the last item and waiting until a position above 94 is shown puts the grid
		// near its end before the drag.
		grid.setSelection(99);
		Stand.waitFor(() -> grid.getLastVisiblePosition() > 94);
		long t = SystemClock.uptimeMillis();
		// An upward drag of 150 pixels; the wait below passes only once the next page adds the
		// 101st study.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 250, 0));
		Stand.waitFor(() -> grid.getCount() == 101);
	}

	@Test
	public void fansShowWhetherIFollowThemAndAreFollowedBack() {
		// Two fans in different areas: s9fanA only follows, s9fanB is followed back. s9fanned,
		// logged in last, is the user whose fans are listed.
		Store.Study newFan = user("s9fanA", "320100");
		Store.Study friend = user("s9fanB", "330100");
		Store.Study me = user("s9fanned", "0");
		follow(newFan, me);
		follow(friend, me);
		follow(me, friend);

		CopyOfAttentionActivity attention = attention();
		attention.findViewById(R.id.title_fans).performClick();
		// The fans list is looked up only after a wait, as it may not exist until its tab is
		// chosen.
		Stand.waitFor(() -> attention.findViewById(R.id.lv_fans) != null);
		AbsListView list = (AbsListView) attention.findViewById(R.id.lv_fans);
		// A fan followed back shows state_attention_each_other; one not yet followed shows
		// study_pay_attention.
		assertEquals(R.drawable.state_attention_each_other, icon(row(list, "s9fanB的书房")));
		View row = row(list, "s9fanA的书房");
		assertEquals("s9fanA", text(row, R.id.tv_fan_name));
		assertEquals("江苏 南京", text(row, R.id.tv_fan_area));
		assertEquals(R.drawable.study_pay_attention, icon(row));

		// Tapping the status icon follows the fan back: a toast confirms, the Store records the
		// follow, and the row switches to the mutual icon.
		row.findViewById(R.id.iv_attention_status).performClick();
		Stand.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.follows(me.studyId, newFan.studyId));
		assertEquals(R.drawable.state_attention_each_other, icon(row(list, "s9fanA的书房")));
		assertEquals(newFan.studyId, open(attention, list, row(list, "s9fanA的书房")).studyId);
	}

	@Test
	public void rankingsNarrowToTheChosenAreaAndBack() {
		user("s9rank", "0");
		CopyOfAttentionActivity attention = attention();
		attention.findViewById(R.id.title_range).performClick();
		Stand.waitFor(() -> attention.findViewById(R.id.gv) != null);
		AbsListView byStudy = (AbsListView) attention.findViewById(R.id.gv);
		AbsListView byFans = (AbsListView) attention.findViewById(R.id.lv);
		// nationally: the demo studies of every province, most books first
		Stand.waitFor(() -> names(byStudy).containsAll(Arrays.asList("老李旧书斋", "西湖边的书房")));
		// The first child on screen must show the first adapter item, and the numbers must never
		// rise down the list.
		assertEquals(names(byStudy).get(0), text(byStudy.getChildAt(0), R.id.tv_study_name));
		for (int i = 1; i < byStudy.getAdapter().getCount(); i++)
			assertTrue(number(byStudy, i - 1) >= number(byStudy, i));
		attention.findViewById(R.id.fan).performClick();
		Stand.waitFor(() -> names(byFans).contains("小王的书房"));
		// Scrolls 小王的书房 into view so row() can find it among the laid-out children.
		byFans.setSelection(names(byFans).indexOf("小王的书房"));
		// The shown fan count must match the Store's fans of that study, for example 粉丝数:3 for
		// three fans.
		assertEquals("粉丝数:" + store.fansOf(store.studyOf(store.byUsername("小王").uid).studyId).size(),
				text(row(byFans, "小王的书房"), R.id.tv_fan_num));

		TextView label = (TextView) attention.findViewById(R.id.area);
		// Picks 江苏 and then its 江苏全部 entry. The label takes the child's name, and both lists then
		// hold only studies whose owner's area name begins with 江苏.
		choose(attention, "江苏", "江苏全部");
		assertEquals("江苏全部", label.getText().toString());
		Stand.waitFor(() -> names(byStudy).contains("小王的书房") && names(byFans).contains("青青书屋"));
		for (AbsListView list : new AbsListView[] { byStudy, byFans })
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				assertTrue(store.areaName(store.members.get(item(list, i).getUid()).areaId).startsWith("江苏"));

		// Choosing 全部 at the top level opens no child screen and brings the national lists back.
		choose(attention, "全部", null);
		assertEquals("全部", label.getText().toString());
		Stand.waitFor(() -> names(byStudy).contains("老李旧书斋") && names(byFans).contains("小王的书房"));
	}

	@Test
	public void returningToTheTabsShowsEachFriendAndFanOnce() {
		Store.Study fan = user("s9backFan", "0");
		Store.Study first = user("s9backA", "0");
		Store.Study second = user("s9backB", "0");
		Store.Study me = user("s9back", "0");
		follow(fan, me);
		follow(me, first);
		// The controller is kept so the activity can be paused, stopped, restarted, started and
		// resumed as if the user left and came back.
		ActivityController<CopyOfAttentionActivity> c = Robolectric.buildActivity(CopyOfAttentionActivity.class).setup();
		AbsListView grid = (AbsListView) c.get().findViewById(R.id.gv_friend);
		row(grid, "s9backA的书房");
		// one more study followed while away
		c.pause().stop();
		follow(me, second);
		c.restart().start().resume();
		row(grid, "s9backB的书房");
		// Exactly two: the return must add the new study without listing the first one twice.
		assertEquals(2, grid.getCount());

		c.get().findViewById(R.id.title_fans).performClick();
		Stand.waitFor(() -> c.get().findViewById(R.id.lv_fans) != null);
		AbsListView list = (AbsListView) c.get().findViewById(R.id.lv_fans);
		row(list, "s9backFan的书房");
		// back again, the fan's row tapped before the list is in
		c.pause().stop().restart().start().resume();
		tap(list, list.getChildAt(0));
		row(list, "s9backFan的书房");
	}

	@Test
	public void aRecycledFanRowKeepsItsNewFansPortrait() {
		Store.Study me = fanPile("s9pile");
		CopyOfAttentionActivity attention = attention();
		attention.findViewById(R.id.title_fans).performClick();
		Stand.waitFor(() -> attention.findViewById(R.id.lv_fans) != null);
		AbsListView list = (AbsListView) attention.findViewById(R.id.lv_fans);
		row(list, "s9pile14的书房");
		assertEquals(15, list.getCount());
		assertRecycledRowKeepsItsPortrait(list.getAdapter(), list, 0, 14);

		// the fans adapter of the same list
		ArrayList<Fan> fans = new ArrayList<Fan>(JSON.parseArray(Stand.call("user", "getFans", "token",
				store.members.get(me.uid).token, "studyId", me.studyId, "pageSize", "100", "pageNum", "1")
				.getString("friendsList"), Fan.class));
		// A FansAdapter built by hand over the same fifteen fans, fetched through getFans with a
		// page size of 100, is checked too, with positions 0 and 13.
		FansAdapter adapter = new FansAdapter(attention, fans, new StudyImageLoader(
				((StudyApplication) attention.getApplication()).getRequestQueue(), StudyImageCache.getInstance()));
		assertRecycledRowKeepsItsPortrait(adapter, list, 0, 13);
	}

	@Test
	public void anAreaChosenWhileTheLastOneLoadsShowsOnlyItsOwnStudies() {
		user("s9rank2", "0");
		CopyOfAttentionActivity attention = attention();
		attention.findViewById(R.id.title_range).performClick();
		Stand.waitFor(() -> attention.findViewById(R.id.gv) != null);
		AbsListView byStudy = (AbsListView) attention.findViewById(R.id.gv);
		AbsListView byFans = (AbsListView) attention.findViewById(R.id.lv);
		// Both rankings are awaited first, so the area changes start from a loaded screen.
		Stand.waitFor(() -> byStudy.getAdapter().getCount() > 0 && byFans.getAdapter().getCount() > 0);
		// 北京, then 江苏 before 北京's rankings are in
		for (String[] picked : new String[][] { { "110000", "北京全部" }, { "320000", "江苏全部" } }) {
			// The area screen is not built. Its result is an Area holding the id and name,
			// delivered right after each click, so 江苏 is chosen before 北京's rankings can arrive.
			attention.findViewById(R.id.area).performClick();
			Area area = new Area();
			area.setId(picked[0]);
			area.setName(picked[1]);
			shadowOf(attention).receiveResult(shadowOf(attention).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().putExtra("area", area));
		}
		// A second of real time lets any reply still under way for 北京 arrive; only 江苏 studies may
		// then be listed.
		long settled = System.currentTimeMillis() + 1000;
		Stand.waitFor(() -> System.currentTimeMillis() > settled);
		for (AbsListView list : new AbsListView[] { byStudy, byFans }) {
			assertTrue(names(list).contains("小王的书房"));
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				assertTrue(store.areaName(store.members.get(item(list, i).getUid()).areaId).startsWith("江苏"));
		}
	}

	private static List<String> names(AbsListView list) {
		// Reads every adapter item, not just the laid-out rows, so names off screen count too.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(item(list, i).getStudyName());
		return names;
	}

	private static int number(AbsListView list, int position) {
		// getNum answers a string; a non-numeric value fails the test with NumberFormatException.
		return Integer.parseInt(item(list, position).getNum());
	}

	private static AreaStudy item(AbsListView list, int position) {
		return (AreaStudy) list.getAdapter().getItem(position);
	}

	/** Picks the area through TopAreaActivity (and ChildAreaActivity for a province's entry). */
	private static void choose(Activity attention, String top, String child) {
		attention.findViewById(R.id.area).performClick();
		// Results are handed back by hand: ChildAreaActivity's to TopAreaActivity, then
		// TopAreaActivity's to the attention screen. Each screen must already be finishing when
		// its result is passed.
		ShadowActivity.IntentForResult pick = shadowOf(attention).getNextStartedActivityForResult();
		TopAreaActivity topArea = Robolectric.buildActivity(TopAreaActivity.class, pick.intent).setup().get();
		AbsListView areas = (AbsListView) topArea.findViewById(R.id.lv_area);
		Stand.waitFor(() -> areas.getChildCount() > 0);
		// The top list starts with 全部, and the child list must start with the chosen entry itself,
		// 江苏全部 in the ranking test.
		assertEquals("全部", ((TextView) areas.getChildAt(0)).getText().toString());
		tapArea(areas, top);
		if (child != null) {
			ShadowActivity.IntentForResult drill = shadowOf(topArea).getNextStartedActivityForResult();
			ChildAreaActivity childArea = Robolectric.buildActivity(ChildAreaActivity.class, drill.intent).setup().get();
			AbsListView cities = (AbsListView) childArea.findViewById(R.id.lv_area);
			Stand.waitFor(() -> cities.getChildCount() > 0);
			assertEquals(child, ((TextView) cities.getChildAt(0)).getText().toString());
			tapArea(cities, child);
			assertTrue(childArea.isFinishing());
			shadowOf(topArea).receiveResult(drill.intent, Activity.RESULT_OK, shadowOf(childArea).getResultIntent());
		}
		assertTrue(topArea.isFinishing());
		shadowOf(attention).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(topArea).getResultIntent());
		Stand.waitFor(() -> true);
	}

	private static void tapArea(AbsListView areas, String name) {
		// Searches only the laid-out children; with no match, the test fails with a message naming
		// the area.
		for (int i = 0; i < areas.getChildCount(); i++)
			if (name.equals(((TextView) areas.getChildAt(i)).getText().toString())) {
				areas.performItemClick(areas.getChildAt(i), i, 0);
				return;
			}
		assertNotNull("no area " + name, null);
	}
}
