/*
 * Temporary listener installed while a user profile is fetched after authorization. Whatever the
 * outcome, it restores the owner's previous listener and reports the stored authorize action as
 * complete with the authorize result, so a failed or cancelled fetch does not fail the login. Only
 * a completed fetch also queues a login record.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.framework.compro.LoginRecord;
import cn.sharesdk.framework.compro.SdkRequestManager;

/** 获取用户资料的监听器 */
class UserInfoListener implements WeiboActionListener {
	final ShareActionListener owner;
	final WeiboActionListener listener;
	final HashMap extras;
	final int action;
	
	UserInfoListener(ShareActionListener owner, WeiboActionListener listener, HashMap extras, int action) {
		this.owner = owner;
		this.listener = listener;
		this.extras = extras;
		this.action = action;
	}
	
	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		owner.listener = listener;
		if (owner.listener != null) {
			owner.listener.onComplete(weibo, this.action, extras);
		}
	}

	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {
		owner.listener = listener;
		if (owner.listener != null) {
			// Reports the stored authorize action, as cancel and error do.
			owner.listener.onComplete(weibo, this.action, extras);
		}

		// 授权成功执行登陆信息记录任务
		LoginRecord login = new LoginRecord();
		login.platformId = weibo.getPlatformId();
		login.weiboId = weibo.getDb().getWeiboId();
		// The profile res, not the authorize extras, is serialised; a null res gives an empty
		// string.
		login.userInfo = new JsonMapper().toJsonString(res);
		SdkRequestManager.getInstance(weibo.getContext()).addRequest(login);
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		owner.listener = listener;
		if (owner.listener != null) {
			owner.listener.onComplete(weibo, this.action, extras);
		}
	}

}
