/* Stands in for the share SDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo), on the Weibo API v2 over HTTP. */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.network.HttpClient;
import cn.sharesdk.framework.network.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

public class SinaWeibo extends AbstractWeibo {
	private static final String API = "https://api.weibo.com/2/";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	protected void loadConfig(String platPackageName) {
		WeiboAuthorizer.getInstance().setAppInfo(getConfigValue("AppKey"), getConfigValue("RedirectUrl"));
	}

	@Override
	protected void performAuthorize() {
		WeiboAuthorizer authorizer = WeiboAuthorizer.getInstance();
		authorizer.authorize(new SsoAuthListener(authorizer, new WeiboAuthListener(this, authorizer)));
	}

	void afterAction(int action, HashMap<String, Object> res) {
		dispatchRequest(action, res);
	}

	@Override
	protected boolean ensureAuthorized(int action, Object params) {
		WeiboAuthorizer.getInstance().setAccessToken(db.getToken());
		return super.ensureAuthorized(action, params);
	}

	private ArrayList<NameValuePair> params(String... namesAndValues) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new NameValuePair("access_token", WeiboAuthorizer.getInstance().getAccessToken()));
		for (int i = 0; i < namesAndValues.length; i += 2) {
			list.add(new NameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return list;
	}

	@Override
	protected void performShare(AbstractWeibo.ShareParams sp) {
		report(9, HttpClient.getInstance().httpPost(API + "statuses/update.json", params("status", sp.text),
				"statuses/update", 1), sp);
	}

	@Override
	protected void followUser(String name) {
		report(6, HttpClient.getInstance().httpPost(API + "friendships/create.json", params("screen_name", name),
				"friendships/create", 1), null);
	}

	@Override
	protected void requestUserInfo(String name) {
		ArrayList<NameValuePair> p = name == null ? params("uid", db.getWeiboId()) : params("screen_name", name);
		report(8, HttpClient.getInstance().httpGet(API + "users/show.json", p, null, null, "users/show", 1), null);
	}

	@Override
	public String getName() {
		return "SinaWeibo";
	}

	@Override
	public int getPlatformId() {
		return 1;
	}

	public static class ShareParams extends AbstractWeibo.ShareParams {
	}
}
