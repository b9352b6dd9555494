/*
 * Reads and writes string, int and boolean values, and reads long values, in one private
 * SharedPreferences file. Each call opens the file by name from mContext. mContext is static, so
 * every instance uses the context passed to the most recently constructed one. Each put commits
 * synchronously, and each get returns the supplied default when the key is absent or the read
 * throws.
 */
package com.syverio.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CPreference {
	/**
	 * Static and overwritten by each constructor, so it is shared by all instances and must be set
	 * before any put or get.
	 */
	static Context mContext = null;

	private final String PREF_NAME = "com.syverio.alarmrun.pref";

	public static final String INAPPKEY = "AndroidIAPkey";

	public CPreference(Context c) {
		mContext = c;
	}

	public void put(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread before returning; its boolean result is
		// ignored.
		editor.commit();
	}

	public void put(String key, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	public void put(String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();

	}

	public String get(String key, String dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {
			// A value stored under this key with another type makes getString throw
			// ClassCastException, which the catch turns into the default; for example put(key, 5)
			// then get(key, "x") returns "x".
			dftValue = pref.getString(key, dftValue);
		}
		catch (Exception e) {

		}
		return dftValue;
	}

	public int get(String key, int dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {
			dftValue = pref.getInt(key, dftValue);
		}
		catch (Exception e) {

		}
		return dftValue;
	}

	public long getLong(String key, long dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {
			dftValue = pref.getLong(key, dftValue);
		}
		catch (Exception e) {

		}
		return dftValue;
	}

	public boolean get(String key, boolean dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {
			dftValue = pref.getBoolean(key, dftValue);
		}
		catch (Exception e) {

		}
		return dftValue;
	}

}
