/*
 * Checks what starting the game reports. The main activity path must be set, and the game log must
 * contain the device model, id, brand, OS version and network type. A battery broadcast must set
 * the level, and pausing must end with a push notification call to native.
 */
package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.pelvero.utils.UtilsHelper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void startReportsTheDeviceAndPauseTellsNative() throws Exception {
		UtilsHelper utils = new UtilsHelper(activity);
		assertEquals(GYActivity.class.getName(), Cocos2dxHelper.sMainAcvityPath);
		assertTrue(gameLog().containsAll(List.of(
				"nativeSetDeviceModel " + Build.MANUFACTURER + "#" + Build.MODEL,
				"nativeSetDeviceID " + utils.getUid(),
				"nativeSetBrand " + Build.BRAND + "#" + Build.VERSION.RELEASE,
				"nativeSetOSVersion " + Build.VERSION.SDK_INT + "#" + Build.VERSION.RELEASE,
				"nativeSetNetworkStatus " + UtilsHelper.getNetworkType())));

		// Level 30 out of scale 60 gives 30 / 60 = 0.5, which the assertion below expects.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		idle();
		assertEquals(0.5f, UtilsHelper.getBatteryLevel(), 0.001f);

		game.pause();
		// onPause calls switchToBackstage, and that ends in this native call.
		assertEquals("nativePushNotification", gameLog().get(gameLog().size() - 1));
	}
}
