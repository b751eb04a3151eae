package com.calterio.uniloginsdk.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An account as the login service returns it: uid ("0" for the guest), name, avatar, level, its
 * OAuth token pair and whether a third-party account is bound. getJson gives back the JSON it was
 * read from, so a stored copy parses to the same account.
 */
public class UniLoginAccountModelItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String json;
	private String uid;
	private String uname;
	private String header;
	private String level;
	private String token;
	private String tokenSecret;
	private boolean bang;

	public void parseJson(JSONObject obj) {
		json = obj.toString();
		uid = obj.optString("uid");
		uname = obj.optString("uname");
		header = obj.optString("avatar");
		level = obj.optString("level");
		token = obj.optString("oauth_token");
		tokenSecret = obj.optString("oauth_token_secret");
		bang = obj.optInt("bind") == 1;
	}

	public String getJson() { return json; }
	public String getUid() { return uid; }
	public String getUname() { return uname; }
	public String getHeader() { return header; }
	public String getLevel() { return level; }
	public String getToken() { return token; }
	public String getTokenSecret() { return tokenSecret; }
	/** True when the third-party account is bound to an account of the service. */
	public boolean isBang() { return bang; }
}
