// Stands in for the Umeng SDK's SSO handler. The stand-in starts no SSO activity, so the
// callback has nothing to finish.
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
