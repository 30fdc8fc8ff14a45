/*
 * Stand-in for the cocos2d-x engine's helper: the started activity's class name, its external
 * files folder, and the end of the process.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	public static String sMainAcvityPath = null;
	private static Activity sActivity;

	static void init(Activity activity) {
		sActivity = activity;
		sMainAcvityPath = activity.getClass().getName();
	}

	public static String getAbsolutePathOnExternalStorage() {
		return sActivity.getExternalFilesDir(null).getAbsolutePath() + "/";
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
