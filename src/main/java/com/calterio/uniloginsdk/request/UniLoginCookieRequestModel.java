package com.calterio.uniloginsdk.request;

import android.text.TextUtils;

import com.calterio.uniloginsdk.LoginCommon;

import java.util.HashMap;

/** The signed query of the session page that UniLogin.saveCookie loads, so web pages share the login. */
public class UniLoginCookieRequestModel {
	/** The page UniLogin.saveCookie loads. */
	private static final String SESSION_URL = "https://m.unilogin.example/public/session.php/login";

	/** url: the page to go on to after the session is set ("" for none). */
	public HashMap<String, String> getParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(url)) {
			params.put("url", url);
		}
		UniLoginSDKBaseRequestModel.sign("GET", SESSION_URL, params, LoginCommon.getOauthToken(),
				LoginCommon.getTokenSecret());
		return params;
	}
}
