package com.syverio.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AlarmViewActivity for package changes: it asks the scheduler to set the next
 * alarm again.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent(context, AlarmServiceBroadcastReciever.class), null);
	}
}
