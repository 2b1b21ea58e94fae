package com.beldario.appid1402.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.b.a.a.ae;
import com.google.b.a.a.ak;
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
			 
			 ae.a(context).a("UA-00000000-0").a(ak.a("reminders", "alarm receive", "loads", null).a());
			 
			 Log.d(tag, "Start service");
			 context.startService(new Intent(context, InvitationService.class));
			
		 }
	}

}
