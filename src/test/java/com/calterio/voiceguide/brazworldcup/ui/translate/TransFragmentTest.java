/*
 * Drives the translate tab of MainTab under Robolectric against a local StandInServer that answers
 * translate.php and speech.php. Before each test, setup calls AppStart.clean, opens the main tab
 * through VoicePanelTest.mainTab, clicks the translate tab button and idles the looper. Teardown
 * finishes the activity and calls AppStart.closeAll. The tests cover the saved language swap in
 * app_setting, a translation request and its row in the translatecache database, fetching and
 * replaying speech, the refusals for empty text, no network and a failed request, voice input
 * through RecognizerDialog, and JsonParser.parseIatResult. Worker threads reply through the main
 * looper, so every check waits with waitFor or idles the looper first.
 */
package com.calterio.voiceguide.brazworldcup.ui.translate;

import static com.calterio.voiceguide.brazworldcup.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.db.DBTranslateCache;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.ui.official.VoicePanelTest;
import com.calterio.voiceguide.brazworldcup.ui.widget.TransProgressDialog;
import com.calterio.voiceguide.brazworldcup.utility.helper.JsonParser;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The translate tab (text to translation, speech, voice input) and its rules. */
@RunWith(AppTestRunner.class)
public class TransFragmentTest {

    /**
     * The translation cache database; the failed-request test asserts the file does not exist, so
     * only a successful translation may create it.
     */
    static final File DB = new File(AppStart.ROOT, "translatecache");
    /**
     * Where fetched speech is written; the speaking test compares these bytes with the voice blob
     * of the cached row.
     */
    static final File CACHE = new File(AppStart.ROOT, "cache/trans.cache");
    /**
     * JUnit makes a new instance for each test method, so each test counts requests on its own
     * server.
     */
    final StandInServer server = StandInServer.start();
    MainTab main;

    @Before
    public void start() throws Exception {
        // Spinners select as on a device (the default shadow reports a selection without its view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Every media source reports 1000 ms, so idling the main looper 1001 ms is enough for
        // playback to end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppStart.clean();
        main = VoicePanelTest.mainTab();
        // Opens the translate tab; idling afterwards lets the tab's views exist before the tests
        // look them up.
        main.findViewById(R.id.main_tab_button_trans).performClick();
        AppStart.idle();
    }

    @After
    public void close() {
        // Sets the API address back to this server's /app/mcup/ path, since the failed-request
        // test moves it to /nowhere/.
        System.setProperty("voiceguide.api.server", server.url() + "/app/mcup/");
        // Left as a user leaves it, so the pager's singleton pages keep no view state for the next one.
        main.finish();
        AppStart.closeAll();
    }

    /** Runs the main looper until the condition holds (worker threads reply through it). */
    /** The rows of the translation cache: fromlan, tolan, content, result, voice. */
    static Object[] row() {
        // The database is opened read-only and the cursor and database are closed before
        // returning, so the test only observes it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select fromlan, tolan, content, result, voice from trans", null);
        // The caller must have exactly one cached translation; the speaking test calls this after
        // its first translation, when only "Where is the stadium?" is stored.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Voice is read as a blob because it holds audio bytes; it stays null until speech has
        // been fetched for the row.
        Object[] r = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getBlob(4)};
        c.close();
        db.close();
        return r;
    }

    @Test
    public void typedTextIsTranslatedCachedAndSpoken() throws Exception {
        // The spinner position of a language is its index in languageKey, and the same index in
        // language gives the display name that the cache stores in fromlan and tolan.
        List<String> keys = Arrays.asList(main.getResources().getStringArray(R.array.languageKey));
        String[] names = main.getResources().getStringArray(R.array.language);
        Spinner from = main.findViewById(R.id.translate_main_from);
        Spinner to = main.findViewById(R.id.translate_main_to);
        from.setSelection(keys.indexOf("ENGLISH"));
        to.setSelection(keys.indexOf("PORTUGUESE"));
        AppStart.idle();
        // Swapping exchanges the two and saves both positions; swapping again restores them.
        main.findViewById(R.id.translate_main_alter).performClick();
        AppStart.idle();
        SharedPreferences pre = main.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        // Both saved positions are joined as "from>to" so that one assert checks the pair; after
        // one swap this is the Portuguese index, then the English index.
        assertEquals(keys.indexOf("PORTUGUESE") + ">" + keys.indexOf("ENGLISH"),
                pre.getInt("transFrom", -1) + ">" + pre.getInt("transTo", -1));
        // The second swap restores English to Portuguese, so the request below goes from en to pt.
        main.findViewById(R.id.translate_main_alter).performClick();
        AppStart.idle();
        EditText text = main.findViewById(R.id.trans_text);
        text.setText("Where is the stadium?");
        View submit = main.findViewById(R.id.trans_submit);
        // Submit is visible while the text has not been translated.
        assertEquals(View.VISIBLE, submit.getVisibility());

        submit.performClick();
        // Taken right after the click and before any idle, so this is the progress dialog shown at
        // submit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TransProgressDialog && dialog.isShowing());
        TextView result = main.findViewById(R.id.trans_result);
        waitFor(() -> result.length() > 0);

        // The server's reply prefixes the target code in brackets, so "Where is the stadium?"
        // comes back as "[pt] Where is the stadium?".
        assertEquals("[pt] Where is the stadium?", result.getText().toString());
        StandInServer.Request sent = last("translate.php");
        // The request carries the text and the short codes of both languages, here en and pt, not
        // the spinner positions.
        assertEquals("Where is the stadium?|en|pt", sent.param("text") + "|" + sent.param("from") + "|" + sent.param("to"));
        assertFalse(dialog.isShowing());
        // After a result, submit hides and the speak button takes its place.
        assertEquals(View.GONE, submit.getVisibility());
        View speak = main.findViewById(R.id.trans_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        Object[] r = row();
        // The row stores the display names of the two languages, the text and the result, with no
        // voice yet.
        assertEquals(Arrays.asList(names[keys.indexOf("ENGLISH")], names[keys.indexOf("PORTUGUESE")],
                "Where is the stadium?", "[pt] Where is the stadium?", null), Arrays.asList(r));

        // A baseline, because the later counts are relative to the requests that have already
        // reached speech.php.
        int fetched = server.received("/app/mcup/speech.php").size();
        speak.performClick();
        // An animated background marks playback in progress.
        waitFor(() -> speak.getBackground() instanceof AnimationDrawable);
        assertEquals(fetched + 1, server.received("/app/mcup/speech.php").size());
        byte[] wav = Files.readAllBytes(CACHE.toPath());
        // The fetched audio is WAV data, so its first four bytes read RIFF.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The same bytes are saved into the voice column of the cached row.
        assertArrayEquals(wav, (byte[]) row()[4]);
        assertFalse(dialog.isShowing());
        // Playback ends after the second the media lasts, and the still icon returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertFalse(speak.getBackground() instanceof AnimationDrawable);

        // Speaking the same result again plays the cached audio: the speech.php count stays at
        // fetched + 1.
        speak.performClick();
        AppStart.idle();
        assertTrue(speak.getBackground() instanceof AnimationDrawable);
        assertEquals(fetched + 1, server.received("/app/mcup/speech.php").size());

        // When the next result's speech can't be fetched, the earlier audio is neither played nor saved for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        text.setText("Thanks");
        submit.performClick();
        waitFor(() -> result.getText().toString().equals("[pt] Thanks"));
        // The server reads this property and makes speech.php fail; it is cleared in finally so
        // that later tests get speech again.
        System.setProperty("standin.speechDown", "true");
        try {
            speak.performClick();
            // Waits until the failed attempt has reached the server (fetched + 2) and the dialog
            // has closed.
            waitFor(() -> server.received("/app/mcup/speech.php").size() == fetched + 2 && !dialog.isShowing());
        } finally {
            System.clearProperty("standin.speechDown");
        }
        assertFalse(speak.getBackground() instanceof AnimationDrawable);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select voice from trans where content = ?", new String[] { "Thanks" });
        assertTrue(c.moveToFirst());
        // The "Thanks" row keeps a null voice, so the first result's audio was not stored for it.
        assertNull(c.getBlob(0));
        c.close();
        db.close();
    }

    @Test
    public void theCacheStillOpensAfterASecondCreate() {
        DBTranslateCache cache = new DBTranslateCache();
        // A second createDb on the same cache must leave it usable; after AppStart.clean it holds
        // no rows.
        cache.createDb();
        cache.createDb();
        assertEquals(0, cache.queryTransCache().size());
    }

    /**
     * The newest request to an endpoint under /app/mcup/; List.get throws
     * IndexOutOfBoundsException when there is none.
     */
    StandInServer.Request last(String endpoint) {
        List<StandInServer.Request> all = server.received("/app/mcup/" + endpoint);
        return all.get(all.size() - 1);
    }

    @Test
    public void emptyTextNoNetworkAndAFailedRequestSendOrShowNothing() throws Exception {
        EditText text = main.findViewById(R.id.trans_text);
        View submit = main.findViewById(R.id.trans_submit);
        int sent = server.received("/app/mcup/translate.php").size();
        // Pressing Enter with an empty field toasts notranstext instead of sending.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(main.getString(R.string.notranstext), ShadowToast.getTextOfLatestToast());

        text.setText("Hello");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // A null active network makes the app count as offline; the real info is restored right
        // after the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals(main.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(up);
        // Neither refused attempt reached translate.php.
        assertEquals(sent, server.received("/app/mcup/translate.php").size());

        // The server answers 404 at a wrong address: the dialog closes, nothing else changes.
        System.setProperty("voiceguide.api.server", server.url() + "/nowhere/");
        submit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
        // The result stays empty, submit stays visible, speak stays hidden and no cache file is
        // made.
        assertEquals("", ((TextView) main.findViewById(R.id.trans_result)).getText().toString());
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.trans_speak).getVisibility());
        assertFalse(DB.exists());
    }

    @Test
    public void voiceInputAppendsTheRecognisedText() {
        EditText text = main.findViewById(R.id.trans_text);
        text.setText("old");
        // Voice input opens a RecognizerDialog and toasts text_iat_begin.
        main.findViewById(R.id.speak_write).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof RecognizerDialog && dialog.isShowing());
        assertEquals(main.getString(R.string.text_iat_begin), ShadowToast.getTextOfLatestToast());
        ((EditText) shadowOf(dialog).getView()).setText("Onde fica o estádio?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals("Onde fica o estádio?", text.getText().toString());
        // The caret is moved to the end of the field.
        assertEquals(text.length(), text.getSelectionStart());
        assertEquals(View.VISIBLE, main.findViewById(R.id.trans_submit).getVisibility());
    }

    @Test
    public void parseIatResultJoinsTheFirstCandidatesAndGivesEmptyForBadInput() {
        // Only the first candidate of each ws entry is used: "你好" and "世界" join to "你好世界", and
        // "你号" is dropped.
        assertEquals("你好世界", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":["
                + "{\"cw\":[{\"w\":\"你好\",\"sc\":0},{\"w\":\"你号\",\"sc\":0}]},{\"cw\":[{\"w\":\"世界\"}]}]}"));
        // One ws entry with an empty cw list makes the whole result empty, not just "a".
        assertEquals("", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"a\"}]},{\"cw\":[]}]}"));
        assertEquals("", JsonParser.parseIatResult("not json"));
        // Text that is not JSON and null input both give an empty string, with no exception.
        assertEquals("", JsonParser.parseIatResult(null));
    }
}
