/* Stands in for the share SDK's Douban platform (cn.sharesdk.douban.Douban), driving DoubanApi: OAuth 2 code flow, statuses, user info. */
package cn.sharesdk.douban;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.JsonMapper;
import cn.sharesdk.tencent.weibo.WeiboAuthDialog;

import java.util.HashMap;

public class Douban extends AbstractWeibo {

	public Douban(Context context) {
		super(context);
	}

	@Override
	protected void loadConfig(String platPackageName) {
		DoubanApi api = DoubanApi.getInstance();
		api.setPlatformId(getPlatformId());
		api.setClientCredentials(getConfigValue("ApiKey"), getConfigValue("Secret"));
		api.setRedirectUri(getConfigValue("RedirectUri"));
	}

	@Override
	protected void performAuthorize() {
		DoubanApi.getInstance().authorize(new PageAuthorizeListener() {
			public void startAuthorize() {
				DoubanApi api = DoubanApi.getInstance();
				new WeiboAuthDialog(context, api.buildAuthorizeUrl(context), api.getRedirectUri()).show(getName(), this);
			}

			protected void authorized(Bundle values) throws Throwable {
				HashMap<String, Object> res = new JsonMapper().parseJson(
						DoubanApi.getInstance().requestAccessToken(values.getString("code")));
				if (res.get("access_token") == null) {
					throw new Throwable(String.valueOf(res.get("msg")));
				}
				db.putToken(String.valueOf(res.get("access_token")));
				DoubanApi.getInstance().setAccessToken(db.getToken());
				db.putExpiresIn(Long.parseLong(String.valueOf(res.get("expires_in"))));
				db.putWeiboId(String.valueOf(res.get("douban_user_id")));
				db.put("nickname", String.valueOf(res.get("douban_user_name")));
			}
		});
	}

	@Override
	protected boolean ensureAuthorized(int action, Object params) {
		DoubanApi.getInstance().setAccessToken(db.getToken());
		return super.ensureAuthorized(action, params);
	}

	@Override
	protected void performShare(AbstractWeibo.ShareParams sp) {
		report(9, DoubanApi.getInstance().postStatus(sp.text, sp.imagePath), sp);
	}

	@Override
	protected void requestUserInfo(String name) {
		report(8, DoubanApi.getInstance().getUserInfo(name), null);
	}

	@Override
	protected String errorOf(HashMap<String, Object> res) {
		return res.containsKey("code") ? res.get("msg") + " (" + res.get("code") + ")" : null;
	}

	@Override
	public String getName() {
		return "Douban";
	}

	@Override
	public int getPlatformId() {
		return 5;
	}

	public static class ShareParams extends AbstractWeibo.ShareParams {
	}
}
