/*
 * Robolectric tests of sharing a phrase from a row's more panel. Each test opens the panel, taps a
 * cell of its five-cell grid, signs in on the page that opens, and checks the post recorded in
 * Platforms.posts and that the panel closes. One test starts from the official voice list and
 * shares twice; the second share opens no new dialog because the account is already authorized.
 * The other test starts from search results.
 */
package cn.sharesdk.onekeyshare;

import static com.calterio.voiceguide.brazworldcup.AppStart.waitFor;
import static com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareAuthActivityTest.page;
import static com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareAuthActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.search.SearchActivity;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.ui.official.VoicePanel;
import com.calterio.voiceguide.brazworldcup.ui.official.VoicePanelTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Platforms;

/** Sharing a statement from the more panel's grid. */
@RunWith(AppTestRunner.class)
public class WeiboGridViewTest {

    /**
     * AppStart.clean wipes the storage folder and restarts the app, so each test begins as a first
     * start; INTERNET is granted for the share requests.
     */
    @Before
    public void start() throws Exception {
        AppStart.clean();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    /** Opens the more panel of a statement's row and taps a platform cell of its grid. */
    static void share(Activity screen, View row, int cell) {
        row.findViewById(R.id.more_btn).performClick();
        GridView grid = (GridView) screen.findViewById(R.id.more_gridview);
        // Checking for five cells before tapping makes a changed platform list fail here rather
        // than post to an unexpected service.
        assertEquals(5, grid.getAdapter().getCount());
        // With a null view, the cell index is passed as both position and id.
        grid.performItemClick(null, cell, cell);
        // Idling runs the click's posted work before the caller looks for the sign-in page.
        AppStart.idle();
    }

    static Map<String, String> awaitPost(int count) throws Exception {
        // Waits first for the count'th recorded post, then for the success toast; count is
        // 1-based, so the post returned is at index count - 1.
        waitFor(() -> Platforms.posts.size() >= count);
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        return Platforms.posts.get(count - 1);
    }

    @Test
    public void voiceListSharesAfterAuthorizingFirstAndAtOnceWhenAuthorized() throws Exception {
        MainTab main = VoicePanelTest.mainTab();
        View cell = ((GridView) main.findViewById(R.id.official_cat_grid_view)).getChildAt(1);
        // A down event then an up event 10 ms later at the same point make a tap on the grid's
        // second cell, which starts VoicePanel.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        VoicePanel panel = AppStart.next(main, VoicePanel.class);
        ExpandableListView list = (ExpandableListView) panel.findViewById(R.id.official_voice_list_view);
        View row = VoicePanelTest.row(list, "你好");
        VoicePanelTest.tapRow(list, row);
        // Platforms.posts is shared across tests, so expected counts are taken relative to its
        // size here.
        int before = Platforms.posts.size();

        share(panel, row, 4);
        signIn(page(), "account=fan&password=secret");
        Map<String, String> post = awaitPost(before + 1);
        assertEquals("api.renren.com", post.get("host"));
        assertEquals("fan", post.get("account"));
        assertEquals("#方言分享#/#外语分享#", post.get("title"));
        assertEquals("http://m.travelsite.example", post.get("url"));
        assertTrue(post.get("text"), post.get("text").contains("听了一句好玩有用的句子--“你好”"));
        assertTrue(post.get("text").endsWith("http://mp3share.example/mp3/mvoice/84101.mp3"));
        assertEquals(View.GONE, panel.findViewById(R.id.more_layout).getVisibility());

        // The shown dialogs are counted and the toast is cleared, so the second share can prove no
        // sign-in page opens and awaitPost waits for a fresh success toast.
        int pages = ShadowDialog.getShownDialogs().size();
        ShadowToast.reset();
        share(panel, row, 4);
        assertEquals("api.renren.com", awaitPost(before + 2).get("host"));
        assertEquals(pages, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, panel.findViewById(R.id.more_layout).getVisibility());
    }

    @Test
    public void searchPageSharesThroughDoubansCodeFlow() throws Exception {
        MainTab main = VoicePanelTest.mainTab();
        main.findViewById(R.id.top_et).performClick();
        SearchActivity search = AppStart.next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.top_et)).setText("por favor");
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.list_view)).getRefreshableView();
        View row = VoicePanelTest.row(list, "请在这里停车");
        VoicePanelTest.tapRow(list, row);
        int before = Platforms.posts.size();

        // Cell 2 posts to a different host than cell 4, after the same sign-in form.
        share(search, row, 2);
        signIn(page(), "account=fan&password=secret");
        Map<String, String> post = awaitPost(before + 1);
        assertEquals("api.douban.com", post.get("host"));
        assertTrue(post.get("text"), post.get("text").startsWith("我在@示例账号 听了一句好玩有用的句子--“请在这里停车”"));
        assertEquals(View.GONE, search.findViewById(R.id.more_layout).getVisibility());
    }
}
