/*
 * Robolectric tests of the search screen's online translation. Text that is typed or passed in is
 * offered for translation, and a tap sends it to the translate endpoint of the server from
 * StandInServer. The reply then fills the result views, and the first test follows on to the
 * search history, the speech fetch cached as a WAV file and the fullscreen view. The second test
 * opens SearchActivity with a pkgId extra and checks which language pair each package requests.
 * Each test starts from AppStart.clean() and ends with AppStart.closeAll().
 */
package com.calterio.voiceguide.brazworldcup.search;

import static com.calterio.voiceguide.brazworldcup.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.ui.official.VoicePanelTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.StandInServer;

/** Online translation on the search page. */
@RunWith(AppTestRunner.class)
public class SearchTransTest {

    /**
     * Requests it records are looked up by path; tests compare counts taken before and after an
     * action, so requests from earlier work do not matter.
     */
    final StandInServer server = StandInServer.start();

    @Before
    public void start() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay, so playback in
        // these tests has a known, finite length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppStart.clean();
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    /** Taps the "translate online" row and waits for the result; returns the request sent. */
    StandInServer.Request translate(SearchActivity search) throws Exception {
        TextView result = search.findViewById(R.id.search_trans_to_tv);
        search.findViewById(R.id.search_trans_from_tv).performClick();
        // The tap starts an asynchronous request; waiting on the result text rather than on the
        // request count makes sure the reply has also reached the view.
        waitFor(() -> result.length() > 0);
        List<StandInServer.Request> all = server.received("/app/mcup/translate.php");
        // The newest request is returned, so a test that translates several times, as the package
        // test does, sees the one its own tap sent.
        return all.get(all.size() - 1);
    }

    @Test
    public void typedTextIsTranslatedOnlineRememberedAndSpoken() throws Exception {
        MainTab main = VoicePanelTest.mainTab();
        main.findViewById(R.id.top_et).performClick();
        SearchActivity search = AppStart.next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.top_et)).setText("球场在哪里");
        TextView offer = search.findViewById(R.id.search_trans_from_tv);
        assertTrue(offer.isShown());
        assertEquals("在线翻译“球场在哪里”", offer.getText().toString());

        StandInServer.Request sent = translate(search);
        // The typed text goes out unchanged, with zh-CN as source and pt as target, joined with
        // "|" so one assertion reports all three values.
        assertEquals("球场在哪里|zh-CN|pt", sent.param("text") + "|" + sent.param("from") + "|" + sent.param("to"));
        assertEquals("[pt] 球场在哪里", ((TextView) search.findViewById(R.id.search_trans_to_tv)).getText().toString());
        assertEquals("球场在哪里", ((TextView) search.findViewById(R.id.search_trans_from_tv_result)).getText().toString());
        assertFalse(offer.isShown());
        assertTrue(SearchActivityTest.history().contains("球场在哪里"));

        View play = search.findViewById(R.id.search_trans_play_btn);
        assertTrue(play.isShown());
        // Counted before the tap, so the assertion after it proves exactly one new speech fetch.
        int fetched = server.received("/app/mcup/speech.php").size();
        play.performClick();
        // The play button's background becomes an AnimationDrawable once playback has started.
        waitFor(() -> play.getBackground() instanceof AnimationDrawable);
        assertEquals(fetched + 1, server.received("/app/mcup/speech.php").size());
        // The fetched speech is written to cache/trans.cache under AppStart.ROOT; its first four
        // bytes must be the RIFF header of a WAV file.
        byte[] wav = Files.readAllBytes(new File(AppStart.ROOT, "cache/trans.cache").toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));

        search.findViewById(R.id.search_trans_fullscreen_btn).performClick();
        assertTrue(search.findViewById(R.id.fullscreen_layout).isShown());
        assertEquals("[pt] 球场在哪里", ((TextView) search.findViewById(R.id.fullscreen_fromtv)).getText().toString());
        main.finish();
    }

    /**
     * Opens the search screen directly with a package id and a preset search string, as another
     * screen would pass them, so no typing is needed.
     */
    static SearchActivity open(String pkgId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        i.putExtra("pkgId", pkgId);
        i.putExtra("searchString", "你好");
        return AppStart.launch(SearchActivity.class, i);
    }

    @Test
    public void eachListedPackageTranslatesFromChineseIntoItsLanguage() throws Exception {
        assertEquals("zh-CN>en", pair(translate(open("83"))));
        assertEquals("zh-CN>pt", pair(translate(open("84"))));
        // For package "12" the preset text still fills the box, but the translation layout stays
        // hidden.
        SearchActivity other = open("12");
        assertEquals("你好", ((TextView) other.findViewById(R.id.top_et)).getText().toString());
        assertFalse(other.findViewById(R.id.search_trans_layout).isShown());
    }

    /**
     * Joins the request's from and to values as "from>to", for example "zh-CN>en".
     */
    static String pair(StandInServer.Request r) {
        return r.param("from") + ">" + r.param("to");
    }
}
