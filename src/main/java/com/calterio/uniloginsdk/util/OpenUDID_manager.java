package com.calterio.uniloginsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the device id in preferences, so it stays the same from one start to the next. */
public class OpenUDID_manager {
	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";
	private static String sOpenUDID;

	/** Reads the stored id, making and storing one on the first run. */
	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = OpenUDID.newId();
			prefs.edit().putString(KEY, id).commit();
		}
		sOpenUDID = id;
	}

	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
