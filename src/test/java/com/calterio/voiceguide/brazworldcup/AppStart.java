/*
 * Helpers shared by the Robolectric tests. clean and restart simulate app starts. launch and next
 * open activities and keep their controllers in open, so resume can cycle them and closeAll can
 * destroy them. waitFor and idle drive the main looper, and the media provider installed by clean
 * records each data source played for lastPlayed.
 */
package com.calterio.voiceguide.brazworldcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.calterio.base.database.DataBaseHelper;
import com.calterio.voiceguide.brazworldcup.db.DbHelper;
import com.calterio.voiceguide.brazworldcup.ui.official.EnglishCatPanel;
import com.calterio.voiceguide.brazworldcup.ui.official.PortugalCatPanel;
import com.calterio.voiceguide.brazworldcup.ui.translate.TransFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** App starts for the data tests, and the screens they open (destroyed by closeAll). */
public final class AppStart {

    public static final File ROOT = StartAppTest.ROOT;
    /**
     * Controllers in launch order; closeAll walks them newest first.
     */
    private static final List<ActivityController<?>> open = new ArrayList<ActivityController<?>>();
    private static final List<DataSource> played = new ArrayList<DataSource>();

    public static DataSource lastPlayed() {
        // Throws if nothing has played since the provider was installed.
        return played.get(played.size() - 1);
    }

    /** A first start on an empty storage folder; every sound lasts a second. */
    public static VoiceGuideBrazApplication clean() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            // Every source gets a duration of 1000 ms and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        StartAppTest.delete(StartAppTest.ROOT);
        return restart();
    }

    /**
     * A new start of the process: the singletons holding the database and the main screen's pages
     * are dropped, and Application.onCreate runs.
     */
    public static VoiceGuideBrazApplication restart() throws Exception {
        // mDb is read reflectively from the old DbHelper instance so its open database can be
        // closed before the singleton is dropped.
        Field db = DataBaseHelper.class.getDeclaredField("mDb");
        db.setAccessible(true);
        Object old = single(DbHelper.class, "mInstance");
        if (old != null && db.get(old) != null) {
            ((SQLiteDatabase) db.get(old)).close();
        }
        // Clearing these static fields makes the next start create the pages anew, as a new
        // process would.
        single(PortugalCatPanel.class, "mCatFragment");
        single(EnglishCatPanel.class, "mCatFragment");
        single(TransFragment.class, "mTransFragment");
        VoiceGuideBrazApplication app = (VoiceGuideBrazApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /**
     * Reads a private static field, sets it to null and returns what it held.
     */
    private static Object single(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, resume and visible; the controller is
        // kept for closeAll.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        idle();
        return c.get();
    }

    /** The screen that from started last. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The started intent is consumed here, so each started screen can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** The user comes back to a screen that was left open. */
    public static void resume(Activity activity) {
        for (ActivityController<?> c : open) {
            if (c.get() == activity) {
                // Only screens opened through launch are found; for any other screen only the
                // looper idles.
                c.pause().resume();
            }
        }
        idle();
    }

    public static void closeAll() {
        for (int i = open.size() - 1; i >= 0; i--) {
            try {
                // finish comes before pause, stop and destroy so the activity is finishing during
                // teardown; a controller that was already destroyed throws and is skipped.
                open.get(i).get().finish();
                open.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        open.clear();
        idle();
    }

    /** Runs the main looper until done, for at most 15 s of real time. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            // The deadline is checked only after the condition fails, and each miss sleeps 20 ms
            // of real time so background threads can make progress.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
