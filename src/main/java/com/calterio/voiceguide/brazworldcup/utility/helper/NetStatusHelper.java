/*
 * Asks ConnectivityManager for the active network; no active network and one that is not yet
 * connected both give false.
 */
package com.calterio.voiceguide.brazworldcup.utility.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusHelper {

	/** True when a network connection is up. */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
