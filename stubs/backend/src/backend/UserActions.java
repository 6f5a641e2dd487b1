// Part of the backend stand-in: accounts and sessions (c=user register/login/thirdLogin/userInfo, c=tan isOpenTan).
package backend;

import backend.Backend.Fail;
import backend.Store.Member;
import backend.Store.Study;

import com.alibaba.fastjson.JSONObject;

class UserActions {

	static void register(Backend b) {
		final Store s = b.store;

		b.on("user", "register", r -> {
			String username = r.p("username", "").trim();
			String password = r.p("password", "");
			if (!username.matches("^[\\u4e00-\\u9fa5a-zA-Z][\\u4e00-\\u9fa5\\w@.\\-]*$") || weight(username) < 2
					|| weight(username) > 20)
				throw new Fail(10001, "用户名不合法");
			if (password.length() < 6 || password.length() > 20)
				throw new Fail(10001, "请输入长度为6-20位的密码");
			if (s.byUsername(username) != null)
				throw new Fail(10002, "用户名已存在");
			Member m = s.newMember(username, password, username);
			s.newStudy(m, username + "的书房");
			s.login(m);
			return s.userInfo(m, true);
		});

		b.on("user", "login", r -> {
			Member m = s.byUsername(r.p("username", ""));
			if (m == null || !m.password.equals(r.p("password")) || !"0".equals(m.userFrom))
				throw new Fail(10001, "用户名或密码错误");
			s.login(m);
			return s.userInfo(m, true);
		});

		b.on("user", "isThirdMemberBefore", r -> {
			JSONObject j = new JSONObject();
			j.put("isThirdMember", third(s, r.p("userFrom"), r.p("tuid")) == null ? "0" : "1");
			return j;
		});

		b.on("user", "thirdLogin", r -> {
			Member m = third(s, r.p("userFrom"), r.p("tuid"));
			if (m == null) {
				String username = r.p("username", "").trim();
				if (r.p("tuid") == null || username.isEmpty())
					throw new Fail(10001, "请输入用户昵称");
				if (s.byUsername(username) != null)
					throw new Fail(10002, "用户名已存在");
				m = s.newMember(username, r.p("password", ""), r.p("nickname", username));
				m.userFrom = r.p("userFrom");
				m.tuid = r.p("tuid");
				m.gender = r.p("gender", "n");
				if (r.p("image") != null)
					m.photo = r.p("image");
				s.newStudy(m, r.p("studyName", username + "的书房"));
			}
			s.login(m);
			return s.userInfo(m, true);
		});

		b.on("user", "userInfo", r -> {
			Member me = r.member();
			Member m = s.members.get(r.p("uid", me.uid));
			if (m == null)
				throw new Fail(10001, "用户不存在");
			return s.userInfo(m, m == me);
		});

		b.on("tan", "isOpenTan", r -> {
			Member me = r.member();
			Study study = s.studies.get(r.p("studyId", ""));
			JSONObject j = new JSONObject();
			j.put("isOpen", (study == null ? me : s.members.get(study.uid)).shopOpen);
			return j;
		});
	}

	static Member third(Store s, String userFrom, String tuid) {
		for (Member m : s.members.values())
			if (m.tuid != null && m.tuid.equals(tuid) && m.userFrom.equals(userFrom))
				return m;
		return null;
	}

	/** Length with a Chinese character counted twice, as the register screen counts it. */
	static int weight(String s) {
		int n = 0;
		for (char c : s.toCharArray())
			n += c >= '\u4e00' && c <= '\u9fa5' ? 2 : 1;
		return n;
	}
}
