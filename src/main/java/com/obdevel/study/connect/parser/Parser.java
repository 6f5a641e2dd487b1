/*
 * Contract for turning a raw response string into a typed Result.
 */
package com.obdevel.study.connect.parser;

import com.obdevel.study.connect.results.Result;

public interface Parser {

	public Result parseResponse(String response,
			Class<? extends Result> resultClass);

}
