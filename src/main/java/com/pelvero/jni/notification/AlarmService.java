/*
 * Turns the stored notification list into system alarms or removes them. onStartCommand reads the
 * action from the starting intent and loads every stored entry through NotificationInfoUtil. For
 * each entry it either registers a repeating RTC_WAKEUP alarm that later starts
 * NotificationService, or cancels that alarm and any shown notification with the same id. After
 * the loop, a stop action wipes the store and resets PushNotificationCenter's id counter. A push
 * action instead sets the stored notify flag, so PushNotificationCenter will not push again until
 * a stop.
 */
package com.pelvero.jni.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class AlarmService extends Service implements NotificationConfig {
	/**
	 * Static, and fetched inside the loop just before each use, so with an empty list it is never
	 * fetched at all.
	 */
	protected static AlarmManager alarmManager = null;
	private Context context = null;
	private NotificationInfoUtil notificationInfoUtil = null;
	
	@Override
	public void onCreate() {
		
		context = this;
		// Shares the process-wide store singleton, which keeps whichever context first reached it.
		notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(context);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing here, so both the store and the flag stay unchanged.
		if(intent != null) {
			String mainActivityPath = intent.getStringExtra(MAIN_ACTIVITY_PATH);
			// Entries come back in index order 0 to sum-1. With a stored sum of 0 the loop is
			// skipped, but the flag update below still runs.
			ArrayList<NotificationEntity> list = notificationInfoUtil.getNotificationInfoList();
			
			for(NotificationEntity notificationEntity : list) {
				String alertBody = notificationEntity.getAlertBody();
				int notificationId = notificationEntity.getNotificationId();
				long triggerTime = notificationEntity.getTriggerTime();
				boolean notifyEveryday = notificationEntity.isNotifyEveryday();
				// The action is the same for every entry and is compared by NotificationActionType
				// ordinal. Any other value, including the -1 default, neither pushes nor stops.
				int notificationAction = intent.getIntExtra(NOTIFICATION_ACTION, -1);
				
			    alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
				if(notificationAction == NotificationActionType.kPushNotification.ordinal()) {

					pushNotification(notificationId, alertBody, triggerTime, notifyEveryday, mainActivityPath);
				} else if(notificationAction == NotificationActionType.kStopNotification.ordinal()) {

					stopNotification(notificationId, alertBody, triggerTime, notifyEveryday, mainActivityPath);
				}
			}
			
			Log.i("cocos2d-x debug(java)", " on start command for each done ");
			//更新保存的信息
			if(intent.getIntExtra(NOTIFICATION_ACTION, -1) == NotificationActionType.kStopNotification.ordinal()) {
				cleanStoreNotificationInfo();
			} else if(intent.getIntExtra(NOTIFICATION_ACTION, -1) == NotificationActionType.kPushNotification.ordinal()) {
				notificationInfoUtil.setNotifyFlag(true);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds the intent NotificationService receives when the alarm fires. The activity path is
	 * only added when it is non-empty; without it, FRNotification uses its default activity class.
	 */
	private void pushNotification(int notificationId, String notificationContent, long triggerTime, boolean notifyEveryday, String path) {
		String notifyInfo = String.format("推送 %d %s %d %s %s", notificationId, notificationContent,
				triggerTime, TimeUtil.millisecond2TimeString(triggerTime), notifyEveryday ? "每天" : "非每天");
		Log.i("cocos2d-x debug(java)", notifyInfo);
		
		Intent toNotifyIntent = new Intent(this, NotificationService.class);
		toNotifyIntent.putExtra(NOTIFICATION_CONTENT, notificationContent);
		toNotifyIntent.putExtra(NOTIFICATION_ID, notificationId);
		toNotifyIntent.putExtra(DELAY_TIME, triggerTime);
		if(path != null && !"".equals(path)) {
			
			toNotifyIntent.putExtra(MAIN_ACTIVITY_PATH, path);
		}

		// The entry's id is the request code, so each entry gets a PendingIntent, and an alarm, of
		// its own; FLAG_UPDATE_CURRENT puts this entry's extras into a PendingIntent that an earlier
		// round left under the same id.
		PendingIntent sender = PendingIntent.getService(this, notificationId, toNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Daily entries repeat every 24 hours. All others, including delayed one-off entries and
		// weekday entries, repeat every 7 days; for example, a trigger on a Monday at 20:00 fires
		// again each Monday at 20:00.
		if(notifyEveryday) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, sender);
		} else {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY * 7, sender);
		}
	}
	
	private void stopNotification(int notificationId, String notificationContent, long triggerTime, boolean notifyEveryday, String path) {
		String notifyInfo = String.format("取消推送 %d %s %d %s %s", notificationId, notificationContent,
				triggerTime, TimeUtil.millisecond2TimeString(triggerTime), notifyEveryday ? "每天" : "非每天");
		Log.i("cocos2d-x debug(java)", notifyInfo);
		
		Intent toCancelIntent = new Intent(this,NotificationService.class);
		toCancelIntent.putExtra(NOTIFICATION_CONTENT, notificationContent);
		toCancelIntent.putExtra(NOTIFICATION_ID, notificationId);
		toCancelIntent.putExtra(DELAY_TIME, triggerTime);
		if(path != null && !"".equals(path)) {
			
			toCancelIntent.putExtra(MAIN_ACTIVITY_PATH, path);
		}
		
		// This must rebuild the same intent and request code as in pushNotification so the lookup
		// matches the registered alarm; otherwise cancel finds nothing.
		PendingIntent cancelNotificationPendingIntent = PendingIntent.getService(this, notificationId, toCancelIntent, 0);
		alarmManager.cancel(cancelNotificationPendingIntent);
		// Also removes a notification that is already shown, using the same tag and id that
		// FRNotification.showNotification posts with.
		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);  
		notificationManager.cancel(FRNotification.NOTIFICATION_TAG, notificationId);
	}
	
	/**
	 * Clearing drops every stored key, including the flag, count and alert string. The flag is
	 * then written back as false, and the id counter returns to -1 so the next added entry gets id
	 * 0 again.
	 */
	private void cleanStoreNotificationInfo() {
		Log.i("cocos2d-x (java)", "设置为取消推送");
		//清空本地信息
		notificationInfoUtil.cleanNotificationInfo();
		PushNotificationCenter.notificationId = -1;
		notificationInfoUtil.setNotifyFlag(false);
	}
}
