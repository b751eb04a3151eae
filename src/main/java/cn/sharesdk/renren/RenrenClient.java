/*
 * Wraps one shared client for an OAuth-based social REST API: it builds the browser authorization
 * URL, checks configuration before authorization starts, and posts REST calls for photo upload,
 * feed publishing, user info and session-key exchange. Callers set context, keys and request type
 * through the setters first, then set the access token once authorization yields one. The upload,
 * feed and user-info calls add the same version, token, format and method parameters, post through
 * the shared HttpClient tagged with the method name and request type, and parse a non-empty JSON
 * reply into a map, returning null otherwise. All state lives in fields of the single instance, so
 * settings made by one caller are seen by every other.
 */
package cn.sharesdk.renren;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.JsonMapper;
import cn.sharesdk.framework.ShareLog;
import cn.sharesdk.framework.compro.AuthParams;
import cn.sharesdk.framework.compro.SdkRequestManager;
import cn.sharesdk.framework.network.HttpClient;
import cn.sharesdk.framework.network.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

/** 人人网客户端 */
public class RenrenClient {
	private static RenrenClient instance;
	private HttpClient requester;
	private Context context;
	/**
	 * Passed unchanged to every HttpClient call and to the authorization request record.
	 */
	private int requestType;
	private String apiKey;
	private String secretKey;
	/**
	 * Sent as access_token on every REST call; until setAccessToken runs, null is handed to
	 * NameValuePair as its value.
	 */
	private String accessToken;

	private RenrenClient() {
		requester = HttpClient.getInstance();
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static RenrenClient getInstance() {
		if (instance == null) {
			instance = new RenrenClient();
		}
		return instance;
	}

	/**
	 * 获取用于授权的URL地址
	 * @param context 上下文
	 * @param scope 权限范围开放的范围，该参数可以为null
	 * @return 返回用于授权的URL地址
	 */
	public String getAuthorizeUrl(Context context, String[] scope) {
		// A null or empty scope falls back to five default permissions, so the URL always carries
		// a scope list.
		if (scope == null || scope.length < 1) {
			scope = new String[] {
				"publish_feed",
				"create_album",
				"photo_upload",
				"read_user_album",
				"status_update"
			};
		}

		StringBuilder sb = new StringBuilder();
		sb.append("/oauth/authorize").append('?');
		sb.append("client_id=").append(apiKey).append('&');
		sb.append("redirect_uri=").append(getCallbackUrl()).append('&');
		sb.append("response_type=").append("token").append('&');
		sb.append("display=").append("touch").append('&');
		sb.append("scope=");
		// Joins scopes with commas and no trailing separator: {"a","b"} gives scope=a,b. Values
		// are appended as given.
		for (int i = 0; i < scope.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(scope[i]);
		}

		// 设置授权参数
		AuthParams params = new AuthParams();
		params.url = "/oauth/authorize";
		params.type = requestType;
		// The authorize path and request type are recorded on every call, even if the returned URL
		// is never opened.
		SdkRequestManager.getInstance(context).addRequest(params);

		// The relative path built above gets the HTTPS host prefixed only here.
		return "https://graph.renren.com" + sb.toString();
	}

	/**
	 * 对人人网上传图片
	 * @param caption 图片的注解
	 * @param path 图片路径
	 * @return 上传图片成功后返回图片信息，否则为null
	 */
	public HashMap<String, Object> uploadPhoto(String caption, String path) {
		String method = "photos.upload";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("v", "1.0"));
		params.add(new NameValuePair("access_token", accessToken));
		params.add(new NameValuePair("format", "json"));
		params.add(new NameValuePair("method", method));
		// A null or empty caption is left out rather than sent as an empty field.
		if (caption != null && caption.length() > 0) {
			params.add(new NameValuePair("caption", caption));
		}
		// The path travels as the value of the upload part; how the file is read is up to
		// filePost.
		NameValuePair file = new NameValuePair("upload", path);
		String res = null;
		try {
			String url = "https://api.renren.com/restserver.do";
			res = requester.filePost(url, params, file, method, requestType);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		HashMap<String,Object> result = null;
		if (res != null && res.length() > 0) {
			JsonMapper mapper = new JsonMapper();
			result = mapper.parseJson(res);
		}

		return result;
	}

	/**
	 * 对人人网发送分享信息
	 * @param summary 分享的摘要。
	 * @param title 分享标题。
	 * @param targetUrl 分享的跳转链接。
	 * @param message 分享的消息。
	 * @param imageUrl 分享的图片，可以为null。
	 * @return 返回解析后的结果；若没有返回内容则为null。
	 */
	public HashMap<String, Object> publishFeed(String summary, String title, String targetUrl, String message,  String imageUrl) {
		String method = "feed.publishFeed";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("v", "1.0"));
		params.add(new NameValuePair("access_token", accessToken));
		params.add(new NameValuePair("format", "json"));
		params.add(new NameValuePair("method", method));
		params.add(new NameValuePair("name", title));
		params.add(new NameValuePair("description", summary));
		params.add(new NameValuePair("url", targetUrl));
		params.add(new NameValuePair("message", message));
		// Only the image is optional; title, summary, URL and message are added even when null.
		if (imageUrl != null) {
			params.add(new NameValuePair("image", imageUrl));
		}
		String res = null;
		try {
			String url = "https://api.renren.com/restserver.do";
			res = requester.httpPost(url, params, method, requestType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		HashMap<String,Object> result = null;
		if (res != null && res.length() > 0) {
			JsonMapper mapper = new JsonMapper();
			result = mapper.parseJson(res);
		}

		return result;
	}

	/** 设置请求类型 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/** 设置上下文 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 授权
	 * @param listener 授权的监听。
	 */
	public void authorize(AuthorizeListener listener) {
		try {
			checkParams();
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(t);
			}
			return;
		}

		// Checked before touching cookies, so a missing INTERNET permission ends in onError and
		// startAuthorize is not called.
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") !=
                PackageManager.PERMISSION_GRANTED) {
			if (listener != null) {
				listener.onError(new Throwable("application does not have "
						+ "the permission to connect the internet"));
			}
		} else {
            // clear the cookies
            CookieSyncManager.createInstance(context);
            // The sync manager is created before CookieManager is used; removeAllCookie then drops
            // every stored cookie, including an earlier web login, before the listener starts the
            // flow.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            if (listener != null) {
				listener.startAuthorize();
			}
		}
	}

	/** 设置应用注册时的信息 */
	public void setApiKeys(String apiKey, String appId, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	/** 设置accessToken */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 获取用户信息
	 * @param uid 用户ID。
	 * @return 获取用户信息成功后返回用户信息集合，否则为null。
	 */
	public HashMap<String, Object> getUserInfo(String uid) {
		String method = "users.getInfo";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("v", "1.0"));
		params.add(new NameValuePair("access_token", accessToken));
		params.add(new NameValuePair("format", "json"));
		params.add(new NameValuePair("method", method));
		params.add(new NameValuePair("uids", uid));
		params.add(new NameValuePair("fields",
				"uid,name,sex,star,zidou,vip,birthday,tinyurl,headurl,mainurl,hometown_location,"
				+ "work_history,university_history"));
		String res = null;
		String url = "https://api.renren.com/restserver.do";
		// Unlike the other REST calls, this post has no try block, so its exceptions reach the
		// caller.
		res = requester.httpPost(url, params, method, requestType);
		HashMap<String,Object> result = null;
		if (res != null && res.length() > 0) {
			JsonMapper mapper = new JsonMapper();
			result = mapper.parseJson(res);
		}

		return result;
	}

	/** 检查参数 */
	public void checkParams() {
		// Checked in this order, so the first missing value names the exception; accessToken is
		// not checked here.
		if (context == null) {
			throw new NullPointerException("context is null");
		}

		if (apiKey == null) {
			throw new NullPointerException("apiKey is null");
		}

		if (secretKey == null) {
			throw new NullPointerException("secretKey is null");			
		}
	}

	/** 获取回调URL地址 */
	public String getCallbackUrl() {
		// Used as redirect_uri in getAuthorizeUrl.
		return "http://graph.renren.com/oauth/login_success.html";
	}

	/** 获取会话密钥 */
	public String getSessionKey(String oauthToken) {
		String url = "https://graph.renren.com/renren_api/session_key";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("oauth_token", oauthToken));
		String res = null;
		try {
			res = requester.httpPost(url, params, "/renren_api/session_key", requestType);
		} catch (Throwable t) { 
			ShareLog.error(t);
		}
		// An empty reply, or one lost to a caught failure, becomes the text {} so callers always
		// get JSON text rather than null.
		if (res == null || res.length() <= 0) {
			res = "{}";
		}
		return res;
	}

}
