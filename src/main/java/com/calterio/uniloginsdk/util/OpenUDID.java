package com.calterio.uniloginsdk.util;

import android.content.Context;
import android.provider.Settings;

import java.security.SecureRandom;

/** Makes a new device id: the ANDROID_ID when the device has a usable one, else 64 random bits. */
public class OpenUDID {
	private static Context sContext;

	public static void syncContext(Context context) {
		sContext = context.getApplicationContext();
	}

	static String newId() {
		String id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// the id many early devices share
		if (id == null || id.length() < 8 || "9774d56d682e549c".equals(id)) {
			id = Long.toHexString(new SecureRandom().nextLong());
		}
		return id;
	}
}
