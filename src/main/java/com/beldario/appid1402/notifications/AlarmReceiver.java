/*
 * Broadcast receiver that acts on the daily alarm action or on boot completion. Each time, it
 * schedules the next day's alarm, sends a reminders analytics event and starts InvitationService.
 * Rescheduling on every receipt keeps the chain of one-shot alarms going, and handling boot
 * restores it because alarms are cleared on reboot.
 */
package com.beldario.appid1402.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.invitation.InvitationService;

public class AlarmReceiver extends BroadcastReceiver {
	final String tag = "AlarmReceiver";
	final int requestId = 45323;
	final int channelId = 3444;
	AlarmHelper alarmHelper;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();
		 if (AlarmHelper.alarmAction.equals(action) || action.equals("android.intent.action.BOOT_COMPLETED")) {
			 
			 alarmHelper = new AlarmHelper(context);
			 alarmHelper.scheduleNextDay();
			 
			 GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0").send(MapBuilder.createEvent("reminders", "alarm receive", "loads", null).build());
			 
			 Log.d(tag, "Start service");
			 context.startService(new Intent(context, InvitationService.class));
			
		 }
	}

}
