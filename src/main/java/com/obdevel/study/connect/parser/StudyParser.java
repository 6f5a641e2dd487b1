/*
 * Turns response JSON into the requested Result subclass using fastjson, then logs how many
 * milliseconds parsing took. It also offers an unchecked cast helper that logs the cast value.
 */
package com.obdevel.study.connect.parser;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.LogUtil;

public class StudyParser {

    private static final String TAG = "StudyParser";

    public static Result parseResponse(String response,
            Class<? extends Result> resultClass) throws Exception{
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the span. For example,
        // readings of 120 and 135 log 15.
        long parseStart = SystemClock.elapsedRealtime();
        Result result = JSON.parseObject(response, resultClass);
        long parseEnd = SystemClock.elapsedRealtime();
        long parseTime = parseEnd-parseStart;
        LogUtil.log(TAG, ""+parseTime);
        return result;
    }
    
    public static <T> T resultCast(Object object, Class<T> clazz) {
        // The cast is unchecked, and a null object makes the toString call throw.
        T result = (T) object;
        LogUtil.log(TAG, result.toString());
        return result;
    }
}
