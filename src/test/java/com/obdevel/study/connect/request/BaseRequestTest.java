package com.obdevel.study.connect.request;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.connect.results.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

	private final StudyActionListener<Map<String, String>> listener = new StudyActionListener<Map<String, String>>() {
		public void onResponse(Map<String, String> response) {
		}

		public void onErrorResponse(VolleyError error) {
		}

		public void onResultOk(String action, Result result) {
		}

		public void onResultNotOk(String action, Result result) {
		}

		public Result onParseResponse(String json, Class<? extends Result> c) {
			return null;
		}
	};

	@Test
	public void postSendsTheParamsAsBuiltToTheActionsUrl() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", "读者");
		PostRequest request = new PostRequest(StudyAction.LOGIN, params, listener);
		// the screens reuse one params map after queueing a request
		params.put("password", "secret");
		params.remove("username");

		assertEquals(StudyAction.getInstance().getFullUrl(StudyAction.LOGIN), request.getUrl());
		assertEquals("username=%E8%AF%BB%E8%80%85&", new String(request.getBody(), "UTF-8"));
	}

	@Test
	public void responseCarriesTheActionAndTheUtf8Body() throws Exception {
		PostRequest request = new PostRequest(StudyAction.LOGIN, new HashMap<String, String>(), listener);
		String body = "{\"status\":0,\"info\":\"密码错误\"}";
		Map<String, String> map = request.parseNetworkResponse(new NetworkResponse(body.getBytes("UTF-8"))).result;
		assertEquals(StudyAction.LOGIN, map.get("action"));
		assertEquals(body, map.get("response"));
	}
}
