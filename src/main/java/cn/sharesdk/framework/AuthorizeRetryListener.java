/*
 * Holds a share listener's previous callback while authorization runs, then resumes the
 * interrupted request. Each callback first puts the saved listener back on the owner, so the
 * owner's chain unwinds one level. Completion re-runs the stored action with its data; cancel and
 * error are forwarded.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** 授权完成后重新执行原有请求的监听器 */
class AuthorizeRetryListener implements WeiboActionListener {
	final ShareActionListener owner; 
	final WeiboActionListener listener;
	final int action;
	final Object data;
	
	AuthorizeRetryListener(ShareActionListener owner, WeiboActionListener listener, int action, Object data) {
		this.owner = owner;
		this.listener = listener;
		this.action = action;
		this.data = data;
	}
	
	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		owner.listener = listener;
		if (owner.listener != null) {
			owner.listener.onCancel(weibo, this.action);
		}
	}

	@Override
	public void onComplete(AbstractWeibo 
			weibo, int action, HashMap<String, Object> res) {
		// The authorize result res is ignored; the retried action reports through the restored
		// listener.
		owner.listener = listener;
		weibo.doAction(this.action, data);
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		owner.listener = listener;
		if (owner.listener != null) {
			owner.listener.onError(weibo, action, t);
		}
	}

}
