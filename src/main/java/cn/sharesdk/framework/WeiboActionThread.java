/*
 * Once started, runs one platform action on its own thread, but only if checkAuthorize accepts the
 * action and its params.
 */
package cn.sharesdk.framework;

/** 执行微博操作的线程 */
class WeiboActionThread extends Thread {
	final AbstractWeibo weibo;
	final int action;
	final Object params;
	
	WeiboActionThread(AbstractWeibo weibo, int action, Object params) {
		this.weibo = weibo;
		this.action = action;
		this.params = params;
	}
	
	public void run() {
		if (weibo.checkAuthorize(action, params)) {
			weibo.doAction(action, params);
		}
	}
	
}
