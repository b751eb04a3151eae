/*
 * Drives the More screen, reached through MainTab's settings button, across its rows: message list
 * and unread count, feedback sending and refusal, clearing cache folders, the app wall, companion
 * apps and the sharing row. openMore builds MainTab once per test and follows the started intent
 * to a new MoreActivity on each call. StandInServer's received(path) shows the requests made.
 * MainApi.feedbacks and MobclickAgent.events show the feedback and analytics events the app sent.
 * restore undoes the per-test changes to the main screen, Config.appWallShow and the
 * "standin.adCount" property.
 */
package com.calterio.voiceguide.brazworldcup.morepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.calterio.voiceguide.brazworldcup.ui.MainTabExtrasTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.appwall.AppWallActivity;
import com.calterio.voiceguide.brazworldcup.feedback.FeedBackActivity;
import com.calterio.voiceguide.brazworldcup.msgs.MsgListActivity;
import com.calterio.voiceguide.brazworldcup.msgs.MsgRequestController;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.web.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.MainApi;
import standin.server.StandInServer;

/** The More screen's messages, feedback, clear cache, app wall and companion apps. */
@RunWith(AppTestRunner.class)
public class MoreExtrasTest {

    /**
     * A field initializer, so it runs for each test instance; tests compare received counts before
     * and after an action.
     */
    private final StandInServer server = StandInServer.start();
    private ActivityController<MainTab> main;

    @After
    public void restore() {
        // Only tests that opened the More screen have a main screen to finish and destroy.
        if (main != null) {
            main.get().finish();
            main.pause().stop().destroy();
        }
        AppStart.closeAll();
        Config.appWallShow = true;
        System.clearProperty("standin.adCount");
    }

    /** Follows the intent the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return AppStart.next(from, expected);
    }

    /** The More screen, reached from the main screen's settings button. */
    private MoreActivity openMore() throws Exception {
        // The first call restarts the app and builds MainTab. Later calls reuse it, and each click
        // gives a new MoreActivity, which the last test relies on to compare a hidden and a
        // visible instance.
        if (main == null) {
            AppStart.restart();
            main = Robolectric.buildActivity(MainTab.class).setup();
        }
        main.get().findViewById(R.id.setting).performClick();
        return follow(main.get(), MoreActivity.class);
    }

    @Test
    public void messagesFetchedAtStartAreCountedListedAndRead() throws Exception {
        MoreActivity more = openMore();
        final TextView row = (TextView) more.findViewById(R.id.myMessageLayout);
        // While unread messages exist, the row shows the count followed by the new_msg string; 2
        // is the number served at start.
        final String label = "2" + more.getString(R.string.new_msg);
        // Messages are fetched asynchronously at start, so the label is awaited rather than read
        // at once.
        waitFor(() -> label.equals(row.getText().toString()));

        row.performClick();
        MsgListActivity list = follow(more, MsgListActivity.class);
        ListView items = (ListView) list.findViewById(R.id.msg_list);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("新增语音", itemText(items, 0));   // newest first
        assertEquals("欢迎", itemText(items, 1));
        // Opening the list marks every message read, so the unread count drops to 0.
        assertEquals(0, MsgRequestController.getInstance().getUnreadMessageNum());
        list.findViewById(R.id.back_btn).performClick();
        assertTrue(list.isFinishing());

        // back on the More screen, the row shows its own label again
        AppStart.resume(more);
        // Once resumed with nothing unread, the row goes back to the msg_title text, again set
        // asynchronously.
        waitFor(() -> more.getString(R.string.msg_title).equals(row.getText().toString()));

        // the next start asks only for messages newer than the stored time stamp
        AppStart.restart();
        assertEquals(0, MsgRequestController.getInstance().getUnreadMessageNum());
        List<StandInServer.Request> asked = server.received("/app/mcup/msgs.php");
        // The last request after the restart must carry a since value other than "0", so messages
        // already fetched are not counted as unread again.
        assertNotEquals("0", asked.get(asked.size() - 1).param("since"));
    }

    @SuppressWarnings("unchecked")
    private static String itemText(ListView items, int i) {
        // The adapter's items are maps, and the row's title is under "title".
        return ((java.util.Map<String, String>) items.getAdapter().getItem(i)).get("title");
    }

    @Test
    public void feedbackIsSentAndRecorded() throws Exception {
        MoreActivity more = openMore();
        more.findViewById(R.id.more_feedback_layout).performClick();
        final FeedBackActivity feedback = follow(more, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("语音很清楚 " + System.nanoTime());
        String text = ((EditText) feedback.findViewById(R.id.feedback_content)).getText().toString();
        feedback.findViewById(R.id.feedback_send).performClick();
        // The screen finishes only after the send completes, so the test waits before reading the
        // toast.
        waitFor(() -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(MainApi.feedbacks.contains(text));
    }

    @Test
    public void clearCacheAsksThenDeletesTheCacheFoldersAndReportsTheSize() throws Exception {
        System.setProperty("standin.adCount", "0");   // no downloads while the folders are measured
        File root = new File(Config.ROOT_DIR);
        // Three 1000-byte files go into the two folders the clear is expected to empty. The sums
        // below cover every file in both folders, so any file already there counts too; with only
        // these three the total is 3000 bytes.
        File[] cached = {new File(root, ".imagecache/icon1"), new File(root, "cache/.adImageabc"),
            new File(root, "cache/trans.cache")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[1000]);
            out.close();
        }
        long size = 0;
        for (File f : new File(root, ".imagecache").listFiles()) {
            size += f.length();
        }
        for (File f : new File(root, "cache").listFiles()) {
            size += f.length();
        }
        MoreActivity more = openMore();
        more.findViewById(R.id.more_clearcache_layout).performClick();
        // The negative button leaves the files alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cached[0].exists());

        more.findViewById(R.id.more_clearcache_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (File f : cached) {
            assertFalse(f.exists());
        }
        // Only the contents go; the cache folder itself must remain.
        assertTrue(new File(root, "cache").isDirectory());
        // The toast and the analytics event must both use formatFileSize's text for the summed
        // byte count.
        String freed = Formatter.formatFileSize(more, size);
        assertEquals("已清除缓存 " + freed, ShadowToast.getTextOfLatestToast());
        assertEquals("clear_cache:{result=success, size=" + freed + "}",
                MobclickAgent.events.get(MobclickAgent.events.size() - 1));
    }

    /**
     * Registers a launcher activity pkg + ".Main" in the shadow package manager, so the app sees
     * the package as installed and launchable.
     */
    private static void install(String pkg) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Test
    public void emptyFeedbackAppWallAndCompanionApps() throws Exception {
        MoreActivity more = openMore();
        more.findViewById(R.id.more_feedback_layout).performClick();
        FeedBackActivity feedback = follow(more, FeedBackActivity.class);
        // This is the baseline that shows whitespace-only feedback is refused without a request to
        // feedback.php.
        int sent = server.received("/app/mcup/feedback.php").size();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("   ");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(sent, server.received("/app/mcup/feedback.php").size());

        // the app wall lists the server's apps: an installed one starts, another opens its page
        install("com.calterio.wengweng");
        more.findViewById(R.id.more_moreapp_layout).performClick();
        AppWallActivity wall = follow(more, AppWallActivity.class);
        final ListView apps = (ListView) wall.findViewById(R.id.appwall_list);
        // The wall's list is filled from the server asynchronously; two apps are expected.
        waitFor(() -> apps.getAdapter().getCount() == 2);
        // Position 0 is not installed and opens a web page titled with its name. Position 1 is the
        // package registered above, and its launcher is started.
        apps.performItemClick(null, 0, 0);
        WebViewActivity page = follow(wall, WebViewActivity.class);
        assertEquals("旅游攻略", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        apps.performItemClick(null, 1, 1);
        assertEquals("com.calterio.wengweng", shadowOf(wall).getNextStartedActivity().getComponent().getPackageName());

        // companion app: its web page while missing, the app once installed; the click is counted both times
        more.findViewById(R.id.more_app_gonglue).performClick();
        // Before the install, the click starts an intent carrying the page address as the "url"
        // extra.
        Intent web = shadowOf(more).getNextStartedActivity();
        assertEquals("http://m.travelguide.example/app/?type=gonglve", web.getStringExtra("url"));
        install("com.calterio.roadbook");
        more.findViewById(R.id.more_app_gonglue).performClick();
        assertEquals("com.calterio.roadbook", shadowOf(more).getNextStartedActivity().getComponent().getPackageName());
        // Both clicks, one to the web page and one to the installed app, must log the same event,
        // so the last two entries match.
        int n = MobclickAgent.events.size();
        assertEquals("click_app:旅游攻略", MobclickAgent.events.get(n - 1));
        assertEquals("click_app:旅游攻略", MobclickAgent.events.get(n - 2));

        // the sharing app's row, where no app handles its action, leaves the screen as it was
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more.findViewById(R.id.more_anyshare_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertFalse(more.isFinishing());

        // A More screen built after the flag is cleared hides the app wall and suggest rows, while
        // the older instance keeps its row visible, so the flag is read when the screen is built.
        // restore sets it back.
        Config.appWallShow = false;
        MoreActivity hidden = openMore();
        assertEquals(View.GONE, hidden.findViewById(R.id.more_moreapp_layout).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.more_suggest_layout).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_moreapp_layout).getVisibility());
    }
}
