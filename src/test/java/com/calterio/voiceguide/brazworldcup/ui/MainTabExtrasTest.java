/*
 * Robolectric tests of the main tab screen's extras, each run against the server from
 * StandInServer. They cover ad images that are listed, downloaded, cached and closed, the version
 * check dialog and the online gambling switch. They also cover the unread dot, the quit dialog and
 * the options menu that replaces the bottom bar on one channel. start(channel) restarts the app
 * with AppStart.restart() and builds a new MainTab through an ActivityController, tearing the
 * previous one down first, so one test can start several times. restore() tears the last one down
 * and clears the system properties the tests set. waitFor and settle drive the main looper while
 * background replies arrive.
 */
package com.calterio.voiceguide.brazworldcup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.push.update.PushUpdate;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.utils.StringUtils;
import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.msgs.MsgListActivity;
import com.calterio.voiceguide.brazworldcup.web.WebViewActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/** The main screen's ads, update check, unread hint, gambling switch, quit dialog and MeiZu menu. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabExtrasTest {

    private final StandInServer server = StandInServer.start();
    private final String api = "/app/mcup/";

    /**
     * The one live controller; start() and restore() finish it and drive it through pause, stop
     * and destroy before it is replaced or the test ends.
     */
    private ActivityController<MainTab> live;

    /** A new start of the app and its main screen (closing the one before). */
    private MainTab start() throws Exception {
        // Keeps whatever channel MfwCommon._Channel already holds.
        return start(MfwCommon._Channel);
    }

    /** channel: the manifest's UMENG_CHANNEL, as the base application reads it at start. */
    private MainTab start(String channel) throws Exception {
        // The old screen is finished and destroyed before the app restarts, so only one MainTab is
        // alive at a time.
        if (live != null) {
            live.get().finish();
            live.pause().stop().destroy();
        }
        AppStart.restart();
        // Set after the restart and before the activity is built, so the new MainTab's onCreate
        // already sees this channel.
        MfwCommon._Channel = channel;
        // setup() runs create, start, postCreate, resume and visible, giving a fully shown screen.
        live = Robolectric.buildActivity(MainTab.class).setup();
        return live.get();
    }

    @After
    public void restore() throws Exception {
        if (live != null) {
            live.get().finish();
            live.pause().stop().destroy();
        }
        System.clearProperty("standin.gambling");
        System.clearProperty("standin.latestVersion");
        Config._Channel = "Calterio";
    }

    /** Runs the main looper until done, failing after 15 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Real-time deadline 15000 ms ahead; each pass advances the looper 60 ms and then sleeps
        // 20 ms of real time so background threads can deliver their replies.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            if (done.call()) {
                return;
            }
            // The deadline is checked only after a false result, so a condition that is already
            // true returns even when the time has run out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets replies already sent reach the screen. */
    static void settle() throws Exception {
        // A fixed 15 rounds, about 900 ms of looper time and 300 ms of real sleep; used where a
        // test must show that something did not happen, which no condition can wait for.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Thread.sleep(20);
        }
    }

    /**
     * Builds a single-pointer event at (x, 20) with the given down and event times, and recycles
     * it after dispatch.
     */
    private static void touch(View v, int action, float x, long down, long time) {
        MotionEvent ev = MotionEvent.obtain(down, time, action, x, 20, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void adsAreListedDownloadedOnceShownOpenedAndClosed() throws Exception {
        // Deleting both cached images forces downloads, so the change in the download count can be
        // checked.
        for (int i = 1; i <= 2; i++) {
            new File(adFile(i)).delete();
        }
        int downloads = server.received(api + "adimg.php").size();
        MainTab main = start();
        final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.ad_flipper);
        // Both children and both drawables must be present, because each image is set only when
        // its own download finishes.
        waitFor(() -> flipper.getChildCount() == 2
                && ((ImageView) flipper.getChildAt(1)).getDrawable() != null
                && ((ImageView) flipper.getChildAt(0)).getDrawable() != null);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        // Exactly two downloads, one for each ad.
        assertEquals(downloads + 2, server.received(api + "adimg.php").size());
        assertTrue(new File(adFile(1)).isFile());
        Bitmap shown = ((BitmapDrawable) ((ImageView) flipper.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The centre pixel keeps the image's colour, while the corner pixel is made fully
        // transparent.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));   // round corner

        // a fling to the left shows the next ad; a tap opens its link
        int before = flipper.getDisplayedChild();
        long t = SystemClock.uptimeMillis();
        // A drag from x=250 to x=50 within 20 ms counts as a fling to the left; with two ads the
        // shown index moves from 0 to 1 or from 1 to 0, hence (before + 1) % 2.
        touch(flipper, MotionEvent.ACTION_DOWN, 250, t, t);
        touch(flipper, MotionEvent.ACTION_MOVE, 150, t, t + 10);
        touch(flipper, MotionEvent.ACTION_UP, 50, t, t + 20);
        assertEquals((before + 1) % 2, flipper.getDisplayedChild());
        // The expected link numbers the ad as the shown view's id plus one, so id 1 gives
        // page.php?ad=2.
        String link = server.url() + api + "page.php?ad=" + (flipper.getCurrentView().getId() + 1);
        // A down and an up at the same x, 50 ms apart, count as a tap, which starts
        // WebViewActivity with the link in its "url" extra.
        touch(flipper, MotionEvent.ACTION_DOWN, 100, t + 100, t + 100);
        touch(flipper, MotionEvent.ACTION_UP, 100, t + 100, t + 150);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.web_view);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        // Simulates the page reporting its title, which the activity copies into its title view.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Ad 2");
        assertEquals("Ad 2", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());

        // close removes the current ad; after the last the flipper goes
        main.findViewById(R.id.del_ad).performClick();
        // One close leaves a single child; the second close removes the last ad.
        assertEquals(1, flipper.getChildCount());
        main.findViewById(R.id.del_ad).performClick();
        assertEquals(View.GONE, flipper.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.del_ad).getVisibility());

        // the next start shows the cached images at once, downloading nothing
        MainTab again = start();
        final ViewFlipper flipper2 = (ViewFlipper) again.findViewById(R.id.ad_flipper);
        waitFor(() -> flipper2.getChildCount() == 2);
        assertNotNull(((ImageView) flipper2.getChildAt(1)).getDrawable());
        // The count is still downloads + 2, because the second start reads the files named by
        // adFile() instead of requesting the images again.
        assertEquals(downloads + 2, server.received(api + "adimg.php").size());
    }

    /**
     * The cache name is the MD5 of the full image URL including the ad id, so it changes whenever
     * the server URL or the api path changes.
     */
    private String adFile(int id) {
        return "/sdcard/mfo/voiceguide_worldcup/cache/.adImage" + StringUtils.md5(server.url() + api + "adimg.php?id=" + id);
    }

    @Test
    public void aNewerVersionOffersTheUpgradeAnEqualOneNothing() throws Exception {
        System.setProperty("standin.latestVersion", "1.3");   // the app's 1.2.1 counts as 1.21
        MainTab main = start();
        // The update check is asynchronous, so the dialog appears only after its reply has been
        // handled.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.3 版已发布", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click handler run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The positive button opens an ACTION_VIEW intent on the download page for the offered
        // version.
        assertEquals(server.url() + api + "page.php?download=1.3", view.getDataString());

        // Clears the earlier dialog, so the null check below refers only to the second start.
        ShadowAlertDialog.reset();
        // A latest version equal to the app's own one must not bring up a dialog.
        System.setProperty("standin.latestVersion", "1.21");
        int asked = server.received(api + "checkupdate.php").size();
        start();
        // Waits on the request count and then settles, so the reply has had time to be handled
        // before the test asserts that no dialog appeared.
        waitFor(() -> server.received(api + "checkupdate.php").size() == asked + 1);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the BaiDu channel asks PushUpdate instead of the server
        int calls = PushUpdate.updateCalls;
        start("BaiDu");
        // The call count rises during start itself, so it is checked before settling; the
        // unchanged request count afterwards shows the server was not asked.
        assertEquals(calls + 1, PushUpdate.updateCalls);
        settle();
        assertEquals(asked + 1, server.received(api + "checkupdate.php").size());
    }

    /**
     * Returns the cell fromEnd places before the adapter's end, turning the adapter position into
     * a child index; for example, 10 items, fromEnd 2 and first visible 0 give child 8.
     */
    private static View cell(MainTab main, int gridId, int fromEnd) {
        GridView grid = (GridView) main.findViewById(gridId);
        int position = grid.getAdapter().getCount() - fromEnd;
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /**
     * A down and an up at (5, 20), 50 ms apart, so the grid's item click fires through real touch
     * handling rather than through performItemClick.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 5, t, t);
        touch(v, MotionEvent.ACTION_UP, 5, t, t + 50);
    }

    @Test
    public void gamblingCellsFollowTheOnlineParameter() throws Exception {
        MainTab off = start();
        // With no property set, the switch is off after start.
        assertFalse(Config.gamblingSwitch);
        shadowOf(Looper.getMainLooper()).idle();
        View gambling = cell(off, R.id.official_cat_grid_view, 2);
        // While the switch is off, the second-to-last cell's text is drawn in grey.
        assertEquals(Color.parseColor("#aaaaaa"),
                ((TextView) gambling.findViewById(R.id.official_cat_grid_item_text)).getCurrentTextColor());
        tap(gambling);
        tap(cell(off, R.id.official_cat_grid_view, 1));
        // While the switch is off, neither of the last two cells starts an activity.
        assertNull(shadowOf(off).getNextStartedActivity());

        // a new start with the parameter "on"
        System.setProperty("standin.gambling", "on");
        MainTab main = start();
        assertTrue(Config.gamblingSwitch);
        shadowOf(Looper.getMainLooper()).idle();
        tap(cell(main, R.id.official_cat_grid_view, 2));
        Intent wager = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.gambling), wager.getStringExtra("title"));
        assertTrue(wager.getStringExtra("url").endsWith("/app/mcup/wager.php"));
        // Switches to the home tab, whose grid holds the cell that opens next.php.
        main.findViewById(R.id.main_tab_button_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(cell(main, R.id.official_cat_grid_view_2, 1));
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.match), match.getStringExtra("title"));
        assertTrue(match.getStringExtra("url").endsWith("/app/mcup/next.php"));
    }

    @Test
    public void backAsksBeforeQuittingAndUnreadMessagesShowTheDot() throws Exception {
        MainTab main = start();
        final View dot = main.findViewById(R.id.message_hint);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);   // two messages fetched at start
        // After the message list has been opened, pausing and resuming MainTab makes it check
        // again, and the dot must go away.
        Robolectric.buildActivity(MsgListActivity.class).setup();
        live.pause().resume();
        waitFor(() -> dot.getVisibility() == View.GONE);

        // Back is consumed: it shows a confirm dialog instead of finishing the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The negative button keeps the screen open; the positive button, below, finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void onMeiZuTheMenuReplacesTheBottomBar() throws Exception {
        MainTab plain = start();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.mainActivityBottom).getVisibility());
        // On the default channel no options menu is created and the bottom bar stays.
        assertFalse(plain.onCreateOptionsMenu(new RoboMenu(plain)));

        // On this channel the bottom bar is hidden and a three-item options menu takes its place;
        // the value is set before start() so the new screen reads it.
        Config._Channel = "MeiZu";
        MainTab main = start();
        assertEquals(View.GONE, main.findViewById(R.id.mainActivityBottom).getVisibility());
        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertEquals(3, menu.size());
        // Icons are chosen in onPrepareOptionsMenu, so it is called again after each page change.
        main.onPrepareOptionsMenu(menu);
        assertIcon(main, menu.findItem(R.id.tab_menu_my), R.drawable.meizu_main_my_on);
        assertIcon(main, menu.findItem(R.id.tab_menu_trans), R.drawable.meizu_main_trans_off);

        main.onOptionsItemSelected(menu.findItem(R.id.tab_menu_trans));
        shadowOf(Looper.getMainLooper()).idle();
        // The translate item moves the pager to page index 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        main.onPrepareOptionsMenu(menu);
        assertIcon(main, menu.findItem(R.id.tab_menu_my), R.drawable.meizu_main_my_off);
        assertIcon(main, menu.findItem(R.id.tab_menu_trans), R.drawable.meizu_main_trans_on);
    }

    /**
     * Constant states are compared, since two loads of one resource give different Drawable
     * objects that share a constant state.
     */
    private static void assertIcon(MainTab main, MenuItem item, int drawable) {
        assertEquals(main.getResources().getDrawable(drawable).getConstantState(), item.getIcon().getConstantState());
    }
}
