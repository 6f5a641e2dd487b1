/*
 * Joins Volley's success and error callbacks, so one object receives either outcome of a request.
 */
package com.obdevel.study.connect.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface ActionListener<T> extends Response.Listener<T>, Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error);

	@Override
	public void onResponse(T response);

}
