/*
 * Holds one Context in a public static field any code can set or read.
 */
package com.syverio.gate.login;

import android.content.Context;

public class SharedObjects {
	
	public static Context context;

}
