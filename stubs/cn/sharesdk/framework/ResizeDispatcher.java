/*
 * Stands in for the share SDK's authorization page host (cn.sharesdk.framework.ResizeDispatcher):
 * shows the page's RegisterView in a full-screen Dialog and routes its keys to onKeyEvent.
 */
package cn.sharesdk.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.sharesdk.framework.network.HttpClient;

public class ResizeDispatcher {
	protected final Context context;
	protected AuthorizeListener listener;
	private RegisterView view;
	private Dialog dialog;

	protected ResizeDispatcher(Context context) {
		this.context = context;
	}

	public void show(String platform, AuthorizeListener l) {
		listener = l;
		view = initViews(context);
		// the page loads its platform's authorize URL; the "sharesdk.server" setting moves it
		WebView web = view.getWebView();
		String url = web.getUrl();
		if (url != null && !url.equals(HttpClient.getInstance().mapUrl(url))) {
			web.loadUrl(HttpClient.getInstance().mapUrl(url));
		}
		dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				return onKeyEvent(event.getKeyCode(), event) || super.dispatchKeyEvent(event);
			}
		};
		dialog.setContentView(view);
		dialog.show();
	}

	protected RegisterView initViews(Context context) {
		return new RegisterView(context);
	}

	/** True when the key was used here; the pages then leave it alone. */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	protected void finish() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** Resize hook (ResizeTask): the title bar gives way while the page is squeezed, e.g. by the keyboard. */
	void onResize(int width, int height, int oldWidth, int oldHeight) {
		view.setTitleVisible(height < oldHeight);
	}
}
