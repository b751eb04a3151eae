/*
 * Stand-in for iFlytek MSC's SpeechUser (the speech service login). The service is not rebuilt:
 * login succeeds.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {

    private static SpeechUser sUser;

    public static synchronized SpeechUser getUser() {
        if (sUser == null) {
            sUser = new SpeechUser();
        }
        return sUser;
    }

    public boolean login(Context context, String user, String password, String params, Object listener) {
        return true;
    }
}
