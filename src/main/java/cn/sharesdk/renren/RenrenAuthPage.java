/*
 * Shows the Renren OAuth page in a WebView and watches for navigation to the callback URL. On the
 * callback, the page closes and the query parameters are parsed. An error becomes a cancel or an
 * error on the listener; otherwise the access token is exchanged for session details on a
 * ParseTokenThread. fetchSessionInfo then adds oauth_token, user_id, expires_in, session_key and
 * session_secret to the bundle and passes it to onComplete. Page load errors also close the page
 * with onError.
 */
package cn.sharesdk.renren;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.JsonMapper;
import cn.sharesdk.framework.RegisterView;
import cn.sharesdk.framework.ResizeDispatcher;
import cn.sharesdk.framework.network.HttpClient;

import java.util.HashMap;

public class RenrenAuthPage extends ResizeDispatcher {
	private String authUrl;
	private String redirectUrl;
	
	/**
	 * Both URLs are read once from the shared RenrenClient here, so later changes to the client do
	 * not affect this page.
	 */
	public RenrenAuthPage(Context context) {
		super(context);
		
		// 构建授权页面url
		RenrenClient renren = RenrenClient.getInstance();
		authUrl = renren.getAuthorizeUrl(context, null);
		redirectUrl = renren.getCallbackUrl();
	}
	
	@Override
	protected RegisterView initViews(Context context) {
		final RegisterView registerView = new RegisterView(context);
		// The back button goes through CancelClickListener, which injects a Back key press instead
		// of cancelling directly.
		registerView.getBackButton().setOnClickListener(
				new CancelClickListener(this));
		WebView webView = registerView.getWebView();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new RenrenWebViewClient());
		webView.loadUrl(authUrl);
		return registerView;
	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Cancel is reported only when the parent does not consume the key and the event is a Back
		// key down; the method returns false in every case.
		if (!super.onKeyEvent(keyCode, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}
		return false;
	}
	
	/**
	 * Handles the callback in both onPageStarted and shouldOverrideUrlLoading with the same
	 * parsing and error mapping, so it reacts whichever hook sees the redirect.
	 */
	class RenrenWebViewClient extends WebViewClient {
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            // The check is a prefix match, so any URL that starts with redirectUrl, query
	            // string included, counts as the callback.
	            if (url.startsWith(redirectUrl)) {
	                // start to close dialog
	                finish();
	            	Bundle values = HttpClient.getInstance().parseUrl(url);
	                
	                String error = values.getString("error");
	                if (error == null) {
	                    handleAccessToken(values);
	                } else {
	                	if (listener != null) {
	                		// access_denied and login_denied, in any case, are reported as a user
	                		// cancel rather than an error.
	                		if ("access_denied".equalsIgnoreCase(error)
	                				|| "login_denied".equalsIgnoreCase(error)) {
	                            listener.onCancel();
	                        } else {
	                            // Other errors become a Throwable such as "msg: null
	                            // (invalid_request), uri: null" when only error=invalid_request is
	                            // present, because absent values concatenate as null.
	                            String msg = "msg: " + values.getString("error_description")
			                            + " (" + error + "), uri: " + values.getString("error_uri");
	                            Throwable throwable = new Throwable(msg);
	                            listener.onError(throwable);
	                        }
	                	}
	                }
	            } else { 
	            	super.onPageStarted(view, url, favicon); 
	            }
	        }
	        
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	if (url.startsWith(redirectUrl)) {
	                // start to close dialog
	                finish();
	            	Bundle values = HttpClient.getInstance().parseUrl(url);
	                
	                String error = values.getString("error");
	                if (error == null) {
	                    handleAccessToken(values);
	                } else {
	                	if (listener != null) {
	                		if ("access_denied".equalsIgnoreCase(error)
	                				|| "login_denied".equalsIgnoreCase(error)) {
	                            listener.onCancel();
	                        } else {
	                            String msg = "msg: " + values.getString("error_description")
			                            + " (" + error + "), uri: " + values.getString("error_uri");
	                            Throwable throwable = new Throwable(msg);
	                            listener.onError(throwable);
	                        }
	                	}
	                }
	                // Returning true stops the WebView from loading the callback URL itself.
	                return true;
	            } else {
	            	return super.shouldOverrideUrlLoading(view, url);
	            }
	        }

	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            // Any load error ends authorization: the listener gets the description, code and
	            // failing URL, and then the page closes.
	            super.onReceivedError(view, errorCode, description, failingUrl);
	            if (listener != null) {
	                String msg = "msg: " + description + " (" + errorCode + "), uri: " + failingUrl;
	                Throwable throwable = new Throwable(msg);
	                listener.onError(throwable);
	            }
	            finish();
	        }
	        
	        private void handleAccessToken(Bundle values) {
                // Flushes WebView cookies to storage before the token exchange starts.
                CookieSyncManager.getInstance().sync();
	        	
        		String accessTokenStr = values.getString("access_token");
        		// If the callback has no access_token, nothing further is reported to the
        		// listener.
        		if (accessTokenStr != null) {
        			// The exchange runs on a ParseTokenThread, so fetchSessionInfo and its
        			// listener calls happen off the UI thread.
        			new ParseTokenThread(this, values).start();
        		}
        	}

	        final void fetchSessionInfo(Bundle values) {
                // With no listener, the token is not exchanged at all.
                if (listener != null) {
                	try {
	            		String accessToken = values.getString("access_token");
	            		// get session keys and oauth tokens.
	            		String newToken = RenrenClient.getInstance().getSessionKey(accessToken);
                		
	            		// parse session keys and oauth tokens
	                	JsonMapper mapper = new JsonMapper();
	            		// The response is JSON holding oauth_token, a user object with id, and a
	            		// renren_token object with expires_in, session_key and session_secret. A
	            		// missing object throws, and the exception goes to onError; a missing
	            		// plain value becomes the text "null".
	            		HashMap<String, Object> newMap = mapper.parseJson(newToken);
	            		String oauthToken = String.valueOf(newMap.get("oauth_token"));
                		String userId = String.valueOf(((HashMap<String, Object>) newMap.get("user")).get("id"));
	            		
                		newMap = (HashMap<String, Object>) newMap.get("renren_token");
                		String expiresIn = String.valueOf(newMap.get("expires_in"));
                		String sessionKey = String.valueOf(newMap.get("session_key"));
                		String sessionSecret = String.valueOf(newMap.get("session_secret"));
                		
                		// The values are added to the same callback bundle, which still holds
                		// access_token, and RenrenAuthorizeListener.onComplete reads them from it.
                		values.putString("oauth_token", oauthToken);
                		values.putString("user_id", userId);
                		values.putString("expires_in", expiresIn);
                		values.putString("session_key", sessionKey);
                		values.putString("session_secret", sessionSecret);
                		
                		listener.onComplete(values);
                	} catch (Exception e) {
                		listener.onError(e);
                	}
                }
	        }
	    }
	
}
