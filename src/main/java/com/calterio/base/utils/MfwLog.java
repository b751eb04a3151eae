/*
 * Debug logging that passes tag and message straight to android.util.Log.
 */
package com.calterio.base.utils;

import android.util.Log;

public class MfwLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
