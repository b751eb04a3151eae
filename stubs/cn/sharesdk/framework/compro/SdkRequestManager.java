/*
 * Stands in for the share SDK's request recorder (cn.sharesdk.framework.compro.SdkRequestManager):
 * keeps the authorize, share and login records of this process (the SDK's statistics server is not rebuilt).
 */
package cn.sharesdk.framework.compro;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SdkRequestManager {
	private static SdkRequestManager instance;
	private final List<Object> records = new ArrayList<Object>();

	public static synchronized SdkRequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new SdkRequestManager();
		}
		return instance;
	}

	public synchronized void addRequest(Object record) {
		records.add(record);
	}
}
