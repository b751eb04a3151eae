/*
 * Booleans kept in the private "config" SharedPreferences of the Application singleton; putBoolean
 * uses commit, so the value is written synchronously before it returns.
 */
package com.calterio.voiceguide.brazworldcup.utility.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;

/** Flags kept across launches. */
public class ConfigUtility {

	private static SharedPreferences prefs() {
		return VoiceGuideBrazApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
