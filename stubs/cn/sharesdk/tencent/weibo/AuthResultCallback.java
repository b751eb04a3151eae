/* Stands in for the share SDK's Tencent Weibo credential receiver (cn.sharesdk.tencent.weibo.AuthResultCallback). */
package cn.sharesdk.tencent.weibo;

interface AuthResultCallback {
	void onAuthorized(String token, String weiboId, String openid, String openkey);
}
