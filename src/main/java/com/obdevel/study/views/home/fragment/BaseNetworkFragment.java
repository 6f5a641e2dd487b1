/*
 * Base for fragments that talk to the server. On attach it takes the application's request queue,
 * builds an image loader over the shared image cache, and creates an empty params map for
 * subclasses. Each reply reaches onResponse as a map of action name and raw text: the action picks
 * the result class, the text is parsed, status 1 goes to the subclass's onResultOk, and status 0
 * either forces a re-login on the token-invalid code or goes to onResultNotOk. Volley errors close
 * the wait dialog and toast only when there is no connection. Subclasses use mRequestQueue,
 * mImageLoader and params only after onAttach.
 */
package com.obdevel.study.views.home.fragment;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obdevel.study.StudyApplication;
import com.obdevel.study.connect.action.StudyAction;
import com.obdevel.study.connect.parser.StudyParser;
import com.obdevel.study.connect.request.StudyActionListener;
import com.obdevel.study.connect.request.StudyImageCache;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.login.ChooseAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseNetworkFragment extends BaseFragment implements
        StudyActionListener<Map<String, String>> {

    protected RequestQueue mRequestQueue;

    protected StudyImageLoader mImageLoader;

    protected StudyImageCache mImageCache;

    /**
     * A new map is made on each attach; subclasses reuse it across requests, so a key stays until
     * removed or overwritten.
     */
    protected HashMap<String, String> params;

    /**
     * Makes the re-login flow run at most once per fragment instance, even when several pending
     * replies all report an invalid token.
     */
    private boolean reload;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRequestQueue = ((StudyApplication) getActivity().getApplication())
                .getRequestQueue();
        mImageCache = StudyImageCache.getInstance();
        mImageLoader = new StudyImageLoader(mRequestQueue, mImageCache);
        params = new HashMap<String, String>();
    }


    @Override
    public void onResponse(Map<String, String> response) {

        String action = response.get("action");
        String rawResponse = response.get("response");

        LogUtil.log(action, rawResponse);

        // The action name alone selects which Result subclass the raw text is parsed into.
        Class clazz = StudyAction.getInstance()
                .getResultType(action);

        // onParseResponse returns null on any parse exception; the reply is then dropped with no
        // callback.
        Result result = this.onParseResponse(rawResponse, clazz);

        if (result != null) {
            // A status other than 1 or 0 matches no case, so no callback runs.
            switch (result.getStatus()) {
                case 1:
                    onResultOk(action, result);
                    break;
                case 0:
                    if (Constants.CODE_TOKEN_INVALID == result
                            .getCode()) {
                        if (!reload) {
                            reload = true;
                            Utils.shortToast(getActivity(),
                                    "账号在别处登录，请您重新登录！");
                            Intent intent = new Intent(getActivity(),
                                    ChooseAccountActivity.class);
                            // 清除目标Activity之上的所有Activity
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // After starting the account screen, each activity the application
                            // keeps in its list is finished.
                            ArrayList<Activity> activities = ((StudyApplication)getActivity().getApplication()).getActivities();
                            for (Activity activity : activities) {
                                activity.finish();
                            }
                            
                            Utils.clearUserInfo(getActivity());
                        }
                    } else {
                        onResultNotOk(action, result);
                    }
                    break;
            }
        }
    }


    @Override
    public abstract void onResultOk(String action, Result result);

    @Override
    public void onErrorResponse(VolleyError error) {
        // Closes the wait dialog that subclasses show before a request, whatever the error type.
        Utils.disMissWaitDialog();
        // Only NoConnectionError gets a toast; other errors are just logged.
        if (error instanceof NoConnectionError) {
            Utils.shortToast(getActivity(), "网络连接失败，请检查网络状态");
        }
        LogUtil.e(TAG, error.getMessage());
    }

    @Override
    public Result onParseResponse(String rawResponse,
            Class<? extends Result> clazz) {
        Result result = null;
        try {
            // Any exception while parsing is caught here, logged with the raw response, and turned
            // into a null result.
            result = StudyParser.parseResponse(rawResponse, clazz);
        } catch (Exception e) {
            LogUtil.e("ParseError", "服务器返回的数据为：" + rawResponse);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResultNotOk(String action, Result result) {
        Utils.disMissWaitDialog();
        Utils.toastResultInfo(getActivity(), result);
    }

}
