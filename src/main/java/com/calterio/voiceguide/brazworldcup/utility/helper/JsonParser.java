package com.calterio.voiceguide.brazworldcup.utility.helper;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * The text of an iFlytek dictation result {"ws":[{"cw":[{"w":…}]}, …]}: the first candidate of
	 * each word, joined; "" when the result cannot be read.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			return "";
		}
		return ret.toString();
	}
}
