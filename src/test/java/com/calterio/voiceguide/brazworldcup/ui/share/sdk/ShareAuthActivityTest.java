/*
 * Robolectric tests of ShareAuthActivity, the share settings reached from MoreActivity, where each
 * of five toggles runs its authorization in a dialog that holds a WebView. page() finds that
 * WebView once the dialog shows. redirect() posts a sign-in form to the URL the WebView loaded and
 * reads the 302 Location, and signIn() hands that URL to the WebView's client as if the page had
 * navigated there. The tests check toggles turning on and staying on after a restart, and turning
 * off without a page. They also check cancelling with the back key, failing error replies, and the
 * action code passed to a listener.
 */
package com.calterio.voiceguide.brazworldcup.ui.share.sdk;

import static com.calterio.voiceguide.brazworldcup.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.morepage.MoreActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Share settings, each platform authorized through its own page at the stand-in. */
@RunWith(AppTestRunner.class)
public class ShareAuthActivityTest {
    /**
     * The five toggle ids, visited in this order by the round-trip test; each id also goes into
     * the sign-in account name, so every account differs.
     */
    static final int[] TOGGLES = { R.id.share_auth_sina_iv, R.id.share_auth_tengxun_iv, R.id.share_auth_douban_iv,
            R.id.share_auth_kongjian_iv, R.id.share_auth_renren_iv };

    @Before
    public void start() throws Exception {
        AppStart.clean();
        // granted on install, as a device does for the manifest's INTERNET
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    /**
     * Opens the settings the way a user would: launch MoreActivity and tap its share row.
     */
    static ShareAuthActivity settings() {
        MoreActivity more = AppStart.launch(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        more.findViewById(R.id.more_share_layout).performClick();
        return AppStart.next(more, ShareAuthActivity.class);
    }

    /** The WebView of the authorization page on show. */
    public static WebView page() throws Exception {
        // Waits until the latest dialog exists and is showing before searching its window for the
        // WebView.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search: children are searched first, in order, and the view itself is returned
     * only if none of them holds a WebView; the result is null when there is none.
     */
    private static WebView find(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    /** Signs in on the page the WebView loaded, at the stand-in, and takes the WebView where it is sent. */
    public static void signIn(WebView web, String form) throws Exception {
        // Robolectric's WebView loads nothing, so the redirect target is handed to the
        // WebViewClient by hand.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(web, form));
    }

    /** Where the stand-in sends the page's WebView after signing in with the form. */
    static String redirect(WebView web, String form) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // Only pages under the server's /sns/ path are accepted; any other URL fails, with the URL
        // as the message.
        assertTrue(url, url.startsWith(StandInServer.start().url() + "/sns/"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        // Writing a body makes the request a POST that carries the form as UTF-8 bytes.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    static int shown(ImageView toggle) {
        return shadowOf(toggle.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachPlatformTurnsOnThroughItsPageStaysOnAfterARestartAndTurnsOff() throws Exception {
        ShareAuthActivity settings = settings();
        for (int id : TOGGLES) {
            ImageView toggle = (ImageView) settings.findViewById(id);
            assertEquals(R.drawable.share_setting_off, shown(toggle));
            toggle.performClick();
            signIn(page(), "account=fan" + id + "&password=secret");
            // Waits for the toggle to show the on drawable; by then the success toast must be
            // shown and the dialog closed.
            waitFor(() -> shown(toggle) == R.drawable.share_setting_on);
            assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        AppStart.closeAll();

        AppStart.restart();
        settings = settings();
        for (int id : TOGGLES) {
            ImageView toggle = (ImageView) settings.findViewById(id);
            assertEquals(R.drawable.share_setting_on, shown(toggle));
            // Once authorized, a tap turns the toggle off at once, without opening a page.
            toggle.performClick();
            assertEquals(R.drawable.share_setting_off, shown(toggle));
        }
        AppStart.closeAll();
        // A new settings screen is opened for each id, and every toggle must still be off.
        for (int id : TOGGLES) {
            assertEquals(R.drawable.share_setting_off, shown((ImageView) settings().findViewById(id)));
        }
    }

    @Test
    public void backOnThePageCancelsAndAnErrorReplyFails() throws Exception {
        ShareAuthActivity settings = settings();
        ImageView sina = (ImageView) settings.findViewById(R.id.share_auth_sina_iv);
        sina.performClick();
        page();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back key down and up on the dialog cancels: the dialog closes, the cancel toast shows
        // and the toggle stays off.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        assertFalse(dialog.isShowing());
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.share_setting_off, shown(sina));

        ImageView renren = (ImageView) settings.findViewById(R.id.share_auth_renren_iv);
        renren.performClick();
        // Without a password the sign-in must end in the failure toast, with the toggle still off.
        signIn(page(), "account=fan");
        waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.share_setting_off, shown(renren));
    }

    @Test
    public void anErrorReplyWithoutItsNameOrCodeFailsAndAuthorizingReportsItsOwnAction() throws Exception {
        ShareAuthActivity settings = settings();
        ImageView sina = (ImageView) settings.findViewById(R.id.share_auth_sina_iv);
        // Each round removes one parameter from the redirect URL, first the error name and then
        // the error code; either way the reply must still fail.
        for (String left : new String[] { "error=invalid_request&", "error_code=21323&" }) {
            // Reset so the wait below sees only this round's toast.
            ShadowToast.reset();
            sina.performClick();
            WebView web = page();
            String to = redirect(web, "account=fan").replace(left, "");
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
            waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(R.drawable.share_setting_off, shown(sina));
        }

        // An array cell lets the anonymous listener store the result; -1 means it has not been
        // called yet.
        final int[] action = { -1 };
        // The listener set on the platform object receives the completed authorization, and the
        // test expects action code 1.
        AbstractWeibo.getWeibo(settings, "SinaWeibo").setWeiboActionListener(new WeiboActionListener() {
            public void onComplete(AbstractWeibo weibo, int done, HashMap<String, Object> res) {
                action[0] = done;
            }

            public void onError(AbstractWeibo weibo, int done, Throwable t) {
            }

            public void onCancel(AbstractWeibo weibo, int done) {
            }
        });
        sina.performClick();
        signIn(page(), "account=fan&password=secret");
        waitFor(() -> action[0] != -1);
        assertEquals(1, action[0]);
    }
}
