/*
 * Persists the notification schedule in one private SharedPreferences file. It holds per-entry
 * fields under id-suffixed keys, an entry count, a notify flag and an alert string.
 * PushNotificationCenter writes entries and the count, while AlarmService reads them back as a
 * list and sets or clears the flag. Every write commits synchronously.
 */
package com.pelvero.jni.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class NotificationInfoUtil implements NotificationConfig {
	private static NotificationInfoUtil sInstance = null;
	private static Context mContext = null;
	/**
	 * Static and created once from the first context, so all callers share one preferences file.
	 */
	private static SharedPreferences notificationInfoSharedPreferences = null;
	
	public static NotificationInfoUtil shareNotificationInfoUtil(Context context){
		if (sInstance == null){ 
			sInstance = new NotificationInfoUtil(); 
			mContext = context;
			notificationInfoSharedPreferences = mContext.getSharedPreferences(
					NOTIFICATION_INFO_PREFERENCES, Context.MODE_PRIVATE);
		}
		return sInstance;
	}
	
	/**
	 * Makes four separate commits, one per field. Entries are keyed by id, so writing the same id
	 * again overwrites that entry.
	 */
	public void setNotificationInfo( int notificationId, String alertBody, long triggerTime, boolean notifyEveryday) {
		
		notificationInfoSharedPreferences.edit().putString(NOTIFICATION_INFO_ALERTBODY_ + notificationId, alertBody).commit();
		notificationInfoSharedPreferences.edit().putInt(NOTIFICATION_INFO_ID_ + notificationId, notificationId).commit();
		notificationInfoSharedPreferences.edit().putLong(NOTIFICATION_INFO_TRIGGERTIME_ + notificationId, triggerTime).commit();
		notificationInfoSharedPreferences.edit().putBoolean(NOTIFICATION_INFO_NOTIFYEVERYDAY_ + notificationId, notifyEveryday).commit();
		
	}
	
	public void setJPushAlert(String jPushAlert) {
		notificationInfoSharedPreferences.edit().putString(JPUSH_ALERT, jPushAlert).commit();
	}
	
	public void setNotificationInfoSum( int notificationSum) {
		
		notificationInfoSharedPreferences.edit().putInt(NOTIFICATION_INFO_SUM, notificationSum).commit();
	}
	
	public int getNotificationInfoSum() {
		
		// Returns 0 when nothing has been stored, which makes the entry list empty.
		return notificationInfoSharedPreferences.getInt(NOTIFICATION_INFO_SUM, 0);
	}
	public void setNotifyFlag(boolean flag) {
		notificationInfoSharedPreferences.edit().putBoolean(TO_NOTIFY, flag).commit();
	}
	
	public boolean getNotifyFlag() {
		
		// Defaults to false, so a fresh or cleared store allows adding and pushing.
		return notificationInfoSharedPreferences.getBoolean(TO_NOTIFY, false);
	}
	
	public String getJPushAlbert() {
		
		return notificationInfoSharedPreferences.getString(JPUSH_ALERT, "");
	}
	
	/**
	 * Removes every key in the file, not just the entries: the flag, count and alert string go
	 * too.
	 */
	public void cleanNotificationInfo() {
		notificationInfoSharedPreferences.edit().clear().commit();
	}
	
	/**
	 * Missing keys give an empty body, id -1, time 0 and false.
	 */
	private NotificationEntity getNotificationEntity( int index) {
		NotificationEntity notificationEntity = new NotificationEntity();
		String alertBody = notificationInfoSharedPreferences.getString(NOTIFICATION_INFO_ALERTBODY_ + index, "");
		int notificationId = notificationInfoSharedPreferences.getInt(NOTIFICATION_INFO_ID_ + index, -1);
		long triggerTime = notificationInfoSharedPreferences.getLong(NOTIFICATION_INFO_TRIGGERTIME_ + index, 0);
		boolean notifyEveryday = notificationInfoSharedPreferences.getBoolean(NOTIFICATION_INFO_NOTIFYEVERYDAY_ + index, false);
		notificationEntity.setAlertBody(alertBody);
		notificationEntity.setNotificationId(notificationId);
		notificationEntity.setTriggerTime(triggerTime);
		notificationEntity.setNotifyEveryday(notifyEveryday);
		return notificationEntity;
	}
	
	/**
	 * Reads indices 0 to sum-1 as key suffixes. This matches the stored entries because
	 * PushNotificationCenter numbers ids from 0 upward; for example, ids 0, 1 and 2 with sum 3.
	 */
	public ArrayList<NotificationEntity> getNotificationInfoList() {
		
		int infoSum = getNotificationInfoSum();
		ArrayList<NotificationEntity> list =new ArrayList<NotificationEntity>();
		
		for(int i=0; i < infoSum; ++i) {
			
			NotificationEntity notificationEntity = getNotificationEntity(i);
			list.add(notificationEntity);
		}
		
		return list;
	}
}
