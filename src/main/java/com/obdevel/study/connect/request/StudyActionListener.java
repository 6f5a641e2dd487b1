/*
 * Adds per-action callbacks for ok and not-ok Results, and a hook that parses JSON into a Result.
 */
package com.obdevel.study.connect.request;

import com.obdevel.study.connect.results.Result;

public interface StudyActionListener<T> extends ActionListener<T> {

	public void onResultOk(String action, Result result);

	public void onResultNotOk(String action, Result result);
	
	public Result onParseResponse(String json, Class<? extends Result> resultClass);

}
