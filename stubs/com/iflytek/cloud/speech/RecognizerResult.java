/*
 * Stand-in for iFlytek MSC's RecognizerResult: the JSON text of one dictation result.
 */
package com.iflytek.cloud.speech;

public class RecognizerResult {

    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
