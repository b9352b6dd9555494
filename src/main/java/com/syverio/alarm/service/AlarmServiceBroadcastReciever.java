package com.syverio.alarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syverio.alarm.Alarm;
import com.syverio.alarm.alert.AlarmAlertBroadcastReciever;
import com.syverio.alarm.database.Database;

import java.util.Calendar;

/**
 * The alarm scheduler. Any broadcast to it reloads the alarms and sets one AlarmManager alarm for
 * the soonest next ring of an active alarm, replacing the one set before; with no active alarm it
 * cancels it.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Database.init(context);
		Alarm soonest = null;
		Calendar soonestRing = null;
		for (Alarm alarm : Database.getAll()) {
			if (!alarm.getAlarmActive())
				continue;
			Calendar ring = alarm.getNextRing();
			if (soonestRing == null || ring.before(soonestRing)) {
				soonest = alarm;
				soonestRing = ring;
			}
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alertIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
		if (soonest == null) {
			alarmManager.cancel(PendingIntent.getBroadcast(context, 0, alertIntent,
					PendingIntent.FLAG_UPDATE_CURRENT));
			return;
		}
		alertIntent.putExtra("alarm", soonest);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alertIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, soonestRing.getTimeInMillis(), pendingIntent);
	}
}
