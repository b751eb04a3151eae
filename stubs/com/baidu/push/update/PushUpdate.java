/*
 * Stand-in for Baidu's self-update SDK (outside code): update only counts the calls, shows nothing.
 */
package com.baidu.push.update;

import android.content.Context;

public class PushUpdate {

	public static int updateCalls;

	public static void update(Context context, int iconResId, boolean silent) {
		updateCalls++;
	}
}
