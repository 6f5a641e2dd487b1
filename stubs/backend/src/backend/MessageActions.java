// Part of the backend stand-in: the actions of the other settings pages: messages, email and mobile binding, custom categories, the background upload.
package backend;

import backend.Backend.Fail;
import backend.Store.Code;
import backend.Store.CustomCategory;
import backend.Store.Member;
import backend.Store.Message;
import backend.Store.StudyBook;
import backend.Store.Study;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class MessageActions {

	/** Seconds before a check code may be sent again to the same number. */
	static final int INTERVAL = 60;

	static void register(Backend b) {
		final Store s = b.store;
		final Random random = new Random();
		// when each check code was sent, by checkCodeId
		final Map<String, Long> sentAt = new HashMap<String, Long>();

		// SEND_MSG: an unread message from the token's member to receiver
		b.on("message", "sendMsg", r -> {
			Member me = r.member();
			Member to = s.members.get(r.p("receiver", ""));
			if (to == null)
				throw new Fail(10001, "用户不存在");
			if (r.p("content", "").trim().isEmpty())
				throw new Fail(10001, "请输入消息内容");
			Message m = new Message();
			m.messageId = s.newId();
			m.sender = me.uid;
			m.receiver = to.uid;
			m.senderNickname = me.nickname;
			m.receiverNickname = to.nickname;
			m.content = r.p("content");
			m.at = s.now();
			m.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(m.at));
			s.messages.add(m);
			return null;
		});

		// FETCH_CONTACTS: the members I wrote with, latest conversation first, with the number of their unread messages
		b.on("message", "getRecentContacts", r -> {
			Member me = r.member();
			Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
			for (Message m : newestFirst(s, me.uid, null)) {
				String other = m.sender.equals(me.uid) ? m.receiver : m.sender;
				int n = unread.getOrDefault(other, 0);
				unread.put(other, m.receiver.equals(me.uid) && !m.read ? n + 1 : n);
			}
			JSONArray contacts = new JSONArray();
			for (Map.Entry<String, Integer> e : unread.entrySet()) {
				Member other = s.members.get(e.getKey());
				JSONObject c = new JSONObject(true);
				c.put("userId", other.uid);
				c.put("nickname", other.nickname);
				c.put("photo", other.photo);
				c.put("msgNum", String.valueOf(e.getValue()));
				contacts.add(c);
			}
			JSONObject j = new JSONObject();
			j.put("contactsList", contacts);
			return j;
		});

		// FETCH_RECENT_MSGS: the conversation with talkToId, newest first; reading it marks nothing
		b.on("message", "getRecentMsg", r -> {
			Member me = r.member();
			Member other = s.members.get(r.p("talkToId", ""));
			if (other == null)
				throw new Fail(10001, "用户不存在");
			JSONArray list = new JSONArray();
			for (Message m : newestFirst(s, me.uid, other.uid)) {
				JSONObject j = new JSONObject(true);
				j.put("messageId", m.messageId);
				j.put("sender", m.sender);
				j.put("receiver", m.receiver);
				j.put("sendTime", m.sendTime);
				j.put("msgContent", m.content);
				list.add(j);
			}
			JSONObject j = new JSONObject(true);
			j.put("photo", me.photo);
			j.put("talkToPhoto", other.photo);
			j.put("msgList", list);
			return j;
		});

		// UPDATE_MESSAGE_TO_READ: marks read those of the ids I received; answers them
		b.on("message", "setMsgRead", r -> {
			Member me = r.member();
			List<String> marked = new ArrayList<String>();
			List<String> ids = List.of(r.p("messageId", "").split(","));
			for (Message m : s.messages)
				if (ids.contains(m.messageId) && m.receiver.equals(me.uid)) {
					m.read = true;
					marked.add(m.messageId);
				}
			JSONObject j = new JSONObject();
			j.put("messageId", String.join(",", marked));
			return j;
		});

		// SEND_BINDING_EMAIL: mails a confirmation link; following it binds the address
		b.on("user", "sendBindMail", r -> {
			Member me = r.member();
			String email = r.p("email", "");
			if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))
				throw new Fail(10001, "邮箱格式不正确");
			Code c = code(s, me, email, UUID.randomUUID().toString().replace("-", ""));
			s.send("mail to " + email + ": " + r.p("nickname", me.nickname) + "，请点击链接完成邮箱绑定 " + s.base
					+ "/index.php?c=user&a=verifyMail&code=" + c.code);
			return null;
		});

		// the confirmation link of the binding mail
		b.on("user", "verifyMail", r -> {
			for (Code c : s.codes.values())
				if (c.code.equals(r.p("code")) && c.target.contains("@") && !c.verified) {
					c.verified = true;
					s.members.get(c.uid).email = c.target;
					JSONObject j = new JSONObject();
					j.put("info", "邮箱绑定成功");
					return j;
				}
			throw new Fail(10001, "链接无效或已失效");
		});

		// FETCH_CHECK_CODE: texts a six-digit code to phone; again only after the interval
		b.on("user", "getPhoneCode", r -> {
			Member me = r.member();
			String phone = r.p("phone", "");
			if (!phone.matches("1\\d{10}"))
				throw new Fail(10001, "手机号码格式不正确");
			int serial = 0;
			for (Code c : s.codes.values())
				if (c.uid.equals(me.uid) && c.target.equals(phone)) {
					serial++;
					if (s.now() - sentAt.get(c.id) < INTERVAL * 1000L)
						throw new Fail(10001, "验证码已发送，请" + INTERVAL + "秒后再试");
				}
			Code c = code(s, me, phone, String.format("%06d", random.nextInt(1000000)));
			sentAt.put(c.id, s.now());
			s.send("SMS to " + phone + ": 您的验证码是" + c.code + "，请勿泄露给他人");
			JSONObject result = new JSONObject(true);
			result.put("checkCodeId", c.id);
			result.put("serialNumber", String.valueOf(serial + 1));
			result.put("intervalTime", String.valueOf(INTERVAL));
			JSONObject j = new JSONObject();
			j.put("result", result);
			return j;
		});

		// IDENTIFY_CHECK_CODE
		b.on("user", "checkPhoneCode", r -> {
			Member me = r.member();
			Code c = s.codes.get(r.p("checkCodeId", ""));
			if (c == null || !c.uid.equals(me.uid) || !c.code.equals(r.p("checkCode")))
				throw new Fail(10001, "验证码错误");
			c.verified = true;
			return null;
		});

		// BINDING_REQUEST: binds bindData only when one of my codes for it was verified
		b.on("user", "bindVerifyInfo", r -> {
			Member me = r.member();
			String data = r.p("bindData", "");
			for (Code c : s.codes.values())
				if (c.uid.equals(me.uid) && c.target.equals(data) && c.verified) {
					if ("email".equals(r.p("bindType")))
						me.email = data;
					else
						me.mobile = data;
					s.codes.remove(c.id);
					return null;
				}
			throw new Fail(10001, "请先验证手机号码");
		});

		// ADD_CUSTOM_CATEGORY: answers the new category at the top level
		b.on("study", "addCat", r -> {
			Study study = r.study();
			String name = r.p("catName", "").trim();
			if (name.isEmpty())
				throw new Fail(10001, "请输入分类名");
			for (CustomCategory c : s.customCategories.values())
				if (c.studyId.equals(study.studyId) && c.catName.equals(name))
					throw new Fail(10002, "分类名已存在");
			CustomCategory c = new CustomCategory();
			c.catId = "c" + s.newId();
			c.studyId = study.studyId;
			c.catName = name;
			s.customCategories.put(c.catId, c);
			return category(c);
		});

		// DELETE_CUSTOM_CATEGORY: its books go back to their root trade category
		b.on("study", "delCat", r -> {
			Study study = r.study();
			CustomCategory c = s.customCategories.get(r.p("catId", ""));
			if (c == null || !c.studyId.equals(study.studyId))
				throw new Fail(10001, "分类不存在");
			s.customCategories.remove(c.catId);
			for (StudyBook sb : s.studyBooks)
				if (sb.studyId.equals(study.studyId) && sb.catId.equals(c.catId))
					sb.catId = s.rootCategory(sb.book.catId);
			return category(c);
		});

		// the background upload (multipart token, studyId, image): stored under a new name
		b.on("study", "changeBackCover", r -> {
			Study study = r.study();
			byte[] image = r.files.get("image");
			if (image == null)
				throw new Fail(10001, "请选择图片");
			study.backCover = s.upload("back-" + study.studyId, image);
			JSONObject j = new JSONObject();
			j.put("photo", study.backCover);
			return j;
		});
	}

	/** The messages of uid (with other only, when given), newest first. */
	private static List<Message> newestFirst(Store s, String uid, String other) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : s.messages)
			if ((m.sender.equals(uid) || m.receiver.equals(uid))
					&& (other == null || m.sender.equals(other) || m.receiver.equals(other)))
				list.add(m);
		list.sort((x, y) -> Long.compare(y.at, x.at));
		return list;
	}

	private static Code code(Store s, Member m, String target, String value) {
		Code c = new Code();
		c.id = s.newId();
		c.uid = m.uid;
		c.target = target;
		c.code = value;
		s.codes.put(c.id, c);
		return c;
	}

	private static JSONObject category(CustomCategory c) {
		JSONObject j = new JSONObject(true);
		j.put("catId", c.catId);
		j.put("catName", c.catName);
		return j;
	}
}
