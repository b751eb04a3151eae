/*
 * Registers each screen with the application from onCreate to onDestroy. Request results posted to
 * mDataRequestHandler are forwarded to handleDataRequestTaskMessage, which subclasses override;
 * messages whose obj is not a DataRequestTask are dropped.
 */
package com.calterio.voiceguide.brazworldcup.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;

/**
 * Base of every screen: registers with the application while alive and receives request results on
 * mDataRequestHandler (main thread): what 2 = success, 3 = failure, obj = the task.
 */
public class VoiceGuideBaseActivity extends FragmentActivity {

    /**
     * Bound to the main looper, so overrides of handleDataRequestTaskMessage run on the UI thread
     * whatever thread posts the result.
     */
    protected Handler mDataRequestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof DataRequestTask) {
                handleDataRequestTaskMessage(msg.what, (DataRequestTask) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceGuideBrazApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        VoiceGuideBrazApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
    }

    public void finishWithoutAnim() {
        finish();
        // Called right after finish with 0 for both animations, this closes the screen with no
        // transition.
        overridePendingTransition(0, 0);
    }
}
