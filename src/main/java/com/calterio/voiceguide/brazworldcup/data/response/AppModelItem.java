/*
 * Parses an app version record from JSON: the version, a download URL and the description stored
 * under the key "new". Missing keys become empty strings through optString.
 */
package com.calterio.voiceguide.brazworldcup.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModelItem extends JsonModelItem
{

	private String mVer;
	private String mUrl;
	private String mDesc;

	@Override
	public boolean parseJson(JSONObject jobject) throws JSONException
	{
		super.parseJson(jobject);
		mVer = jobject.optString("ver");
		mUrl = jobject.optString("url");
		mDesc = jobject.optString("new");
		return true;
	}

	public String getVer() { return mVer; }

	public String getUrl() { return mUrl; }

	public String getDesc() { return mDesc; }

}
