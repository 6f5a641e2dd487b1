package com.obdevel.study.views.login;

import static com.obdevel.study.Stand.start;
import static com.obdevel.study.Stand.type;
import static com.obdevel.study.Stand.assertToast;
import static com.obdevel.study.Stand.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.KeyInfo;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.home.HomeActivity;
import com.obdevel.study.views.home.setting.sub.EmailBindActivity;
import com.obdevel.study.views.home.setting.sub.MobileBindActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static void assertKeyInfo(Intent intent, JSONObject login) {
		KeyInfo info = (KeyInfo) intent.getSerializableExtra("KEY_INFO");
		assertEquals(login.getJSONObject("study").getString("studyId"), info.studyId);
		assertEquals("0", info.type);
		assertEquals(login.getJSONObject("member").getString("uid"), info.uid);
	}

	@Test
	public void firstStartShowsTheGuideThenLaterStartsFollowTheSession() {
		SplashActivity splash = start(SplashActivity.class, null);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.vp);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// only the last page leads on
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		waitForActivity(splash, ChooseAccountActivity.class);

		// the version is stored now: without a session the start leads to the sign-in choice
		waitForActivity(start(SplashActivity.class, null), ChooseAccountActivity.class);

		JSONObject login = Stand.login("starter");
		assertKeyInfo(waitForActivity(start(SplashActivity.class, null), HomeActivity.class), login);
	}

	@Test
	public void chooseAccountOffersThreeWaysAndShowsTheVersion() {
		ChooseAccountActivity choose = start(ChooseAccountActivity.class, null);
		assertEquals("V1.0", ((TextView) choose.findViewById(R.id.tv_version)).getText().toString());
		choose.findViewById(R.id.btn_login_kong).performClick();
		waitForActivity(choose, LoginActivity.class);
		choose.findViewById(R.id.btn_login_qq).performClick();
		// QQ's fixed account is new to the stand-in: it asks for the study to be set up
		Intent init = waitForActivity(choose, InitMyStudyActivity.class);
		assertEquals("2", init.getStringExtra("INTENT_USER_FROM"));
	}

	@Test
	public void loginStoresTheSessionAndOpensHome() {
		Stand.call("user", "register", "username", "reader", "password", "secret1");
		LoginActivity login = start(LoginActivity.class, null);

		type(login, R.id.et_username, "reader");
		login.findViewById(R.id.btn_login).performClick();
		assertToast("密码不能为空");

		type(login, R.id.et_password, "wrong12");
		login.findViewById(R.id.btn_login).performClick();
		assertToast("用户名或密码错误");

		type(login, R.id.et_password, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		Intent home = waitForActivity(login, HomeActivity.class);

		Store.Member m = Stand.backend().store.byUsername("reader");
		assertEquals(m.token, Utils.getToken(context));
		assertEquals(m.uid, Utils.getUid(context));
		assertEquals("reader", Utils.getNickName(context));
		assertEquals("notOpen", Utils.get(context, Constants.IS_OPEN));
		KeyInfo info = (KeyInfo) home.getSerializableExtra("KEY_INFO");
		assertEquals(Stand.backend().store.studyOf(m.uid).studyId, Utils.getStudyId(context));
		assertEquals(Utils.getStudyId(context), info.studyId);
		assertEquals(m.uid, info.uid);
	}

	@Test
	public void registerChecksTheFieldsThenCreatesTheAccount() {
		RegisterActivity register = start(RegisterActivity.class, null);
		type(register, R.id.et_username, "1号读者");
		register.findViewById(R.id.btn_register).performClick();
		assertToast("用户名只能以汉字或者字母开头");

		type(register, R.id.et_username, "新读者");
		type(register, R.id.et_set_password, "secret1");
		type(register, R.id.et_confirm_password, "secret2");
		register.findViewById(R.id.btn_register).performClick();
		assertToast("两次输入的密码不一致");

		type(register, R.id.et_confirm_password, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		Intent done = waitForActivity(register, RegisterResultActivity.class);
		Store.Member m = Stand.backend().store.byUsername("新读者");
		assertEquals(m.token, Utils.getToken(context));
		assertEquals("新读者的书房", Stand.backend().store.studyOf(m.uid).studyName);

		// the same name cannot be taken twice
		register.findViewById(R.id.btn_register).performClick();
		assertToast("用户名已存在");

		RegisterResultActivity result = start(RegisterResultActivity.class, done);
		assertEquals("新读者,欢迎使用「我的书房」",
				((TextView) result.findViewById(R.id.tv_welcome)).getText().toString());
		result.findViewById(R.id.tv_bind_mobile).performClick();
		waitForActivity(result, MobileBindActivity.class);
		result.findViewById(R.id.tv_bind_email).performClick();
		waitForActivity(result, EmailBindActivity.class);
		result.findViewById(R.id.btn_register_success_start_study).performClick();
		KeyInfo info = (KeyInfo) waitForActivity(result, HomeActivity.class).getSerializableExtra("KEY_INFO");
		assertEquals(m.uid, info.uid);
	}

	@Test
	public void agreementAndPasswordPagesLoadTheirAddresses() {
		RegisterActivity register = start(RegisterActivity.class, null);
		register.findViewById(R.id.tv_protocol).performClick();
		ProtocalActivity protocol = start(ProtocalActivity.class, waitForActivity(register, ProtocalActivity.class));
		assertEquals("file:///android_asset/protocal.html",
				shadowOf((WebView) protocol.findViewById(R.id.wv_splash)).getLastLoadedUrl());

		LoginActivity login = start(LoginActivity.class, null);
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.et_username));
		login.findViewById(R.id.tv_forget_password).performClick();
		RetrievePasswordActivity retrieve = start(RetrievePasswordActivity.class,
				waitForActivity(login, RetrievePasswordActivity.class));
		assertEquals(Constants.URL_RETRIEVE_PASSWORD,
				shadowOf((WebView) retrieve.findViewById(R.id.wv_splash)).getLastLoadedUrl());
	}

	@Test
	public void loginLinksWorkWhileNoFieldHasTheFocus() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.tv_register).performClick();
		waitForActivity(login, RegisterActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		assertToast(login.getString(R.string.toast_username_cannot_be_empty));
	}

	@Test
	public void thirdPartySignInCreatesTheAccountOnceThenSignsStraightIn() {
		ChooseAccountActivity choose = start(ChooseAccountActivity.class, null);
		choose.findViewById(R.id.btn_login_sina).performClick();
		InitMyStudyActivity init = start(InitMyStudyActivity.class, waitForActivity(choose, InitMyStudyActivity.class));
		assertEquals("微博书友", ((EditText) init.findViewById(R.id.et_nickname)).getText().toString());
		assertEquals("微博书友的书房", ((EditText) init.findViewById(R.id.et_study_name)).getText().toString());
		init.findViewById(R.id.btn_submit).performClick();
		waitForActivity(init, HomeActivity.class);

		Store.Member m = third("1", UMSocialService.SINA_UID);
		assertEquals("微博书友", m.nickname);
		assertEquals("m", m.gender);
		assertEquals(m.token, Utils.getToken(context));

		ChooseAccountActivity again = start(ChooseAccountActivity.class, null);
		again.findViewById(R.id.btn_login_sina).performClick();
		waitForActivity(again, HomeActivity.class);
		assertEquals(third("1", UMSocialService.SINA_UID).token, Utils.getToken(context));
		assertEquals(m.uid, Utils.getUid(context));
	}

	@Test
	public void aSupersededTokenSendsTheUserBackToTheSignInChoice() {
		Stand.login("twice");
		Stand.call("user", "login", "username", "twice", "password", "secret1");
		LoginActivity screen = start(LoginActivity.class, null);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", Utils.getToken(context));
		((com.obdevel.study.StudyApplication) context).getRequestQueue().add(new GetRequest("USER_INFO", params, screen));

		Intent intent = waitForActivity(screen, ChooseAccountActivity.class);
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertToast("账号在别处登录，请您重新登录！");
		assertTrue(screen.isFinishing());
		assertTrue(TextUtils.isEmpty(Utils.getToken(context)));
	}

	/** The stand-in's account for a third-party sign-in. */
	private static Store.Member third(String userFrom, String tuid) {
		for (Store.Member m : Stand.backend().store.members.values())
			if (userFrom.equals(m.userFrom) && tuid.equals(m.tuid))
				return m;
		throw new AssertionError("no account for " + tuid);
	}
}
