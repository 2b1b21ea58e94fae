/*
 * Schedules a one-shot wake-up broadcast to AlarmReceiver with the action alarmAction. The alarm
 * is set for tomorrow at 16:00, plus a random 0 to 5 minutes and a random second. The
 * PendingIntent always has the same target, action and request code and uses FLAG_UPDATE_CURRENT,
 * so scheduling again replaces the pending alarm instead of adding a second one.
 */
package com.beldario.appid1402.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper {

	 public static String alarmAction = "com.beldario.alarm_action";
	 final String tag = "AlarmHelper";
	 final int requestCode = 146;
	 	 
	 AlarmManager alarmManager;
	 
	 Context context;
	 
	 public AlarmHelper(Context context) {
		Log.d(tag, "Constructor call");
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		this.context = context;
	 }
	 
	 private int randomBetween(int min, int max) {
		 Random rand = new Random();
		 // Inclusive at both ends: randomBetween(0, 5) calls nextInt(6) and gets 0 to 5, then adds
		 // min.
		 return rand.nextInt((max - min) + 1) + min;
	 }
	 
	 @TargetApi(Build.VERSION_CODES.KITKAT)
	 private void setExactAlarm(AlarmManager alarmManager, long date, PendingIntent intent) {
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, date, intent);
	}
	 
	 private PendingIntent createPendingIntent() {
		 Intent intent = new Intent(context, AlarmReceiver.class);
		 intent.setAction(alarmAction);
		 return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 }

	 private Calendar buildNextDayCalendar() {
		 Calendar calendar = Calendar.getInstance();
		 calendar.set(Calendar.HOUR_OF_DAY, 16);
		 calendar.set(Calendar.MINUTE, randomBetween(0, 5));
		 // randomBetween(0, 60) can return 60; a lenient Calendar (the default) rolls that into
		 // the next minute.
		 calendar.set(Calendar.SECOND, randomBetween(0, 60)); //to diversify requests
		 // Adding one day happens unconditionally, so the alarm always lands on tomorrow even when
		 // 16:00 today is still ahead.
		 calendar.add(Calendar.DAY_OF_WEEK, 1);	 	 
		 return calendar;
	 }
			
	 public void scheduleNextDay() {
		 Log.d(tag, "setNextDayTask call");
		 Calendar calendar = buildNextDayCalendar();
		 PendingIntent intent = createPendingIntent();
		 // From KitKat on, setExact is used because plain set may be deferred for batching there;
		 // older versions fire set at the given time.
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setExactAlarm(alarmManager, calendar.getTimeInMillis(), intent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
		}
		Log.d(tag, "Set alarm at: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ", " + calendar.get(Calendar.DAY_OF_WEEK));
	 }
}
