/*
 * Reports NEON support through a native method. The static initializer loads libdetector.so, so
 * the class fails to initialize if that library is missing.
 */
package com.pelvero.jni.loader;

import android.util.Log;

public class ZeDetector {
	  public final boolean DeviceSupportsNeon() {
		  return (DeviceHasNeon());
	  }

	  private native boolean DeviceHasNeon();

	  static {
	  	Log.e("cocos2d-x debug", "Locating our super-sleuth detective");
	    System.loadLibrary("detector");
	  }
}
