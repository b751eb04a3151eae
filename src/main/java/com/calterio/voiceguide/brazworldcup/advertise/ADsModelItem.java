package com.calterio.voiceguide.brazworldcup.advertise;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/** One banner ad: its image ("img") and the link a tap opens ("url"). */
public class ADsModelItem extends JsonModelItem {

	private String mImageUrl;
	private String mToUrl;

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		mImageUrl = json.getString("img");
		mToUrl = json.optString("url");
		return true;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getToUrl() {
		return mToUrl;
	}
}
