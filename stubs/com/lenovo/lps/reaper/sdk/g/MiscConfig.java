/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): miscellaneous key/value settings;
 * value A and value B are the ones under the keys "A" and "B".
 */
package com.lenovo.lps.reaper.sdk.g;

import java.util.HashMap;
import java.util.Map;

final class MiscConfig {

	private final Map<String, String> values = new HashMap<String, String>();

	String getMiscValueA() {
		return values.get("A");
	}

	String getMiscValueB() {
		return values.get("B");
	}

	void setMiscValue(String key, String value) {
		values.put(key, value);
	}
}
