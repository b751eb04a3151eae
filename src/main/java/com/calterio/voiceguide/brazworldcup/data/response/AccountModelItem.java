/*
 * Parses a user account JSON object into plain strings for the id, name, avatar, level and an
 * OAuth token pair, which read-only getters then expose.
 */
package com.calterio.voiceguide.brazworldcup.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModelItem extends JsonModelItem
{
	private String mUid;
	private String mUname;
	private String mHeader;
	private String mLevel;
	private String mToken;
	private String mTokenSecret;

	/**
	 * Reads every field with optString, so a missing key gives an empty string rather than an
	 * exception; after the base class parse it returns true in every case.
	 */
	@Override
	public boolean parseJson(JSONObject jobject) throws JSONException
	{
		super.parseJson(jobject);
		mUid = jobject.optString("uid");
		mUname = jobject.optString("uname");
		mHeader = jobject.optString("avatar");
		mLevel = jobject.optString("level");
		
		mToken = jobject.optString("oauth_token");
		mTokenSecret = jobject.optString("oauth_token_secret");
		return true;
	}

	public String getUid() { return mUid; }

	public String getUname() { return mUname; }

	public String getLevel() { return mLevel; }

	public String getHeader() { return mHeader; }
	
	public String getToken() { return mToken; }

	public String getTokenSecret() { return mTokenSecret; }
}
