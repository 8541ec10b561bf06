/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here: its debug log, to android.util.Log.
 */
package com.fentenix.utils;

import android.util.Log;

public class Logger {
	public static void d(String tag, String method, String message) {
		Log.d(tag, method + " " + message);
	}
}
