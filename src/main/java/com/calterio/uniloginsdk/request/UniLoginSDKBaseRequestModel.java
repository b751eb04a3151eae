/*
 * Builds and signs the login service's requests and reads its replies. makeRequestTask gathers the
 * app's facts from LoginCommon and lets the subclass add its own fields through putParams. It then
 * signs the whole map and hands it to a LoginSDKRequestTask. The reply comes back through
 * parseJson, which fills accountModelItem or errorMsg for the handler set with setCallBack to
 * read. sign and encode also serve the cookie request, which signs a GET.
 */
package com.calterio.uniloginsdk.request;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.calterio.uniloginsdk.LoginCommon;
import com.calterio.uniloginsdk.http.LoginSDKRequestTask;
import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * A request to the login service: a POST to its endpoint with the request's fields and the app's
 * facts, OAuth-1 signed (HMAC-SHA1) with the consumer key and the user's token once logged in, else
 * the guest token. The reply is {"data": account} or {"error": {"msg": text}}.
 */
public abstract class UniLoginSDKBaseRequestModel {
	private Handler callBack;
	private UniLoginAccountModelItem accountModelItem;
	private String errorMsg;

	/** The endpoint, relative to the service's address. */
	protected abstract String getPath();

	/** Puts the request's own fields. */
	protected abstract void putParams(Map<String, String> params);

	public void setCallBack(Handler handler) { callBack = handler; }
	public Handler getCallBack() { return callBack; }
	public UniLoginAccountModelItem getAccountModelItem() { return accountModelItem; }
	public String getErrorMsg() { return errorMsg; }

	public LoginSDKRequestTask makeRequestTask() {
		String url = LoginCommon.getServer() + getPath();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_code", String.valueOf(LoginCommon.getAppCode()));
		params.put("app_ver", String.valueOf(LoginCommon.getAppVerName()));
		params.put("app_ver_code", String.valueOf(LoginCommon.getAppVerCode()));
		params.put("channel", String.valueOf(LoginCommon.getChannel()));
		params.put("device_id", String.valueOf(LoginCommon.getOpenUuid()));
		params.put("sys_ver", String.valueOf(LoginCommon.getSysVer()));
		params.put("screen", LoginCommon.getScreenWidth() + "x" + LoginCommon.getScreenHeight());
		params.put("density", String.valueOf(LoginCommon.getDensity()));
		// The request's own fields go in after the common ones, so a field with the same name
		// replaces the common value. They also go in before signing, so the signature covers them.
		putParams(params);
		// Once a user is logged in, the user's token signs the request; otherwise the guest token
		// does, which is how login and registration are signed before any user exists.
		if (LoginCommon.isLogin()) {
			sign("POST", url, params, LoginCommon.getOauthToken(), LoginCommon.getTokenSecret());
		} else {
			sign("POST", url, params, LoginCommon.getGuestToken(), LoginCommon.getGuestTokenSecret());
		}
		return new LoginSDKRequestTask(this, url, params);
	}

	public void parseJson(String json, LoginSDKRequestTask task) {
		// Cleared first, so a reply that fails to parse leaves no account from an earlier call;
		// callers read null as failure.
		accountModelItem = null;
		try {
			JSONObject root = new JSONObject(json);
			JSONObject data = root.optJSONObject("data");
			if (data != null) {
				accountModelItem = new UniLoginAccountModelItem();
				accountModelItem.parseJson(data);
			} else {
				errorMsg = root.getJSONObject("error").optString("msg");
			}
		} catch (Exception e) {
			// Bad JSON, or a reply with neither a data object nor an error object, ends here and
			// gets a fixed message.
			errorMsg = "服务返回的数据有误";
		}
	}

	/** Adds the OAuth fields and oauth_signature to params; a token counts only with its secret. */
	static void sign(String method, String url, Map<String, String> params, String token, String tokenSecret) {
		params.put("oauth_consumer_key", LoginCommon.getOauthConsumerKey());
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		params.put("oauth_version", "1.0");
		// Without both the token and its secret, oauth_token is left out and the key becomes the
		// encoded consumer secret followed by a bare '&'.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenSecret)) {
			tokenSecret = "";
		} else {
			params.put("oauth_token", token);
		}
		StringBuilder normalized = new StringBuilder();
		// The TreeMap sorts the fields by name, as the base string needs; oauth_signature is not
		// in the map yet, so it is never part of what gets signed.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			normalized.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			String key = encode(LoginCommon.getOauthConsumerSecret()) + "&" + encode(tokenSecret);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			params.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** RFC 3986 percent-encoding, as OAuth wants it. */
	static String encode(String s) {
		try {
			// URLEncoder gives form encoding, so the replaces turn it into percent-encoding: "a
			// b*~" comes out of URLEncoder as "a+b*%7E" and ends as "a%20b%2A~".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
