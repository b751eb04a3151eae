/*
 * Handles WebView events by declining whatever needs a decision. Too many redirects, form
 * resubmission, SSL errors and HTTP auth requests are each cancelled through the message or
 * handler they arrive with. URL loads and key events are left to the WebView's default handling,
 * and the remaining callbacks do nothing.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 安全的WebView事件处理器 */
public class SecureWebViewClient extends WebViewClient {
	@Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }
	
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
	
	public void onLoadResource(WebView view, String url) {}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {}
	
	public void onPageFinished(WebView view, String url) {}
	
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        cancelMsg.sendToTarget();
    }
	
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
	
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        dontResend.sendToTarget();
    }
	
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {}
	
	/**
	 * Any certificate problem aborts the load; there is no path that proceeds.
	 */
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
    }

	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		handler.cancel();
    }
	
	public void onScaleChanged(WebView view, float oldScale, float newScale) {}
}
