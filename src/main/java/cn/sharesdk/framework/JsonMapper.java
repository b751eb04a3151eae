/*
 * Converts between JSON text and nested HashMap/ArrayList trees using org.json. Parsing recurses
 * so that JSONObject becomes HashMap and JSONArray becomes ArrayList; serialising walks the same
 * shapes in reverse. Both public methods swallow errors and return an empty result, so callers
 * can't tell failure from empty input.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析或生成json
 */
public class JsonMapper {
	private ArrayList<Object> jsonArrayToList(JSONArray ja) {
		ArrayList<Object> result = new ArrayList<Object>();
		int len = ja.length();
		for (int i = 0; i < len; i++) {
			Object obj = ja.opt(i);
			if (obj instanceof JSONObject) {
				obj = jsonObjectToMap((JSONObject) obj);
			} else if (obj instanceof JSONArray) {
				obj = jsonArrayToList((JSONArray) obj);
			}
			result.add(obj);
		}
		return result;
	}

	private HashMap<String, Object> jsonObjectToMap(JSONObject jo) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		Iterator<String> it = jo.keys();
		String key;
		Object obj;
		while (it.hasNext()) {
			key = it.next();
			obj = jo.opt(key);
			// Null members are dropped from maps, so {"a":null} parses to an empty map; inside
			// arrays JSONObject.NULL is kept as it is.
			if (JSONObject.NULL.equals(obj)) {
				obj = null;
			}

			if (obj != null) {
				if (obj instanceof JSONObject) {
					obj = jsonObjectToMap((JSONObject) obj);
				} else if (obj instanceof JSONArray) {
					obj = jsonArrayToList((JSONArray) obj);
				}

				result.put(key, obj);
			}
		}
		return result;
	}

	private JSONArray listToJsonArray(ArrayList<Object> list) throws JSONException {
		JSONArray ja = new JSONArray();
		for (Object obj : list) {
			// Only HashMap and ArrayList are recursed into; any other Map or List goes to put
			// unchanged.
			if (obj instanceof HashMap) {
				obj = mapToJsonObject((HashMap<String, Object>) obj);
			} else if (obj instanceof ArrayList) {
				obj = listToJsonArray((ArrayList<Object>) obj);
			}
			ja.put(obj);
		}
		return ja;
	}

	private JSONObject mapToJsonObject(HashMap<String, Object> map) throws JSONException {
		JSONObject jo = new JSONObject();
		for (Map.Entry<String, Object> en : map.entrySet()) {
			Object obj = en.getValue();
			if (obj instanceof HashMap) {
				obj = mapToJsonObject((HashMap<String, Object>) obj);
			} else if (obj instanceof ArrayList) {
				obj = listToJsonArray((ArrayList<Object>) obj);
			}
			jo.put(en.getKey(), obj);
		}
		return jo;
	}

	public String toJsonString(HashMap<String, Object> map) {
		String result = "";
		try {
			result = mapToJsonObject(map).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<String, Object> parseJson(String json) {
		try {
			// A top-level array can't be parsed as a JSONObject, so it is wrapped under
			// "fakelist": "[1,2]" yields a map whose "fakelist" entry is the list [1, 2].
			if (json.startsWith("[") && json.endsWith("]")) {
				json = "{\"fakelist\":" + json + "}";
			}
			return jsonObjectToMap(new JSONObject(json));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return new HashMap<String, Object>();
	}
}
