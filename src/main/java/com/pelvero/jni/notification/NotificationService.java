/*
 * Started by an alarm's PendingIntent when it fires. It takes the body, id and activity path from
 * the intent and hands them to FRNotification, which posts the notification.
 */
package com.pelvero.jni.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service implements NotificationConfig {

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null) {
			
			String contentString = intent.getStringExtra(NOTIFICATION_CONTENT);
			// A missing id reads as -1 and is still passed on as the notification id.
			int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
			String mainActivityPath = intent.getStringExtra(MAIN_ACTIVITY_PATH);
			
			FRNotification frNotification = FRNotification.shareNotification(this);
			frNotification.showNotification( mainActivityPath, contentString, notificationId);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
