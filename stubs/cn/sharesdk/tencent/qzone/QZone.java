/* Stands in for the share SDK's QZone platform (cn.sharesdk.tencent.qzone.QZone), on the graph.qq.com OAuth 2 API over HTTP. */
package cn.sharesdk.tencent.qzone;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.JsonMapper;
import cn.sharesdk.framework.network.HttpClient;
import cn.sharesdk.framework.network.NameValuePair;
import cn.sharesdk.tencent.weibo.WeiboAuthDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class QZone extends AbstractWeibo {
	private static final String API = "https://graph.qq.com/";
	private String appId;
	private String redirectUrl;

	public QZone(Context context) {
		super(context);
	}

	@Override
	protected void loadConfig(String platPackageName) {
		appId = getConfigValue("AppId");
		redirectUrl = getConfigValue("RedirectUrl");
	}

	@Override
	protected void performAuthorize() {
		PageAuthorizeListener l = new PageAuthorizeListener() {
			public void startAuthorize() {
				String url = API + "oauth2.0/authorize?response_type=token&client_id=" + appId + "&redirect_uri="
						+ redirectUrl + "&scope=get_user_info,add_share&display=mobile";
				new WeiboAuthDialog(context, url, redirectUrl).show(getName(), this);
			}

			/** The account's openid comes from oauth2.0/me, as "callback( {...} );". */
			protected void authorized(Bundle values) throws Throwable {
				String token = values.getString("access_token");
				String me = HttpClient.getInstance().httpGet(API + "oauth2.0/me", list("access_token", token),
						null, null, "oauth2.0/me", 6);
				Object openid = new JsonMapper().parseJson(me.substring(me.indexOf('{'), me.lastIndexOf('}') + 1))
						.get("openid");
				if (token == null || openid == null) {
					throw new Throwable(me);
				}
				db.putToken(token);
				db.putExpiresIn(Long.parseLong(values.getString("expires_in")));
				db.putWeiboId(String.valueOf(openid));
			}
		};
		l.startAuthorize();
	}

	private ArrayList<NameValuePair> list(String... namesAndValues) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			list.add(new NameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return list;
	}

	private ArrayList<NameValuePair> params(String... namesAndValues) {
		ArrayList<NameValuePair> list = list("access_token", db.getToken(), "oauth_consumer_key", appId,
				"openid", db.getWeiboId(), "format", "json");
		list.addAll(list(namesAndValues));
		return list;
	}

	@Override
	protected void performShare(AbstractWeibo.ShareParams sp) {
		ShareParams qsp = sp instanceof ShareParams ? (ShareParams) sp : new ShareParams();
		report(9, HttpClient.getInstance().httpPost(API + "share/add_share", params("title", qsp.title, "url",
				qsp.titleUrl, "comment", qsp.comment, "summary", sp.text, "images", qsp.imageUrl, "site", qsp.site,
				"fromurl", qsp.siteUrl), "share/add_share", 6), sp);
	}

	@Override
	protected void requestUserInfo(String name) {
		report(8, HttpClient.getInstance().httpGet(API + "user/get_user_info", params(), null, null,
				"user/get_user_info", 6), null);
	}

	@Override
	protected String errorOf(HashMap<String, Object> res) {
		Object ret = res.get("ret");
		return ret == null || "0".equals(String.valueOf(ret)) ? null : res.get("msg") + " (" + ret + ")";
	}

	@Override
	public String getName() {
		return "QZone";
	}

	@Override
	public int getPlatformId() {
		return 6;
	}

	public static class ShareParams extends AbstractWeibo.ShareParams {
		public String title;
		public String titleUrl;
		public String comment;
		public String imageUrl;
		public String site;
		public String siteUrl;
	}
}
