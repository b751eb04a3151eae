/*
 * Stand-in for iFlytek MSC's RecognizerDialog (the voice dictation dialog). No speech engine here:
 * the person types what they said, and on OK the listener gets it as one final iFlytek-format
 * dictation result {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"w":…,"sc":0}]}, …]}, one word per "ws".
 */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.speech.RecognizerResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class RecognizerDialog extends AlertDialog {

    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private RecognizerDialogListener mListener;
    private final EditText mInput;

    public RecognizerDialog(Context context) {
        super(context);
        mInput = new EditText(context);
        mInput.setHint("Say (type) something");
        setView(mInput);
        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onResult(new RecognizerResult(toResult(mInput.getText().toString())), true);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
    }

    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    private static String toResult(String said) {
        try {
            JSONArray ws = new JSONArray();
            // Each word keeps its trailing space, so joining the words gives back what was said.
            for (String word : said.split("(?<=\\s)")) {
                if (word.length() == 0) {
                    continue;
                }
                JSONObject cw = new JSONObject().put("w", word).put("sc", 0);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", ws).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
