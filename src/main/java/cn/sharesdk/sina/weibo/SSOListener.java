/*
 * Callback contract for a client-app sign-on flow: completion with result values, failure, or
 * cancellation.
 */
package cn.sharesdk.sina.weibo;

import android.os.Bundle;

public interface SSOListener {
	/**
	描述：在客户端中执行关联动作成功后的回调。
	参数：
	values：返回的参数。
	*/
	public abstract void onComplete(Bundle values);

	/**
	描述：在客户端中发生错误时返回的提示。e：错误信息。
	*/
	public abstract void onFailed(Throwable e);

	/**
	描述：取消执行客户端登录或注册的回调。
	*/
	public abstract void onCancel();

}
