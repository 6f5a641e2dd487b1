// Stands in for the Umeng SDK's QQ-zone SSO handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

	private static final int QZONE_REQUEST_CODE = 5601;

	public QZoneSsoHandler(Activity activity) {
		super(QZONE_REQUEST_CODE);
	}
}
