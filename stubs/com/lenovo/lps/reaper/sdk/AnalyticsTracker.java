/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): the tracker that keeps the events
 * the SDK itself raises, here the "domain detect" event for a host that failed to resolve.
 */
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.b.Logger;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsTracker {

	private static final AnalyticsTracker instance = new AnalyticsTracker();

	private final List<ReaperEvent> events = new ArrayList<ReaperEvent>();

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void trackDomainDetectEvent(String host) {
		events.add(new ReaperEvent(0, "__DomainDetect__", "UnknownHost", host));
		Logger.info("AnalyticsTracker", "domain detect: " + host);
	}
}
