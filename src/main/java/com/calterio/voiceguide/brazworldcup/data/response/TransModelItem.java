package com.calterio.voiceguide.brazworldcup.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/** One translation: the translated text and the URL of its speech audio (empty when there is none). */
public class TransModelItem extends JsonModelItem {

	private String mText;
	private String mSpeak;

	@Override
	public boolean parseJson(JSONObject jobject) throws JSONException {
		super.parseJson(jobject);
		mText = jobject.optString("text");
		mSpeak = jobject.optString("speak");
		return true;
	}

	public String getText() { return mText; }

	public String getSpeak() { return mSpeak; }
}
