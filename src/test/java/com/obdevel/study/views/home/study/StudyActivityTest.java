/*
 * Tests the study screen under Robolectric, for the owner and for a visitor, with books, follows,
 * sale items and messages put in either through backend calls or by writing the store directly.
 * open and intent build the screen the way the app does, and next taps a view and asserts which
 * activity the tap started. The tests check the counters and category rows, the limits of the
 * unread badge, follow and unfollow with the fan count, the share text, and taps and a pause made
 * before the first answers arrive. Other tests in this package reuse open, intent and next.
 */
package com.obdevel.study.views.home.study;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.Contact;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.views.home.setting.SettingActivity;
import com.obdevel.study.views.home.setting.sub.ChatActivity;
import com.obdevel.study.views.home.setting.sub.MsgActivity;
import com.obdevel.study.views.home.study.sub.FansActivity;
import com.obdevel.study.views.home.study.sub.SearchInStudyActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {

	/**
	 * The backend's store. Sale items and messages are written into it directly, and follows are
	 * read back from it.
	 */
	private final Store store = Stand.backend().store;

	/** The study screen as the app opens it: KEY_INFO{studyId, uid} of the study shown (type "0" for my own). */
	static ActivityController<StudyActivity> open(JSONObject owner) {
		// setup() runs the whole start-up sequence. The test that needs the screen before its
		// answers arrive builds it with create, start and resume instead.
		return Robolectric.buildActivity(StudyActivity.class, intent(owner)).setup();
	}

	static Intent intent(JSONObject owner) {
		KeyInfo info = new KeyInfo();
		info.studyId = owner.getJSONObject("study").getString("studyId");
		info.uid = owner.getJSONObject("member").getString("uid");
		info.type = "0";
		return new Intent().putExtra("KEY_INFO", info);
	}

	/**
	 * next consumes the next started intent, so a later call sees the intent after it. A tap that
	 * starts nothing fails here with a null pointer rather than an assertion.
	 */
	static Intent next(Activity a, int clicked, Class<?> target) {
		a.findViewById(clicked).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static int image(Activity a, int id) {
		// Returns the drawable resource the image was created from, which tells the follow icon
		// from the unfollow icon.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Each message has the same uid as sender and receiver, and its at comes from store.now().
	 */
	private void messages(String to, int unread) {
		for (int i = 0; i < unread; i++) {
			Store.Message m = new Store.Message();
			m.messageId = store.newId();
			m.sender = m.receiver = to;
			m.senderNickname = m.receiverNickname = m.content = "s6";
			m.sendTime = "2024-01-01 10:00:00";
			m.at = store.now();
			store.messages.add(m);
		}
	}

	@Test
	public void myStudyShowsItsCountsAndCategoriesAndLeadsOn() {
		JSONObject fan = Stand.login("s6fan");
		JSONObject me = Stand.login("s6me");
		String uid = me.getJSONObject("member").getString("uid");
		String studyId = me.getJSONObject("study").getString("studyId");
		// Archive ids used: 1 holds one book, 2 holds three (800001, 800002 and 800006), 3 holds
		// 800006, and 4 holds 800007. The four counters asserted below read 1, 3, 1 and 1.
		Shelf.add(me, "1", "1", "800003");
		Shelf.add(me, "2", "1", "800001", "800002");
		Shelf.add(me, "2,3", "1", "800006");
		Shelf.add(me, "4", "1", "800007");
		// The fan follows my study with the fan's own token, which makes the fan counter 1.
		Stand.call("user", "addFriend", "token", fan.getJSONObject("member").getString("token"), "studyId", studyId,
				"followStudyId", fan.getJSONObject("study").getString("studyId"));
		// The one sale item written here for my uid makes the sale counter 1.
		Store.SaleItem item = new Store.SaleItem();
		item.itemId = store.newId();
		item.uid = uid;
		item.bookName = item.price = item.number = item.quality = "s6";
		item.catId = "43000000000000000";
		item.image = store.image("cover.png");
		item.at = store.now();
		store.saleItems.put(item.itemId, item);
		// Three messages with the last one marked read leave 2 on the badge.
		messages(uid, 3);
		store.messages.get(store.messages.size() - 1).read = true;

		StudyActivity a = open(me).get();
		ListView cats = (ListView) a.findViewById(R.id.lv_base_study);
		View top = a.findViewById(R.id.rl_study_top);
		// Each label fills from a separate answer, so all of them are awaited together, ending
		// with the background image.
		Stand.waitFor(() -> cats.getAdapter() != null && "s6me".equals(text(a, R.id.tv_my_name))
				&& "1".equals(text(a, R.id.tv_study_sale_number)) && "1".equals(text(a, R.id.tv_study_fans_number))
				&& "2".equals(text(a, R.id.tv_study_message_number))
				&& backgroundLoaded(top));
		assertEquals("s6me的书房", text(a, R.id.tv_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_study).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.other_study).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_title_back).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_study_message_number).getVisibility());
		assertEquals("1", text(a, R.id.tv_study_private_number));
		assertEquals("3", text(a, R.id.tv_study_store_number));
		assertEquals("1", text(a, R.id.tv_study_recommend_number));
		assertEquals("1", text(a, R.id.tv_study_wish_number));
		// categories of the newest books first, with their counts and the names of their newest books
		String[] rows = { "文学(1)《人间词话》", "历史(1)《中国历史常识》", "小说(3)《活着》《三体》《红楼梦》" };
		assertEquals(rows.length, cats.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = cats.getAdapter().getView(i, null, cats);
			assertEquals(rows[i], text(row, R.id.tv_study_book_category) + text(row, R.id.tv_study_book_number)
					+ text(row, R.id.tv_study_book_names));
		}

		// The owner's search button is iv_left2, while the visitor test uses iv_right2. Both pass
		// this study's id.
		KeyInfo search = (KeyInfo) next(a, R.id.iv_left2, SearchInStudyActivity.class).getSerializableExtra("KEY_INFO");
		assertEquals(studyId, search.studyId);
		next(a, R.id.iv_right2, SettingActivity.class);
		next(a, R.id.iv_my_study_portrait, SettingActivity.class);
		next(a, R.id.iv_study_message, MsgActivity.class);
		// The fans screen opened from the study gets INTENT_IS_TAB false. The default of true
		// makes a missing extra fail the check.
		assertFalse(next(a, R.id.ll_study_fans, FansActivity.class).getBooleanExtra("INTENT_IS_TAB", true));
	}

	/** The background came from the stand-in instead of the built-in one (Volley's ImageLoader delivers 100 ms late). */
	private static boolean backgroundLoaded(View top) {
		// Each poll advances the main looper 100 ms so the delayed image can arrive. The check
		// passes once the background is no longer study_background.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(top.getBackground()).getCreatedFromResId() != R.drawable.study_background;
	}

	@Test
	public void theUnreadBadgeHidesAtZeroAndShows99From100() {
		JSONObject me = Stand.login("s6badge");
		ActivityController<StudyActivity> c = open(me);
		StudyActivity a = c.get();
		View badge = a.findViewById(R.id.tv_study_message_number);
		ListView cats = (ListView) a.findViewById(R.id.lv_base_study);
		// an empty study: no categories (code 10007) and no unread message
		Stand.waitFor(() -> cats.getAdapter() != null && "0".equals(text(a, R.id.tv_study_message_number)));
		// An empty study yields an adapter with zero rows and the toast for no categories, and a
		// badge at 0 is hidden.
		assertEquals(0, cats.getAdapter().getCount());
		assertEquals("书房里还没有分类的图书", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, badge.getVisibility());

		// 100 unread messages are added. Pause and resume make the screen ask for the count again,
		// and the badge shows 99.
		messages(me.getJSONObject("member").getString("uid"), 100);
		c.pause().resume();
		Stand.waitFor(() -> "99".equals(text(a, R.id.tv_study_message_number)));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void anotherUsersStudyCanBeFollowedUnfollowedAndMessaged() {
		JSONObject other = Stand.login("s6other");
		// 800003 goes into archive 1 and 800001 into archive 2. The visitor sees only one category
		// row and a stored count of 1.
		Shelf.add(other, "1", "1", "800003");
		Shelf.add(other, "2", "1", "800001");
		JSONObject me = Stand.login("s6visitor");
		String otherStudy = other.getJSONObject("study").getString("studyId");
		String myStudy = me.getJSONObject("study").getString("studyId");
		ActivityController<StudyActivity> c = open(other);
		StudyActivity a = c.get();
		// Waiting for the follow icon makes sure the follow state has loaded before the first tap.
		Stand.waitFor(() -> "s6other".equals(text(a, R.id.tv_other_name)) && "1".equals(text(a, R.id.tv_study_store_number))
				&& image(a, R.id.btn_pay_attention) == R.drawable.study_pay_attention);
		assertEquals(View.GONE, a.findViewById(R.id.my_study).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.other_study).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_study_private).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_title_back).getVisibility());
		assertEquals("0", text(a, R.id.tv_fan_num));
		// the private book stays hidden from a visitor
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_base_study)).getAdapter().getCount());

		a.findViewById(R.id.btn_pay_attention).performClick();
		Stand.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The follow is recorded as the visitor's study following the other study.
		assertTrue(store.follows(myStudy, otherStudy));
		// The fan count and the icon change only after pause and resume have reloaded the other
		// study.
		c.pause().resume();
		Stand.waitFor(() -> "1".equals(text(a, R.id.tv_fan_num)) && image(a, R.id.btn_pay_attention) == R.drawable.study_cancal_attention);

		// A second tap on the same button unfollows.
		a.findViewById(R.id.btn_pay_attention).performClick();
		Stand.waitFor(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(store.follows(myStudy, otherStudy));

		Contact contact = (Contact) next(a, R.id.btn_study_send_message, ChatActivity.class).getSerializableExtra("CONTACT");
		assertEquals(other.getJSONObject("member").getString("uid"), contact.getUserId());
		assertEquals("s6other", contact.getNickname());
		KeyInfo search = (KeyInfo) next(a, R.id.iv_right2, SearchInStudyActivity.class).getSerializableExtra("KEY_INFO");
		assertEquals(otherStudy, search.studyId);
	}

	@Test
	public void sharingMyStudyHandsOverItsBookCountAndLink() {
		JSONObject me = Stand.login("s6share");
		Shelf.add(me, "2", "1", "800001", "800002");
		StudyActivity a = open(me).get();
		Stand.waitFor(() -> "2".equals(text(a, R.id.tv_study_store_number)) && "s6share".equals(text(a, R.id.tv_my_name)));
		a.findViewById(R.id.iv_right1).performClick();
		// The share link is a fixed path plus the study id. The text embeds the nickname and the
		// count of 2 stored books, then the link.
		String url = "http://books.example/Pc/" + me.getJSONObject("study").getString("studyId");
		assertEquals(url, UMSocialService.getLastShareUrl());
		assertEquals("我的书房\"s6share\"共收藏了2本书,现在就下载#我的书房#,快速发现好书、轻松结交书友" + url,
				UMSocialService.getLastShareContent());
	}

	@Test
	public void tapsBeforeTheAnswersWaitAndAPauseBeforeThemLoadsOnResume() {
		JSONObject other = Stand.login("s6early");
		Shelf.add(other, "2", "1", "800001");
		Stand.login("s6earlyVisitor");
		// Built without setup, so no answer has been handled yet when the taps below run.
		ActivityController<StudyActivity> c = Robolectric.buildActivity(StudyActivity.class, intent(other)).create()
				.start().resume();
		StudyActivity a = c.get();
		// share and send message do nothing until the user info has come
		a.findViewById(R.id.iv_right1).performClick();
		a.findViewById(R.id.btn_study_send_message).performClick();
		// Neither early tap started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		// paused before the answers came, the screen asks again on resume
		c.pause().resume();
		Stand.waitFor(() -> "s6early".equals(text(a, R.id.tv_other_name)) && "1".equals(text(a, R.id.tv_study_store_number))
				&& ((ListView) a.findViewById(R.id.lv_base_study)).getAdapter() != null);
		// No dialog is left showing after the reload on resume.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Once the user info has come, send message opens the chat.
		next(a, R.id.btn_study_send_message, ChatActivity.class);
	}
}
