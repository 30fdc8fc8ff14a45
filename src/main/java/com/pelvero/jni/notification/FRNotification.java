/*
 * Posts one notification that uses the app's label as title and its icon, and whose tap opens a
 * named activity class.
 */
package com.pelvero.jni.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.pelvero.LogUtil;

public class FRNotification implements NotificationConfig {
	/**
	 * Set only once, so the context from the first call is kept for all later calls, whatever
	 * context they pass.
	 */
	private static FRNotification sInstance = null;
	private static Context mContext = null;
	public static FRNotification shareNotification(Context context){
		if (sInstance == null){ 
			sInstance = new FRNotification(); 
			mContext = context;
		}
		
		return sInstance;
	}
	
	public void showNotification( String mainActPath, String content, int notificationId) {
		
		// Default activity, used when the path is null or empty.
		String className = "com.pelvero.GYActivity";
		if(mainActPath != null && !"".equals(mainActPath)) {
			
			className = mainActPath;
		}
		LogUtil.LOGE("推送包名：%s 路径:%s", className, mainActPath);
		String title = "九州2";
		ApplicationInfo appInfo = mContext.getApplicationInfo(); 
		// If the label cannot be loaded, the fixed default title stays.
		try {
			title = mContext.getResources().getString(appInfo.labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Class<?> c = null;
		try {
			// An unknown class name ends the call with no notification posted.
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(mContext, c);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
		// PendingIntent, updated to the latest target.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(mContext)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(appInfo.icon)
				.setContentIntent(pendingIntent)
				.build();
			
		if(notificationManager != null) {
			// Tag plus id identify the notification; AlarmService.stopNotification cancels it with
			// the same pair.
			notificationManager.notify(NOTIFICATION_TAG, notificationId, notification);
		}
	}
}
