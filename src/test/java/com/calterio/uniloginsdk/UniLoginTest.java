/*
 * Robolectric tests of the login library against StandInServer. The first test checks the guest
 * token kept in the "MfwUniLoginBasePre" preferences and that it survives an in-memory reset
 * through Application.onCreate. It then checks that registration uses the token, fetches one when
 * it is absent, and reports a network error when the server can't be reached. The second test
 * drives an unbound third-party login through CompletedInfoActivity. Results arrive through
 * callBack, which keeps a copy of the last message in answer.
 */
package com.calterio.uniloginsdk;

import static com.calterio.voiceguide.brazworldcup.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The guest token, registration after it, and a third-party login bound through CompletedInfoActivity. */
@RunWith(AppTestRunner.class)
public class UniLoginTest {
    /**
     * start returns the server AppTestRunner already started, so requests the app made during
     * start-up are in its log too.
     */
    private final StandInServer server = StandInServer.start();
    private Message answer;
    private final Handler callBack = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the original is recycled once handleMessage returns.
            answer = Message.obtain(msg);
        }
    };

    @Test
    public void guestTokenIsStoredEncryptedReadBackAndSignsRegistration() throws Exception {
        VoiceGuideBrazApplication app = (VoiceGuideBrazApplication) RuntimeEnvironment.getApplication();
        final SharedPreferences base = app.getSharedPreferences("MfwUniLoginBasePre", 0);
        // Start-up fetches the guest token in the background; the secret's key appearing in the
        // preferences shows that the fetch finished.
        waitFor(() -> base.contains("default_token_secret"));
        String token = LoginCommon.getGuestToken();
        String secret = LoginCommon.getGuestTokenSecret();
        assertTrue(token.length() > 0 && secret.length() > 0);
        assertEquals(token, base.getString("default_user_token", null));
        // The token is stored as is, but the stored secret differs from the value held in memory,
        // so it is kept encrypted.
        assertNotEquals(secret, base.getString("default_token_secret", null));

        LoginCommon.setGuestToken(null);
        LoginCommon.setGuestTokenSecret(null);
        // Clearing both values in memory and rerunning onCreate proves that start-up reads them
        // back from the preferences.
        app.onCreate();
        assertEquals(token, LoginCommon.getGuestToken());
        assertEquals(secret, LoginCommon.getGuestTokenSecret());

        // the service accepts a registration only when it is signed with the guest token
        UniLogin.Register("Fan", "reg@example.com", "secret", callBack);
        waitFor(() -> answer != null);
        List<StandInServer.Request> sent = server.received("/unilogin/user/register");
        assertEquals(token, sent.get(sent.size() - 1).param("oauth_token"));
        assertTrue(LoginCommon.isLogin());
        assertEquals("Fan", LoginCommon.getAccount().getUname());

        // without a guest token, registration first fetches one
        UniLogin.Logout();
        assertNull(LoginCommon.getOauthToken());
        LoginCommon.setGuestToken(null);
        int before = server.received("/unilogin/").size();
        answer = null;
        UniLogin.Register("Fan 2", "reg2@example.com", "secret", callBack);
        waitFor(() -> answer != null);
        List<StandInServer.Request> after = server.received("/unilogin/");
        // At least two new /unilogin/ requests are expected, and the last two must be the token
        // fetch followed by register, in that order.
        assertTrue(after.size() >= before + 2);
        assertEquals("/unilogin/oauth/access_token", after.get(after.size() - 2).path);
        assertEquals("/unilogin/user/register", after.get(after.size() - 1).path);
        assertEquals("Fan 2", LoginCommon.getAccount().getUname());

        // and when the service can't be reached for it, the registration hears the network error
        UniLogin.Logout();
        LoginCommon.setGuestToken(null);
        String setting = System.getProperty("unilogin.server");
        // Binding port 0 takes a free port, and closing the socket before registering leaves
        // nothing listening there, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("unilogin.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        socket.close();
        answer = null;
        try {
            UniLogin.Register("Fan 3", "reg3@example.com", "secret", callBack);
            waitFor(() -> answer != null);
        } finally {
            // The server property is restored in finally so later tests still reach StandInServer
            // even if the wait times out.
            System.setProperty("unilogin.server", setting);
        }
        assertEquals(3, answer.what);
        assertFalse(LoginCommon.isLogin());
    }

    @Test
    public void unboundThirdPartyAccountIsBoundThroughCompletedInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // For the uid new42 the library does not answer callBack; it starts CompletedInfoActivity
        // with the uid, type and expiry instead.
        UniLogin.ThirdPartyLogin("sina", "appkey", "weibo-token", "new42", callBack, "", "Weibo Fan", 3600L);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CompletedInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("new42", intent.getStringExtra("uid"));
        assertEquals("sina", intent.getStringExtra("type"));
        assertEquals(3600L, intent.getLongExtra("expiresin", 0));
        assertNull(answer);
        assertFalse(LoginCommon.isLogin());

        // The captured intent is replayed into a real activity, which prefills the nickname from
        // the login's name argument.
        CompletedInfoActivity page = Robolectric.buildActivity(CompletedInfoActivity.class, intent).setup().get();
        assertEquals("Weibo Fan", ((EditText) page.findViewById(R.id.completed_info_nickname)).getText().toString());
        ((EditText) page.findViewById(R.id.completed_info_email)).setText("weibo@example.com");
        page.findViewById(R.id.completed_info_done).performClick();
        waitFor(LoginCommon::isLogin);
        assertTrue(page.isFinishing());
        assertEquals("Weibo Fan", LoginCommon.getAccount().getUname());
        assertNotNull(app.getSharedPreferences("UniLoginPre", 0).getString("uniUserInfo", null));
        // Binding is checked on the last connect request: action vBind, carrying the email typed
        // on the page.
        List<StandInServer.Request> connect = server.received("/unilogin/user/connect");
        assertEquals("vBind", connect.get(connect.size() - 1).param("action"));
        assertEquals("weibo@example.com", connect.get(connect.size() - 1).param("email"));
    }
}
