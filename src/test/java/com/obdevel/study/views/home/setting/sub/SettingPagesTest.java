/*
 * Robolectric tests of the settings sub-screens against an in-process backend whose Store they
 * read and write through Stand.backend().store. Most tests sign a user in with Stand.login, open a
 * screen with Stand.start, drive its views and then check both what the screen shows and what the
 * Store kept. Some tests seed the Store first, such as an already-added book or a running import
 * task, and the rename and area tests reopen SettingActivity through SettingTest to see the saved
 * value in its row. Stand.waitFor polls conditions that the screens only reach after their backend
 * calls have answered.
 */
package com.obdevel.study.views.home.setting.sub;

import static com.obdevel.study.Stand.start;
import static com.obdevel.study.Stand.waitForActivity;
import static com.obdevel.study.Stand.text;
import static com.obdevel.study.Stand.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.Area;
import com.obdevel.study.views.home.setting.SettingActivity;
import com.obdevel.study.views.home.setting.SettingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Store store() {
		return Stand.backend().store;
	}

	@Test
	public void importBringsTheBoughtBooksIntoTheStudyOnce() {
		// The login answer carries member.token and study.studyId, which the direct backend calls
		// below need.
		JSONObject login = Stand.login("s10imp");
		String token = login.getJSONObject("member").getString("token");
		String studyId = login.getJSONObject("study").getString("studyId");
		// one bought book is in the study already
		Stand.call("study", "addHadBooks", "token", token, "booksInfo", "[{\"archiveId\":\"1\",\"bookFrom\":\"1\","
				+ "\"bookId\":\"800002\",\"catId\":\"43000000000000000\",\"studyId\":\"" + studyId + "\"}]");

		ImportBookActivity a = start(ImportBookActivity.class, null);
		// Before any import the hint reports that nothing has been imported.
		Stand.waitFor(() -> "您还没有导入书店已购图书".equals(text(a, R.id.tv_import_hint)));
		a.findViewById(R.id.bt_import_book).performClick();
		Stand.waitFor(() -> shown(a, R.id.ll_layout_importing) && !shown(a, R.id.ll_layout_import_hint));
		// Polls the backend until taskStatus becomes 2, the value this test waits on before
		// reading the finished import, and only then opens a fresh screen.
		Stand.waitFor(() -> Stand.call("tan", "getLoadStatus", "token", token, "studyId", studyId)
				.getIntValue("taskStatus") == 2);
		ImportBookActivity b = start(ImportBookActivity.class, null);
		// Only two books count: 800001 and 800005 come in under archive 2, while 800002, already
		// in the study under archive 1, is neither added again nor changed, as the asserts below
		// check.
		Stand.waitFor(() -> "导入书店已购图书：2本".equals(text(b, R.id.tv_import_hint)));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// The store keeps finishTime as seconds in a string; multiplying by 1000 gives
		// milliseconds for the formatter, which shows them to the minute.
		assertEquals("上次导入时间：" + format.format(Long.parseLong(store().imports.get(studyId).finishTime) * 1000),
				text(b, R.id.tv_import_time));
		assertTrue(shown(b, R.id.iv_correct) && shown(b, R.id.tv_import_time));
		assertEquals("[2]", store().findStudyBook(studyId, "1", "800001").archives.toString());
		assertEquals("[2]", store().findStudyBook(studyId, "1", "800005").archives.toString());
		assertEquals("[1]", store().findStudyBook(studyId, "1", "800002").archives.toString());
	}

	@Test
	public void anImportTheServerReportsAsRunningShowsAsRunning() {
		JSONObject login = Stand.login("s21imp");
		// A task with taskStatus 1 is placed in the store before the screen opens, so the screen
		// must show the importing layout from the server's report alone.
		Store.ImportTask task = new Store.ImportTask();
		task.taskStatus = 1;
		store().imports.put(login.getJSONObject("study").getString("studyId"), task);
		ImportBookActivity a = start(ImportBookActivity.class, null);
		Stand.waitFor(() -> shown(a, R.id.ll_layout_importing) && !shown(a, R.id.ll_layout_import_hint));
	}

	@Test
	public void renamingTheStudyNeedsANameAndShowsInSettings() {
		JSONObject login = Stand.login("s10name");
		StudyNameModifyActivity a = start(StudyNameModifyActivity.class, null);
		// With the field empty the screen refuses to save and only toasts.
		a.findViewById(R.id.bt_study_name_commit).performClick();
		assertToast("请输入书房名");

		((EditText) a.findViewById(R.id.et_study_name)).setText(" 山居书屋 ");
		a.findViewById(R.id.bt_study_name_commit).performClick();
		assertToast("修改成功");
		assertTrue(a.isFinishing());
		assertEquals("山居书屋", store().studies.get(login.getJSONObject("study").getString("studyId")).studyName);
		SettingActivity settings = SettingTest.openSettings("s10name");
		assertEquals("山居书屋", SettingTest.row(settings, R.id.siv_studyname).getContent());
	}

	/** Taps the row of the area list showing the name. */
	private static void tapArea(ListView list, String name) {
		// Waits until the list has rows, then searches them in order for the first Area whose
		// getName equals name; an unknown name fails the test.
		Stand.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Area) list.getAdapter().getItem(i)).getName())) {
				// Passes a null view with both position and id set to i.
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no area " + name);
	}

	@Test
	public void aCityChosenUnderItsProvinceBecomesMyArea() {
		Stand.login("s10area");
		ProvinceSelectActivity province = start(ProvinceSelectActivity.class, null);
		tapArea((ListView) province.findViewById(R.id.lv_area), "江苏");
		// Choosing the province starts CitySelectActivity with that province's areaId.
		Intent intent = waitForActivity(province, CitySelectActivity.class);
		assertEquals("320000", intent.getStringExtra("areaId"));

		CitySelectActivity city = start(CitySelectActivity.class, intent);
		tapArea((ListView) city.findViewById(R.id.lv_area), "苏州");
		assertToast("更改成功");
		// Picking a city closes both levels and saves the city's areaId as the member's area.
		assertTrue(city.isFinishing() && province.isFinishing());
		assertEquals("320500", store().byUsername("s10area").areaId);
		SettingActivity settings = SettingTest.openSettings("s10area");
		// The settings row joins the province and city names with one space.
		assertEquals("江苏 苏州", SettingTest.row(settings, R.id.siv_area).getContent());
	}

	@Test
	public void backingOutOfALowerAreaLevelGoesBackOneLevel() {
		Stand.login("s21area");
		TopAreaActivity top = start(TopAreaActivity.class, null);
		tapArea((ListView) top.findViewById(R.id.lv_area), "江苏");
		// TopAreaActivity starts the next level for a result, so cancelling it can be simulated
		// below.
		IntentForResult drill = shadowOf(top).getNextStartedActivityForResult();
		ChildAreaActivity child = Robolectric.buildActivity(ChildAreaActivity.class, drill.intent).setup().get();
		ListView cities = (ListView) child.findViewById(R.id.lv_area);
		Stand.waitFor(() -> cities.getAdapter() != null);
		// as where the cities have districts below them
		for (int i = 0; i < cities.getAdapter().getCount(); i++)
			((Area) cities.getAdapter().getItem(i)).setHasLeaf(1);
		// Because every city now reports a lower level, tapping one drills down instead of
		// choosing it.
		tapArea(cities, "苏州");
		IntentForResult deeper = shadowOf(child).getNextStartedActivityForResult();
		assertEquals(ChildAreaActivity.class.getName(), deeper.intent.getComponent().getClassName());
		// A cancelled lower level must leave this level open; the same is checked one level up.
		shadowOf(child).receiveResult(deeper.intent, Activity.RESULT_CANCELED, null);
		assertFalse(child.isFinishing());
		shadowOf(top).receiveResult(drill.intent, Activity.RESULT_CANCELED, null);
		assertFalse(top.isFinishing());
	}

	@Test
	public void feedbackNeedsATextAndIsKeptWithTheVersionAndTheUser() {
		Stand.login("s10advice");
		FeedbackActivity a = start(FeedbackActivity.class, null);
		// The submit button is bt_1 and is identified by its label.
		View submit = a.findViewById(R.id.bt_1);
		assertEquals("提交", ((TextView) submit).getText().toString());
		submit.performClick();
		assertToast("请输入反馈内容");

		((EditText) a.findViewById(R.id.et_advices)).setText("希望能按出版社整理书架");
		submit.performClick();
		// Polls until the latest dialog is the confirmation, since the earlier dialog may still be
		// the latest while the save runs.
		Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "已收录，感谢您的反馈".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.waitFor(a::isFinishing);
		// The newest feedback is the last entry, and it must carry the user's uid and the app
		// version "1.0".
		Store.Feedback f = store().feedback.get(store().feedback.size() - 1);
		assertEquals(store().byUsername("s10advice").uid, f.uid);
		assertEquals("1.0", f.version);
		assertEquals("希望能按出版社整理书架", f.text);
	}

	@Test
	public void theHelpListsEveryQuestionWithItsAnswer() {
		HelpActivity a = start(HelpActivity.class, null);
		assertEquals("常见问题", text(a, R.id.tv_title));
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elv_help);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The list holds 9 questions; the third one's only answer comes from the string resource
		// help_answer_2.
		assertEquals(9, adapter.getGroupCount());
		assertEquals("如何开通书摊出售图书？", adapter.getGroup(2));
		assertEquals(a.getString(R.string.help_answer_2), adapter.getChild(2, 0));
		// expandGroup answers true only when the group's state changed, so the third group starts
		// collapsed.
		assertTrue(list.expandGroup(2));
	}

	@Test
	public void introductionAndAboutShowTheirPages() {
		IntroduceActivity intro = start(IntroduceActivity.class, null);
		assertEquals("功能介绍", text(intro, R.id.tv_title));
		// The introduction page must have filled its content layout with at least one view.
		assertTrue(((android.view.ViewGroup) intro.findViewById(R.id.rl_content)).getChildCount() > 0);
		AboutActivity about = start(AboutActivity.class, null);
		assertEquals("关于", text(about, R.id.tv_title));
		assertEquals("V1.0", text(about, R.id.tv_version_code));
	}
}
