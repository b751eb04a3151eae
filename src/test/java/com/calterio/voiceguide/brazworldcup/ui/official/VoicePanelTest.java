/*
 * Robolectric tests of VoicePanel, the phrase list for one category or for the favourites, opened
 * from a MainTab grid cell or through VoicePanel.open. Helpers find a row by its Statement tag,
 * tap it to expand and play it, and read text views. The tests check grouping and counts, the WAV
 * file played, and the play icon coming back when playback ends. They also check favourites kept
 * per package across AppStart.restart(), and the error report posted to correct.php. mainTab() and
 * row() are public and are also used by the search tests.
 */
package com.calterio.voiceguide.brazworldcup.ui.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;
import com.calterio.voiceguide.brazworldcup.business.VoiceGuideBusiness;
import com.calterio.voiceguide.brazworldcup.corret.CorrectErrorActivity;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Category;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.server.StandInServer;

/** A category's voice list, playing, the error report and favourites. */
@RunWith(AppTestRunner.class)
public class VoicePanelTest {

    @Before
    public void start() throws Exception {
        AppStart.clean();
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    /**
     * Launches MainTab through AppStart with an explicit intent.
     */
    public static MainTab mainTab() {
        return AppStart.launch(MainTab.class, new Intent(RuntimeEnvironment.getApplication(), MainTab.class));
    }

    /** Cell 0 is favourites, then the categories. */
    static VoicePanel tapCell(MainTab main, int gridId, int position) {
        // getChildAt takes a child index, so position must be a cell that is on screen; a down at
        // time 0 and an up at time 10, both at (1, 1), form a tap.
        View cell = ((GridView) main.findViewById(gridId)).getChildAt(position);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Returns the VoicePanel that the tap started.
        return AppStart.next(main, VoicePanel.class);
    }

    public static View row(ListView list, String subject) {
        // Lets the list lay out its rows first; only rows currently attached as children can be
        // found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // Rows are matched on the subject of their Statement tag, and rows whose tag is not a
            // Statement are skipped.
            if (tag instanceof Statement && ((Statement) tag).getSubject().equals(subject)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test instead of returning null when no attached row has that subject.
        throw new AssertionError(subject + " is not shown");
    }

    public static void tapRow(ListView list, View row) {
        // Clicks the row at its adapter position, then AppStart.idle() lets the click's effects
        // run.
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppStart.idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryOpensExpandsPlaysAndCompletionRestoresTheIcon() {
        VoicePanel panel = tapCell(mainTab(), R.id.official_cat_grid_view, 1);
        assertEquals("问候", text(panel, R.id.official_voice_title_text));
        ExpandableListView list = (ExpandableListView) panel.findViewById(R.id.official_voice_list_view);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View row = row(list, "早上好");
        // The first group starts expanded, so its rows can be found without a tap on the group.
        assertTrue(list.isGroupExpanded(0));
        // Child 0 is the first group's header, which shows how many phrases the group holds.
        assertEquals("4", text(list.getChildAt(0), R.id.voice_title_count));
        assertEquals("Bom dia", text(row, R.id.list_item_to_tv));

        tapRow(list, row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hide_layout).getVisibility());
        // The tapped phrase's audio lies under the package's files folder; it must hold more than
        // 1000 bytes and be the last source given to the player.
        String mp3 = "/sdcard/mfo/voiceguide_worldcup/pkg/84/files/84102.wav";
        assertTrue(new File(mp3).length() > 1000);
        assertEquals(DataSource.toDataSource(mp3), AppStart.lastPlayed());
        View play = row.findViewById(R.id.play_btn);
        assertTrue(play.getBackground() instanceof AnimationDrawable);

        // The test expects playback to end within 1001 ms of looper time, after which the button
        // shows the voice_play drawable again instead of the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(R.drawable.voice_play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void favouriteStaysAfterARestartPerPackageAndIsRemoved() throws Exception {
        VoicePanel panel = tapCell(mainTab(), R.id.official_cat_grid_view, 1);
        ExpandableListView list = (ExpandableListView) panel.findViewById(R.id.official_voice_list_view);
        View row = row(list, "你好");
        tapRow(list, row);
        row.findViewById(R.id.fav_btn).performClick();
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
        // Closing everything and restarting checks that the favourite is stored, not just held in
        // memory.
        AppStart.closeAll();

        AppStart.restart();
        MainTab main = mainTab();
        // the English tab's favourites page is its own, still empty
        main.findViewById(R.id.main_tab_button_home).performClick();
        AppStart.idle();
        panel = tapCell(main, R.id.official_cat_grid_view_2, 0);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.no_fav_hint).getVisibility());
        panel.finish();
        // Back on the first tab, whose favourites hold the phrase added above.
        main.findViewById(R.id.main_tab_button_my).performClick();
        AppStart.idle();

        panel = tapCell(main, R.id.official_cat_grid_view, 0);
        assertEquals(panel.getString(R.string.fav), text(panel, R.id.official_voice_title_text));
        list = (ExpandableListView) panel.findViewById(R.id.official_voice_list_view);
        // Exactly one favourite, in group 0.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        row = row(list, "你好");
        ImageView star = (ImageView) row.findViewById(R.id.fav_btn);
        // A favourite row shows the fav star; tapping it switches to fav_disable and empties the
        // list stored for package "84".
        assertEquals(R.drawable.fav, shadowOf(star.getDrawable()).getCreatedFromResId());
        tapRow(list, row);
        star.performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.fav_disable, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(new VoiceGuideBusiness().getPkgData("84").getFavList().isEmpty());
    }

    @Test
    public void openByCategoryIdShowsItAndFavouritesWithNoPackagePlayFromTheCurrentOne() {
        MainTab main = mainTab();
        // The first category in package "84"'s archive, read from the application, supplies the
        // name and id passed to open.
        Category greetings = VoiceGuideBrazApplication.getInstance().getmVoiceArchive("84").getListOfCategory().get(0);
        VoicePanel.open(main, "84", false, greetings.getName(), greetings.getId(), null);
        VoicePanel panel = AppStart.next(main, VoicePanel.class);
        assertEquals(greetings.getName(), text(panel, R.id.official_voice_title_text));
        ExpandableListView list = (ExpandableListView) panel.findViewById(R.id.official_voice_list_view);
        View row = row(list, "你好");
        tapRow(list, row);
        row.findViewById(R.id.fav_btn).performClick();
        AppStart.closeAll();

        main = mainTab();
        // Opened with no arguments, the panel shows the favourites; the row's audio is expected
        // under package 84's files folder, built from the Statement's own file name.
        VoicePanel.open(main);
        panel = AppStart.next(main, VoicePanel.class);
        assertEquals(panel.getString(R.string.fav), text(panel, R.id.official_voice_title_text));
        list = (ExpandableListView) panel.findViewById(R.id.official_voice_list_view);
        row = row(list, "你好");
        tapRow(list, row);
        String mp3 = "/sdcard/mfo/voiceguide_worldcup/pkg/84/files/" + ((Statement) row.getTag()).getMp3();
        assertEquals(DataSource.toDataSource(mp3), AppStart.lastPlayed());
    }

    @Test
    public void errorReportIsRefusedEmptyAndSentToTheServer() throws Exception {
        VoicePanel panel = tapCell(mainTab(), R.id.official_cat_grid_view, 1);
        ExpandableListView list = (ExpandableListView) panel.findViewById(R.id.official_voice_list_view);
        View row = row(list, "你好");
        tapRow(list, row);
        row.findViewById(R.id.more_btn).performClick();
        panel.findViewById(R.id.more_error_btn).performClick();
        CorrectErrorActivity report = AppStart.next(panel, CorrectErrorActivity.class);
        assertEquals("Olá", text(report, R.id.correct_text_tv));
        // Counted before sending, so the change shows exactly one new report.
        List<StandInServer.Request> sent = StandInServer.start().received("/app/mcup/correct.php");
        int before = sent.size();
        // With the content field empty, sending only shows the correct_empty toast.
        report.findViewById(R.id.correct_send_btn).performClick();
        assertEquals(report.getString(R.string.correct_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.correct_content_et)).setText("读音太快");
        report.findViewById(R.id.correct_send_btn).performClick();
        // Polls for up to 10 s of real time until the report screen is finishing, which the test
        // expects once sending is done.
        for (long end = System.currentTimeMillis() + 10000; !report.isFinishing() && System.currentTimeMillis() < end; ) {
            AppStart.idle();
            Thread.sleep(20);
        }
        assertEquals(report.getString(R.string.correct_done), ShadowToast.getTextOfLatestToast());
        sent = StandInServer.start().received("/app/mcup/correct.php");
        assertEquals(before + 1, sent.size());
        // The new request is at index before and carries the statement id, the package id and the
        // typed text.
        StandInServer.Request r = sent.get(before);
        assertEquals("84101", r.param("statement_id"));
        assertEquals("84", r.param("pkg_id"));
        assertEquals("读音太快", r.param("content"));
    }
}
