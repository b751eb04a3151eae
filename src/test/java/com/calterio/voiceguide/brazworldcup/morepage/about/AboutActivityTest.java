/*
 * Opens About from the More screen and taps its follow rows, signing in through the page and
 * signIn helpers shared with ShareAuthActivityTest. follows counts the requests recorded under
 * "/sns/" plus a platform path, so each step compares counts before and after. A first Sina follow
 * sends one request with the expected screen name. A repeat follow sends another and still shows
 * the success toast. A Tencent sign-in with only an account name ends in the failure toast with no
 * request.
 */
package com.calterio.voiceguide.brazworldcup.morepage.about;

import static com.calterio.voiceguide.brazworldcup.AppStart.waitFor;
import static com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareAuthActivityTest.page;
import static com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareAuthActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.calterio.voiceguide.brazworldcup.AppStart;
import com.calterio.voiceguide.brazworldcup.AppTestRunner;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.morepage.MoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** About's rows follow the app's accounts on Sina and Tencent Weibo. */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    @Before
    public void start() throws Exception {
        AppStart.clean();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    /**
     * The counts only compare across calls if each start() returns the running server with the
     * requests it has already recorded.
     */
    static int follows(String path) {
        return StandInServer.start().received("/sns/" + path).size();
    }

    @Test
    public void followAuthorizesFirstCountsAlreadyAsSuccessAndToldAFailure() throws Exception {
        MoreActivity more = AppStart.launch(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        more.findViewById(R.id.more_about_layout).performClick();
        AboutActivity about = AppStart.next(more, AboutActivity.class);

        String sina = "api.weibo.com/2/friendships/create.json";
        int before = follows(sina);
        about.findViewById(R.id.about_weibo_tv).performClick();
        signIn(page(), "account=traveller&password=secret");
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, follows(sina));
        // The request at index before is the one this click sent, and its screen_name is the
        // account being followed.
        assertEquals("ExampleTravelGuide", StandInServer.start().received("/sns/" + sina).get(before)
                .param("screen_name"));

        // followed already: the platform's "already" error still counts as a success
        ShadowToast.reset();
        about.findViewById(R.id.about_weibo_tv).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 2, follows(sina));

        String tencent = "open.t.qq.com/api/friends/add";
        before = follows(tencent);
        about.findViewById(R.id.about_weixin_tv).performClick();
        // With only the account field submitted, the follow fails before any request, so the count
        // stays the same.
        signIn(page(), "account=traveller");
        waitFor(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, follows(tencent));
    }
}
