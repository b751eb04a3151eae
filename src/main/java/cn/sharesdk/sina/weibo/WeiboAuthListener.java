/*
 * Bridges authorization callbacks to a SinaWeibo instance. On success it saves nickname,
 * remind_in, token, expiry and uid in weibo.db, sets the token on the authorizer, then calls
 * weibo.afterAction with action code 1. Cancel and error go to weibo.listener with the same code.
 * startAuthorize opens a WeiboAuthDialog and passes this object in, so the dialog's results come
 * back here.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AuthorizeListener;

class WeiboAuthListener implements AuthorizeListener {

	final WeiboAuthorizer authorizer;
	final SinaWeibo weibo;

	WeiboAuthListener(SinaWeibo weibo, WeiboAuthorizer authorizer) {
		this.weibo = weibo;
		this.authorizer = authorizer;
	}

	@Override
	public Context getContext() {
		return weibo.context;
	}

	@Override
	public void onCancel() {
		if (weibo.listener != null) {
			weibo.listener.onCancel(weibo, 1);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		String uid = values.getString("uid");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		weibo.db.put("nickname", values.getString("userName"));
		weibo.db.put("remind_in", values.getString("remind_in"));
		weibo.db.putToken(token);
		// An expiry that is missing or not a number is stored as 0 instead of failing the
		// authorization.
		long expiresIn = 0L;
		try {
			expiresIn = Long.parseLong(expires_in);
		} catch (Throwable t) {}
		weibo.db.putExpiresIn(expiresIn);
		weibo.db.putWeiboId(uid);
		authorizer.setAccessToken(token);
		// Runs only after the token and uid are stored and the authorizer has the token.
		weibo.afterAction(1, null);
	}

	@Override
	public void onError(Throwable t) {
		if (weibo.listener != null) {
			weibo.listener.onError(weibo, 1, t);
		}
	}

	@Override
	public void startAuthorize() {
		// SsoAuthListener.onFailed also ends up here, so the web dialog is the fallback for a
		// failed SSO attempt.
		WeiboAuthDialog dialog = new WeiboAuthDialog(getContext());
		dialog.show("SinaWeibo", this);
	}

}
