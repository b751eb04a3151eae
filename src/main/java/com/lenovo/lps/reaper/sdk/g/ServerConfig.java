package com.lenovo.lps.reaper.sdk.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.a.ReportPolicy;
import com.lenovo.lps.reaper.sdk.b.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * ServerConfig - specify server urls
 * 
 */
final class ServerConfig {

	private String appParamsUrl;
	private String configUrl;
	private String didSyncUrl;
	private String messageUrl;
	private String postUrl;
	private String reportUrl;
	private String joinUrl;
	private String host;
	private String sdkVersion;


	private String customServer;

	private boolean forceUpdate;
	/** Whether to use local dispatching from custom integrating. */
	private boolean customDispatch;
	/** Whether the SDK is in test mode? */
	private boolean testMode;

	/**
	 * Network location: Reaper server latest dispatching domain.
	 * 
	 * @see #saveServer(String, long)
	 */
	private String server;
	/** Time to live of server dispatching. @see #saveServer(String, long) */
	private long ttl;
	/** When we save the server last time, in ms. @see #saveServer(String, long) */
	private long timestamp;

	private Context context;

	ServerConfig() {}

	/**
	 * Init server urls at start up.
	 * 
	 * @param context reaper application context
	 */
	public void init(Context context) {
		try {
			this.context = context;
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			sdkVersion = "2.4.3"; //$NON-NLS-1$
			if (appInfo.metaData != null) {
				customServer = appInfo.metaData.getString("lenovo:customReaperServer"); //$NON-NLS-1$
				forceUpdate = appInfo.metaData.getBoolean("lenovo:forceUpdateConfig"); //$NON-NLS-1$
				ReportPolicy.getInstance().setForceUpdate(forceUpdate);
				testMode = appInfo.metaData.getBoolean("lenovo:isTestMode"); //$NON-NLS-1$
				Logger.setDebugEnabled(testMode);
				customDispatch = appInfo.metaData.getBoolean("lenovo:isCustomDispatch"); //$NON-NLS-1$
			}
			if ((customServer != null) && (customServer.length() > 0)) {
				updateUrls(customServer);
			} else {
				SharedPreferences prefs = this.context.getSharedPreferences("ServerUrl", Context.MODE_PRIVATE); //$NON-NLS-1$
				ttl = prefs.getLong("TTL", 0L); //$NON-NLS-1$
				server = prefs.getString("Server", "http://stats-server.example"); //$NON-NLS-1$ //$NON-NLS-2$
				timestamp = prefs.getLong("TIMESTAMP", 0L); //$NON-NLS-1$
				updateUrls(server);
			}
		} catch (Exception e) {
			Logger.error("SDKConfig", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Update main url.
	 * 
	 * @param mainUrl main url
	 */
	public void updateUrls(String mainUrl) {
		try {
			if (mainUrl.endsWith("/")) { //$NON-NLS-1$
				mainUrl = mainUrl.substring(0, mainUrl.length() - 1);
			}
			URL url = new URL(mainUrl);
			postUrl = new StringBuilder(mainUrl).append("/reaper/server/post2").toString(); //$NON-NLS-1$
			joinUrl = new StringBuilder(mainUrl).append("/reaper/server/joint2").toString(); //$NON-NLS-1$
			reportUrl = new StringBuilder(mainUrl).append("/reaper/server/report2").toString(); //$NON-NLS-1$
			configUrl = new StringBuilder(mainUrl).append("/reaper/server/config2").toString(); //$NON-NLS-1$
			messageUrl = new StringBuilder(mainUrl).append("/reaper/server/message2").toString(); //$NON-NLS-1$
			didSyncUrl = new StringBuilder(mainUrl).append("/reaper/server/didsync").toString(); //$NON-NLS-1$
			appParamsUrl = new StringBuilder(mainUrl).append("/reaper/server/appparams").toString(); //$NON-NLS-1$
			host = url.getHost();
			if (url.getPort() != -1)
				url.getPort();
			if (Logger.isDebugEnabled()) {
				Logger.debug("SDKConfig", "reportWithCompressUrl: " + postUrl.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("SDKConfig", "reportJointUrl: " + joinUrl.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("SDKConfig", "reportUrl: " + reportUrl.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("SDKConfig", "configUrl: " + configUrl.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.debug("SDKConfig", "didSyncUrl: " + didSyncUrl.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (MalformedURLException e) {
			Log.e("SDKConfig", "initReportAndConfigurationUrl. " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Save server to storage for later start up use.
	 * 
	 * @param host server url
	 * @param ttl time to live of the server, in seconds
	 */
	public void saveServer(String host, long ttl) {
		this.ttl = ttl;
		server = host;
		timestamp = System.currentTimeMillis();
		updateUrls(this.server);
		SharedPreferences prefs = this.context.getSharedPreferences("ServerUrl", Context.MODE_PRIVATE); //$NON-NLS-1$
		boolean saved = prefs.edit()
				.putString("Server", host).putLong("TTL", ttl).putLong("TIMESTAMP", timestamp) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.commit();
		if (saved) {
			if (Logger.isDebugEnabled()) {
				Logger.info("SDKConfig", "ServerUrl Has Saved: " + host); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			Logger.warn("SDKConfig", "ServerUrl Save Failed."); //$NON-NLS-1$
		}
	}

	/**
	 * Check whether server is expired.
	 * @return true if expired
	 */
	public boolean isExpired() {
		long l = (System.currentTimeMillis() - timestamp) / 1000L;
		return l > ttl;
	}

	public String getPostUrl() {
		if (postUrl == null) {
			postUrl = new StringBuilder("http://stats-server.example") //$NON-NLS-1$
			.append("/reaper/server/post2").toString(); //$NON-NLS-1$
		}
		return postUrl;
	}

	public String getReportUrl() {
		if (reportUrl == null) {
			reportUrl = new StringBuilder("http://stats-server.example") //$NON-NLS-1$
			.append("/reaper/server/report2").toString(); //$NON-NLS-1$
		}
		return reportUrl;
	}

	public String getConfigUrl() {
		if (configUrl == null) {
			configUrl = new StringBuilder("http://stats-server.example") //$NON-NLS-1$
			.append("/reaper/server/config2").toString(); //$NON-NLS-1$
		}
		return configUrl;
	}

	public String getMessageUrl() {
		if (messageUrl == null) {
			return new StringBuilder("http://stats-server.example") //$NON-NLS-1$
			.append("/reaper/server/message2").toString(); //$NON-NLS-1$
		}
		return messageUrl;
	}

	public String getDidSyncUrl() {
		if (didSyncUrl == null) {
			didSyncUrl = new StringBuilder("http://stats-server.example") //$NON-NLS-1$
			.append("/reaper/server/didsync").toString(); //$NON-NLS-1$
		}
		return didSyncUrl;
	}

	public String getAppParamsUrl() {
		if (appParamsUrl == null) {
			appParamsUrl = new StringBuilder("http://stats-server.example") //$NON-NLS-1$
			.append("/reaper/server/appparams").toString(); //$NON-NLS-1$
		}
		return appParamsUrl;
	}

	/**
	 * Getter host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Getter sdkVersion
	 */
	public String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Getter customDispatch
	 */
	public boolean isCustomDispatch() {
		return customDispatch;
	}

	public String getCustomServer() {
		return customServer;
	}

}
