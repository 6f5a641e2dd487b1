package com.obdevel.study.views.home.attention;

import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.follow;
import static com.obdevel.study.views.home.attention.CopyOfAttentionActivityTest.open;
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

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

	@Test
	public void hangingAroundShowsRandomStudiesOfOthersAndTheOtherTitlesList() {
		Store store = Stand.backend().store;
		Store.Study fan = user("s9idleFan", "0");
		Store.Study me = user("s9idle", "0");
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
		int expected = Math.min(18, store.studies.size() - 1);
		Stand.waitFor(() -> around.getAdapter().getCount() == expected && around.getChildCount() > 0);
		for (int i = 0; i < around.getChildCount(); i++)
			assertNotEquals("s9idle的书房", text(around.getChildAt(i), R.id.tv_study_name));
		KeyInfo info = open(attention, around, around.getChildAt(0));
		assertNotEquals(me.studyId, info.studyId);
		assertEquals(store.studies.get(info.studyId).uid, info.uid);

		refresh.performClick();
		assertNotNull(refresh.getAnimation());
		assertEquals("the set is fetched again", 0, around.getAdapter().getCount());
		Stand.waitFor(() -> around.getAdapter().getCount() == expected);
	}
}
