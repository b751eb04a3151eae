package com.lenovo.lps.reaper.sdk.g;

import android.content.Context;

/**
 * Reaper config.
 * 
 */
public final class ReaperConfig {

	/**
	 * Instance.
	 */
	private static final ReaperConfig instance = new ReaperConfig();

	/**
	 * Application configuration.
	 */
	private AppConfig appConfig;

	/**
	 * Device configuration.
	 */
	private DeviceConfig deviceConfig;

	/**
	 * Server configuration.
	 */
	private ServerConfig serverConfig;

	/**
	 *Miscellaneous configuration. 
	 */
	private MiscConfig miscConfig;

	private Context context;

	private ReaperConfig() {}

	/**
	 * Get singleton instance.
	 * 
	 * @return singleton instance
	 */
	public static ReaperConfig getInstance() {
		return instance;
	}

	/**
	 * Get message url.
	 * @return message url
	 */
	public String getMessageUrl() {
		return serverConfig.getMessageUrl();
	}

	/**
	 * Get sync did url.
	 * @return sync did url
	 */
	public String getDidSyncUrl() {
		return serverConfig.getDidSyncUrl();
	}

	/**
	 * Get app params url.
	 * @return app params url
	 */
	public String getAppParamsUrl() {
		return serverConfig.getAppParamsUrl();
	}

	/**
	 * Get server host.
	 * @return server host
	 */
	public String getHost() {
		return serverConfig.getHost();
	}

	/**
	 * Get SDK Version.
	 * @return SDK Version
	 */
	public String getSdkVersion() {
		return serverConfig.getSdkVersion();
	}

	/**
	 * Get custom reaper server.
	 * @return custom reaper server
	 */
	public String getCustomServer() {
		return serverConfig.getCustomServer();
	}

	/**
	 * Get misc value A.
	 * @return misc value A
	 */
	public String getMiscValueA() {
		return miscConfig.getMiscValueA();
	}

	/**
	 * Get misc value B.
	 * @return misc value B
	 */
	public String getMiscValueB() {
		return miscConfig.getMiscValueB();
	}

	/**
	 * Setter versionCode.
	 * @param versionCode version code
	 */
	public void setVersionCode(int versionCode) {
		appConfig.setVersionCode(versionCode);
	}


	/**
	 * Get context.
	 * @return application context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Setter channel.
	 * @param channel channel string
	 */
	public void setChannel(String channel) {
		appConfig.setChannel(channel);
	}

	/**
	 * Get versionName.
	 * @return versionName
	 */
	public String getVersionName() {
		return appConfig.getVersionName();
	}

	/**
	 * Setter versionName.
	 * @param versionName version name
	 */
	public void setVersionName(String versionName) {
		appConfig.setVersionName(versionName);
	}

	/**
	 * Getter versionCode.
	 */
	public int getVersionCode() {
		return appConfig.getVersionCode();
	}

	/**
	 * Setter device id.
	 * @param deviceId device id
	 */
	public void setDeviceId(String deviceId) {
		deviceConfig.saveDeviceId(deviceId);
	}

	/**
	 * Get Application Token.
	 * @return application token
	 */
	public String getApplicationToken() {
		return appConfig.getApplicationToken();
	}

	/**
	 * Get Channel.
	 * @return channel
	 */
	public String getChannel() {
		return appConfig.getChannel();
	}

	/**
	 * Get Event Limits.
	 * @return event limits
	 */
	public int[] getEventLimits() {
		return appConfig.getEventLimits();
	}

	/**
	 * Getter autoDispatch.
	 * @return autoDispatch auto dispatching data.
	 */
	public boolean isAutoDispatch() {
		return appConfig.isAutoDispatch();
	}

	/**
	 * Screen size.
	 * @return screen size
	 */

	public String getScreenSize() {
		return deviceConfig.getScreenSize();
	}

	/**
	 * Get suffix.
	 * @return suffix
	 */
	public String getSuffix() {
		return deviceConfig.getSuffix();
	}

	/**
	 * Get device tag.
	 * 
	 * @return DeviceTag;
	 */
	public String getDeviceTag() {
		return deviceConfig.getDeviceTag();
	}



	/**
	 * Get device code.
	 * @return device code
	 */
	public String getDeviceCode() {
		return deviceConfig.getDeviceCode();
	}

	/**
	 * Getter osVersion.
	 * @return os version
	 */
	public String getOsVersion() {
		return deviceConfig.getOsVersion();
	}

	/**
	 * Getter language2.
	 * @return language
	 */
	public String getLanguage2() {
		return deviceConfig.getLanguage2();
	}

	/**
	 * Getter country2.
	 * @return country
	 */
	public String getCountry2() {
		return deviceConfig.getCountry2();
	}

	/**
	 * Getter model.
	 * @return model
	 */
	public String getModel() {
		return deviceConfig.getModel();
	}

	/**
	 * Getter device id.
	 * @return device id
	 */
	public String getDeviceId() {
		return deviceConfig.getDeviceId();
	}

	/**
	 * Getter subscriber id.
	 * @return subscriber id
	 */
	public String getSubscriberId() {
		return deviceConfig.getSubscriberId();
	}

	/**
	 * Getter hasAllPermissions.
	 * @return do we have all permissions for reaper sdk?
	 */
	public boolean hasAllPermissions() {
		return deviceConfig.hasAllPermissions();
	}

	/** Is storage permission granted? */
	public boolean hasStoragePermission() {
		return deviceConfig.hasStoragePermission();
	}

	public String getManufacturer() {
		return deviceConfig.getManufacturer();
	}



	// initiate ********************************************************

	/**
	 * Load config data from store.
	 * @param context application context
	 */
	public void init(Context context) {
		this.context = context;
		appConfig = new AppConfig();
		deviceConfig = new DeviceConfig();
		serverConfig = new ServerConfig();
		miscConfig = new MiscConfig();
		appConfig.init(context);
		deviceConfig.init(context);
		serverConfig.init(context);
	}

	/**
	 * Init the server urls.
	 * @param mainUrl main url
	 */
	public void setServerUrl(String mainUrl) {
		serverConfig.updateUrls(mainUrl);
	}

	/**
	 * Save server info to storage, including dispatching domain and ttl.
	 * @param server dispatching domain
	 * @param ttl server time to live
	 */
	public void saveServer(String server, long ttl) {
		serverConfig.saveServer(server, ttl);
	}

	/**
	 * Sync device id and save it to storage.
	 * @param storageDeviceId device id stored
	 * @param anotherDeviceId device id another
	 */
	public void syncDeviceId(String storageDeviceId, String anotherDeviceId) {
		deviceConfig.syncDeviceId(storageDeviceId, anotherDeviceId);
	}

	/**
	 * Check whether the server stored expired.
	 * @return true if expired
	 */
	public boolean isServerConfigExpired() {
		return serverConfig.isExpired();
	}

	/**
	 * Setter application token.
	 * @param id application token
	 */
	public void setApplicationToken(String id) {
		appConfig.setApplicationToken(id);
	}

	/**
	 * Set some value, paired by key.
	 * @param key key
	 * @param value value
	 */
	public void setMiscValue(String key, String value) {
		 miscConfig.setMiscValue(key, value);
	}

	public String getPostUrl() {
		return serverConfig.getPostUrl();
	}

	public String getReportUrl() {
		return serverConfig.getReportUrl();
	}

	/**
	 * @return the configUrl
	 */
	public String getConfigUrl() {
		return serverConfig.getConfigUrl();
	}

	/**
	 * Getter Whether to use local dispatching from custom integrating.
	 * @return The customDispatch whether use local dispatching.
	 */
	public boolean isCustomDispatch() {
		return serverConfig.isCustomDispatch();
	}

}
