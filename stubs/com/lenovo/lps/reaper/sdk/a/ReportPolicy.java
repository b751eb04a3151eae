/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): the report policy (socket timeout,
 * batches of COMPRESS_THRESHOLD events or more are sent compressed).
 */
package com.lenovo.lps.reaper.sdk.a;

public final class ReportPolicy {

	public static final int COMPRESS_THRESHOLD = 5;

	private static final ReportPolicy instance = new ReportPolicy();

	private boolean forceUpdate;

	public static ReportPolicy getInstance() {
		return instance;
	}

	public int getSocketTimeout() {
		return 20000;
	}

	public boolean shouldCompress(int eventCount) {
		return eventCount >= COMPRESS_THRESHOLD;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
