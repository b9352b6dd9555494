/* Stand-in for the Kakao SDK's logger: writes to the Android log under the tag "kakao_sdk". */
package com.kakao.helper;

import android.util.Log;

public class Logger {

	private static final Logger INSTANCE = new Logger();

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void d(String message) {
		Log.d("kakao_sdk", message);
	}
}
