/*
 * Exercises VoiceGuideBusiness playback and package loading together with FavController. In the
 * playback test, each play gets a Handler from screen(i), which counts messages with what == 1 in
 * ends[i]. ShadowMediaPlayer's exception table and AppStart.idle then drive a failing play, a
 * replaced play and stops across two business instances. The favourites test reloads package "84"
 * through getPkgData after each change and checks order, flags and deletion. AppStart.clean runs
 * before each test.
 */
package com.calterio.voiceguide.brazworldcup.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Category;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.SubCategory;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.brazworldcup.utility.file.FileHandler;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules under the voice list and favourites: playback messages, package and favourite loading. */
@RunWith(AppTestRunner.class)
public class VoiceGuideBusinessTest {

    /**
     * The folder that package 84's voice files are played from in these tests.
     */
    static final String FILES = "/sdcard/mfo/voiceguide_worldcup/pkg/84/files/";

    @Before
    public void start() throws Exception {
        AppStart.clean();
    }

    /** A screen's handler counting "playback ended" messages in ends[i]. */
    final int[] ends = new int[2];

    Handler screen(int i) {
        // The callback handles only what == 1. For those messages the increment runs and the
        // comparison yields true, so the message counts as handled. Any other message returns
        // false and goes to the Handler's own handleMessage.
        return new Handler(Looper.getMainLooper(), m -> m.what == 1 && ++ends[i] > 0);
    }

    /**
     * Walks categories, then subcategories, then statements. An unknown id throws AssertionError
     * carrying the id, so a mistyped id fails the test instead of yielding null.
     */
    static Statement find(VoiceArchive archive, String id) {
        for (Category c : archive.getListOfCategory())
            for (SubCategory s : c.getSubCategoryList())
                for (Statement st : s.getStatementList())
                    if (st.getId().equals(id))
                        return st;
        throw new AssertionError(id);
    }

    @Test
    public void playbackTellsItsEndOnFailureAndANewPlayStopsTheOldOne() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String missing = FILES + "missing.wav";
        // The registered IOException makes setting this path as the data source fail, as a missing
        // file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        Handler list = screen(0), search = screen(1);
        VoiceGuideBusiness one = new VoiceGuideBusiness(), two = new VoiceGuideBusiness();

        // Even a play that fails at once must send its own handler the end message, which takes
        // ends[0] from 0 to 1 once the queue is idle.
        one.playVoice(ctx, missing, list);
        AppStart.idle();
        assertEquals(1, ends[0]);

        // replaced by the same screen: it restarts its own animation, no message
        one.playVoice(ctx, FILES + "84101.wav", list);
        one.playVoice(ctx, FILES + "84102.wav", list);
        AppStart.idle();
        assertEquals(1, ends[0]);
        // replaced by another screen: the first one is told its sound ended
        two.playVoice(ctx, FILES + "84103.wav", search);
        AppStart.idle();
        assertEquals(2, ends[0]);
        assertEquals(0, ends[1]);

        // ends[1] goes from 0 to 1 only after the clock moves just past one second, so this end
        // message comes after a delay.
        one.stopPlay(); // not its sound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(1, ends[1]);

        // Raw bytes are played through "voice.tmp" in the cache directory, as the data source
        // shown by lastPlayed confirms.
        byte[] speech = FileHandler.readRawDataFromFile(new File(FILES + "84104.wav"));
        two.playVoice(ctx, speech, search);
        assertEquals(DataSource.toDataSource(new File(ctx.getCacheDir(), "voice.tmp").getPath()), AppStart.lastPlayed());
        // The owning instance stopping its own byte playback adds nothing: ends[1] is still 1
        // after the same one-second advance.
        two.stopPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(1, ends[1]);
    }

    @Test
    public void favouritesLoadNewestFirstAsTheCategoryStatementsOfTheirPackage() {
        // The freshly cleaned package starts with no favourites.
        VoiceArchive pt = new VoiceGuideBusiness().getPkgData("84");
        assertEquals("84", pt.getId());
        assertTrue(pt.getFavList().isEmpty());
        FavController fav = FavController.getInstance();
        Statement hello = find(pt, "84101"), goal = find(pt, "84302");
        // The order is hello, goal, hello again, and the reload gives [hello, goal]. Without the
        // repeat, newest first would give [goal, hello], so re-favouring counts as newest and adds
        // no second entry.
        fav.fav(hello, hello.getPkgId(), hello.getCatId());
        fav.fav(goal, goal.getPkgId(), goal.getCatId());
        fav.fav(hello, hello.getPkgId(), hello.getCatId());

        VoiceArchive again = new VoiceGuideBusiness().getPkgData("84");
        assertEquals(2, again.getFavList().size());
        // assertSame shows the favourites are the very Statement objects from the category tree,
        // not copies.
        assertSame(find(again, "84101"), again.getFavList().get(0));
        assertSame(find(again, "84302"), again.getFavList().get(1));
        assertTrue(find(again, "84302").isCollection());
        assertFalse(find(again, "84102").isCollection());
        // Favourites are kept per package, so package "83" sees none of package 84's.
        assertTrue(new VoiceGuideBusiness().getPkgData("83").getFavList().isEmpty());

        fav.deleteFav(goal);
        again = new VoiceGuideBusiness().getPkgData("84");
        assertEquals(1, again.getFavList().size());
        assertEquals("84101", again.getFavList().getFirst().getId());

        // A package that was never extracted still yields an archive with the requested id and
        // empty lists, not null.
        VoiceArchive none = new VoiceGuideBusiness().getPkgData("99"); // not extracted
        assertTrue("99".equals(none.getId()) && none.getListOfCategory().isEmpty() && none.getFavList().isEmpty());
    }
}
