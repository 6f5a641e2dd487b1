/*
 * Tests binding an email and a mobile number from settings. open builds either screen with the
 * extra settings would pass, an empty string when nothing is bound. tap types into a field,
 * presses a button and waits for an exact toast. fromOutbox takes the latest message the backend
 * recorded in its outbox, checks its recipient and pulls out a regex match. The email binds only
 * once the link in the mail is fetched, and the mobile binds only with the code from the texted
 * message.
 */
package com.obdevel.study.views.home.setting.sub;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

	/** The screen as settings opens it, with the value USER_INFO shows. */
	private static <T extends Activity> T open(Class<T> c, String key, String value) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value))
				.setup().get();
	}

	private static void tap(Activity a, int field, String text, int button, String toast) {
		((EditText) a.findViewById(field)).setText(text);
		a.findViewById(button).performClick();
		// Matches only the latest toast's exact text; an earlier toast with the same text would
		// satisfy the wait at once.
		Stand.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The member as USER_INFO returns it now. */
	private static JSONObject userInfo() {
		return Stand.call("user", "userInfo", "token", Utils.getToken(RuntimeEnvironment.getApplication()))
				.getJSONObject("member");
	}

	/** The first match of a pattern in the stand-in's latest outbox entry, which goes to the given address. */
	private static String fromOutbox(String to, String pattern) {
		List<String> outbox = Stand.backend().store.outbox;
		// Only the newest entry is read; an empty outbox throws IndexOutOfBoundsException.
		String last = outbox.get(outbox.size() - 1);
		// The whole entry is the assertion message, so a failure shows what was actually sent.
		assertTrue(last, last.contains(to));
		Matcher m = Pattern.compile(pattern).matcher(last);
		assertTrue(last, m.find());
		// group() returns the whole match; in the mobile pattern the lookbehind keeps the prefix
		// text out, leaving only the six digits.
		return m.group();
	}

	@Test
	public void theEmailIsBoundByTheLinkOfTheMail() throws IOException {
		Stand.login("s11mail");
		EmailBindActivity bind = open(EmailBindActivity.class, "email", "");
		assertEquals("请正确填写邮箱，以保证您能及时找回密码", text(bind, R.id.tv_hint));
		// An address with no dot in its domain is refused with a toast.
		tap(bind, R.id.et_email, "s11mail@example", R.id.bt_email_commit, "邮箱格式不正确，请重新输入");
		tap(bind, R.id.et_email, "s11mail@example.com", R.id.bt_email_commit, "邮件已经出，请查收邮件并完成验证");
		assertTrue(bind.isFinishing());
		// Sending the mail does not bind the address; the member's email stays empty until the
		// link is visited.
		assertEquals("", userInfo().getString("email"));

		String link = fromOutbox("s11mail@example.com", "http://\\S+");
		// openStream makes a real HTTP GET to the link, and its JSON reply must have status 1.
		InputStream in = new URL(link).openStream();
		assertEquals(1, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getIntValue("status"));
		in.close();
		assertEquals("s11mail@example.com", userInfo().getString("email"));

		// settings now opens the screen with the bound address: read only
		bind = open(EmailBindActivity.class, "email", userInfo().getString("email"));
		assertEquals("您已经绑定邮箱", text(bind, R.id.tv_hint));
		assertFalse(bind.findViewById(R.id.et_email).isEnabled());
		assertEquals(View.GONE, bind.findViewById(R.id.bt_email_commit).getVisibility());
	}

	@Test
	public void theMobileIsBoundWithTheTextedCode() {
		Stand.login("s11phone");
		Store.Member me = Stand.backend().store.byUsername("s11phone");
		MobileBindActivity bind = open(MobileBindActivity.class, "mobile", "");
		// A ten-digit number is refused.
		tap(bind, R.id.et_mobile, "2380013800", R.id.bt_verify_code, "请输入正确的手机号码");
		tap(bind, R.id.et_mobile, "13800138000", R.id.bt_verify_code, "已成功向您的手机发送验证码");
		// no second code until the interval is over
		assertFalse(bind.findViewById(R.id.bt_verify_code).isEnabled());
		String code = fromOutbox("13800138000", "(?<=验证码是)\\d{6}");

		// The wrong code is chosen to differ from the real one: 111111 if the texted code happens
		// to be 000000, otherwise 000000.
		tap(bind, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000", R.id.bt_mobile_commit, "验证码错误");
		// A wrong code leaves the stored mobile empty.
		assertEquals("", me.mobile);
		tap(bind, R.id.et_verify_code, code, R.id.bt_mobile_commit, "绑定成功");
		assertTrue(bind.isFinishing());
		assertEquals("13800138000", userInfo().getString("mobile"));

		// With a bound number, the screen shows its hint and hides the commit button.
		bind = open(MobileBindActivity.class, "mobile", "13800138000");
		assertEquals("您已经绑定手机", text(bind, R.id.tv_bind_mobile_hint));
		assertEquals(View.GONE, bind.findViewById(R.id.bt_mobile_commit).getVisibility());
	}
}
