// Stands in for the Umeng SDK's update agent: update() always answers "no update" (status 1)
// to the registered listener, posted on the main looper like the SDK's asynchronous answer.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	/**
	 * Shows nothing here; the SDK shows its update dialog.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}
}
