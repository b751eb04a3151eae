/*
 * Wraps an SSO attempt for Weibo and forwards its outcome to an AuthorizeListener: a cancel passes
 * straight through, and a result reaches onComplete only when it carries a numeric expiry. Any
 * other result is treated as a failure, which reruns authorization through the listener's own
 * flow.
 */
package cn.sharesdk.sina.weibo;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.sharesdk.framework.AuthorizeListener;

class SsoAuthListener implements SSOListener {

	final AuthorizeListener listener;
	final WeiboAuthorizer authorizer;

	SsoAuthListener(WeiboAuthorizer authorizer, AuthorizeListener listener) {
		this.authorizer = authorizer;
		this.listener = listener;
	}

	@Override
	public void onCancel() {
		listener.onCancel();
	}

	@Override
	public void onComplete(Bundle values) {
		try {
			// Checks the value only and does not keep it: a missing or non-numeric "expires_in"
			// throws, so the Bundle goes to onFailed, not onComplete.
			Long.parseLong(values.getString("expires_in"));
		} catch (Throwable t) {
			onFailed(t);
			return;
		}
		listener.onComplete(values);
	}

	// SSO failed: clear cookies and fall back to the web authorization flow
	@Override
	public void onFailed(Throwable t) {
		CookieSyncManager.createInstance(listener.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.createInstance(listener.getContext());
		listener.startAuthorize();
	}

}
