/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): device facts (device code = the
 * ANDROID_ID, suffix = a short hash of maker and model, device tag = brand/device URL-encoded).
 */
package com.lenovo.lps.reaper.sdk.b;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo {

	private static String deviceCode;
	private static String suffix;
	private static String deviceTag;

	public static void init(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceCode = id == null ? "" : id;
		suffix = Integer.toHexString((Build.MANUFACTURER + Build.MODEL).hashCode());
		deviceTag = DataUtil.encode(Build.BRAND + "/" + Build.DEVICE);
	}

	public static String getDeviceCode() {
		return deviceCode;
	}

	public static String getSuffix() {
		return suffix;
	}

	public static String getDeviceTag() {
		return deviceTag;
	}
}
