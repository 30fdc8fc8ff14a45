/*
 * Schedules local notifications requested by the game. setContext must run first with the
 * activity, since each static entry point casts that context to Activity and does its work on the
 * UI thread. The add methods number entries from a counter starting at -1 and store them while the
 * notify flag is clear. active then writes the count and starts AlarmService to register alarms,
 * and removeAllNotificationForLua starts it with the stop action. The flag is set after a push and
 * cleared after a stop; while it is set, adding and pushing are no-ops.
 */
package com.pelvero.jni.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvero.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxPushInterface;

public class PushNotificationCenter implements NotificationConfig, Cocos2dxPushInterface {
	
	private static PushNotificationCenter sInstance = null;
	private static Context sContext = null;
	private static NotificationInfoUtil notificationInfoUtil = null;
	
	/**
	 * Holds only the most recently computed trigger time; each entry's value goes straight to the
	 * store.
	 */
	protected static long triggerMilliSecond = 0;
	/**
	 * Last id handed out, where -1 means none yet. Ids run 0, 1, 2 and so on, and active derives
	 * the count as id+1.
	 */
	protected static int notificationId = -1;
	/**
	 * Start time and length are set by setInvalidNotificationTimeInterval and passed to
	 * TimeUtil.getPlantTriggerTime for delayed entries.
	 */
	private static String invalidStartTime = "00:00:00";
	private static int invalidLength = 0;
	private static String TAG = "cocos2d-x debug(java)";

    public static PushNotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new PushNotificationCenter();
        }
        
        return sInstance;
    }
    
    /**
     * Must run before any static method here, because they all use sContext and the store.
     */
    public void setContext(Context ct) {
		sContext = ct;
		notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(sContext);
	}
	
	//delay add a notification
	public static void addLocalNotificationSinceTime(final int secondsLater, final String alertBody) {
		((Activity)sContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				boolean notifyEveryday = false;
				// Skipped while the flag is set, that is, after active has pushed and before a
				// stop.
				if(!notificationInfoUtil.getNotifyFlag()) {
					
					Log.i(TAG, "==addLocalNotificationSinceTime==");
					// Long arithmetic, so delays beyond about 24 days do not overflow.
					long shouldTriggerMilliSecond = System.currentTimeMillis() + secondsLater * 1000L;
					// For example, 3600 seconds gives now plus 3,600,000 ms, which then goes
					// through TimeUtil.getPlantTriggerTime with the stored start time and length.
					triggerMilliSecond = TimeUtil.getPlantTriggerTime(shouldTriggerMilliSecond, invalidStartTime, invalidLength);
					notificationId++;
					//保存信息
					notificationInfoUtil.setNotificationInfo(notificationId, alertBody, triggerMilliSecond, notifyEveryday);
				}
			}
			
		});
	}
	
	public static void addLocalNotificationAtNextTime(final String time, final String alertBody, final String weekDays) {
		((Activity)sContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {

				Log.i(TAG, "weekDays is " + weekDays);
				boolean notifyEveryday = false;
				// Null or empty weekdays means one daily entry. Otherwise each comma-separated day
				// gets its own entry and id; for example, "1,3" starting from id -1 stores ids 0
				// and 1.
				if(weekDays == null || weekDays.equals("")) {
					
					notifyEveryday = true;
				}
				
				if(!notificationInfoUtil.getNotifyFlag()) {
					
					Log.i(TAG, "push time is " + time);
					if(notifyEveryday) {
						
						notificationId++;
						triggerMilliSecond = TimeUtil.time2milliSecond(time, IntervalTriggerType.kIntervalDay);
						
						notificationInfoUtil.setNotificationInfo(notificationId, alertBody, triggerMilliSecond, notifyEveryday);
					} else {
						
						String[] weekDayStrings = weekDays.split(",");
						for(String day : weekDayStrings) {
							notificationId++;
							triggerMilliSecond = TimeUtil.weekDayToMilliSecond(time, day);
							
							notificationInfoUtil.setNotificationInfo(notificationId, alertBody, triggerMilliSecond, notifyEveryday);
						}
					}
				}
			}
		});
	}
	
	public static void setInvalidNotificationTimeInterval(final String startTime, final int length) {
		((Activity)sContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Has no effect while the flag is set.
				if(!notificationInfoUtil.getNotifyFlag()) {
					
					Log.i("cocos2d-x debug(java)", "==setInvalidNotificationTimeInterval==");
					invalidStartTime = startTime;
					invalidLength = length;
				}
			}
		});
	}
	
	public static void removeAllNotificationForLua() {
		((Activity)sContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Log.i("cocos2d-x debug(java)", "==removeAllNotificationForLua==");
				// Only logs when the flag is already clear.
				toStopNotification(sContext);
			}
			
		});
	}
	
	public static void active() {
		((Activity)sContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// -1 means no entries were added since start or since the last stop.
				if(notificationId == -1) {
					
					Log.i("cocos2d-x debug(java)", "没有可推送的消息");
				} else if(!notificationInfoUtil.getNotifyFlag()){
					
					// The count covers ids 0 through notificationId, which is exactly the range
					// getNotificationInfoList reads.
					int notificationSum = notificationId + 1;
					Log.i("cocos2d-x debug(java)", String.format("激活推送 active 消息总数为:%d", notificationSum));
					notificationInfoUtil.setNotificationInfoSum(notificationSum);
					
					toPushNotification(sContext);
				}
			}
		});		
	}
	
	@Override
	public void switchToBackstage() {
		if(null == sContext){
			LogUtil.showLog("context not init in push");
			return;
		}
		((Cocos2dxActivity)sContext).runOnGLThread(new Runnable(){
			@Override
			public void run() {
				nativePushNotification();
			}
		});		
	}
	
	/**
	 * Starts AlarmService only while the flag is clear. AlarmService then sets the flag, so a
	 * second call before a stop does nothing.
	 */
	public static void toPushNotification(Context context) {
		if(notificationInfoUtil != null && !notificationInfoUtil.getNotifyFlag()) {
			
			Intent intent = new Intent(context, AlarmService.class);
			intent.putExtra(NOTIFICATION_ACTION, NotificationActionType.kPushNotification.ordinal());
			if(Cocos2dxHelper.sMainAcvityPath != null) {
				Log.i("cocos2d-x debug(java)", String.format("开始推送 toPushNotification %s", Cocos2dxHelper.sMainAcvityPath));
				intent.putExtra(MAIN_ACTIVITY_PATH, Cocos2dxHelper.sMainAcvityPath);
			}
			
			context.startService(intent);
		}
	}
	
	/**
	 * Mirrors toPushNotification: it acts only while the flag is set, and AlarmService then clears
	 * the store and the flag.
	 */
	public static void toStopNotification(Context context) {
		if(notificationInfoUtil != null && notificationInfoUtil.getNotifyFlag()) {
			
			Intent intent = new Intent(context, AlarmService.class);
			intent.putExtra(NOTIFICATION_ACTION, NotificationActionType.kStopNotification.ordinal());
			if(Cocos2dxHelper.sMainAcvityPath != null) {
				Log.i("cocos2d-x debug(java)", String.format("停止推送 toStopNotification %s", Cocos2dxHelper.sMainAcvityPath));
				intent.putExtra(MAIN_ACTIVITY_PATH, Cocos2dxHelper.sMainAcvityPath);
			}
			
			context.startService(intent);
		} else {
			
			Log.i("cocos2d-x debug(java)", "推送已经清除过了");
		}
	}

	/**
	 * Implemented in native code and invoked from switchToBackstage on the GL thread.
	 */
	public static native void nativePushNotification();
}
