/*
 * Stand-in for the TalkingData analytics SDK (outside code): init starts nothing and sends nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

	public static void init(Context context, String appId, String channel) {
	}
}
