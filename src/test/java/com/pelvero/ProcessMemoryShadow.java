package com.pelvero;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Robolectric has no process memory figures: this process reads 50 MB PSS and 20 MB USS. */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		info.otherPss = 51200;
		info.otherPrivateDirty = 20480;
		return new Debug.MemoryInfo[] { info };
	}
}
