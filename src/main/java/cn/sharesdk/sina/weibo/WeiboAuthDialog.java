/*
 * Shows an authorization page in a web view and turns its redirect into a listener result. The
 * constructor reads the redirect prefix and authorization URL from the shared authorizer,
 * initViews loads that URL, and the inner client checks each navigation: a URL starting with the
 * redirect prefix closes the dialog and is parsed into complete, cancel or error; sms: links open
 * a messaging intent; anything else goes to the base client. Load errors report onError and close
 * the dialog, and a back key press reports onCancel.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.sharesdk.framework.RegisterView;
import cn.sharesdk.framework.ResizeDispatcher;
import cn.sharesdk.framework.SecureWebViewClient;
import cn.sharesdk.framework.ShareLog;
import cn.sharesdk.framework.network.HttpClient;

/** 微博认证授权 */
public class WeiboAuthDialog extends ResizeDispatcher {
	private String authUrl;
	private String redirectUrl;
	/**
	 * Never reset, so one dialog delivers at most one redirect result even when both the
	 * page-start and override hooks see the same URL.
	 */
	private boolean authHandled;

	public WeiboAuthDialog(Context context) {
		super(context);
		WeiboAuthorizer authorizer = WeiboAuthorizer.getInstance();
		// Both URLs are captured once, at construction.
		if (authorizer != null) {
			redirectUrl = authorizer.getRedirectUrl();
			authUrl = authorizer.getAuthorizeUrl(context);
		}
	}

	@Override
	protected RegisterView initViews(Context context) {
		RegisterView rv = new RegisterView(context);
		// The button does not close the dialog itself; it injects a system back key, handled like
		// a hardware back press.
		rv.getBackButton().setOnClickListener(new BackKeyClickListener(this));

		WebView webView = rv.getWebView();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.setWebViewClient(new AuthWebViewClient());
		webView.loadUrl(authUrl);
		return rv;
	}

	private class AuthWebViewClient extends SecureWebViewClient {
		private Intent createSmsIntent(String number) {
			// For "sms:123" the intent targets smsto:123 with an empty body; the new-task flag
			// lets it start from a context that is not an activity.
			String uriStr = "smsto:" + number;
			final Uri uri = Uri.parse(uriStr);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", "");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		}

		private void handleRedirect(WebView view, String url) {
			if (!authHandled) {
				authHandled = true;
				// The redirect URL's parameters are parsed into a Bundle; having neither error nor
				// error_code counts as success.
				Bundle values = HttpClient.getInstance().parseUrl(url);
				String error = values.getString("error"); 
				String error_code = values.getString("error_code");

				if (listener != null) {
					if(error == null && error_code == null) {
						listener.onComplete(values);
					} else if ("access_denied".equals(error)) {
						// 用户或授权服务器拒绝授予数据访问权限
						listener.onCancel();
					} else {
						// With error=invalid_request and no code the message is "invalid_request
						// (null)"; a code without an error gives "null (code)".
						error = error + " (" + error_code + ")";
						listener.onError(new Throwable(error));
					} 
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith(redirectUrl)) {
				ShareLog.debug("onPageStarted URL: " + url);
				// Loading stops and the dialog closes before the listener runs, so the redirect
				// page itself is never shown.
				view.stopLoading();
				finish();

				handleRedirect(view, url);
			} else if(url.startsWith("sms:")) {
				String number = url.substring("sms:".length());
				Intent intent = null;
				try {
					intent = createSmsIntent(number);
					// The messaging package is tried first; if that start throws, the same intent
					// is retried without a package, and only a second failure reaches onError.
					intent.setPackage("com.android.mms");
					view.getContext().startActivity(intent);
				} catch (Throwable t) {
					try {
						intent = createSmsIntent(number);
						view.getContext().startActivity(intent);
					} catch (Throwable t1) {
						if (listener != null) {
							listener.onError(t1);
						}
					}
				}
				
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (listener != null) {
				// Message has the form description (code): failingUrl.
				String message = description + " (" + errorCode + "): " + failingUrl;
				Throwable throwable = new Throwable(message);
				listener.onError(throwable);
			}
			finish();

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// No stopLoading here, since returning true already keeps the web view from loading
			// the URL.
			if (url.startsWith(redirectUrl)) {
				finish();
				ShareLog.debug("Redirect URL: " + url);
				handleRedirect(view, url);
			} else if (url.startsWith("sms:")) {
				String number = url.substring("sms:".length());
				Intent intent = null;
				try {
					intent = createSmsIntent(number);
					intent.setPackage("com.android.mms");
					view.getContext().startActivity(intent);
				} catch (Throwable t) {
					try {
						intent = createSmsIntent(number);
						view.getContext().startActivity(intent);
					} catch (Throwable t1) {
						if (listener != null) {
							listener.onError(t1);
						}
					}
				}
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}

	    	// Both handled branches return true, so the web view loads neither redirect nor sms
	    	// URLs itself.
	    	return true;
	    }
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
    	// If the base class consumes the key, false is returned and no cancel is reported.
    	if (super.onKeyEvent(keyCode, event)) {
    		return false;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Only the down action reports onCancel, so one press reports once rather than for
    		// both down and up; every path returns false.
    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (listener != null) {
    				listener.onCancel();
    			}
    		}
    		return false;
    	}
    	return false;
    }

}
