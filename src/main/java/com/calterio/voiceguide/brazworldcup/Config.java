/*
 * Holds static values the screens read. A static block fills the version name, install path,
 * channel and screen metrics from the running application the first time Config is used; the other
 * fields are plain switches and login fields. initDirectory builds the folder tree under ROOT_DIR,
 * and getLoginState asks LoginCommon rather than a cached flag.
 */
package com.calterio.voiceguide.brazworldcup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.calterio.base.MfwBaseApplication;
import com.calterio.uniloginsdk.LoginCommon;
import com.calterio.voiceguide.brazworldcup.data.response.AccountModelItem;

import java.io.File;

/** App-wide values: the device and package facts read at start, the switches and the login state. */
public class Config {

    public static final String ROOT_DIR = "/sdcard/mfo/voiceguide_worldcup/";

    public static boolean gamblingSwitch = false;
    public static boolean appWallShow = true;

    public static boolean _isLogin = false;
    public static AccountModelItem _AccountInfo;

    public static String _AppVerName = "1.0";
    public static String _Channel = "UnKnown";
    public static String APPDIR = "";

    public static int STATUS_BAR_HEIGHT = 0;
    public static int _ScreenWidth;
    public static int _ScreenHeight;
    public static float _Density = 1f;

    static {
        Context context = MfwBaseApplication.getInstance();
        // With no application instance yet, every field keeps its default and the screen size
        // stays 0.
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                _AppVerName = info.versionName;
                ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                APPDIR = app.sourceDir;
                // The channel comes from a manifest meta-data entry; when that entry is absent,
                // "UnKnown" stays.
                if (app.metaData != null && app.metaData.getString("UMENG_CHANNEL") != null) {
                    _Channel = app.metaData.getString("UMENG_CHANNEL");
                }
            } catch (Exception e) {
                // the defaults stay
            }
            // Read outside the try, so the screen metrics are filled even when the package lookup
            // fails.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            _ScreenWidth = dm.widthPixels;
            _ScreenHeight = dm.heightPixels;
            _Density = dm.density;
        }
    }

    /** Creates the app's folders under the root. */
    public static void initDirectory() {
        for (String dir : new String[] {".imagecache", "pkg", ".db", "cache"}) {
            // mkdirs also creates ROOT_DIR itself and does nothing for folders that already exist;
            // its result is not checked.
            new File(ROOT_DIR, dir).mkdirs();
        }
    }

    /** Follows the login SDK, so a logout shows at once. */
    public static boolean getLoginState() {
        return LoginCommon.isLogin();
    }
}
