/*
 * Exercises AttentionActivity through its fans, followed-studies and hung-around tabs, against a
 * backend Store seeded in each test through the helpers of CopyOfAttentionActivityTest. The tests
 * check that fan and friend rows show the right studies, and that the random set leaves out the
 * user's own study and is fetched again on refresh. They also check that each tab pages on its own
 * and reloads when chosen again, and that scrolling or tapping while a reload is under way keeps
 * the lists working.
 */
package com.obdevel.study.views.home.attention;

import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.assertRecycledRowKeepsItsPortrait;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.drag;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.fanPile;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.follow;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.open;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.tap;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.row;
import static com.obdevel.study.Stand.text;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.AbsListView;

import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.KeyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

	@Test
	public void hangingAroundShowsRandomStudiesOfOthersAndTheOtherTitlesList() {
		Store store = Stand.backend().store;
		Store.Study fan = user("s9idleFan", "0");
		Store.Study me = user("s9idle", "0");
		// The last user() call leaves s9idle logged in, so the fan and the followed demo study are
		// both seen from s9idle's side.
		follow(fan, me);
		follow(me, store.studyOf(store.byUsername("阿青").uid));

		// nothing in the app starts it: started as the tab would be
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		AbsListView fans = (AbsListView) attention.findViewById(R.id.lv_fans);
		assertEquals("s9idleFan", text(row(fans, "s9idleFan的书房"), R.id.tv_fan_name));
		attention.findViewById(R.id.title_attention).performClick();
		AbsListView friends = (AbsListView) attention.findViewById(R.id.gv_friends);
		assertEquals("阿青", text(row(friends, "青青书屋"), R.id.tv_user_name));

		attention.findViewById(R.id.title_hung_around).performClick();
		View refresh = attention.findViewById(R.id.iv_refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		AbsListView around = (AbsListView) attention.findViewById(R.id.gv_hung_around);
		// The random set holds every study but the user's own, capped at 18. With 25 studies in
		// the store 18 rows are expected; with 10, only 9.
		int expected = Math.min(18, store.studies.size() - 1);
		Stand.waitFor(() -> around.getAdapter().getCount() == expected && around.getChildCount() > 0);
		for (int i = 0; i < around.getChildCount(); i++)
			assertNotEquals("s9idle的书房", text(around.getChildAt(i), R.id.tv_study_name));
		// Opening a random row must lead to another user's study, with the uid of that study's
		// owner in the store.
		KeyInfo info = open(attention, around, around.getChildAt(0));
		assertNotEquals(me.studyId, info.studyId);
		assertEquals(store.studies.get(info.studyId).uid, info.uid);

		refresh.performClick();
		// A refresh animates the icon and empties the adapter until the new set arrives.
		assertNotNull(refresh.getAnimation());
		assertEquals("the set is fetched again", 0, around.getAdapter().getCount());
		Stand.waitFor(() -> around.getAdapter().getCount() == expected);
	}

	@Test
	public void eachTabPagesToItsOwnEndAndLoadsAgainWhenChosen() {
		Store store = Stand.backend().store;
		Store.Study fan = user("s9endFan", "0");
		Store.Study me = user("s9ends", "0");
		follow(fan, me);
		// Thirty-one followed studies: the friends grid's first page holds 30, and the later drag
		// at its bottom brings the 31st.
		for (int i = 0; i < 31; i++)
			follow(me, store.newStudy(store.newMember("s9end" + i, "secret1", "s9end" + i), "s9end" + i + "的书房"));

		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		AbsListView fans = (AbsListView) attention.findViewById(R.id.lv_fans);
		row(fans, "s9endFan的书房");
		// the one fan fits on screen: a drag asks for page 2, which is past the end
		drag(fans);
		// Waits until the latest dialog is no longer showing before switching tabs.
		Stand.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		attention.findViewById(R.id.title_attention).performClick();
		AbsListView friends = (AbsListView) attention.findViewById(R.id.gv_friends);
		Stand.waitFor(() -> friends.getCount() == 30);
		// chosen again and scrolled on before page 1 is in
		attention.findViewById(R.id.title_attention).performClick();
		friends.scrollListBy(friends.getHeight() / 2);
		Stand.waitFor(() -> friends.getCount() == 30);
		// at the bottom of the friends grid its page 2 loads, though the fans have ended
		friends.setSelection(29);
		Stand.waitFor(() -> friends.getLastVisiblePosition() == 29);
		drag(friends);
		Stand.waitFor(() -> friends.getCount() == 31);

		// chosen again: a tap on the row still shown before the list is in, then the fan comes back
		attention.findViewById(R.id.title_fans).performClick();
		tap(fans, fans.getChildAt(0));
		row(fans, "s9endFan的书房");
	}

	@Test
	public void aScrollWhileTheHungAroundSetReloadsKeepsTheGrid() {
		Store store = Stand.backend().store;
		user("s9idle2", "0");
		// Eighteen studies besides the user's own fill the random set, so 18 rows are expected.
		for (int i = 0; i < 18; i++)
			store.newStudy(store.newMember("s9idle2" + i, "secret1", "s9idle2" + i), "s9idle2" + i + "的书房");
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		attention.findViewById(R.id.title_hung_around).performClick();
		AbsListView around = (AbsListView) attention.findViewById(R.id.gv_hung_around);
		Stand.waitFor(() -> around.getCount() == 18);
		attention.findViewById(R.id.iv_refresh).performClick();
		// scrolled on before the new set is in
		around.scrollListBy(around.getHeight() / 2);
		// Passes only if the grid still lays out rows after being scrolled during the reload.
		Stand.waitFor(() -> around.getChildCount() > 0);
	}

	@Test
	public void aRecycledFanRowKeepsItsNewFansPortrait() {
		// The fans tab shows first here. The row of s9pile214's study is awaited so the list is in
		// before positions 0 and 14 are bound in turn to one recycled row.
		fanPile("s9pile2");
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		AbsListView fans = (AbsListView) attention.findViewById(R.id.lv_fans);
		row(fans, "s9pile214的书房");
		assertRecycledRowKeepsItsPortrait(fans.getAdapter(), fans, 0, 14);
	}
}
