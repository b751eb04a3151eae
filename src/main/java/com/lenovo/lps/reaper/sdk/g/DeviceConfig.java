package com.lenovo.lps.reaper.sdk.g;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.b.DataUtil;
import com.lenovo.lps.reaper.sdk.b.DeviceInfo;
import com.lenovo.lps.reaper.sdk.b.Logger;

import java.util.Locale;

/**
 * DeviceConfig - device configuration parameters.
 * 
 */
public final class DeviceConfig {

	/** context. */
	private Context context;

	/** The device id. */
	private String deviceId;

	/** Locale. */
	private Locale locale;

	/** The country code 2, default empty. */
	private String country;

	/** The language code 2, default empty. */
	private String language;

	/** OS version, default empty. */
	private String osVersion;

	/** The model, default empty. */
	private String model;

	/** The manufacturer, default empty. */
	private String manufacturer;

	/** The telephony subscriber id. */
	private String subscriberId;

	/** The telephony line number. */
	private String lineNumber;

	/** whether permission WRITE_SETTINGS is granted. */
	private boolean settingsPermission;

	/** whether permission WRITE_EXTERNAL_STORAGE is granted. */
	private boolean storagePermission;

	/** The screen size built from widthPixels and heightPixels. */
	private String screenSize;

	/**
	 * The suffix appended to the device id.
	 */
	private String suffix;

	/**
	 * Encoded device tag.
	 */
	private String deviceTag;

	/**
	 * Device code.
	 */
	private String deviceCode;

	public DeviceConfig() {}

	/**
	 * Load the device id from system settings; if none is there yet,
	 * store the given one into system settings.
	 * 
	 * @return DeviceId, or null if none could be loaded or stored
	 */
	private String loadOrStoreDeviceId(String newDeviceId) {
		Logger.debug("DeviceConfig", "save device id into system settings."); //$NON-NLS-1$ //$NON-NLS-2$
		String id = android.provider.Settings.System.getString(this.context.getContentResolver(), "ReaperAssignedDeviceId"); //$NON-NLS-1$
		if (id != null) {
			return id;
		}
		
		
		if (newDeviceId != null) {
			try {
				boolean stored = android.provider.Settings.System.putString(this.context.getContentResolver(),
						"ReaperAssignedDeviceId", newDeviceId); //$NON-NLS-1$
				return stored ? newDeviceId : null;
			} catch (SecurityException e) {
				Log.e("DeviceConfig", e.getMessage()); //$NON-NLS-1$
			}
		}
		
		return null;
	}

	/**
	 * Save DeviceId into Storage.
	 */
	private void saveDeviceIdToStorage(String did) {
		Logger.debug("DeviceConfig", "saving device id into storage."); //$NON-NLS-1$ //$NON-NLS-2$
		if (storagePermission) {
			DataUtil.writeToFile("/LenovoReaper/did", did); //$NON-NLS-1$
			Logger.debug("DeviceConfig", "saved device id into storage."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Set device id in memory.
	 * @param did
	 */
	private void setDeviceId(String did) {
		if (did != null) {
			int i = did.indexOf(""); //$NON-NLS-1$
			if (i != -1) {
				deviceId = did.substring(0, i);
			}
		}
	}

	public String getScreenSize() {
		return screenSize;
	}

	/**
	 * Load config data from store.
	 * @param context application context passed in
	 */
	public void init(Context context) {
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenSize = new StringBuilder(String.valueOf(metrics.widthPixels)).append("") //$NON-NLS-1$
				.append(String.valueOf(metrics.heightPixels)).toString();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = telephonyManager.getSubscriberId();
			lineNumber = telephonyManager.getLine1Number();
			if (lineNumber == null) {
				lineNumber = "0"; //$NON-NLS-1$
			}
		} catch (Exception e) {
			Log.e("DeviceConfig", e.getMessage()); //$NON-NLS-1$
		}
		DeviceInfo.init(context);
		deviceCode = DeviceInfo.getDeviceCode();
		suffix = DeviceInfo.getSuffix();
		deviceTag = DeviceInfo.getDeviceTag();
		locale = Locale.getDefault();
		country = Locale.getDefault().getCountry() == null ? "" : Locale //$NON-NLS-1$
				.getDefault().getCountry().toLowerCase();
		language = Locale.getDefault().getLanguage() == null ? "" : Locale //$NON-NLS-1$
				.getDefault().getLanguage().toLowerCase();
		osVersion = Build.VERSION.RELEASE;
		model = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		if (osVersion == null) {
			osVersion = ""; //$NON-NLS-1$
		} else {
			osVersion = DataUtil.encode(osVersion);
		}
		if (model == null) {
			model = ""; //$NON-NLS-1$
		} else {
			model = DataUtil.encode(model);
		}
		if (manufacturer == null) {
			manufacturer = ""; //$NON-NLS-1$
		} else {
			manufacturer = DataUtil.encode(manufacturer);
		}
		if (screenSize == null) {
			screenSize = ""; //$NON-NLS-1$
		} else {
			screenSize = DataUtil.encode(screenSize);
		}
		if (language == null) {
			language = ""; //$NON-NLS-1$
		} else {
			language = DataUtil.encode(language);
		}
		if (country == null) {
			country = ""; //$NON-NLS-1$
		} else {
			country = DataUtil.encode(country);
		}
		if (suffix == null) {
			suffix = ""; //$NON-NLS-1$
		} else {
			suffix = DataUtil.encode(suffix);
		}
		PackageManager pm = this.context.getPackageManager();
		String packageName = this.context.getPackageName();
		int storageCheck = pm.checkPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
		int settingsCheck = pm.checkPermission(
				Manifest.permission.WRITE_SETTINGS, packageName);
		storagePermission = storageCheck == PackageManager.PERMISSION_GRANTED;
		settingsPermission = settingsCheck == PackageManager.PERMISSION_GRANTED;
		if (Logger.isDebugEnabled()) {
			String tempString = deviceCode + "; " + suffix + "; " + screenSize + "; " + osVersion + "; " + locale //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					+ "; " + country + "; " + language + "; " + model + "; " + manufacturer;  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Logger.debug("DeviceConfig", tempString); //$NON-NLS-1$
		}
	}

	/**
	 * Append the suffix to the device id, store it into system settings
	 * and storage, and keep it in memory.
	 * 
	 * @param did device id
	 */
	public void saveDeviceId(String did) {
		if (did != null) {
			did = new StringBuilder(did).append("").append(suffix).toString(); //$NON-NLS-1$
			String stored = loadOrStoreDeviceId(did);
			did = stored != null ? stored : did;
			setDeviceId(did);
			saveDeviceIdToStorage(did);
		}
	}

	/**
	 * Sync device id from storage or another device id.
	 * @param storageDeviceId device id read from storage
	 * @param anotherDeviceId device id read from another location
	 */
	public void syncDeviceId(String storageDeviceId, String anotherDeviceId) {
		String did = null;
		if (storageDeviceId == null) {
			if (anotherDeviceId != null
					&& anotherDeviceId.endsWith(new StringBuilder().append("")
							.append(suffix).toString())) {
				did = loadOrStoreDeviceId(anotherDeviceId);
			}
		} else {
			if (anotherDeviceId == null || !storageDeviceId.equals(anotherDeviceId)) {
				saveDeviceIdToStorage(storageDeviceId);
			}
		}
		did = did != null ? did : storageDeviceId;
		setDeviceId(did);
	}

	/**
	 * Getter suffix.
	 * @return The suffix.
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * Getter deviceTag.
	 * @return The deviceTag
	 */
	public String getDeviceTag() {
		return deviceTag;
	}

	/**
	 * Getter deviceCode.
	 * @return The deviceCode
	 */
	public String getDeviceCode() {
		return deviceCode;
	}

	/**
	 * Getter osVersion.
	 * @return The osVersion
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * Getter language.
	 * @return The language
	 */
	public String getLanguage2() {
		return language;
	}

	/**
	 * Getter country.
	 * @return The country
	 */
	public String getCountry2() {
		return country;
	}

	/**
	 * Getter model.
	 * @return The model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Getter manufacturer.
	 * @return The manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Getter deviceId.
	 * @return The deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Getter subscriberId.
	 * @return subscriberId
	 */
	public String getSubscriberId() {
		return subscriberId;
	}

	/**
	 * Getter hasAllPermissions.
	 * @return do we have all permissions for reaper sdk?
	 */
	public boolean hasAllPermissions() {
		return storagePermission && settingsPermission;
	}

	/** Is storage permission granted? */
	public boolean hasStoragePermission() {
		return storagePermission;
	}

}
