/*
 * Checks the fans list of my study, using the attention tests' user, follow, row, icon and open
 * helpers to create users and read rows. One test follows a fan back from its row, checks the
 * mutual icon, and opens the row to the fan's study. The other puts 31 followers straight into the
 * store, pages from 30 to 31, and checks that paging works again after the screen comes back
 * through a full restart.
 */
package com.obdevel.study.views.home.study.sub;

import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.follow;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.icon;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.open;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.row;
import static com.obdevel.study.Stand.text;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.views.home.study.Shelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

	@Test
	public void myStudysFansAreListedAndFollowedBack() {
		// The second argument of user appears in the fan's area as 北京 海淀.
		Store.Study fan = user("s9fansOf", "110108");
		Store.Study me = user("s9fansMe", "0");
		follow(fan, me);

		// as my study's fan count opens it
		FansActivity fans = Robolectric.buildActivity(FansActivity.class, new Intent().putExtra("INTENT_IS_TAB", false))
				.setup().get();
		AbsListView list = (AbsListView) fans.findViewById(R.id.lv_fans);
		View row = row(list, "s9fansOf的书房");
		assertEquals(1, list.getCount());
		assertEquals("s9fansOf", text(row, R.id.tv_fan_name));
		assertEquals("北京 海淀", text(row, R.id.tv_fan_area));
		// Before following back, the row shows the plain follow icon.
		assertEquals(R.drawable.study_pay_attention, icon(row));

		// Tapping the status icon follows the fan's study from mine.
		row.findViewById(R.id.iv_attention_status).performClick();
		Stand.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Stand.backend().store.follows(me.studyId, fan.studyId));
		// The row is found again by name, because the list may have rebuilt its views after the
		// follow.
		assertEquals(R.drawable.state_attention_each_other, icon(row(list, "s9fansOf的书房")));
		assertEquals(fan.uid, open(fans, list, row(list, "s9fansOf的书房")).uid);
	}

	@Test
	public void afterTheEndWasReachedAResumeReloadsAndPagesAgain() {
		Store store = Stand.backend().store;
		Store.Study me = user("s9fansPaged", "0");
		// 31 followers fill one page of 30 and a second page of 1.
		for (int i = 0; i < 31; i++) {
			Store.Follow f = new Store.Follow();
			f.follower = store.newStudy(store.newMember("s9paged" + i, "secret1", "s9paged" + i), "s9paged" + i).studyId;
			f.followee = me.studyId;
			store.follows.add(f);
		}
		ActivityController<FansActivity> c = Robolectric.buildActivity(FansActivity.class).setup();
		FansActivity fans = c.get();
		ListView list = (ListView) fans.findViewById(R.id.lv_fans);
		Stand.waitFor(() -> list.getCount() == 30);
		Shelf.scrollToEnd(list);
		fans.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		Stand.waitFor(() -> list.getCount() == 31);
		// the page past the end closes paging
		fans.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		Stand.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// back from a fan's study: scrolling the list before the first page came, then paging to the end
		c.pause().stop().restart().start().resume();
		// Scrolling before the first page arrives must not stop the later paging to 31.
		list.scrollListBy(list.getHeight());
		Stand.waitFor(() -> list.getCount() == 30);
		Shelf.scrollToEnd(list);
		fans.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		Stand.waitFor(() -> list.getCount() == 31);
	}
}
