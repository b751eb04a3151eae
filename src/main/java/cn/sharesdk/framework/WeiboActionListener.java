package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 微博操作事件回调接口
 */
public interface WeiboActionListener {
	
	/**
	 * 对微博的接口请求成功，并返回值
	 *
	 * @param weibo 微博对象
	 * @param action 执行方法的类型
	 * @param res 请求返回的数据或授权信息
	 */
	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res);
	
	/**
	 * 接口请求失败
	 *
	 * @param weibo 微博对象
	 * @param action 执行方法的类型
	 * @param t 异常信息
	 */
	public void onError(AbstractWeibo weibo, int action, Throwable t);
	
	/**
	 * 接口请求被取消
	 *
	 * @param weibo 微博对象
	 * @param action 执行方法的类型
	 */
	public void onCancel(AbstractWeibo weibo, int action);
	
}
