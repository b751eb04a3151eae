/*
 * Stand-in for Baidu's logging class (outside code): passes to android.util.Log.
 */
package com.baidu.android.common.logging;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
