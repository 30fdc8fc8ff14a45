/*
 * Delivers user-system and sensor results to their handlers on the Cocos2d-x GL thread.
 * nativeCallback turns an action into its ordinal and passes it to queueEvent at once or after a
 * 500 ms timer. queueEvent posts it to the GL view when the renderer is running; otherwise it
 * buffers it in a Bundle list, which run() replays once the renderer is up. runCallback maps the
 * ordinal back to the action and calls the matching handler.
 */
package com.pelvero.utils;

import android.os.Bundle;

import com.pelvero.jni.Sensor.GYSensor;
import com.pelvero.usersystem.UserSystemCallback;
import com.pelvero.usersystem.UserSystemConfig.USAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class NativeCallbackManager implements Runnable {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static NativeCallbackManager mNativeCallback;
	/**
	 * Buffered events, each a Bundle with an "action" ordinal and a "msg"; created on first
	 * buffering and emptied by run().
	 */
	private List<Bundle> _callbackList = null;

	static public NativeCallbackManager getInstance() {
		if (null == mNativeCallback) {
			mNativeCallback = new NativeCallbackManager();
		}

		return mNativeCallback;
	}

	/**
	 * Purchase results are always delayed; init results are delayed only when the GL view exists
	 * and its renderer has not finished native init. Any other action, or init with no view or
	 * renderer, is queued at once.
	 */
	private boolean checkNeedDelayCall(final USAction action) {
		if (action.equals(USAction.kActionPurchase))
			return true;
		if (action.equals(USAction.kActionInit)
				&& Cocos2dxGLSurfaceView.getInstance() != null) {
			final Cocos2dxRenderer renderer = Cocos2dxGLSurfaceView
					.getInstance().getRendener();
			if ((null != renderer) && (!renderer.isNativeInited()))
				return true;
		}
		return false;
	}

	public void nativeCallback(final USAction action, final String msg) {
		if (checkNeedDelayCall(action)) {
			final TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					queueEvent(action.ordinal(), msg);
				}
			};
			// Each delayed call gets its own Timer, whose thread calls queueEvent after 500 ms.
			new Timer().schedule(timerTask, 500);
		} else
			queueEvent(action.ordinal(), msg);
	}

	/**
	 * Replays buffered events in arrival order. Because the renderer is running here, each
	 * replayed queueEvent posts to the GL thread instead of buffering again.
	 */
	public synchronized void run() {
		if (Cocos2dxGLSurfaceView.getInstance().isRendererRunning()) {
			if ((_callbackList != null) && (!_callbackList.isEmpty())) {
				for (Bundle item : _callbackList)
					queueEvent(item.getInt("action"), item.getString("msg"));
				_callbackList.clear();
			}
		}
	}

	/**
	 * 渲染器运行时投递到GL线程执行回调，否则用Bundle缓存，待run()时再派发
	 * */
	private synchronized void queueEvent(final int action, final String msg) {
		// Both the null check and isRendererRunning must pass for a GL post; otherwise the event
		// waits in the list for run().
		if (Cocos2dxGLSurfaceView.getInstance() != null && Cocos2dxGLSurfaceView.getInstance().isRendererRunning()) {
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					runCallback(action, msg);
				}
			});
		} else {
			if (_callbackList == null)
				_callbackList = new ArrayList<Bundle>();
			Bundle data = new Bundle();
			data.putInt("action", action);
			data.putString("msg", msg);
			_callbackList.add(data);
		}
	}

	private void runCallback(final int action, final String msg) {
		// The int is an ordinal taken in nativeCallback, so dispatch relies on USAction's
		// declaration order; any action not listed is ignored.
		switch (USAction.values()[action]) {
		case kActionLogin:
			UserSystemCallback.getInstance().nativeLoginCallback(msg);
			break;
		case kActionLogout:
			UserSystemCallback.getInstance().nativeLogoutCallback(msg);
			break;
		case kActionPurchase:
			UserSystemCallback.getInstance().nativePurchaseCallback(msg);
			break;
		case kActionExtraApi:
			UserSystemCallback.getInstance().nativeExtraCallback(msg);
			break;
		case kActionInit:
			UserSystemCallback.getInstance().nativeInitCallback(msg);
			break;
		case kActionSensor:
			GYSensor.getInstance().sensorNotify(msg);
			break;
		default:
			break;
		}
	}
}
