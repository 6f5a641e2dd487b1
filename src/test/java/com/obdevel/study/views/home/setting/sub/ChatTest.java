/*
 * Tests messages between members. ChatActivity is opened with a Contact extra, and MsgActivity
 * lists contacts with unread counts. Opening a conversation marks it read, a failed conversation
 * load still lets a message be tried, and the image cache must give a reused contact row its new
 * contact's portrait. Whichever user logged in last is the sender, since the app uses that
 * session's token. loaded waits for a list to reach an exact size, bubble tells received messages
 * from sent ones, and unread asks the backend for a count.
 */
package com.obdevel.study.views.home.setting.sub;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.Contact;
import com.obdevel.study.connect.request.StudyImageCache;
import com.obdevel.study.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private static ListView loaded(Activity a, int id, int count) {
		ListView list = (ListView) a.findViewById(id);
		// Waits for an exact count, so the list must neither lack items nor hold extra ones.
		Stand.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** A chat row: its text, and whether it stands on the left (a received message) or the right. */
	private static String bubble(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Received rows contain the portrait layout and sent rows do not, so the row's side is
		// known without reading its layout.
		return (row.findViewById(R.id.ll_msg_portrait) != null ? "left:" : "right:") + text(row, R.id.tv_msg_content);
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_msg_content)).setText(text);
		chat.findViewById(R.id.bt_send_msg_commit).performClick();
	}

	private static int unread(String uid) {
		return Stand.call("message", "getUnReadMsgNum", "token", Utils.getToken(RuntimeEnvironment.getApplication()),
				"uid", uid).getIntValue("num");
	}

	@Test
	public void aMessageFromAStudyReachesItsOwnerWhoReadsAndAnswersIt() {
		Store store = Stand.backend().store;
		JSONObject owner = Stand.login("s11chatb").getJSONObject("member");
		// This second login's session is the one the app uses, so the chat is sent as s11chata.
		String me = Stand.login("s11chata").getJSONObject("member").getString("uid");

		// the owner's study opens the chat with the owner as contact, without an unread count
		Contact contact = new Contact();
		contact.setUserId(owner.getString("uid"));
		contact.setNickname(owner.getString("nickname"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", contact)).setup().get();
		assertEquals("s11chatb", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		ListView mine = loaded(chat, R.id.lv_msg_content, 0);
		// Whitespace alone is refused with a toast.
		send(chat, "  ");
		Stand.waitFor(() -> "请输入消息内容".equals(ShadowToast.getTextOfLatestToast()));
		send(chat, "你好");
		send(chat, "这本书还在吗");
		// A sent message is added to the list as a right-hand bubble at once.
		assertEquals("right:这本书还在吗", bubble(mine, 1));
		// Waits for both messages to reach the store before switching user.
		Stand.waitFor(() -> store.messages.stream().filter(m -> m.sender.equals(me)).count() == 2);

		// the owner sees the contact with two unread messages
		Stand.login("s11chatb");
		assertEquals(2, unread(owner.getString("uid")));
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView contacts = loaded(inbox, R.id.lv_contact, 1);
		View row = contacts.getAdapter().getView(0, null, contacts);
		assertEquals("s11chata", text(row, R.id.iv_item_contact_name));
		assertEquals("有2条未读消息", text(row, R.id.tv_unread_msg_num));

		// The tap starts ChatActivity, and the started intent is used to build the reply screen.
		contacts.performItemClick(row, 0, 0);
		Intent opened = shadowOf(inbox).getNextStartedActivity();
		ChatActivity reply = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		ListView theirs = loaded(reply, R.id.lv_msg_content, 2);
		assertEquals("left:你好", bubble(theirs, 0));
		assertEquals("left:这本书还在吗", bubble(theirs, 1));
		// opening the conversation marks it read
		Stand.waitFor(() -> store.messages.stream().allMatch(m -> m.read || !m.receiver.equals(owner.getString("uid"))));
		assertEquals(0, unread(owner.getString("uid")));

		send(reply, "还在");
		assertEquals("right:还在", bubble(theirs, 2));
		Stand.waitFor(() -> store.messages.stream().anyMatch(m -> m.receiver.equals(me) && "还在".equals(m.content)));

		// back in the list the count is gone
		inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		contacts = loaded(inbox, R.id.lv_contact, 1);
		// With nothing unread, the count label is empty.
		assertEquals("", text(contacts.getAdapter().getView(0, null, contacts), R.id.tv_unread_msg_num));
	}

	@Test
	public void aMessageCanBeSentWhenTheConversationDidNotLoad() {
		Stand.login("s21chat");
		// a contact whose account is gone, so the conversation does not load
		Contact contact = new Contact();
		// A uid that no member has, so the conversation request fails.
		contact.setUserId("99999999");
		contact.setNickname("s21gone");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", contact)).setup().get();
		Stand.assertToast("发送失败，请重试");
		send(chat, "你好");
		Stand.assertToast("发送失败，请重试");
	}

	/** The width of the portrait a contact row shows. */
	private static int portrait(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.iv_item_contact_portrait)).getDrawable();
		// Gives 0 while the view holds no bitmap drawable, so a width above 0 means a portrait has
		// arrived.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void aReusedContactRowKeepsThePortraitOfItsNewContact() throws IOException {
		Store store = Stand.backend().store;
		String me = Stand.login("s21inbox").getJSONObject("member").getString("uid");
		// Two senders, each with a square photo of a different width, so the width tells which
		// portrait a row shows.
		for (int width : new int[] { 37, 23 }) {
			Stand.login("s21from" + width);
			Stand.call("message", "sendMsg", "token", Utils.getToken(RuntimeEnvironment.getApplication()), "receiver", me,
					"content", "你好");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", png);
			// upload stores the PNG bytes and returns a URL, which becomes the sender's photo.
			store.byUsername("s21from" + width).photo = store.upload("s21", png.toByteArray());
		}
		Stand.login("s21inbox");
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView contacts = loaded(inbox, R.id.lv_contact, 2);
		Adapter adapter = contacts.getAdapter();
		// big is the adapter position of the 37-pixel sender: if item 0 is s21from23, big is 1 and
		// the small one is at 0.
		int big = "s21from37".equals(((Contact) adapter.getItem(0)).getNickname()) ? 0 : 1;
		// the list's own rows have loaded both portraits; they are loaded again here, the small one first
		StudyImageCache.getInstance().recycle();
		View small = adapter.getView(1 - big, null, contacts);
		Stand.waitFor(() -> portrait(small) == 23);
		// a row still loading the big portrait is reused for the small one, which is loaded already
		View row = adapter.getView(big, null, contacts);
		// The row that was loading the big portrait is passed back as convertView for the small
		// contact.
		adapter.getView(1 - big, row, contacts);
		View again = adapter.getView(big, null, contacts);
		Stand.waitFor(() -> portrait(again) == 37);
		// The reused row must keep the small portrait, even after the big load it started has
		// finished.
		assertEquals(23, portrait(row));
	}
}
