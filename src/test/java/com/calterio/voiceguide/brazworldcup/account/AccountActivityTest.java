/*
 * Drives the account screen under Robolectric. One test goes from the More screen through login,
 * checks the user area, the avatar and the state a fresh Application.onCreate reads back, then
 * logs out through the confirmation dialog. The other test checks that incomplete fields raise a
 * toast with no request to "/unilogin/", and that a login aimed at a closed port ends in an error
 * toast with no login. The helper login feeds both tests, and state passes between steps through
 * the More screen's views, LoginCommon's account, Config's login state and the "unilogin.server"
 * property.
 */
package com.calterio.voiceguide.brazworldcup.account;

import static com.calterio.voiceguide.brazworldcup.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.uniloginsdk.LoginCommon;
import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;
import com.calterio.voiceguide.brazworldcup.morepage.MoreActivity;
import com.calterio.voiceguide.brazworldcup.ui.widget.MyWebImageView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The login job from the More screen, and the account screen's refusals and network error. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    /**
     * The second test passes a null intent. setup() takes the activity through create, start and
     * resume before the fields are filled, so the views exist. The click only starts the login, so
     * callers wait on toasts or isFinishing for the outcome.
     */
    private static AccountActivity login(Intent intent, String account, String password) {
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.account_login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.account_login_password)).setText(password);
        screen.findViewById(R.id.account_login_btn).performClick();
        return screen;
    }

    @Test
    public void loginFromMoreScreenShowsUserUntilLogoutAcrossRestarts() throws Exception {
        VoiceGuideBrazApplication app = (VoiceGuideBrazApplication) RuntimeEnvironment.getApplication();
        // The controller is kept so the More screen can be paused while the account screen is in
        // front and resumed afterwards, as the system would do.
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = controller.get();
        View loginArea = more.findViewById(R.id.myMfwLoginLayout);
        View userArea = more.findViewById(R.id.myMfwInfoLayout);
        assertTrue(loginArea.isShown());

        loginArea.performClick();
        // The click's intent is recorded but not started; passing it to login gives the account
        // screen the same intent the More screen built.
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // The user area is expected only after the resume further down, so the More screen must be
        // paused here first.
        controller.pause();
        final AccountActivity screen = login(next, "fan@example.com", "secret");
        // A successful login finishes the screen, and waiting on that instead of a fixed delay
        // keeps the test independent of network timing.
        waitFor(screen::isFinishing);
        assertEquals("登录成功。", ShadowToast.getTextOfLatestToast());

        controller.resume();
        assertTrue(userArea.isShown());
        assertFalse(loginArea.isShown());
        assertEquals("fan@example.com", ((TextView) more.findViewById(R.id.userName)).getText().toString());
        assertEquals("Lv 15", ((TextView) more.findViewById(R.id.userLevel)).getText().toString());
        final MyWebImageView icon = (MyWebImageView) more.findViewById(R.id.userIcon);
        // The avatar arrives asynchronously, so the test waits for a BitmapDrawable before it
        // measures the width.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        // the 16 x 16 avatar the service serves for this user
        assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // a new start reads the account back from the preferences
        UniLoginAccountModelItem before = LoginCommon.getAccount();
        // Calling onCreate again on the same application acts as a restart. assertNotSame shows
        // the account was rebuilt from storage rather than the old object being kept.
        app.onCreate();
        assertTrue(Config.getLoginState());
        assertNotSame(before, LoginCommon.getAccount());
        assertEquals("fan@example.com", LoginCommon.getAccount().getUname());

        // The positive button of the dialog logs out; idling the main looper runs the queued work
        // before the visibility checks.
        userArea.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loginArea.isShown());
        assertFalse(userArea.isShown());
        // A second restart shows the logout was stored, not only reflected in the views.
        app.onCreate();
        assertFalse(Config.getLoginState());
        // Takes the More screen through the rest of its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void refusesEmptyFieldsAndReportsAnUnreachableService() throws Exception {
        final SharedPreferences base = RuntimeEnvironment.getApplication().getSharedPreferences("MfwUniLoginBasePre", 0);
        // The wait makes sure the request behind that preference is already included in the count
        // taken below.
        waitFor(() -> base.contains("default_token_secret")); // the start's guest login is done
        StandInServer server = StandInServer.start();
        // This is the baseline for the check further down that neither refused attempt sent
        // anything under "/unilogin/".
        int sent = server.received("/unilogin/").size();
        // The toast is read with no waiting, so an empty password is refused on the click itself.
        AccountActivity screen = login(null, "fan@example.com", "");
        assertEquals(screen.getString(R.string.account_login_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.account_reg_account)).setText("fan@example.com");
        ((EditText) screen.findViewById(R.id.account_reg_password)).setText("secret");
        // Even with both registration fields filled, the click gets the empty-registration toast,
        // so these two fields alone do not satisfy the registration check.
        screen.findViewById(R.id.account_reg_btn).performClick();
        assertEquals(screen.getString(R.string.account_reg_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.received("/unilogin/").size());
        assertFalse(screen.isFinishing());

        // Keeps the configured server URL so the finally block can restore it for later tests.
        String setting = System.getProperty("unilogin.server");
        // Port 0 asks the OS for a free port; closing the socket at once leaves a port with
        // nothing listening, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("unilogin.server", "http://127.0.0.1:" + closedPort + "/");
        try {
            final AccountActivity offline = login(null, "fan@example.com", "secret");
            // The failure toast comes asynchronously. After it appears, the screen stays open and
            // LoginCommon reports no login.
            waitFor(() -> "登录失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(offline.isFinishing());
            assertFalse(LoginCommon.isLogin());
        } finally {
            System.setProperty("unilogin.server", setting);
        }
    }
}
