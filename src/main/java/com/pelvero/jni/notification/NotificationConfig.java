/*
 * Shared keys for intent extras and preference entries, plus two enums, inherited by the
 * notification classes through this interface.
 */
package com.pelvero.jni.notification;

public interface NotificationConfig {
	
	public static final String NOTIFICATION_TAG = "fr_notification";
	public static final String NOTIFICATION_ACTION = "notification_action";
	public static final String NOTIFICATION_CONTENT = "notification_content";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String MAIN_ACTIVITY_PATH = "main_activity_path";
	public static final String DELAY_TIME = "delay_time";
	public static final String TO_NOTIFY = "to_notify";
	public static final String NOTIFICATION_INFO_PREFERENCES = "notification_info_preferences";
	public static final String NOTIFICATION_INFO_LIST = "notification_info_list";
	public static final String NOTIFICATION_INFO_SUM = "notification_info_sum";
	/**
	 * Per-entry key prefixes: the entry's id is appended, so entry 2's alert body is stored under
	 * this prefix followed by 2.
	 */
	public static final String NOTIFICATION_INFO_ALERTBODY_ = "notification_info_alberbody_";
	public static final String NOTIFICATION_INFO_ID_ = "notification_info_id_";
	public static final String NOTIFICATION_INFO_TRIGGERTIME_ = "trigger_time_";
	public static final String NOTIFICATION_INFO_NOTIFYEVERYDAY_ = "notification_info_notifyeveryday_";
	public static final String JPUSH_ALERT = "jpush_albert";

	
	/**
	 * Sent as its ordinal in an int extra and compared by ordinal in AlarmService, so reordering
	 * the constants changes what queued intents mean.
	 */
	public static enum NotificationActionType {
		kPushNotification,
		kStopNotification
	}
	
	public static enum IntervalTriggerType {
		kIntervalDay,
		kIntervalWeek
	}
}
