/*
 * Looks up a sharing platform object by name.
 */
package com.calterio.voiceguide.brazworldcup.ui.share.sdk;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;

/**
 * 分享管理
 * 
 */
public class ShareUtils {

	/**
	 * 获得 微博对象
	 */
	public static AbstractWeibo getWeibo(Context context, String platform) {
		AbstractWeibo weibo = null;
		// A NullPointerException is handled by calling initSDK and retrying the lookup once; an
		// exception from the retry reaches the caller.
		try {
			weibo = AbstractWeibo.getWeibo(context, platform);
		} catch (NullPointerException e) {
			AbstractWeibo.initSDK(context);
			weibo = AbstractWeibo.getWeibo(context, platform);
		}

		return weibo;
	}

}
