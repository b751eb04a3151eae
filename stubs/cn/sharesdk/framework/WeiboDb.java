/*
 * Stands in for the share SDK's per-platform store of the authorization (the type of AbstractWeibo.db):
 * token, expiry, account id and other values, kept in the app's preferences so they last across starts.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class WeiboDb {
	private final SharedPreferences prefs;

	WeiboDb(Context context, String platform) {
		prefs = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	public void putTokenSecret(String secret) {
		put("secret", secret);
	}

	/** Seconds the token lives from now; 0 = no expiry given. */
	public void putExpiresIn(long expiresIn) {
		prefs.edit().putLong("expiresIn", expiresIn)
				.putLong("expiresTime", System.currentTimeMillis() + expiresIn * 1000).commit();
	}

	public void putWeiboId(String id) {
		put("weibo", id);
	}

	public String getWeiboId() {
		return get("weibo");
	}

	boolean isValid() {
		return !TextUtils.isEmpty(getToken()) && (prefs.getLong("expiresIn", 0) == 0
				|| prefs.getLong("expiresTime", 0) > System.currentTimeMillis());
	}

	void removeAccount() {
		prefs.edit().clear().commit();
	}
}
