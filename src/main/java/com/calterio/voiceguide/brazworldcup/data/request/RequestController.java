package com.calterio.voiceguide.brazworldcup.data.request;

import android.os.Handler;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;

/** Sends a model's request to the app's server; the result reaches the handler (2 success, 3 failure). */
public class RequestController {

    /** The app's API server; setting "voiceguide.api.server". */
    public static String getServer() {
        return System.getProperty("voiceguide.api.server", "http://m.worldcupguide.example/app/mcup/");
    }

    /** httpMethod: 0 = GET, 1 = POST. */
    public static void requestData(RequestModel model, int httpMethod, Handler handler) {
        DataRequestEngine.getInstance().requestData(new DataRequestTask(model, httpMethod), handler);
    }
}
