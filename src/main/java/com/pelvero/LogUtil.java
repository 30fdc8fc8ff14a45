/*
 * Writes game log lines under one shared tag: LOGE at error level using String.format, showLog at
 * info level as given.
 */
package com.pelvero;

import android.util.Log;

public class LogUtil {
	public static final String TAG = "cocos2d-x debug";

	public static void LOGE(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}

	public static void showLog(String msg) {
		Log.i(TAG, msg);
	}
}
