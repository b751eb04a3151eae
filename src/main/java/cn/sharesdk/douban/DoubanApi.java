/*
 * Wraps the Douban OAuth2 flow and two API calls behind one lazily created shared instance.
 * Callers set the client credentials, redirect URI and platform id first, because every request
 * reads these fields. The flow then builds the authorize URL, exchanges the returned code in
 * requestAccessToken, and stores the token with setAccessToken. Only after that do postStatus and
 * getUserInfo work, since both send the token as a Bearer header. Each request goes through the
 * shared HttpClient and passes its API path and platform id along with the full URL.
 */
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.compro.AuthParams;
import cn.sharesdk.framework.compro.SdkRequestManager;
import cn.sharesdk.framework.network.HttpClient;
import cn.sharesdk.framework.network.NameValuePair;

import java.util.ArrayList;

public class DoubanApi {
	
	/**
	 * Created on the first getInstance call and then reused, so the credentials and token set on
	 * it are shared by every caller.
	 */
	private static DoubanApi instance;
	private HttpClient requester;
	
	/**
	 * Joined with commas in this order into the scope query parameter of the authorize URL.
	 */
	private static final String[] SCOPES = new String[] {
		"shuo_basic_r", "shuo_basic_w", "community_advanced_doumail_r", 
		"community_advanced_doumail_w", "douban_basic_common", "community_basic_note", 
		"book_basic_r", "movie_basic_r", "music_basic_r", "event_basic_r", "event_basic_w"
	};
	
	private String clientId;
	private String clientSecret;
	private String redirectUri;
	/**
	 * Set only through setAccessToken and read by postStatus and getUserInfo; while it is unset
	 * the header text becomes "Bearer null".
	 */
	private String accessToken;
	private int platformId;
	
	private DoubanApi() {
		requester = HttpClient.getInstance();
	}
	
	public static DoubanApi getInstance() {
		if (instance == null) {
			instance = new DoubanApi();
		}
		return instance;
	}
	
	public String buildAuthorizeUrl(Context context) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/service/auth2/auth").append('?');
		urlBuilder.append("client_id=").append(clientId).append('&');
		urlBuilder.append("redirect_uri=").append(redirectUri).append('&');
		urlBuilder.append("scope=");
		for (int i = 0; i < SCOPES.length; i++) {
			// A comma goes before every scope except the first, so the list has no leading or
			// trailing separator.
			if (i > 0) {
				urlBuilder.append(',');
			}
			urlBuilder.append(SCOPES[i]);
		}
		urlBuilder.append('&');
		urlBuilder.append("response_type=").append("code");

		// The auth path is recorded with the platform id, and this is the only use of the context.
		AuthParams params = new AuthParams();
		params.apiPath = "/service/auth2/auth";
		params.platformId = platformId;
		SdkRequestManager.getInstance(context).addRequest(params);
		return "https://www.douban.com" + urlBuilder.toString();
	}

	public void setPlatformId(int platform) {
		platformId = platform;
	}
	
	/**
	 * Only tells the listener that authorization starts and does no network work; a null listener
	 * is ignored.
	 */
	public void authorize(AuthorizeListener listener) {
		if (listener != null) {
			listener.startAuthorize();
		}
	}
	
	public void setRedirectUri(String redirect) {
		redirectUri = redirect;
	}
	
	public void setClientCredentials(String id, String secret) {
		clientId = id;
		clientSecret = secret;
	}
	
	public String getRedirectUri() {
		return redirectUri;
	}
	
	/**
	 * Posts the code as form fields to the token endpoint. A null or empty response becomes "{}"
	 * so callers can always parse a JSON object.
	 */
	public String requestAccessToken(String code) {
		ArrayList<NameValuePair> nameAndValues = new ArrayList<NameValuePair>();
		nameAndValues.add(new NameValuePair("client_id", clientId));
		nameAndValues.add(new NameValuePair("client_secret", clientSecret));
		nameAndValues.add(new NameValuePair("redirect_uri", redirectUri));
		nameAndValues.add(new NameValuePair("grant_type", "authorization_code"));
		nameAndValues.add(new NameValuePair("code", code));
		
		String path = "/service/auth2/token";
		String url = "https://www.douban.com" + path;
		String token = requester.httpPost(url, nameAndValues, path, platformId);
		if (token == null || token.length() <= 0) {
			token = "{}";
		}
		return token;
	}
	
	/**
	 * Sends a multipart post with the client id as source; the image part is built only when
	 * imagePath is non-null, otherwise null is passed.
	 */
	public String postStatus(String content, String imagePath) {
		// text parameter
		ArrayList<NameValuePair> strings = new ArrayList<NameValuePair>();
		strings.add(new NameValuePair("source", clientId));
		strings.add(new NameValuePair("text", content));
		
		// image parameter
		NameValuePair image = null;
		if (imagePath != null) {
			image = new NameValuePair<String>("image", imagePath);
		}
		
		// header
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new NameValuePair("Authorization", "Bearer " + accessToken));
		
		// other parameter
		ArrayList<NameValuePair> rps = new ArrayList<NameValuePair>();
		// Client settings sent apart from the headers: the system user agent, a utf-8 content
		// charset and a US-ASCII element charset.
		rps.add(new NameValuePair("http.useragent", System.getProperty("http.agent")));
		rps.add(new NameValuePair("http.protocol.content-charset", "utf-8"));
		rps.add(new NameValuePair("http.protocol.element-charset", "US-ASCII"));
		
		String path = "/shuo/v2/statuses/";
		String url = "https://api.douban.com" + path;
		return requester.postMultipart(url, strings, image, headers, rps, path, platformId);
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public String getUserInfo(String id) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new NameValuePair("Authorization", "Bearer " + accessToken));
		
		ArrayList<NameValuePair> rps = new ArrayList<NameValuePair>();
		rps.add(new NameValuePair("http.useragent", System.getProperty("http.agent")));
		rps.add(new NameValuePair("http.protocol.content-charset", "utf-8"));
		rps.add(new NameValuePair("http.protocol.element-charset", "US-ASCII"));
		
		// A null id gives "/v2/user/~me"; id "42" gives "/v2/user/42".
		String path = "/v2/user/" + (id == null ? "~me" : id);
		String url = "https://api.douban.com" + path;
		// Sends no query parameters (null); the auth header and client settings are built the same
		// way as in postStatus.
		return requester.httpGet(url, null, headers, rps, path, platformId);
	}
}
