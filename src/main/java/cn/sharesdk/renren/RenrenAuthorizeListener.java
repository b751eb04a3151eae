/*
 * Connects the auth page to the Renren platform. startAuthorize opens RenrenAuthPage, and cancel
 * and error are passed to the platform listener as action 1. On completion it saves the token,
 * expiry, user id and oauth token, gives the token to the client, and resumes the request with
 * dispatchRequest.
 */
package cn.sharesdk.renren;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AuthorizeListener;

class RenrenAuthorizeListener implements AuthorizeListener {
	final Renren renren;
	final RenrenClient api;
	
	RenrenAuthorizeListener(Renren renren, RenrenClient api) {
		this.renren = renren;
		this.api = api;
	}
	
	@Override
	public Context getContext() {
		return renren.context;
	}

	@Override
	public void onCancel() {
		if (renren.listener != null) {
			renren.listener.onCancel(renren, 1);
		}
	}

	@Override
	public void onComplete(Bundle data) {
		// save access token
		String accessToken = data.getString("access_token");
		// Stores the token first; getString gives null if the bundle lacks access_token.
		renren.db.putToken(accessToken);
		
		// save expires in
		long expiresIn = 0;
		try {
			// expires_in arrives as text, so a missing or non-numeric value is stored as 0.
			expiresIn = Long.parseLong(data.getString("expires_in"));
		} catch(Throwable t) {}
		renren.db.putExpiresIn(expiresIn);
		
		// save user id
		String userId = data.getString("user_id");
		renren.db.putWeiboId(userId);
		
		// save oauth token
		String oauthToken = data.getString("oauth_token");
		// oauth_token is kept under its own key in the platform's db.
		renren.db.put("oauth_token", oauthToken);
		
		// set access token to api instance
		api.setAccessToken(accessToken);
		
		// dispatch request
		renren.dispatchRequest(1, null);
	}

	@Override
	public void onError(Throwable t) {
		if (renren.listener != null) {
			renren.listener.onError(renren, 1, t);
		}
	}

	@Override
	public void startAuthorize() {
		// A new page is built for each authorization, so it reads the client's current authorize
		// and callback URLs.
		RenrenAuthPage page = new RenrenAuthPage(getContext());
		page.show(Renren.NAME, this);
	}
	
}
