/*
 * Looks up string resources by id through the Activity stored by initFromJava; before that call it
 * logs an error and returns an empty string.
 */
package com.pelvero.utils;

import android.app.Activity;
import android.util.Log;

public class LanguageHelper {
	static Activity activity; 
	public static void initFromJava(Activity act) {
	        activity = act;
	}
	public static String getString(int id) {
        if (activity == null) {
                Log.e("cocos2d-x debug", "[ERROR] activity is null!! id = " + id);
                return "";
        }
        return activity.getResources().getString(id);
	}
}
