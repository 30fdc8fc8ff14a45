/*
 * Checks local notifications through PushNotificationCenter. Entries are added, and active() makes
 * the app start AlarmService, which sets a repeating alarm for each entry and each listed weekday.
 * NotificationService shows a fired alarm, and removing everything cancels the alarms and clears
 * storage. The later tests trace TimeUtil's quiet-interval and next-time rules through
 * triggerMilliSecond.
 */
package com.pelvero.jni.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvero.GameTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends GameTest {
	private NotificationInfoUtil storage;

	@Before
	public void freshNotifications() {
		// As in a new process: no entry added, nothing stored.
		PushNotificationCenter.notificationId = -1;
		// Entries stored by earlier tests would otherwise carry over into this one.
		storage = NotificationInfoUtil.shareNotificationInfoUtil(activity);
		storage.cleanNotificationInfo();
	}

	/** Starts AlarmService with the intent the app asked to start, as Android would. */
	private boolean runAlarmService() {
		// Robolectric records started services without running them. This takes the next recorded
		// intent and runs AlarmService with it.
		Intent intent = shadowOf(activity).getNextStartedService();
		if (intent == null) {
			return false;
		}
		Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
		return true;
	}

	private static List<ScheduledAlarm> alarms() {
		// AlarmService keeps its AlarmManager in a static field.
		return shadowOf(AlarmService.alarmManager).getScheduledAlarms();
	}

	@Test
	public void eachEntryGetsItsAlarmAFiredOneIsShownAndRemoveAllCancels() {
		long now = System.currentTimeMillis();
		PushNotificationCenter.addLocalNotificationSinceTime(60, "one minute");
		PushNotificationCenter.addLocalNotificationSinceTime(30 * 24 * 3600, "thirty days");
		// Empty days means the entry repeats daily.
		PushNotificationCenter.addLocalNotificationAtNextTime("08:00:00", "daily", "");
		// Weekdays 2 and 6, in Calendar's numbering, each get their own weekly alarm, so these
		// four entries make five alarms.
		PushNotificationCenter.addLocalNotificationAtNextTime("21:30:00", "weekdays", "2,6");
		PushNotificationCenter.active();
		idle();
		assertTrue(runAlarmService());
		assertTrue(storage.getNotifyFlag());

		List<String> texts = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			String text = fired.getStringExtra(NotificationConfig.NOTIFICATION_CONTENT);
			texts.add(text);
			// The intent's DELAY_TIME extra matches the alarm's trigger time.
			assertEquals(fired.getLongExtra(NotificationConfig.DELAY_TIME, 0), alarm.triggerAtTime);
			// Only the daily entry repeats every day; all the others repeat weekly, including the
			// since-time ones.
			assertEquals(text.equals("daily") ? AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY * 7, alarm.interval);
			if (text.equals("thirty days")) {
				// The alarm must fall within two seconds of thirty days from now.
				assertEquals(now + 30L * 24 * 3600 * 1000, alarm.triggerAtTime, 2000);
			}
		}
		assertEquals(5, texts.size());
		assertTrue(texts.containsAll(List.of("one minute", "thirty days", "daily", "weekdays")));

		PushNotificationCenter.addLocalNotificationSinceTime(5, "dropped while active");
		idle();
		// An entry added while active is dropped and does not move notificationId past 4.
		assertEquals(4, PushNotificationCenter.notificationId);

		Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();
		Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) activity.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		// The notification is shown with the title "Game" and the alarm's text.
		assertEquals("Game", shadowOf(shown).getContentTitle());
		assertEquals(fired.getStringExtra(NotificationConfig.NOTIFICATION_CONTENT), shadowOf(shown).getContentText());

		// Clearing starts AlarmService again, which cancels every alarm. Stored entries, the
		// notify flag and the id are reset, with the id back at -1.
		PushNotificationCenter.removeAllNotificationForLua();
		idle();
		assertTrue(runAlarmService());
		assertTrue(alarms().isEmpty());
		assertEquals(0, storage.getNotificationInfoSum());
		assertFalse(storage.getNotifyFlag());
		assertEquals(-1, PushNotificationCenter.notificationId);

		// A second clear only writes a log line under "cocos2d-x debug(java)" and starts no
		// service.
		PushNotificationCenter.removeAllNotificationForLua();
		idle();
		assertTrue(logged("cocos2d-x debug(java)", "推送已经清除过了"));
		assertFalse(runAlarmService());

		// A second round reuses id 0: its alarm carries the new text, not the first round's.
		PushNotificationCenter.addLocalNotificationSinceTime(60, "second round");
		PushNotificationCenter.active();
		idle();
		assertTrue(runAlarmService());
		fired = shadowOf(alarms().get(0).operation).getSavedIntent();
		Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
		// The notification is looked up by FRNotification.NOTIFICATION_TAG and id 0.
		shown = shadowOf(manager).getNotification(FRNotification.NOTIFICATION_TAG, 0);
		assertEquals("second round", shadowOf(shown).getContentText());
	}

	@Test
	public void activeWithNothingAddedSchedulesNothing() {
		PushNotificationCenter.active();
		idle();
		assertFalse(runAlarmService());
		assertTrue(logged("cocos2d-x debug(java)", "没有可推送的消息"));
	}

	private static long tomorrowAt(int hour, int minute) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 1);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	private static long triggerOfAddedSince(long when) {
		// The added second makes up for the truncating division, so the trigger falls at when or
		// up to a second after it.
		PushNotificationCenter.addLocalNotificationSinceTime((int) ((when - System.currentTimeMillis()) / 1000) + 1, "quiet");
		idle();
		return PushNotificationCenter.triggerMilliSecond;
	}

	@Test
	public void quietIntervalMovesTriggersInsideItToItsEnd() {
		try {
			PushNotificationCenter.setInvalidNotificationTimeInterval("13:00:00", 3600);
			idle();
			// The interval starts at 13:00 and lasts 3600 s, so 13:30 moves to its end at 14:00.
			assertEquals(tomorrowAt(14, 0), triggerOfAddedSince(tomorrowAt(13, 30)));
			// 12:00 is before the interval, so it stays, apart from the extra second added above.
			assertEquals(tomorrowAt(12, 0) + 1000, triggerOfAddedSince(tomorrowAt(12, 0)), 1000);

			PushNotificationCenter.setInvalidNotificationTimeInterval("23:00:00", 8 * 3600);
			idle();
			// 23:00 plus 8 h runs past midnight to 07:00. 02:00 falls in the interval that began
			// the day before, so it moves to 07:00.
			assertEquals(tomorrowAt(7, 0), triggerOfAddedSince(tomorrowAt(2, 0)));
		} finally {
			// A length of 0 switches the interval off, so later tests see unchanged triggers.
			PushNotificationCenter.setInvalidNotificationTimeInterval("00:00:00", 0);
			idle();
		}
	}

	@Test
	public void nextTimeRules() {
		Calendar justPast = Calendar.getInstance();
		justPast.set(Calendar.MILLISECOND, 0);
		justPast.add(Calendar.SECOND, -1);
		// A clock time one second in the past, so today's occurrence has already passed.
		String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(justPast.getTime());

		PushNotificationCenter.addLocalNotificationAtNextTime(time, "daily", null);
		idle();
		// For a daily entry the next trigger is the same time tomorrow.
		assertEquals(justPast.getTimeInMillis() + AlarmManager.INTERVAL_DAY, PushNotificationCenter.triggerMilliSecond);

		PushNotificationCenter.addLocalNotificationAtNextTime(time, "today", String.valueOf(justPast.get(Calendar.DAY_OF_WEEK)));
		idle();
		// Today's weekday has already passed at that time, so the trigger moves a week on.
		assertEquals(justPast.getTimeInMillis() + 7 * AlarmManager.INTERVAL_DAY, PushNotificationCenter.triggerMilliSecond);

		// Gives the next weekday, wrapping 7 (Saturday) round to 1 (Sunday).
		int tomorrow = justPast.get(Calendar.DAY_OF_WEEK) % 7 + 1;
		PushNotificationCenter.addLocalNotificationAtNextTime(time, "tomorrow", String.valueOf(tomorrow));
		idle();
		// The next weekday at that time is exactly one day on.
		assertEquals(justPast.getTimeInMillis() + AlarmManager.INTERVAL_DAY, PushNotificationCenter.triggerMilliSecond);
	}
}
