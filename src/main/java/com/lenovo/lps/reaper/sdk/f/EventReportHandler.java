/*
 * Turns an array of events into one newline-separated text payload and posts it over HTTP. Each
 * line holds the event kind, configuration fields from ReaperConfig, the event's own text and
 * per-event device fields. ReportPolicy decides by event count whether the payload is compressed
 * and sent to the post URL or sent raw to the report URL. postBytes creates a fresh client for
 * each request and shuts it down afterwards. The buffer field is cleared and refilled on every
 * postEvents call, so it is state shared between calls.
 */
package com.lenovo.lps.reaper.sdk.f;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.a.ReportPolicy;
import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.b.DataUtil;
import com.lenovo.lps.reaper.sdk.b.EventKind;
import com.lenovo.lps.reaper.sdk.b.Logger;
import com.lenovo.lps.reaper.sdk.g.ReaperConfig;

import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * EventReportHandler - post events.
 * 
 */
public final class EventReportHandler {

	/**
	 * String buffer for events.
	 */
	private StringBuilder buffer = new StringBuilder(4096);

	/**
	 * Zero retries with request-sent retry disabled, so a failed request fails at once instead of
	 * being resent by the client.
	 */
	private DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);

	/**
	 * The last time for domain alert.
	 */
	private Long lastDomainAlertTime;

	public EventReportHandler() {}

	/**
	 * Post data bytes to server.
	 * @param data bytes data
	 * @param url server url
	 */
	private void postBytes(byte[] data, String url) throws Exception {
		// Null or empty data sends nothing and throws nothing, so postEvents still counts the
		// events as posted.
		if ((data == null) || (data.length == 0)) {
			return;
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(url);
			ByteArrayEntity entity = new ByteArrayEntity(data);
			entity.setContentType("binary/octet-stream"); //$NON-NLS-1$
			httpPost.setEntity(entity);
			HttpParams httpParams = new BasicHttpParams();
			// The socket read timeout comes from ReportPolicy on every call, so a changed policy
			// applies to the next post.
			httpParams.setParameter("http.socket.timeout", ReportPolicy.getInstance().getSocketTimeout()); //$NON-NLS-1$
			httpPost.setParams(httpParams);
			httpPost.addHeader("APPTOKEN", ReaperConfig.getInstance().getApplicationToken()); //$NON-NLS-1$
			httpClient.setHttpRequestRetryHandler(retryHandler);
			httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1); //$NON-NLS-1$
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				// The response body is drained before the status check so the connection is
				// released even when the status is then rejected.
				responseEntity.consumeContent();
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// A non-200 status throws, which makes postEvents return 0 for the whole batch.
				throw new Exception("response is not ok!"); //$NON-NLS-1$
			}
		} catch (UnknownHostException e) {
			// The host is read before the server URL is reset, because setServerUrl rebuilds every
			// ServerConfig endpoint from the fixed fallback address and later posts go there.
			String host = httpPost.getURI().getHost();
			ReaperConfig.getInstance().setServerUrl("http://203.0.113.39"); //$NON-NLS-1$
			// Throttles domain-detect tracking to at most one per 30 seconds. For example, an
			// alert at 0 s means a failure at 20 s is not tracked but one at 31 s is.
			if ((lastDomainAlertTime == null) || (System.currentTimeMillis() - lastDomainAlertTime.longValue() > 30000L)) {
				AnalyticsTracker.getInstance().trackDomainDetectEvent(host);
				lastDomainAlertTime = System.currentTimeMillis();
			}
			// The exception is rethrown after the fallback so this post still counts as failed.
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Post events to server.
	 * 
	 * @return num of events that successfully posted
	 */
	public final int postEvents(ReaperEvent[] events) {
		Logger.info("EventReportHandler", "in postEvents"); //$NON-NLS-1$ //$NON-NLS-2$
		if (events == null) {
			return 0;
		}
		// The result is all or nothing: every event counts on success, and the catch below resets
		// it to 0 on any failure.
		int posted = events.length;
		try {
			ReaperConfig config = ReaperConfig.getInstance();
			// Clears what the previous call left in the reused buffer.
			this.buffer.delete(0, this.buffer.length());
			for (ReaperEvent event : events) {
				// Every event is tagged with the same kind, whatever its event type.
				EventKind eventKind = EventKind.KLog;
				this.buffer.append(eventKind.name() + ""); //$NON-NLS-1$

				this.buffer.append(String.format("",  //$NON-NLS-1$
						new Object[] { config.getSdkVersion(), config.getDeviceCode(),
								config.getSuffix(), config.getApplicationToken(),
								config.getVersionName(), Integer.valueOf(config.getVersionCode()),
								config.getChannel(), config.getOsVersion(),
								config.getLanguage2(), config.getCountry2(),
								config.getModel(), config.getManufacturer(),
								config.getScreenSize() }));
				this.buffer.append(event.toString());
				this.buffer.append(String.format("",  //$NON-NLS-1$
						new Object[] { config.getDeviceId(), config.getSubscriberId(),
								Integer.valueOf(event.getEventType()), config.getDeviceTag(),
								event.getEventTime() }));
				this.buffer.append("\n"); //$NON-NLS-1$
			}
			String payload = this.buffer.toString();
			Logger.debug("EventReportHandler", payload); //$NON-NLS-1$
			Logger.debug("EventReportHandler", "events length: " + payload.length()); //$NON-NLS-1$ //$NON-NLS-2$
			// Compression is chosen from the number of events, not from the payload size.
			if (ReportPolicy.getInstance().shouldCompress(events.length)) {
				byte[] arrayOfByte = DataUtil.compress(payload.getBytes());
				Logger.debug("EventReportHandler", "bytes length after compress: " + arrayOfByte.length); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("EventReportHandler", config.getPostUrl()); //$NON-NLS-1$
				postBytes(arrayOfByte, config.getPostUrl());
			} else {
				byte[] arrayOfByte = payload.getBytes();
				Logger.debug("EventReportHandler", "no compress: " + arrayOfByte.length); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("EventReportHandler", config.getReportUrl()); //$NON-NLS-1$
				postBytes(arrayOfByte, config.getReportUrl());
			}
			Logger.debug("EventReportHandler", "post finished."); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			posted = 0;
			Logger.error("EventReportHandler", "Exception when post events. " + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
					e);
		}
		return posted;
	}

}
