/*
 * Holds one stored notification entry: body text, id, trigger time in epoch milliseconds and the
 * daily flag. NotificationInfoUtil fills it from preferences, and AlarmService reads it to set or
 * cancel an alarm.
 */
package com.pelvero.jni.notification;

public class NotificationEntity {
	private String alertBody;
	private int notificationId;
	private long triggerTime;
	private boolean notifyEveryday;
	
	public String getAlertBody() {
		return alertBody;
	}
	
	public void setAlertBody(String alertBody) {
		this.alertBody = alertBody;
	}
	
	public int getNotificationId() {
		return notificationId;
	}
	
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	
	public long getTriggerTime() {
		return triggerTime;
	}
	
	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}
	
	public boolean isNotifyEveryday() {
		return notifyEveryday;
	}
	
	public void setNotifyEveryday(boolean notifyEveryday) {
		this.notifyEveryday = notifyEveryday;
	}
	
}
