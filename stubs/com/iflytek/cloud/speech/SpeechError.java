/*
 * Stand-in for iFlytek MSC's SpeechError (a recognition error). The stand-in dialog never fails,
 * so nothing creates one; the app only names the type.
 */
package com.iflytek.cloud.speech;

public class SpeechError {
}
