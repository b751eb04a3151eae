/*
 * Stands in for the share SDK's Tencent Weibo authorization page (cn.sharesdk.tencent.weibo.WeiboAuthDialog),
 * an OAuth 2 page: loads the authorize URL and reports the redirect's parameters (token or code),
 * an "error" as an error ("access_denied" as a cancel), Back as a cancel. Douban and QZone use it too.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.sharesdk.framework.RegisterView;
import cn.sharesdk.framework.ResizeDispatcher;
import cn.sharesdk.framework.SecureWebViewClient;
import cn.sharesdk.framework.network.HttpClient;

public class WeiboAuthDialog extends ResizeDispatcher {
	private final String authUrl;
	private final String redirectUrl;
	private boolean handled;

	WeiboAuthDialog(Context context) {
		this(context, TencentWeibo.authorizeUrl(), TencentWeibo.redirectUri);
	}

	public WeiboAuthDialog(Context context, String authUrl, String redirectUrl) {
		super(context);
		this.authUrl = authUrl;
		this.redirectUrl = redirectUrl;
	}

	@Override
	protected RegisterView initViews(Context context) {
		RegisterView rv = new RegisterView(context);
		rv.getBackButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		WebView web = rv.getWebView();
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new SecureWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(redirectUrl)) {
					return false;
				}
				redirected(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				if (url.startsWith(redirectUrl)) {
					view.stopLoading();
					redirected(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finish();
				listener.onError(new Throwable(description + " (" + errorCode + "): " + failingUrl));
			}
		});
		web.loadUrl(authUrl);
		return rv;
	}

	private void redirected(String url) {
		if (handled) {
			return;
		}
		handled = true;
		finish();
		Bundle values = HttpClient.getInstance().parseUrl(url);
		String error = values.getString("error");
		if (error == null) {
			listener.onComplete(values);
		} else if ("access_denied".equals(error)) {
			listener.onCancel();
		} else {
			listener.onError(new Throwable(error + ": " + values.getString("error_description")));
		}
	}

	private void cancel() {
		if (!handled) {
			handled = true;
			finish();
			listener.onCancel();
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			cancel();
			return true;
		}
		return false;
	}
}
