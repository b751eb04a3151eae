package com.lenovo.lps.reaper.sdk.g;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.b.DataUtil;
import com.lenovo.lps.reaper.sdk.b.Logger;

/**
 * AppConfig - App configuration parameters loading from store.
 * 
 */
public final class AppConfig {

	/**
	 * the appVersionCode.
	 */
	private int versionCode;

	/**
	 * the appVersionName.
	 */
	private String versionName;

	/**
	 * The application token of appVersion.
	 */
	private String applicationToken;

	/**
	 * The channel, default is "All".
	 */
	private String channel = "All"; //$NON-NLS-1$

	/**
	 * Whether to auto dispatch data to server.
	 */
	private boolean autoDispatch;
	
	/**
	 * Event num limits.
	 */
	private int[] eventLimits = new int[]{600, 600};

	public AppConfig() {}

	/**
	 * Init function.
	 * 
	 * @param context application context passed in
	 */
	public void init(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			if (appInfo.metaData != null) {
				applicationToken = appInfo.metaData.getString("lenovo:applicationToken"); //$NON-NLS-1$
				Object channelValue = appInfo.metaData.get("lenovo:channel"); //$NON-NLS-1$
				if (channelValue != null) {
					channel = String.valueOf(channelValue);
				}
				autoDispatch = appInfo.metaData.getBoolean("lenovo:autoDispatchData"); //$NON-NLS-1$
				
				Object eventNums = appInfo.metaData.get(""); //$NON-NLS-1$
				Object eventNum = appInfo.metaData.get(""); //$NON-NLS-1$
				try {
					if (eventNums != null) {
						eventLimits[0] = Integer.parseInt(String.valueOf(eventNums));
					}
					if (eventNum != null) {
						eventLimits[1] = Integer.parseInt(String.valueOf(eventNum));
					}
				} catch (Exception e) {
					Logger.error("AppConfig", "event num error", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			if (channel == null) {
				channel = ""; //$NON-NLS-1$
			} else {
				channel = DataUtil.encode(channel);
			}
			if (versionName == null) {
				versionName = ""; //$NON-NLS-1$
			} else {
				versionName = DataUtil.encode(versionName);
			}
			if (applicationToken == null) {
				applicationToken = ""; //$NON-NLS-1$
			} else {
				applicationToken = DataUtil.encode(applicationToken);
			}
			if (Logger.isDebugEnabled()) {
				String tempValues = versionName + "; " + versionCode + "; " + applicationToken + "; " + channel; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				Logger.debug("AppConfig", tempValues); //$NON-NLS-1$
			}
		} catch (Exception e) {
			Logger.error("AppConfig", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	public void setApplicationToken(String id) {
		if ((id != null) && (id.trim().length() != 0)) {
			applicationToken = DataUtil.encode(id);
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String version) {
		if ((version != null) && (version.trim().length() != 0)) {
			versionName = DataUtil.encode(version);
		}
	}

	/**
	 * Getter versionName.
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * Getter applicationToken.
	 */
	public String getApplicationToken() {
		return applicationToken;
	}

	/**
	 * Setter channel.
	 * @param channel channel
	 */
	public void setChannel(String channel) {
		if ((channel != null) && (channel.trim().length() != 0)) {
			this.channel = DataUtil.encode(channel);
		}
	}

	/**
	 * Getter channel.
	 * @return channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * Getter eventLimits.
	 * @return eventLimits
	 */
	public int[] getEventLimits() {
		return eventLimits;
	}

		/**
	 * Getter autoDispatch.
	 * @return autoDispatch
	 */
	public boolean isAutoDispatch() {
		return autoDispatch;
	}

}
