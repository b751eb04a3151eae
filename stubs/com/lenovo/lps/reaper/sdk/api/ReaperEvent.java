/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): one analytics event; toString() is
 * its line body, its fields URL-encoded as a form (c = category, a = action, l = label).
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.b.DataUtil;

public class ReaperEvent {

	private final int eventType;
	private final String category;
	private final String action;
	private final String label;
	private final long eventTime = System.currentTimeMillis();

	public ReaperEvent(int eventType, String category, String action, String label) {
		this.eventType = eventType;
		this.category = category;
		this.action = action;
		this.label = label;
	}

	public int getEventType() {
		return eventType;
	}

	public long getEventTime() {
		return eventTime;
	}

	@Override
	public String toString() {
		return "c=" + DataUtil.encode(category) + "&a=" + DataUtil.encode(action) + "&l=" + DataUtil.encode(label);
	}
}
