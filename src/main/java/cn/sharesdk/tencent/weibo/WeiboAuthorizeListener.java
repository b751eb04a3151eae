/*
 * Connects an authorization dialog to a TencentWeibo instance: startAuthorize shows a
 * WeiboAuthDialog with this object as its listener. onComplete stores the returned values in
 * weibo.db, passes them to the callback, then calls weibo.afterAuthorize. Cancel and error are
 * passed to weibo.listener with action code 1, but only when a listener is set.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AuthorizeListener;

/**
 * 腾讯微博授权默认实现类
 *
 */
class WeiboAuthorizeListener implements AuthorizeListener {
	
	final TencentWeibo weibo;
	
	final AuthResultCallback callback;
	
	WeiboAuthorizeListener(TencentWeibo weibo, AuthResultCallback callback) {
		this.weibo = weibo;
		this.callback = callback;
	}
	
	@Override
	public Context getContext() {
		return weibo.context;
	}
	
	// 1: 授权操作
	@Override
	public void onCancel() {
		if (weibo.listener != null) {
			weibo.listener.onCancel(weibo, 1);
		}
	}
	
	@Override
	public void onComplete(Bundle values) {
		// 微博id, access token, 过期时间, openid, openkey参数赋值
		weibo.db.putToken(values.getString("access_token"));
		weibo.db.putTokenSecret("");
		int expiresIn = 0;
		try {
			// If expires_in is missing or not numeric, parsing throws and is ignored, so expiry is
			// stored as 0.
			expiresIn = Integer.parseInt(values.getString("expires_in"));
		} catch(Throwable t){}
		
		weibo.db.putExpiresIn(expiresIn);
		weibo.db.putWeiboId(values.getString("name"));
		
		weibo.db.put("nick", values.getString("nick"));
		weibo.db.put("openid", values.getString("openid"));
		weibo.db.put("openkey", values.getString("openkey"));
		
		// Reads the values back from weibo.db after writing them, so the callback receives the
		// stored values.
		callback.onAuthorized(weibo.db.getToken(), weibo.db.getWeiboId(), weibo.db.get("openid"), weibo.db.get("openkey"));
		
		weibo.afterAuthorize(1, null);
	}
	
	@Override
	public void onError(Throwable t) {
		if (weibo.listener != null) {
			weibo.listener.onError(weibo, 1, t);
		}
	}
	
	@Override
	public void startAuthorize() {
		new WeiboAuthDialog(getContext()).show("TencentWeibo", this);
	}
	
}
