package com.syverio.alarm.alert;

import android.content.Context;
import android.os.PowerManager;

/**
 * One wake lock held from the ring until the alert ends. lockOn turns the screen on.
 */
public class StaticWakeLock {
	private static PowerManager.WakeLock wakeLock = null;

	@SuppressWarnings("deprecation")
	public static void lockOn(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"AlarmRun:alert");
		}
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}

	public static void lockOff(Context context) {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}
}
