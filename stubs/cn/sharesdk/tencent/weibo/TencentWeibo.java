/* Stands in for the share SDK's Tencent Weibo platform (cn.sharesdk.tencent.weibo.TencentWeibo), on the open.t.qq.com OAuth 2 API over HTTP. */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.network.HttpClient;
import cn.sharesdk.framework.network.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

public class TencentWeibo extends AbstractWeibo implements AuthResultCallback {
	private static final String API = "https://open.t.qq.com/api/";
	static String appKey;
	static String redirectUri;
	private String token;
	private String openid;

	public TencentWeibo(Context context) {
		super(context);
	}

	static String authorizeUrl() {
		return "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + appKey
				+ "&response_type=token&redirect_uri=" + redirectUri;
	}

	@Override
	protected void loadConfig(String platPackageName) {
		appKey = getConfigValue("AppKey");
		redirectUri = getConfigValue("RedirectUri");
	}

	@Override
	protected void performAuthorize() {
		new WeiboAuthorizeListener(this, this).startAuthorize();
	}

	/** The credentials later requests carry. */
	public void onAuthorized(String token, String weiboId, String openid, String openkey) {
		this.token = token;
		this.openid = openid;
	}

	void afterAuthorize(int action, HashMap<String, Object> res) {
		dispatchRequest(action, res);
	}

	@Override
	protected boolean ensureAuthorized(int action, Object params) {
		onAuthorized(db.getToken(), db.getWeiboId(), db.get("openid"), db.get("openkey"));
		return super.ensureAuthorized(action, params);
	}

	private String call(String api, boolean post, String... namesAndValues) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		String[] common = { "oauth_consumer_key", appKey, "access_token", token, "openid", openid,
				"oauth_version", "2.a", "scope", "all", "format", "json" };
		for (String[] nv : new String[][] { common, namesAndValues }) {
			for (int i = 0; i < nv.length; i += 2) {
				list.add(new NameValuePair(nv[i], nv[i + 1]));
			}
		}
		HttpClient http = HttpClient.getInstance();
		return post ? http.httpPost(API + api, list, api, 2) : http.httpGet(API + api, list, null, null, api, 2);
	}

	@Override
	protected void performShare(AbstractWeibo.ShareParams sp) {
		report(9, call("t/add", true, "content", sp.text), sp);
	}

	@Override
	protected void followUser(String name) {
		report(6, call("friends/add", true, "name", name), null);
	}

	@Override
	protected void requestUserInfo(String name) {
		report(8, name == null ? call("user/info", false) : call("user/other_info", false, "name", name), null);
	}

	@Override
	protected String errorOf(HashMap<String, Object> res) {
		Object ret = res.get("ret");
		return ret == null || "0".equals(String.valueOf(ret)) ? null : res.get("msg") + " (" + res.get("errcode") + ")";
	}

	@Override
	public String getName() {
		return "TencentWeibo";
	}

	@Override
	public int getPlatformId() {
		return 2;
	}

	public static class ShareParams extends AbstractWeibo.ShareParams {
	}
}
