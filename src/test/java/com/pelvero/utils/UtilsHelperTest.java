/*
 * Exercises UtilsHelper under Robolectric: each test sets up shadowed system services, settings,
 * broadcasts or files, then checks what the helper's static and instance queries return. Several
 * tests also read gameLog(), whose newest entry shows which native call a broadcast or
 * configuration change produced. idle() is called after each step whose effect is read afterwards.
 * Some tests change process-wide state, such as Build.SERIAL, registered StatFs stats and
 * LanguageHelper.activity.
 */
package com.pelvero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.content.res.Resources;
import android.view.Surface;

import com.pelvero.GameTest;
import com.pelvero.R;
import com.pelvero.utils.UtilsHelper.SIMOperator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class UtilsHelperTest extends GameTest {

	/**
	 * Looked up on each call rather than cached; shadowOf on the result is how the tests set the
	 * device id and the SIM operator.
	 */
	private TelephonyManager telephony() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void deviceIdComesFromTelephonyThenSerialThenAStoredId() {
		// Three sources are checked in order: a telephony id comes back lower-cased, an all-zero
		// id lets the serial win, and an "unknown" serial leads to a generated id.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(telephony()).setDeviceId("ABC123DEF");
		assertEquals("abc123def", new UtilsHelper(activity).getUid());

		// The all-zero device id is passed over, so "SERIAL9" from Build.SERIAL comes back as
		// "serial9".
		shadowOf(telephony()).setDeviceId("000000000000000");
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL9");
		assertEquals("serial9", new UtilsHelper(activity).getUid());

		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "unknown");
		String generated = new UtilsHelper(activity).getUid();
		assertTrue(generated, generated.matches("emulator[0-9a-t]{32}"));
		// A second, separate UtilsHelper returns the same generated value, so the id outlives the
		// instance that created it.
		assertEquals(generated, new UtilsHelper(activity).getUid());
	}

	@Test
	public void deviceAndAppFacts() {
		UtilsHelper utils = new UtilsHelper(activity);
		// Expects the MD5 digest of "hello" as 32 lower-case hex characters.
		assertEquals("5d41402abc4b2a76b9719d911017c592", utils.getMd5String("hello"));
		assertEquals("1.0", UtilsHelper.getAppVersionName());
		assertEquals("1", UtilsHelper.getAppVersionCode());
		assertEquals("Game", UtilsHelper.getAppName());
		assertEquals("com.pelvero", UtilsHelper.getBundleId());
		long now = System.currentTimeMillis();
		// The timestamp is parsed as milliseconds and must fall within one second of the clock
		// read just before.
		assertTrue(Math.abs(Long.parseLong(UtilsHelper.getTimeStamp()) - now) < 1000);

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		// The MAC address is taken from the WifiManager's current connection info.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("02:11:22:33:44:55", utils.getMACAddress(activity));

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, UtilsHelper.getScreenResolution());

		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.pelvero", 1, null);
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 2, null);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game, other));
		// Process names are joined in list order with a '#' after each one, the last included.
		assertEquals("com.pelvero#com.other#", UtilsHelper.getProcessList());

		Bundle metaData = new Bundle();
		metaData.putString("channel", "store7");
		// The value is placed on the package's ApplicationInfo metadata; an absent key gives null.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.pelvero").applicationInfo.metaData = metaData;
		assertEquals("store7", UtilsHelper.getMetaDataByKey("channel"));
		assertNull(UtilsHelper.getMetaDataByKey("missing"));
	}

	@Test
	public void simOperatorCodes() {
		UtilsHelper utils = new UtilsHelper(activity);
		// An empty operator string means no SIM, an unlisted code such as 31026 gives Undefined,
		// and both 46000 and 46007 map to CMCC. Each code doubles as the failure message.
		String[] codes = { "46001", "46000", "46007", "46003", "31026", "" };
		SIMOperator[] operators = { SIMOperator.kSIMOperatorUnicom, SIMOperator.kSIMOperatorCMCC, SIMOperator.kSIMOperatorCMCC,
				SIMOperator.kSIMOperatorChinaNet, SIMOperator.kSIMOperatorUndefined, SIMOperator.kSIMOperatorNoSim };
		for (int i = 0; i < codes.length; i++) {
			shadowOf(telephony()).setSimOperator(codes[i]);
			assertEquals(codes[i], operators[i], utils.getSIMOperator(activity));
		}
	}

	@Test
	public void storageSizeAndSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(UtilsHelper.checkSDCard());
		// With external storage removed, the size comes from the data directory: 20 available
		// blocks of 4096 bytes give 81920.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 20);
		assertEquals(String.valueOf(20L * 4096), UtilsHelper.getAvailableExternalSize());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(UtilsHelper.checkSDCard());
		// Once mounted, the external directory's stats apply instead: 10 × 4096 = 40960.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 10);
		assertEquals(String.valueOf(10L * 4096), UtilsHelper.getAvailableExternalSize());
	}

	@Test
	public void openUrlToastAndDirectories() {
		// The URL is opened as an ACTION_VIEW intent, which the shadow activity records rather
		// than starting.
		UtilsHelper.openURL("https://example.org/news");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://example.org/news"), opened.getData());

		UtilsHelper.makeToast("saved", 0);
		idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());

		String root = activity.getFilesDir() + "/a";
		// Intermediate folders are created. Removal deletes the whole tree and still returns true
		// when the tree is already gone.
		assertTrue(UtilsHelper.createDirectory(root + "/b/c"));
		assertTrue(new File(root + "/b/c").isDirectory());
		assertTrue(UtilsHelper.removeDirectory(root));
		assertFalse(new File(root).exists());
		assertTrue(UtilsHelper.removeDirectory(root));
	}

	@Test
	public void emulatorCheckShowsItsDialogAndEndsTheGame() {
		// A false flag shows no dialog at all.
		UtilsHelper.checkEmulator(false, "not here");
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A true flag shows a non-cancelable dialog titled with the app name. Its positive button
		// kills the app's own process, which ShadowProcess records.
		UtilsHelper.checkEmulator(true, "Emulators are not supported");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Game", shadowOf(dialog).getTitle());
		assertEquals("Emulators are not supported", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void networkChangesAndRotationReachNative() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network and then no network; each CONNECTIVITY_ACTION broadcast ends
		// in a native status of 1 or 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("nativeSetNetworkStatus 1", last());

		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("nativeSetNetworkStatus 0", last());

		// Display rotation 90 with a landscape configuration is reported to native as 3, matching
		// the ordinal of DEVICE_ORIENTATION_LANDSCAPE_LEFT.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		game.configurationChange(landscape);
		idle();
		assertEquals("nativeSetScreenOrientation 3", last());
		assertEquals(UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT.ordinal(), UtilsHelper.getScreenOrientation());
	}

	@Test
	public void brightnessBatteryAndClipboard() throws Exception {
		// With no stored brightness the result is 1; a stored value of 51 gives 51 / 255 = 0.2.
		assertEquals(1f, UtilsHelper.getScreenBrightness(), 0f);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		assertEquals(0.2f, UtilsHelper.getScreenBrightness(), 0.001f);
		// A request of 1.5 leaves the window attribute at 1, so values above 1 are capped.
		UtilsHelper.setScreenBrightness(1.5f);
		idle();
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
		UtilsHelper.setScreenMode(1);
		assertEquals(1, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

		// Statuses map to states as (i + 1) % 4: not charging 1, charging 2, full 3, unknown 0.
		int[] statuses = { BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_CHARGING,
				BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_STATUS_UNKNOWN };
		for (int i = 0; i < statuses.length; i++) {
			activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100)
					.putExtra("status", statuses[i]));
			idle();
			assertEquals((i + 1) % 4, UtilsHelper.getBatteryState());
		}
		// Level 45 over scale 100 gives 0.45, while a broadcast without these extras makes the
		// level -1.
		assertEquals(0.45f, UtilsHelper.getBatteryLevel(), 0.001f);
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		idle();
		assertEquals(-1f, UtilsHelper.getBatteryLevel(), 0f);

		// The clipboard is read back only after idle(), so the write is checked after queued work
		// has run.
		UtilsHelper.setClipboardStr("gift code 42");
		idle();
		assertEquals("gift code 42", UtilsHelper.getClipboardStr());
	}

	@Test
	public void bitmapMemoryAndStrings() throws Exception {
		File png = new File(activity.getFilesDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 3 × 2 PNG is written so that decoding can be checked against known dimensions; a
			// missing path gives null.
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap bitmap = UtilsHelper.file2Bitmap(png.getPath());
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		assertNull(UtilsHelper.file2Bitmap(png.getPath() + ".missing"));

		// PSS is polled up to 100 times at 50 ms intervals, about 5 seconds, until it is nonzero.
		// USS must then be positive and no larger than PSS.
		for (int i = 0; i < 100 && UtilsHelper.getPssMemory() == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(UtilsHelper.getUssMemory() > 0);
		assertTrue(UtilsHelper.getUssMemory() <= UtilsHelper.getPssMemory());

		assertEquals("OK", LanguageHelper.getString(R.string.gy_confirm));
		// With the static activity cleared, string lookup returns an empty string instead of the
		// resource text.
		LanguageHelper.activity = null;
		assertEquals("", LanguageHelper.getString(R.string.gy_confirm));
	}

	/**
	 * The newest entry in gameLog().
	 */
	private static String last() {
		return gameLog().get(gameLog().size() - 1);
	}
}
