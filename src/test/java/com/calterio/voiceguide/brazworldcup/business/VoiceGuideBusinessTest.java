package com.calterio.voiceguide.brazworldcup.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules under the voice list and favourites: playback messages, package and favourite loading. */
@RunWith(AppTestRunner.class)
public class VoiceGuideBusinessTest {

    static final String FILES = "/sdcard/mfo/voiceguide_worldcup/pkg/84/files/";
    final List<DataSource> played = new ArrayList<DataSource>();

    @Before
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        AppStart.clean();
    }

    /** Counts the "playback ended" messages of one screen. */
    static class Ends extends Handler {
        int count;

        Ends() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                count++;
            }
        }
    }

    static Statement find(VoiceArchive archive, String id) {
        for (Category c : archive.getListOfCategory()) {
            for (SubCategory s : c.getSubCategoryList()) {
                for (Statement st : s.getStatementList()) {
                    if (st.getId().equals(id)) {
                        return st;
                    }
                }
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void playbackTellsItsEndOnFailureAndANewPlayStopsTheOldOne() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String missing = FILES + "missing.wav";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        Ends list = new Ends(), search = new Ends();
        VoiceGuideBusiness one = new VoiceGuideBusiness(), two = new VoiceGuideBusiness();

        one.playVoice(ctx, missing, list);
        AppStart.idle();
        assertEquals(1, list.count);

        // replaced by the same screen: it restarts its own animation, no message
        one.playVoice(ctx, FILES + "84101.wav", list);
        one.playVoice(ctx, FILES + "84102.wav", list);
        AppStart.idle();
        assertEquals(1, list.count);
        // replaced by another screen: the first one is told its sound ended
        two.playVoice(ctx, FILES + "84103.wav", search);
        AppStart.idle();
        assertEquals(2, list.count);
        assertEquals(0, search.count);

        one.stopPlay(); // not its sound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(1, search.count);

        byte[] speech = FileHandler.getBytesFromFile(new File(FILES + "84104.wav"));
        two.playVoice(ctx, speech, search);
        String tmp = new File(ctx.getCacheDir(), "voice.tmp").getPath();
        assertEquals(DataSource.toDataSource(tmp), played.get(played.size() - 1));
        assertArrayEquals(speech, FileHandler.readRawDataFromFile(new File(tmp)));
        two.stopPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(1, search.count);
    }

    @Test
    public void favouritesLoadNewestFirstAsTheCategoryStatementsOfTheirPackage() {
        VoiceArchive pt = new VoiceGuideBusiness().getPkgData("84");
        assertEquals("84", pt.getId());
        assertEquals(4, pt.getListOfCategory().size());
        assertTrue(pt.getFavList().isEmpty());
        FavController fav = FavController.getInstance();
        Statement hello = find(pt, "84101"), goal = find(pt, "84302");
        fav.fav(hello, hello.getPkgId(), hello.getCatId());
        fav.fav(goal, goal.getPkgId(), goal.getCatId());
        fav.fav(hello, hello.getPkgId(), hello.getCatId());

        VoiceArchive again = new VoiceGuideBusiness().getPkgData("84");
        assertEquals(2, again.getFavList().size());
        assertSame(find(again, "84101"), again.getFavList().get(0));
        assertSame(find(again, "84302"), again.getFavList().get(1));
        assertTrue(find(again, "84302").isCollection());
        assertFalse(find(again, "84102").isCollection());
        assertTrue(new VoiceGuideBusiness().getPkgData("83").getFavList().isEmpty());

        fav.deleteFav(goal);
        again = new VoiceGuideBusiness().getPkgData("84");
        assertEquals(1, again.getFavList().size());
        assertEquals("84101", again.getFavList().getFirst().getId());

        VoiceArchive none = new VoiceGuideBusiness().getPkgData("99");
        assertEquals("99", none.getId());
        assertTrue(none.getListOfCategory().isEmpty() && none.getFavList().isEmpty());
    }
}
