package com.lenovo.lps.reaper.sdk.f;

import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.b.Logger;

/**
 * ReportManager - control the report strategy.
 * 
 */
public final class ReportManager {

	private EventReportHandler handler;

	/**
	 * Post events in the list, return the number of events that successfully posted.
	 * @param events events to post
	 */
	public final int postEvents(ReaperEvent[] events) {
		if (events == null || events.length == 0) {
			return 0;
		}
		Logger.debug("ReportManager", "start postEvents"); //$NON-NLS-1$
		return handler.postEvents(events);
	}

	/**
	 * Set Event Report Handler, so as to post events
	 * @param handler event report handler
	 */
	public final void setHandler(EventReportHandler handler) {
		this.handler = handler;
	}

}
