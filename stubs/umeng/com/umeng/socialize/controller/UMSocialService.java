// Stands in for the Umeng SDK's social service: sign-in always succeeds with one fixed account per
// platform (answers posted on the main looper like the SDK's network answer), and share records the
// text and link it was given and shows them in a toast.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	public static final String SINA_UID = "1860000001";
	public static final String QZONE_OPENID = "A1B2C3D4E5F60718293A4B5C6D7E8F90";

	private static String lastShareContent;
	private static String lastShareUrl;

	private final SocializeConfig config = new SocializeConfig();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String shareContent;
	private String shareUrl;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		// Unlike the Umeng SDK, which runs the platform's authorization, this asks the user
		// nothing and always completes with a fixed uid, never calling onError or onCancel.
		listener.onStart(platform);
		final Bundle bundle = new Bundle();
		bundle.putString("uid", platform == SHARE_MEDIA.SINA ? SINA_UID : QZONE_OPENID);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(bundle, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final Map<String, Object> info = new HashMap<String, Object>();
		if (platform == SHARE_MEDIA.SINA) {
			info.put("uid", SINA_UID);
			info.put("screen_name", "微博书友");
			info.put("profile_image_url", "http://tp.sinaimg.example/" + SINA_UID + "/50/avatar.jpg");
			info.put("gender", 1);
		} else {
			info.put("openid", QZONE_OPENID);
			info.put("screen_name", "QQ书友");
			info.put("profile_image_url", "http://qzapp.qlogo.example/qzapp/" + QZONE_OPENID + "/50");
			info.put("gender", "男");
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, info);
			}
		});
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(String url) {
		shareUrl = url;
	}

	public void openShare(Activity activity, boolean forceShowBoard) {
		// Unlike the Umeng SDK's share board, this shares to no platform: it stores the text and
		// link and toasts them, and forceShowBoard is ignored.
		lastShareContent = shareContent;
		lastShareUrl = shareUrl;
		Toast.makeText(activity, shareContent + "\n" + shareUrl, Toast.LENGTH_LONG).show();
	}

	public static String getLastShareContent() {
		return lastShareContent;
	}

	public static String getLastShareUrl() {
		return lastShareUrl;
	}
}
