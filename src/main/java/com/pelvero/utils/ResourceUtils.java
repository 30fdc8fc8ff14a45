package com.pelvero.utils;

import android.content.Context;

public class ResourceUtils {
	/** The id of the string resource of that name, 0 when there is none. */
	public static int getStringId(Context context, String name) {
		// Callers must check for 0. Passing 0 to getString throws Resources.NotFoundException.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
