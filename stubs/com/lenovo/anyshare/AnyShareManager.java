/*
 * Stand-in for Lenovo AnyShare's data-collection SDK (outside code): collects and sends nothing.
 */
package com.lenovo.anyshare;

import android.content.Context;

public class AnyShareManager {

	public static void dataCollection(Context context) {
	}
}
