/*
 * Android application object that prepares process-wide state at start-up: crash handling, login
 * and sharing SDKs, analytics, storage folders under a fixed external path, and two bundled voice
 * guide packages. onCreate runs these steps in a set order. Folders are made first. initData then
 * extracts the bundled zip assets into pkg/83 and pkg/84 if either folder is absent, and loads
 * each into a VoiceArchive field. A static instance, set in onCreate, gives other code access to
 * those archives, the current package item and the list of live activities, which exit finishes
 * before ending the process.
 */
package com.calterio.voiceguide.brazworldcup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.WeiboGridView;

import com.calterio.base.MfwBaseApplication;
import com.calterio.base.utils.ImageCache;
import com.calterio.base.utils.ZipFileHandler;
import com.calterio.uniloginsdk.UniLogin;
import com.calterio.voiceguide.brazworldcup.data.response.AccountModelItem;
import com.calterio.voiceguide.brazworldcup.business.VoiceGuideBusiness;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.brazworldcup.data.response.PkgModelItem;
import com.calterio.voiceguide.brazworldcup.msgs.MsgRequestController;
import com.calterio.voiceguide.brazworldcup.service.VoiceGuideBrazService;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.utility.helper.CrashHandler;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceGuideBrazApplication extends MfwBaseApplication {
    public static boolean DEBUG = true;
    public static int VERSION_CODE = 0;
    public static String VERSION_NAME = null;
    public static String channelID = "91store";
    public static int SCREEN_WIDTH = 0;// px
    public static int SCREEN_HEIGHT = 0; // px
    public static float SCREEN_DENSITY = 0; // 0.75/1.0/1.5
    /**
     * Set only in onCreate, so it stays null until the system has created the application.
     */
    public static VoiceGuideBrazApplication instance = null;

    public static final String PACKAGE = "com.calterio.voiceguide.brazworldcup";

    /**
     * Throws rather than returning null, so a caller that runs before onCreate fails at once
     * instead of failing later on a null reference.
     */
    public static VoiceGuideBrazApplication getInstance() {
        if (instance == null) {
            throw new RuntimeException("Application has not initialed but how could you call me!!");
        }
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super so that later start-up steps, and anything they trigger, can
        // already call getInstance.
        instance = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());


        // Created before any activity can register, because addActivity, removeActivity and exit
        // all iterate or query this list without a null check.
        mActivities = new ArrayList<Activity>();

        UniLogin.initUniLoginSDK(getApplicationContext(), "YOUR_UNILOGIN_APP_ID", "YOUR_UNILOGIN_APP_KEY");

        WeiboGridView.allowMfwShare = false;



        // Runs before initData, which writes package files under the same root folder.
        Config.initDirectory();

        initData();

        initShareSdk();
        setNoMedia();
        // The online parameters are refreshed before the "gambling" parameter is read below; the
        // switch is true only when that value equals "on" exactly.
        MobclickAgent.updateOnlineConfig(this);
        getMsg();

        Config.gamblingSwitch = MobclickAgent.getConfigParams(this, "gambling").equals("on");

        // Initialises the second analytics agent with the app id string resource and the channel
        // held in Config._Channel.
        TCAgent.init(this, getString(R.string.app_id),Config._Channel);
    }


    private void initShareSdk() {
        AbstractWeibo.initSDK(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void setImageCachePath() {
        ImageCache.setCachePath("/sdcard/mfo/voiceguide_worldcup/.imagecache/");

    }
    @Override
    public void updateUserInfo() {

        SharedPreferences preferences = getSharedPreferences("VoiceGuidePre", Context.MODE_PRIVATE);
        Config._isLogin = preferences.getBoolean("isLogin", false);

        if (Config._isLogin) {
            String accountJson = preferences.getString("userinfo", "");
            Config._AccountInfo = new AccountModelItem();
            try {
                Config._AccountInfo.parseJson(new JSONObject(accountJson));
            } catch (JSONException e) {
                Config._AccountInfo = null;
            }


        }

    }
    @Override
    public String getRootPath() {

        return "/sdcard/mfo/voiceguide_worldcup/";
    }

    private void initData() {

        ImageCache.setCachePath("/sdcard/mfo/voiceguide_worldcup/.imagecache/");

        // The root is only checked when the image cache folder is absent; mkdirs creates every
        // missing parent folder in one call.
        if(!new File("/sdcard/mfo/voiceguide_worldcup/.imagecache/").exists()){

            File f = new File("/sdcard/mfo/voiceguide_worldcup/");
            if(!f.exists()){
                f.mkdirs();
            }

        }
          // When pkg/83 or pkg/84 is absent, both the 83 and 84 packages are extracted again from
          // assets.
          if(!new File("/sdcard/mfo/voiceguide_worldcup/pkg/83").exists()
                  || !new File("/sdcard/mfo/voiceguide_worldcup/pkg/84").exists()){
           importData();
         }

        // Loaded after any import, so getPkgData reads the freshly extracted folders; each call
        // uses its own business object.
        mVoiceArchiveEN = new VoiceGuideBusiness().getPkgData("83");
        mVoiceArchivePOR = new VoiceGuideBusiness().getPkgData("84");

    }

    /**
     * Each package is copied from assets into a temporary file under pkg, unzipped into its own
     * folder and then deleted. The two packages use separate try blocks and different temporary
     * names (data and data2), so a failure on 83 is only logged and 84 is still attempted.
     */
    private void importData() {
        try {
            File f = new File("/sdcard/mfo/voiceguide_worldcup/pkg", "data");


            if (!f.getParentFile().exists()) {


                f.getParentFile().mkdirs();
            }

            OutputStream out = new FileOutputStream(f);
            InputStream in = this.getAssets().open("83.zip");
            byte buffer[] = new byte[1024];
            int length = 0;

            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes would also
            // end it.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
            in.close();
            out.close();
            ZipFileHandler zipfilehandler = new ZipFileHandler();
            zipfilehandler.unzipFile("/sdcard/mfo/voiceguide_worldcup/pkg/data", "/sdcard/mfo/voiceguide_worldcup/pkg/83");
            f.delete();

        } catch (Exception e) {
           Log.e("-----","-----");
        }

        try {
            File f = new File("/sdcard/mfo/voiceguide_worldcup/pkg", "data2");


            if (!f.getParentFile().exists()) {


                f.getParentFile().mkdirs();
            }

            OutputStream out = new FileOutputStream(f);
            InputStream in = this.getAssets().open("84.zip");
            byte buffer[] = new byte[1024];
            int length = 0;

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
            in.close();
            out.close();
            ZipFileHandler zipfilehandler = new ZipFileHandler();
            zipfilehandler.unzipFile("/sdcard/mfo/voiceguide_worldcup/pkg/data2", "/sdcard/mfo/voiceguide_worldcup/pkg/84");
            f.delete();

        } catch (Exception e) {
           Log.e("-----","-----");
        }


    }

    private void startBackService() {
        try {
            Intent intent = new Intent(this, VoiceGuideBrazService.class);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras, so calling this again does not create a second alarm target.
            PendingIntent pIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // First fires immediately, then every six hours; RTC_WAKEUP wakes the device to
            // deliver it.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    6 * AlarmManager.INTERVAL_HOUR, pIntent);
        } catch (Exception e) {

        }

    }
    private void setNoMedia() {
        try {
            // Android media scanning skips folders that contain an entry named .nomedia, so this
            // keeps cached files out of media galleries.
            File nomedia = new File("/sdcard/mfo/voiceguide_worldcup/.nomedia/");

            if(!nomedia.exists()){
                nomedia.mkdirs();
            }

        }catch (Exception e){

        }

    }

    private void getMsg(){
        // The "newMsgCache" flag makes the timestamp reset happen only on the first launch. The
        // flag is then saved synchronously with commit, and every launch still requests all
        // messages.
        boolean cache = getSharedPreferences("VoiceGuidePre", Context.MODE_PRIVATE).getBoolean("newMsgCache", false);

        if(!cache){
            MsgRequestController.getInstance().resetTimeStamp();
            getSharedPreferences("VoiceGuidePre", Context.MODE_PRIVATE).edit().putBoolean("newMsgCache", true).commit();
        }
        MsgRequestController.getInstance().requestMsg("all");

    }



    /**
     * Finishes every registered activity, closing the main tab without its exit animation. It then
     * stops the sharing SDK and ends the whole process with System.exit(0).
     */
    public void exit() {
        for (Activity activity : mActivities) {
            if (activity instanceof MainTab) {
                ((MainTab) activity).finishWithoutAnim();
            } else {
                activity.finish();
            }
        }
        AbstractWeibo.stopSDK(this);
        System.exit(0);
    }

    /**
     * sdk支持情况
     */
    public static boolean isMeiZu() {
        // True when the channel matches at API 14 or above, or when the device model is either
        // listed string, whatever the channel.
        return ("MeiZu".equalsIgnoreCase(Config._Channel) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                || "M040".equalsIgnoreCase(Build.MODEL) || "M351".equalsIgnoreCase(Build.MODEL);
    }

    public void addActivity(Activity activity) {

        // Guards against duplicates, so an activity that registers twice is still finished only
        // once by exit.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (mActivities.contains(activity)) {
            mActivities.remove(activity);
        }
    }

    public VoiceArchive getmVoiceArchive(String pkgId) {
        // Any id other than "83" returns the second archive; a null id throws NullPointerException
        // from equals.
        if(pkgId.equals("83")){
            return mVoiceArchiveEN;
        }else {
            return mVoiceArchivePOR;
        }

    }

    public VoiceArchive getmVoiceArchiveEN() {
        return mVoiceArchiveEN;
    }

    public void setmVoiceArchiveEN(VoiceArchive mVoiceArchiveEN) {
        this.mVoiceArchiveEN = mVoiceArchiveEN;
    }

    public VoiceArchive getmVoiceArchivePOR() {
        return mVoiceArchivePOR;
    }

    public void setmVoiceArchivePOR(VoiceArchive mVoiceArchivePOR) {
        this.mVoiceArchivePOR = mVoiceArchivePOR;
    }

    public PkgModelItem getCurrentPkgItem() {
        return CurrentPkgItem;
    }

    public void setCurrentPkgItem(PkgModelItem currentPkgItem) {
        CurrentPkgItem = currentPkgItem;
    }

    /**
     * The package the user is currently working with; null until setCurrentPkgItem is called.
     */
    private PkgModelItem CurrentPkgItem;
    private VoiceArchive mVoiceArchiveEN;
    private VoiceArchive mVoiceArchivePOR;

    public ArrayList<Activity> mActivities;
}
