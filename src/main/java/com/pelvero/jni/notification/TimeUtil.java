package com.pelvero.jni.notification;

import com.pelvero.jni.notification.NotificationConfig.IntervalTriggerType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Trigger-time arithmetic for local notifications; clock times are "HH:mm:ss" in local time.
 */
public class TimeUtil {

	public static String millisecond2TimeString(long milliSecond) {
		// Locale.US keeps the digits ASCII. The time zone is the device default.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(milliSecond));
	}

	/** The given day (a calendar set to it) at the clock time "HH:mm:ss". */
	private static Calendar atTime(Calendar day, String time) {
		// The time needs three colon-separated parts. Missing parts or non-numbers throw.
		String[] parts = time.split(":");
		day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		day.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		day.set(Calendar.SECOND, Integer.parseInt(parts[2].trim()));
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** The next time the clock time comes: today if still ahead, else a day or a week on. */
	public static long time2milliSecond(String time, IntervalTriggerType type) {
		Calendar calendar = atTime(Calendar.getInstance(), time);
		// A time equal to now also moves on. For example, "08:00:00" at 09:00 gives tomorrow
		// 08:00.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			// Adding days rather than milliseconds keeps the clock time across daylight-saving
			// changes.
			calendar.add(Calendar.DAY_OF_YEAR, type == IntervalTriggerType.kIntervalWeek ? 7 : 1);
		}
		return calendar.getTimeInMillis();
	}

	/** The next time that weekday (Calendar's DAY_OF_WEEK, 1 Sunday ... 7 Saturday) and clock time come. */
	public static long weekDayToMilliSecond(String time, String day) {
		Calendar calendar = atTime(Calendar.getInstance(), time);
		// For example, day "2" (Monday) on a Thursday (5) gives (2 - 5 + 7) % 7 = 4 days. The same
		// weekday gives 0, and the check below then moves it a week on if the time has passed.
		int days = (Integer.parseInt(day.trim()) - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		calendar.add(Calendar.DAY_OF_YEAR, days);
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_YEAR, 7);
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * Moves a trigger that falls inside the daily quiet interval (from startTime, lasting length
	 * seconds, possibly past midnight) to that interval's end; any other trigger stays.
	 */
	public static long getPlantTriggerTime(long triggerTime, String startTime, int length) {
		if (length <= 0) {
			return triggerTime;
		}
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(triggerTime);
		// length * 1000L below is a long product, so long intervals do not overflow int.
		atTime(start, startTime);
		// The interval that began the day before may still run on the trigger's day.
		start.add(Calendar.DAY_OF_YEAR, -1);
		// Only the intervals starting yesterday and today are checked. For example, start 23:00,
		// length 28800 and a trigger at 02:00 fall in yesterday's 23:00 to 07:00 interval, giving
		// 07:00.
		for (int i = 0; i < 2; i++) {
			long end = start.getTimeInMillis() + length * 1000L;
			if (triggerTime >= start.getTimeInMillis() && triggerTime < end) {
				return end;
			}
			start.add(Calendar.DAY_OF_YEAR, 1);
		}
		return triggerTime;
	}
}
