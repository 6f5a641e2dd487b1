/*
 * Builds a Volley GET request by appending every parameter to the URL and passing the result to
 * BaseRequest with a null body. The two shorter constructors first ask StudyAction for the
 * action's URL: one then adds a parameter map, the other builds the URL from positional values.
 */
package com.obdevel.study.connect.request;

import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GetRequest extends BaseRequest {

    /**
     * Each pair is prefixed by &, so url must already hold a ?. For example, ...?a=1 with {b=2}
     * gives ...?a=1&b=2. Null params leave url unchanged, and pair order follows the map's key
     * order.
     */
    private static String joinParams(String url, Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        if (null != params) {
            Set<String> keys = params.keySet();
            for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                String key = it.next();
                String value = params.get(key);
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
        }
        return url + sb.toString();
    }

    public GetRequest(String action, String url, Map<String, String> params,
            StudyActionListener<Map<String, String>> listener) {
        super(action, Method.GET, joinParams(url, params), null, listener);
        // joinParams runs a second time here only to log the URL passed to super.
        LogUtil.log(action, joinParams(url, params));
    }

    public GetRequest(String action, Map<String, String> params,
            StudyActionListener<Map<String, String>> listener) {
        this(action, StudyAction.getInstance().getFullUrl(action), params, listener);
    }

    /**
     * The values go into getFullUrl instead of being joined, and params is null, so the URL is
     * used as built.
     */
    public GetRequest(String action, StudyActionListener<Map<String, String>> listener,
            Object... values) {
        this(action, StudyAction.getInstance().getFullUrl(action, values), null, listener);
    }
}
