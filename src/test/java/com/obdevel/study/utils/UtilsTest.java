package com.obdevel.study.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void qualityTableBothWays() {
		assertEquals("100", Utils.getQualityNumber("十品"));
		assertEquals("95", Utils.getQualityNumber("九五品"));
		assertEquals("10", Utils.getQualityNumber("一品"));
		// the placeholder stays as it is, so the "请选择品相" check can still see it
		assertEquals("选择品相", Utils.getQualityNumber("选择品相"));
		assertEquals("零五品", Utils.getQualityName("05"));
		assertEquals("九品", Utils.getQualityName("90"));
		assertEquals("", Utils.getQualityName("99"));
	}

	@Test
	public void formatChecks() {
		assertTrue(Utils.verifyPubDate("2013/01/01"));
		assertTrue(Utils.verifyPubDate("2013-1-31"));
		assertFalse(Utils.verifyPubDate("2013-02-30"));
		assertFalse(Utils.verifyPubDate("2013/01-01"));
		assertFalse(Utils.verifyPubDate("不详"));
		assertFalse(Utils.verifyPubDate(null));

		assertTrue(Utils.isEmail("reader@mail.example.com"));
		assertFalse(Utils.isEmail("reader@example"));
		assertFalse(Utils.isEmail("reader.example.com"));

		assertTrue(Utils.isMobileNum("13812345678"));
		assertFalse(Utils.isMobileNum("23812345678"));
		assertFalse(Utils.isMobileNum("1381234567"));
	}

	@Test
	public void clearUserInfoEndsTheSession() {
		Context context = RuntimeEnvironment.getApplication();
		for (String key : new String[] { "token", "uid", "studyId", "nickname" })
			Utils.saveUserInfo(context, key, "v-" + key);
		Utils.saveUserInfo(context, Constants.IS_OPEN, Constants.IS_OPEN);
		assertEquals("v-nickname", Utils.getNickName(context));

		Utils.clearUserInfo(context);
		assertTrue(TextUtils.isEmpty(Utils.getToken(context)));
		assertTrue(TextUtils.isEmpty(Utils.getStudyId(context)));
		assertTrue(TextUtils.isEmpty(Utils.getUid(context)));
		assertFalse(Constants.IS_OPEN.equals(Utils.get(context, Constants.IS_OPEN)));
	}
}
