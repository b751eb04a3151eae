package com.calterio.uniloginsdk.request;

import java.util.Map;

/**
 * Login with a third-party (weibo) account. Action "vCheck" asks whether it is bound to an account
 * of the service (bound: the reply is that account; unbound: bind 0); "vBind" binds it to the
 * e-mail address set with setEmail.
 */
public class UniLoginBy3rdRequestModel extends UniLoginSDKBaseRequestModel {
	private final String type;
	private final String appKey;
	private final String token;
	private final String uid;
	private final String action;
	private final String header;
	private final String nickname;
	private final long expiresIn;
	private String email;

	public UniLoginBy3rdRequestModel(String type, String appkey, String token, String uid, String action,
			String header, String nickname, long expiresIn) {
		this.type = type;
		this.appKey = appkey;
		this.token = token;
		this.uid = uid;
		this.action = action;
		this.header = header;
		this.nickname = nickname;
		this.expiresIn = expiresIn;
	}

	public String getType() { return type; }
	public String getAppKey() { return appKey; }
	public String getToken() { return token; }
	public String getUid() { return uid; }
	public String getAction() { return action; }
	public String getHeader() { return header; }
	public String getNickname() { return nickname; }
	public long getExpiresIn() { return expiresIn; }
	public void setEmail(String email) { this.email = email; }

	protected String getPath() {
		return "user/connect";
	}

	protected void putParams(Map<String, String> params) {
		params.put("action", action);
		params.put("type", type);
		params.put("appkey", appKey);
		params.put("token", token);
		params.put("uid", uid);
		params.put("expires_in", String.valueOf(expiresIn));
		params.put("header", String.valueOf(header));
		params.put("nickname", String.valueOf(nickname));
		if (email != null) {
			params.put("email", email);
		}
	}
}
