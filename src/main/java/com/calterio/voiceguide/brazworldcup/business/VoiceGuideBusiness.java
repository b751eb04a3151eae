package com.calterio.voiceguide.brazworldcup.business;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.calterio.voiceguide.brazworldcup.data.pkgjson.Category;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.SubCategory;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.brazworldcup.utility.file.FileHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Loads voice packages and plays their audio. One sound plays at a time in the whole app: a new
 * play stops the one before; when playback ends or fails, what = 1 goes to the caller's handler.
 */
public class VoiceGuideBusiness {

    private static final String PKG_ROOT = "/sdcard/mfo/voiceguide_worldcup/pkg/";
    private static final String DATA_FILE = "data.json";
    private static final int SPEAK_COMPLETE = 1;

    private static MediaPlayer sPlayer;
    private static Handler sHandler;
    private static VoiceGuideBusiness sOwner;

    /**
     * The package extracted to pkg/<pkgId>: its categories from data.json, with the stored
     * favourites marked and listed newest first. Never null; a package that cannot be read is empty.
     */
    public VoiceArchive getPkgData(String pkgId) {
        VoiceArchive archive = new VoiceArchive(pkgId);
        HashMap<String, Statement> byId = new HashMap<String, Statement>();
        try {
            JSONObject json = new JSONObject(new String(
                    FileHandler.readRawDataFromFile(new File(PKG_ROOT + pkgId, DATA_FILE)), "UTF-8"));
            JSONArray cats = json.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                Category cat = new Category(cats.getJSONObject(i), pkgId);
                archive.getListOfCategory().add(cat);
                for (SubCategory sub : cat.getSubCategoryList()) {
                    for (Statement s : sub.getStatementList()) {
                        byId.put(s.getId(), s);
                    }
                }
            }
            for (String id : FavController.getInstance().getFavIds(pkgId)) {
                Statement s = byId.get(id);
                if (s != null) {
                    s.setCollection(true);
                    archive.getFavList().add(s);
                }
            }
        } catch (Exception e) {
        }
        return archive;
    }

    public void playVoice(Context context, String filePath, Handler handler) {
        stop(handler);
        MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        sHandler = handler;
        sOwner = this;
        PlayerListener listener = new PlayerListener();
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            ended(player);
        }
    }

    /** Plays audio held in memory (the translation's speech) from a temporary file. */
    public void playVoice(Context context, byte[] audio, Handler handler) {
        File file = new File(context.getCacheDir(), "voice.tmp");
        try {
            stop(handler);
            FileOutputStream out = new FileOutputStream(file);
            out.write(audio);
            out.close();
        } catch (Exception e) {
            handler.sendEmptyMessage(SPEAK_COMPLETE);
            return;
        }
        playVoice(context, file.getPath(), handler);
    }

    /** Stops what this instance is playing (a screen closing). */
    public void stopPlay() {
        if (sOwner == this) {
            release();
        }
    }

    /**
     * Stops the current sound before a new one. Its handler learns it ended unless it is the new
     * caller's, who restarts its own animation.
     */
    private static void stop(Handler next) {
        Handler previous = sHandler;
        if (sPlayer != null) {
            release();
            if (previous != next) {
                previous.sendEmptyMessage(SPEAK_COMPLETE);
            }
        }
    }

    private static void ended(MediaPlayer player) {
        if (player == sPlayer) {
            Handler handler = sHandler;
            release();
            handler.sendEmptyMessage(SPEAK_COMPLETE);
        }
    }

    private static void release() {
        try {
            sPlayer.stop();
        } catch (Exception e) {
        }
        sPlayer.release();
        sPlayer = null;
        sHandler = null;
        sOwner = null;
    }

    private static class PlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            ended(mp);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            ended(mp);
            return true;
        }
    }
}
