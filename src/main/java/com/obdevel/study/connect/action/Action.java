package com.obdevel.study.connect.action;

import com.obdevel.study.connect.results.Result;

/**
 * Maps an action name to its request URL and to the Result type its response is parsed into.
 */
public interface Action {

	/**
	 * 获取action的url
	 * @param actionName
	 * @return
	 */
	String getUrl(String actionName);
	
	/**
	 * 获取返回类型
	 * @param actionName
	 * @return
	 */
	Class<? extends Result> getResultType(String actionName);
}
