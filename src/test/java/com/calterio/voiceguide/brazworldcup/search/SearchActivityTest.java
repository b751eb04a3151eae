/*
 * Checks search over a package's statements through SearchActivity, SearchHistoryController and
 * DbManager. The UI test opens search from VoicePanelTest.mainTab, types a query, expands a row to
 * play its voice, then empties the field to show the history and reuses a keyword. The other tests
 * call getSearch directly, check history order and its survival across AppStart.restart, and lower
 * the database version to force an upgrade. subjects and history reduce results to ordered string
 * lists so whole lists can be compared.
 */
package com.calterio.voiceguide.brazworldcup.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;
import com.calterio.voiceguide.brazworldcup.business.FavController;
import com.calterio.voiceguide.brazworldcup.business.SearchHistoryController;
import com.calterio.voiceguide.brazworldcup.data.db.newdb.SearchHistoryModelItem;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.db.DbHelper;
import com.calterio.voiceguide.brazworldcup.db.DbManager;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.ui.official.VoicePanelTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.util.DataSource;

/** Searching a package's statements, and the search history. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    @Before
    public void start() throws Exception {
        AppStart.clean();
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    static List<String> subjects(List<Statement> list) {
        List<String> out = new ArrayList<String>();
        for (Statement s : list) {
            out.add(s.getSubject());
        }
        return out;
    }

    static List<String> history() {
        List<String> out = new ArrayList<String>();
        for (SearchHistoryModelItem item : DbManager.getInstance().getSearchHistory()) {
            out.add(item.getKeyword());
        }
        return out;
    }

    @Test
    public void typedTextListsMatchesAndAnExpandedOneGoesToTheHistory() {
        MainTab main = VoicePanelTest.mainTab();
        main.findViewById(R.id.top_et).performClick();
        SearchActivity search = AppStart.next(main, SearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_layout).getVisibility());

        EditText field = (EditText) search.findViewById(R.id.top_et);
        // The list is read right after setText with no button or idling, so matching runs on the
        // text change.
        field.setText("por favor");
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.list_view)).getRefreshableView();
        View row = VoicePanelTest.row(list, "请在这里停车");
        // The inner list of PullToRefreshListView holds header and footer views, so subtracting
        // them leaves only the five matches.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Tapping expands the row and plays its voice; the expected file is 84203.wav from package
        // 84.
        VoicePanelTest.tapRow(list, row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hide_layout).getVisibility());
        assertEquals(DataSource.toDataSource("/sdcard/mfo/voiceguide_worldcup/pkg/84/files/84203.wav"),
                AppStart.lastPlayed());

        search.findViewById(R.id.top_clean_btn).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_layout).getVisibility());
        ListView historyList = (ListView) search.findViewById(R.id.search_history_listview);
        // The 50 ms idle lets the history list lay out its children before getChildAt reads the
        // first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View keyword = historyList.getChildAt(0);
        // The first keyword is the subject of the row expanded above, so expanding a result
        // records it in the history.
        assertEquals("请在这里停车", ((TextView) keyword.findViewById(R.id.suggest_tv)).getText().toString());

        // Clicking a keyword puts it back in the field and shows the results again.
        historyList.performItemClick(keyword, 0, 0);
        assertEquals("请在这里停车", field.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_layout).getVisibility());

        // The field is emptied before clearing. After the clear, the history layout is hidden and
        // the table is empty.
        field.setText("");
        search.findViewById(R.id.search_history_clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
        assertTrue(history().isEmpty());
    }

    @Test
    public void matchesSubjectOrTextIgnoringCaseWithFavouriteFlags() throws Exception {
        SearchHistoryController search = SearchHistoryController.getInstance();
        // Each query matches the subject or the text, ignores case, and stays within its package,
        // as "goal" shows by matching in "83" but not in "84".
        assertEquals(Arrays.asList("早上好"), subjects(search.getSearch("84", "BOM DIA")));
        assertEquals(Arrays.asList("我想买两张票"), subjects(search.getSearch("84", "票")));
        assertEquals(Arrays.asList("进球了！"), subjects(search.getSearch("83", "goal")));
        assertTrue(search.getSearch("84", "goal").isEmpty());

        Statement hello = search.getSearch("84", "Olá").getFirst();
        assertTrue(!hello.isCollection());
        FavController.getInstance().fav(hello, "84", hello.getCatId());
        AppStart.restart();
        // After the favourite is stored and the app restarts, the same search reports the
        // statement as a favourite.
        assertTrue(search.getSearch("84", "Olá").getFirst().isCollection());
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsSurvivesARestartAndClears() throws Exception {
        DbManager db = DbManager.getInstance();
        assertTrue(history().isEmpty());
        db.insertSearchHistory("你好");
        db.insertSearchHistory("票");
        // Inserting "你好" again moves it to the front with no second copy, so the order is [你好, 票].
        db.insertSearchHistory("你好");
        assertEquals(Arrays.asList("你好", "票"), history());

        AppStart.restart();
        assertEquals(Arrays.asList("你好", "票"), history());
        db.clearSearchHistory();
        assertTrue(history().isEmpty());
    }

    @Test
    public void olderDatabaseGetsTheHistoryTableByUpgradeKeepingItsData() throws Exception {
        // Builds an older install by hand: the history table is dropped, a favourite row is
        // inserted directly, and the version is set to 1 so the next open runs the upgrade.
        // Afterwards, history works and the favourite is still loaded.
        SQLiteDatabase old = DbHelper.getInstance().getDatabase();
        old.execSQL("drop table search_history");
        old.execSQL("insert into fav (pkg_id, statement_id, cat_id) values ('84', '84101', '1')");
        old.setVersion(1);

        VoiceGuideBrazApplication app = AppStart.restart();
        DbManager.getInstance().insertSearchHistory("你好");
        assertEquals(Arrays.asList("你好"), history());
        assertEquals(1, app.getmVoiceArchivePOR().getFavList().size());
    }
}
