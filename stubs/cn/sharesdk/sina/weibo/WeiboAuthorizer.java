/* Stands in for the share SDK's Sina Weibo OAuth helper (cn.sharesdk.sina.weibo.WeiboAuthorizer). */
package cn.sharesdk.sina.weibo;

import android.content.Context;

/** Holds the app key and redirect URL, builds the authorize page URL and keeps the token. */
class WeiboAuthorizer {
	private static WeiboAuthorizer instance;
	private String appKey;
	private String redirectUrl;
	private String accessToken;

	static synchronized WeiboAuthorizer getInstance() {
		if (instance == null) {
			instance = new WeiboAuthorizer();
		}
		return instance;
	}

	void setAppInfo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	String getRedirectUrl() {
		return redirectUrl;
	}

	String getAuthorizeUrl(Context context) {
		return "https://api.weibo.com/oauth2/authorize?client_id=" + appKey + "&redirect_uri=" + redirectUrl
				+ "&response_type=token&display=mobile";
	}

	void setAccessToken(String token) {
		accessToken = token;
	}

	String getAccessToken() {
		return accessToken;
	}

	/** SSO needs the Weibo client app, which is not part of this build: it fails, and the web page follows. */
	void authorize(SSOListener listener) {
		listener.onFailed(new Throwable("Weibo client SSO is not available"));
	}
}
