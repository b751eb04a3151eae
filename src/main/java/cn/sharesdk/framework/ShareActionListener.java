/*
 * Routes platform callbacks to a replaceable listener, adding steps for two actions. The listener
 * field is shared state: authorizeThenRetry and requestUserInfo install a wrapper holding the
 * previous listener, and each wrapper puts it back when its own callback fires, so the chain
 * unwinds in reverse order. After an authorize, the user's profile is fetched before the original
 * listener hears of it; after a share, the result is passed on and a share record is queued.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.framework.compro.SdkRequestManager;
import cn.sharesdk.framework.compro.ShareRecord;

/** 微博分享的监听器 */
public class ShareActionListener implements WeiboActionListener {
	WeiboActionListener listener;
	ShareActionListener() {}
	
	WeiboActionListener getListener() {
		return listener;
	}
	
	void setListener(WeiboActionListener listener) {
		this.listener = listener;
	}
	
	void authorizeThenRetry(AbstractWeibo weibo, int action, Object params) {
		listener = new AuthorizeRetryListener(this, listener, action, params);
		weibo.innerAuthorize();
	}

	/** 请求用户资料之前保存原始的监听器，在获取用户资料的时候使用 */
	private void requestUserInfo(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		listener = new UserInfoListener(this, listener, res, action);
		weibo.showUser(null);
	}

	/** 记录分享 */
	private void recordShare(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		// 分享的时候, 会放ShareParams对象进来
		AbstractWeibo.ShareParams sp = null;
		if (res != null) {
			// ShareParams is removed before the listener sees res.
			sp = (AbstractWeibo.ShareParams) res.remove("ShareParams");
		}
		HashMap<String, Object> record;
		try {
			// The shallow copy is taken before the listener runs, so entries it adds or removes
			// don't reach the record; a null res makes clone throw, and record then falls back to
			// res.
			record = (HashMap<String, Object>) res.clone();
		} catch (Throwable t) {
			ShareLog.error(t);
			record = res;
		}

		if (listener != null) {
			listener.onComplete(weibo, action, res);
		}

		// 构建一条分享记录
		if (null != sp) {
			ShareRecord shareRecord = new ShareRecord();
			shareRecord.weiboId = weibo.getDb().getWeiboId();
			shareRecord.platformId = weibo.getPlatformId();
			ShareRecord.ShareContent content = weibo.buildShareContent(sp, record);
			if (null != content) {
				shareRecord.contentId = content.id;
				shareRecord.content = content;
			}
			SdkRequestManager.getInstance(weibo.getContext()).addRequest(shareRecord);
		}
	}

	public void onCancel(AbstractWeibo weibo, int action) {
		if (listener != null) {
			listener.onCancel(weibo, action);
		}
	}

	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {
		switch (action) {
		case 1:
			// 授权完成
			requestUserInfo(weibo, action, res);
			break;
		case 9:
			// 分享完成
			recordShare(weibo, action, res);
			break;
		default:
			if (listener != null) {
				listener.onComplete(weibo, action, res);
			}
		}
	}

	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		if (listener != null) {
			listener.onError(weibo, action, t);
		}
	}
}
