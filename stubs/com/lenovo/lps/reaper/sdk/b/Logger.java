/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): logging over android.util.Log,
 * debug lines only while the debug switch is on.
 */
package com.lenovo.lps.reaper.sdk.b;

import android.util.Log;

public final class Logger {

	private static boolean debugEnabled;

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
