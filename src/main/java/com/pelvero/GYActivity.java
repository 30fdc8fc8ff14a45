/*
 * Starts the game's Cocos2d-x activity and wires it to the native side. onCreate loads the native
 * "game" library first, then sets up the language, memory, utility, sensor and push-notification
 * helpers and registers a connectivity receiver, which onDestroy unregisters. Screen rotation goes
 * to native through UtilsHelper's handler on each resume and each configuration change. Pausing
 * moves push notifications to the background, and resuming runs the native callbacks that
 * NativeCallbackManager held while paused.
 */
package com.pelvero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.pelvero.jni.Sensor.GYSensor;
import com.pelvero.jni.loader.NativeLoader;
import com.pelvero.jni.notification.PushNotificationCenter;
import com.pelvero.utils.LanguageHelper;
import com.pelvero.utils.MemoryInfoHelper;
import com.pelvero.utils.NativeCallbackManager;
import com.pelvero.utils.UtilsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GYActivity extends Cocos2dxActivity {

	// Network changes after start reach native through UtilsHelper's handler.
	private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getNetworkType's int is used as an index into NetworkType.values(), so it must stay
			// within the number of constants that enum has.
			UtilsHelper.sendHandlerEvent(UtilsHelper.MSG_TYPE_SET_NETWORK_STATUS,
					UtilsHelper.NetworkType.values()[UtilsHelper.getNetworkType()]);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper calls that follow reach native methods (StartTest finds their device and
		// network lines in the game log), so the library has to be loaded before them.
		NativeLoader.load(this, "game");
		LanguageHelper.initFromJava(this);
		MemoryInfoHelper.initFromJava(this);
		new UtilsHelper(this).initNative();
		GYSensor.getInstance().init(this);
		PushNotificationCenter.getInstance().setContext(this);
		// Until onDestroy, each CONNECTIVITY_ACTION broadcast makes mNetworkReceiver send the
		// current network type.
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rotation can change while the activity is paused, so it is sent again on every resume
		// and not only when the configuration changes.
		sendScreenOrientation();
		// Hands on the native callbacks buffered while the game was paused.
		runOnGLThread(NativeCallbackManager.getInstance());
	}

	@Override
	protected void onPause() {
		super.onPause();
		PushNotificationCenter.getInstance().switchToBackstage();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so the receiver does not outlive the activity that
		// registered it.
		unregisterReceiver(mNetworkReceiver);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sendScreenOrientation();
	}

	private void sendScreenOrientation() {
		// getRotation gives one of the Surface.ROTATION_* constants, and that value is passed on
		// unchanged.
		UtilsHelper.sendHandlerEvent(UtilsHelper.MSG_TYPE_SET_SCREEN_ORIENTATION,
				getWindowManager().getDefaultDisplay().getRotation());
	}
}
