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
		if ((data == null) || (data.length == 0)) {
			return;
		}
		DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
		HttpPost localHttpPost = null;
		try {
			localHttpPost = new HttpPost(url);
			ByteArrayEntity localByteArrayEntity = new ByteArrayEntity(data);
			localByteArrayEntity.setContentType("binary/octet-stream"); //$NON-NLS-1$
			localHttpPost.setEntity(localByteArrayEntity);
			HttpParams localHttpParams = new BasicHttpParams();
			localHttpParams.setParameter("http.socket.timeout", ReportPolicy.getInstance().getSocketTimeout()); //$NON-NLS-1$
			localHttpPost.setParams(localHttpParams);
			localHttpPost.addHeader("APPTOKEN", ReaperConfig.getInstance().getApplicationToken()); //$NON-NLS-1$
			localDefaultHttpClient.setHttpRequestRetryHandler(retryHandler);
			localDefaultHttpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1); //$NON-NLS-1$
			HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpPost);
			HttpEntity localHttpEntity = localHttpResponse.getEntity();
			if (localHttpEntity != null) {
				localHttpEntity.consumeContent();
			}
			if (localHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("response is not ok!"); //$NON-NLS-1$
			}
		} catch (UnknownHostException localUnknownHostException) {
			String host = localHttpPost.getURI().getHost();
			ReaperConfig.getInstance().setServerUrl("http://203.0.113.39"); //$NON-NLS-1$
			if ((lastDomainAlertTime == null) || (System.currentTimeMillis() - lastDomainAlertTime.longValue() > 30000L)) {
				AnalyticsTracker.getInstance().trackDomainDetectEvent(host);
				lastDomainAlertTime = System.currentTimeMillis();
			}
			throw localUnknownHostException;
		} catch (Exception localException) {
			throw localException;
		} finally {
			localDefaultHttpClient.getConnectionManager().shutdown();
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
		int posted = events.length;
		try {
			ReaperConfig localReaperConfig = ReaperConfig.getInstance();
			this.buffer.delete(0, this.buffer.length());
			for (ReaperEvent localReaperEvent : events) {
				StringBuilder localObj = this.buffer;
				EventKind eventKind = EventKind.KLog;
				localObj.append(eventKind.name() + ""); //$NON-NLS-1$

				StringBuilder localStringBuilder = this.buffer;
				ReaperConfig localReaperConfig1 = ReaperConfig.getInstance();
				localStringBuilder.append(String.format("",  //$NON-NLS-1$
						new Object[] { localReaperConfig1.getSdkVersion(), localReaperConfig1.getDeviceCode(),
								localReaperConfig1.getSuffix(), localReaperConfig1.getApplicationToken(),
								localReaperConfig1.getVersionName(), Integer.valueOf(localReaperConfig1.getVersionCode()),
								localReaperConfig1.getChannel(), localReaperConfig1.getOsVersion(),
								localReaperConfig1.getLanguage2(), localReaperConfig1.getCountry2(),
								localReaperConfig1.getModel(), localReaperConfig1.getManufacturer(),
								localReaperConfig1.getScreenSize() }));
				this.buffer.append(localReaperEvent.toString());
				this.buffer.append(String.format("",  //$NON-NLS-1$
						new Object[] { localReaperConfig.getDeviceId(), localReaperConfig.getSubscriberId(),
								Integer.valueOf(localReaperEvent.getEventType()), localReaperConfig.getDeviceTag(),
								localReaperEvent.getEventTime() }));
				this.buffer.append("\n"); //$NON-NLS-1$
			}
			String payload = this.buffer.toString();
			Logger.debug("EventReportHandler", payload); //$NON-NLS-1$
			Logger.debug("EventReportHandler", "events length: " + payload.length()); //$NON-NLS-1$ //$NON-NLS-2$
			if (ReportPolicy.getInstance().shouldCompress(events.length)) {
				byte[] arrayOfByte = DataUtil.compress(payload.getBytes());
				Logger.debug("EventReportHandler", "bytes length after compress: " + arrayOfByte.length); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("EventReportHandler", localReaperConfig.getPostUrl()); //$NON-NLS-1$
				postBytes(arrayOfByte, localReaperConfig.getPostUrl());
			} else {
				byte[] arrayOfByte = payload.getBytes();
				Logger.debug("EventReportHandler", "no compress: " + arrayOfByte.length); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("EventReportHandler", localReaperConfig.getReportUrl()); //$NON-NLS-1$
				postBytes(arrayOfByte, localReaperConfig.getReportUrl());
			}
			Logger.debug("EventReportHandler", "post finished."); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception localException) {
			posted = 0;
			Logger.error("EventReportHandler", "Exception when post events. " + localException.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
					localException);
		}
		return posted;
	}

}
