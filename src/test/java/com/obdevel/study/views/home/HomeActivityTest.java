/*
 * Builds HomeActivity for a user signed in through Stand, with the HomeTabs shadows so that its
 * tabs really start their screens. It checks the four tab labels and that the study tab opens
 * first with home's KEY_INFO, embedded in the tab content. It also checks that leaving the add tab
 * for another tab resets the add screen's static input mode.
 */
package com.obdevel.study.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.views.home.add.CaptureActivity;
import com.obdevel.study.views.home.attention.CopyOfAttentionActivity;
import com.obdevel.study.views.home.search.SearchActivity;
import com.obdevel.study.views.home.study.StudyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class, HomeTabs.RealTabActivity.class,
		HomeTabs.TabScreens.class })
public class HomeActivityTest {

	@Test
	public void fourTabsOpenTheirScreensAndLeavingAddResetsItsMode() {
		// The login reply supplies the studyId and uid that go into the KEY_INFO extra.
		JSONObject login = Stand.login("s9home");
		KeyInfo info = new KeyInfo();
		info.studyId = login.getJSONObject("study").getString("studyId");
		info.uid = login.getJSONObject("member").getString("uid");
		info.type = "0";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("KEY_INFO", info))
				.setup().get();

		TabWidget tabs = home.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] labels = { "书房", "加书", "搜索", "关注" };
		for (int i = 0; i < 4; i++)
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i)).getText().toString());

		// the study tab opens first, with the extras home was started with
		Activity study = home.getLocalActivityManager().getCurrentActivity();
		assertTrue(study instanceof StudyActivity);
		KeyInfo passed = (KeyInfo) study.getIntent().getSerializableExtra("KEY_INFO");
		assertEquals(info.studyId, passed.studyId);
		assertEquals(info.uid, passed.uid);
		// The study screen's decor view is a child of the tab content view, which shows that its
		// window was embedded in the tab.
		assertSame(home.getTabHost().getTabContentView(), study.getWindow().getDecorView().getParent());

		Activity add = HomeTabs.tap(home, 1);
		assertTrue(add instanceof CaptureActivity);
		add.findViewById(R.id.btn_add_input_search).performClick();
		// The typed-search button sets the static mode to 2; the tap below has to bring it back to
		// 1.
		assertEquals(2, CaptureActivity.CURRENT_INPUT_TYPE);

		Activity search = HomeTabs.tap(home, 2);
		assertTrue(search instanceof SearchActivity);
		assertEquals("leaving the add tab resets it to scanning", 1, CaptureActivity.CURRENT_INPUT_TYPE);
		// TabHost hides the previous tab's content, so the add screen's decor view is GONE once
		// search is showing.
		assertEquals(View.GONE, add.getWindow().getDecorView().getVisibility());

		assertTrue(HomeTabs.tap(home, 3) instanceof CopyOfAttentionActivity);
		// Index 3 is the attention screen; the tab's tag is read back from the TabHost.
		assertEquals("attation", home.getTabHost().getCurrentTabTag());
	}
}
