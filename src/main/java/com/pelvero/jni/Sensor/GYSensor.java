/*
 * Forwards Android sensor readings to native code. init stores the activity, gets the
 * SensorManager and creates the sensor map; it must run before the static register and unregister
 * methods, which dereference both. Each sensor type is registered at most once, with the singleton
 * as listener at the normal delay rate. Every reading becomes JSON with "type" and value1..valueN
 * strings, sent through NativeCallbackManager under the sensor action.
 */
package com.pelvero.jni.Sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvero.LogUtil;
import com.pelvero.usersystem.UserSystemConfig;
import com.pelvero.utils.NativeCallbackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GYSensor implements SensorEventListener {

	static Activity mActivity;
	static GYSensor mGYSensor;
	static SensorManager mSensorManager;
	/**
	 * Raw map from the boxed int sensor type to the Sensor registered for it. It holds only
	 * sensors currently registered.
	 */
	static Map mSensorMap;

	public static GYSensor getInstance() {
		if (mGYSensor == null) {
			mGYSensor = new GYSensor();
		}
		return mGYSensor;
	}

	public void init(Activity act) {
		mActivity = act;
		mSensorManager = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		mSensorMap = new HashMap();
	}

	public static void registerSensor(int sensorType) {
		// A repeat registration only logs and returns. The int key is autoboxed to Integer, which
		// matches the keys stored by put.
		if (mSensorMap.containsKey(sensorType)) {
			LogUtil.showLog("已经注册过传感器了，类型为: " + sensorType);
			return;
		}

		Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
		// If the device has no sensor of this type, nothing is stored or registered.
		if (sensor == null) {
			LogUtil.showLog("获取传感器失败，类型为: " + sensorType);
			return;
		}
		mSensorMap.put(sensorType, sensor);
		mSensorManager.registerListener(getInstance(), sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		
	}

	public static void unregisterSensor(int sensorType) {
		// An unknown or already removed type gets null here and only logs.
		Sensor sensor = (Sensor) mSensorMap.get(sensorType);
		if (sensor == null) {
			LogUtil.showLog("取消感器失败，类型为: " + sensorType);
			return;
		}
		mSensorMap.remove(sensorType);
		mSensorManager.unregisterListener(getInstance(), sensor);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null) {
			return;
		}
		
		JSONObject json = new JSONObject();
		int type = event.sensor.getType();
		try {
			json.put("type", type);
			for (int i = 0; i < event.values.length; ++i) {
				// Values are numbered from 1 and formatted to three decimals. For example, values
				// {0.1234f, 9.81f, 0f} give value1 "0.123", value2 "9.810" and value3 "0.000".
				// String.format uses the default locale, so the decimal separator follows it.
				json.put("value" + (i+1), String.format("%.3f", event.values[i]));
			}
			NativeCallbackManager.getInstance().nativeCallback(UserSystemConfig.USAction.kActionSensor, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public native void sensorNotify(String msg);
}
