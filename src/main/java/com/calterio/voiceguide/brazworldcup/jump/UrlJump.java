package com.calterio.voiceguide.brazworldcup.jump;

import android.content.Context;

import com.calterio.voiceguide.brazworldcup.web.WebViewActivity;

/** Opens a link for the user: web links in WebViewActivity; an empty target opens nothing. */
public class UrlJump {

	public static void parseUrl(Context ctx, String url, String from) {
		if (url == null) {
			return;
		}
		String lower = url.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			WebViewActivity.open(ctx, url.trim(), "", from, "");
		}
	}
}
