/*
 * A thread that calls the given weibo's runBackgroundTask once it is started.
 */
package cn.sharesdk.framework;

/** 执行后台异步任务的线程 */
class WeiboTask extends Thread {

	final AbstractWeibo weibo;
	
	WeiboTask(AbstractWeibo weibo) {
		this.weibo = weibo;
	}
	
	@Override
	public void run() {
		weibo.runBackgroundTask();
	}
	
}
