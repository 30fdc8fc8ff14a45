/*
 * Checks the paths from Java to native. These cover user-system callbacks that are delivered at
 * once, delayed, or held while paused or before the GL view exists; sensor readings; hot updates
 * of the native library and of a jar; and NEON detection. The assertions read the game log that
 * the native side writes, or class-loader fields read by reflection.
 */
package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.pelvero.jni.Sensor.GYSensor;
import com.pelvero.jni.loader.JarLoader;
import com.pelvero.jni.loader.NativeLoader;
import com.pelvero.jni.loader.ZeDetector;
import com.pelvero.usersystem.UserSystemConfig.USAction;
import com.pelvero.utils.NativeCallbackManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class NativeSideTest extends GameTest {

	/**
	 * Returns the most recent game log line; this throws if the log is empty.
	 */
	private static String last() {
		return gameLog().get(gameLog().size() - 1);
	}

	@Test
	public void callbacksReachNativeAtOnceDelayedOrAfterResume() throws Exception {
		NativeCallbackManager callbacks = NativeCallbackManager.getInstance();
		callbacks.nativeCallback(USAction.kActionLogin, "user1");
		// While the game is resumed, login and init arrive synchronously.
		assertEquals("nativeLoginCallback user1", last());
		callbacks.nativeCallback(USAction.kActionInit, "ready");
		assertEquals("nativeInitCallback ready", last());
		callbacks.nativeCallback(USAction.kActionPurchase, "order9");
		// Purchase is not delivered inside the call, and await then waits for its later delivery.
		assertFalse(gameLog().contains("nativePurchaseCallback order9"));
		await(() -> gameLog().contains("nativePurchaseCallback order9"));

		game.pause();
		callbacks.nativeCallback(USAction.kActionLogout, "bye");
		callbacks.nativeCallback(USAction.kActionExtraApi, "share");
		// While paused, logout and extra calls do not reach native, so the last line is still the
		// one that onPause produced.
		assertEquals("nativePushNotification", last());
		// onResume runs NativeCallbackManager on the GL thread, which delivers the held callbacks
		// in the order they were sent.
		game.resume();
		List<String> log = gameLog();
		assertEquals(List.of("nativeLogoutCallback bye", "nativeExtraCallback share"), log.subList(log.size() - 2, log.size()));

		// Before the GL view exists, a callback is buffered.
		Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		// Clearing the singleton makes it look as if no GL view exists yet. The finally block puts
		// it back so that later steps and tests still have the view.
		ReflectionHelpers.setStaticField(Cocos2dxGLSurfaceView.class, "sInstance", null);
		try {
			callbacks.nativeCallback(USAction.kActionLogin, "early");
		} finally {
			ReflectionHelpers.setStaticField(Cocos2dxGLSurfaceView.class, "sInstance", view);
		}
		// Running the manager directly flushes the buffer, just as onResume would.
		callbacks.run();
		assertEquals("nativeLoginCallback early", last());

		// Before the engine first resumes, init waits 500 ms and then for the resume.
		ActivityController<GYActivity> starting = Robolectric.buildActivity(GYActivity.class).create();
		callbacks.nativeCallback(USAction.kActionInit, "boot");
		// 1200 ms is well past the 500 ms delay, yet init is still held because this activity has
		// not resumed.
		Thread.sleep(1200);
		assertFalse(gameLog().contains("nativeInitCallback boot"));
		starting.start().resume();
		// Delivery happens during resume, so the line is already last when resume returns.
		assertEquals("nativeInitCallback boot", last());
	}

	@Test
	public void sensorReadingsReachNativeUntilUnregistered() {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow SensorManager has no accelerometer until one is added here.
		shadowOf(manager).addSensor(accelerometer);
		GYSensor.registerSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 1f, 2.5f, -9.81f }).setTimestamp(1).build());
		// Type 1 is Sensor.TYPE_ACCELEROMETER, and each value is written with three decimals, for
		// example 2.5 as "2.500".
		assertEquals("sensorNotify {\"type\":1,\"value1\":\"1.000\",\"value2\":\"2.500\",\"value3\":\"-9.810\"}", last());

		GYSensor.registerSensor(Sensor.TYPE_ACCELEROMETER);
		// Registering the same type a second time only writes a log line under LogUtil.TAG that
		// ends with its type.
		assertTrue(logged(LogUtil.TAG, "已经注册过传感器了，类型为: 1"));
		GYSensor.registerSensor(Sensor.TYPE_GYROSCOPE);
		// No gyroscope was added to the manager, so registering type 4 fails and is logged with
		// that type.
		assertTrue(logged(LogUtil.TAG, "获取传感器失败，类型为: 4"));

		GYSensor.unregisterSensor(Sensor.TYPE_ACCELEROMETER);
		int lines = gameLog().size();
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0f, 0f, 0f }).setTimestamp(2).build());
		// After unregistering, an event adds no game log line.
		assertEquals(lines, gameLog().size());
		GYSensor.unregisterSensor(Sensor.TYPE_ACCELEROMETER);
		// Unregistering a type that is no longer registered logs a failure that names the type.
		assertTrue(logged(LogUtil.TAG, "取消感器失败，类型为: 1"));
	}

	@Test
	public void nativeLibraryHotUpdate() throws Exception {
		// NativeLoader looks for an update copy in the update folder under external storage.
		File update = new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update/libgame.so");
		update.getParentFile().mkdirs();
		// The update is copied into the files folder, and it is that copy which System.load is
		// given.
		File loaded = new File(activity.getFilesDir(), "libgame.so");
		// A library that does not link falls back to the default one.
		Files.write(update.toPath(), "not a library".getBytes());
		ShadowLog.clear();
		NativeLoader.load(activity, "game");
		assertTrue(logged(NativeLoader.TAG, "System.load " + loaded.getPath() + " failed!"));
		assertTrue(logged(NativeLoader.TAG, "load default game library!"));

		// The real library from java.library.path replaces the bad file, so this load of the copy
		// succeeds.
		Files.copy(new File(System.getProperty("java.library.path"), "libgame.so").toPath(), update.toPath(), StandardCopyOption.REPLACE_EXISTING);
		NativeLoader.load(activity, "game");
		assertTrue(loaded.isFile());
		assertTrue(logged(NativeLoader.TAG, "System.load " + loaded.getPath() + " success!"));

		// With no update file present, only the default library is loaded.
		update.delete();
		ShadowLog.clear();
		NativeLoader.load(activity, "game");
		assertTrue(logged(NativeLoader.TAG, "load default game library!"));
	}

	@Test
	public void jarHotUpdate() throws Exception {
		// The LoadedApk is reached through Application.mBase.mPackageInfo, and its mClassLoader
		// field is what JarLoader replaces.
		Object loadedApk = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getApplication(), "mBase"), "mPackageInfo");
		ClassLoader before = ReflectionHelpers.getField(loadedApk, "mClassLoader");
		JarLoader.load(activity.getApplication(), "plugin.jar");
		// With no update jar present, the application's class loader stays the same object.
		assertSame(before, ReflectionHelpers.getField(loadedApk, "mClassLoader"));

		File update = new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update/plugin.jar");
		update.getParentFile().mkdirs();
		// Once a file exists at the update path, JarLoader puts a DexClassLoader in place and
		// copies the file into the files folder.
		Files.write(update.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		try {
			JarLoader.load(activity.getApplication(), "plugin.jar");
			assertTrue(ReflectionHelpers.getField(loadedApk, "mClassLoader") instanceof DexClassLoader);
			// The loader that was replaced is kept and returned by getOriginalLoader.
			assertSame(before, JarLoader.getOriginalLoader());
			assertTrue(new File(activity.getFilesDir(), "plugin.jar").isFile());
		} finally {
			// Restores the original loader so that later tests do not run with the DexClassLoader.
			ReflectionHelpers.setField(loadedApk, "mClassLoader", before);
		}
	}

	@Test
	public void neonDetectionMatchesTheMachine() {
		// NEON support is expected exactly when the JVM runs on an ARM architecture.
		boolean arm = System.getProperty("os.arch").matches("aarch64|arm.*");
		assertEquals(arm, new ZeDetector().DeviceSupportsNeon());
	}
}
