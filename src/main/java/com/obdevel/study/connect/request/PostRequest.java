/*
 * Creates a Volley POST request whose parameters go to BaseRequest as a body map. It then
 * assembles a GET-style URL from host, script, action path and &key=value pairs, used only for the
 * log line.
 */
package com.obdevel.study.connect.request;

import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.utils.LogUtil;

import java.util.Map;
import java.util.Set;

public class PostRequest extends BaseRequest {

    public PostRequest(String action, Map<String, String> params, StudyActionListener<Map<String, String>> listener) {
        super(action, Method.POST, params, listener);
        String url = StudyAction.getInstance().getUrl(action);
        StringBuffer sb = new StringBuffer();
        sb.append("http://study.example");
        sb.append(":");
        sb.append("80");
        sb.append("/index.php");
        sb.append("?").append(url);
        // params must not be null, because keySet is called on it directly.
        Set<String> keys = params.keySet();
        for(String key : keys){
            String value = params.get(key);
            sb.append("&").append(key).append("=").append(value);
        }
        LogUtil.log(action, "POST REQUEST:" + sb.toString());
    }
    
}
