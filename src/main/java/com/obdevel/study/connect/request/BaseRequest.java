/*
 * Volley request base that sends a copy of its form parameters and turns any reply into a
 * two-entry map holding the action name and the body decoded as UTF-8. The shorter constructor
 * looks up the URL for the action through StudyAction. The listener is also handed to Request, so
 * it receives errors as well as results.
 */
package com.obdevel.study.connect.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdevel.study.connect.action.StudyAction;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 学问请求基类：结果以 {"action": 动作, "response": 返回内容} 交给监听者
 */
public abstract class BaseRequest extends Request<Map<String, String>> {

	private final String action;
	// 构造时复制参数，调用者之后改动共用的 params 不影响已排队的请求
	private final Map<String, String> params;
	private final StudyActionListener<Map<String, String>> listener;

	public BaseRequest(String action, int method, String url, Map<String, String> params,
			StudyActionListener<Map<String, String>> listener) {
		super(method, url, listener);
		this.action = action;
		this.params = params == null ? null : new HashMap<String, String>(params);
		this.listener = listener;
	}

	public BaseRequest(String action, int method, Map<String, String> params,
			StudyActionListener<Map<String, String>> listener) {
		this(action, method, StudyAction.getInstance().getFullUrl(action), params, listener);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// Decodes as UTF-8 whatever charset the headers name; the catch falls back to the
			// platform default only if UTF-8 were unsupported.
			body = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", action);
		map.put("response", body);
		return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Map<String, String> response) {
		listener.onResponse(response);
	}
}
