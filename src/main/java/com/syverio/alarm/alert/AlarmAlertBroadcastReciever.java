package com.syverio.alarm.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by AlarmManager at the ring time: wakes the device and opens the alert for the alarm in
 * extra "alarm". The alert releases the wake lock when it finishes.
 */
public class AlarmAlertBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StaticWakeLock.lockOn(context);
		Intent alertIntent = new Intent(context, AlarmAlertActivity.class);
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		alertIntent.putExtra("alarm", intent.getSerializableExtra("alarm"));
		context.startActivity(alertIntent);
	}
}
