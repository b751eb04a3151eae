package com.calterio.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calterio.base.common.MfwCommon;

/**
 * Base application: keeps the running instance, reads the channel, then runs the subclass hooks
 * (image cache path, stored user info) at the start of onCreate.
 */
public abstract class MfwBaseApplication extends Application {

    private static MfwBaseApplication sInstance;

    public static MfwBaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            if (channel != null) {
                MfwCommon._Channel = channel;
            }
        } catch (Exception e) {
            // the channel stays "UnKnown"
        }
        setImageCachePath();
        updateUserInfo();
    }

    public abstract void setImageCachePath();

    public abstract void updateUserInfo();

    public abstract String getRootPath();
}
