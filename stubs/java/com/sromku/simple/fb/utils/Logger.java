/* Stand-in for the SimpleFacebook SDK's logger switch: SimpleFacebook logs refused publishes with a stack trace when set. */
package com.sromku.simple.fb.utils;

public class Logger {

	public static boolean DEBUG_WITH_STACKTRACE = false;
}
