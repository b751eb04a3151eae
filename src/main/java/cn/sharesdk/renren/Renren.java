/*
 * Renren platform adapter: it loads API keys from config, sets up the shared RenrenClient before
 * authorized calls, and shares by optionally uploading a photo and then posting a feed.
 * Authorization goes through RenrenClient.authorize with a RenrenAuthorizeListener, which stores
 * the token and resumes the request. Timeline, friend list and follow requests report cancel. User
 * info and share report results to the listener with action codes 8 and 9.
 */
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.compro.ShareRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class Renren extends AbstractWeibo {
	
	public static final String NAME = "Renren";
	
	private String apiKey;
	private String appId;
	private String secretKey;
	
	public Renren(Context context) {
		super(context);
	}
	
	/**
	 * Turns the share params and the publish response into a share record; the attributes map
	 * mirrors the feed fields that were sent.
	 */
	@Override
	protected ShareRecord.ShareContent buildShareContent(
			AbstractWeibo.ShareParams sp,
			HashMap<String, Object> shareParamsMap) {
		ShareParams rrsp = (ShareParams) sp;
		ShareRecord.ShareContent content = new ShareRecord.ShareContent();
		content.text = rrsp.text;
		if (rrsp.imageUrl != null) {
			content.imageUrls.add(rrsp.imageUrl);
		}
		if (rrsp.titleUrl != null) {
			content.urls.add(rrsp.titleUrl);
		}
		if (shareParamsMap != null) {
			// String.valueOf turns a missing post_id into the text "null", not a Java null.
			content.id = String.valueOf(shareParamsMap.get("post_id"));
		}
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("name", rrsp.title);
		attributes.put("url", rrsp.titleUrl);
		attributes.put("message", rrsp.comment);
		attributes.put("description", rrsp.text);
		attributes.put("image", rrsp.imageUrl);
		attributes.put("caption", null);
		content.attributes = attributes;
		return content;
	}

	@Override
	protected void performAuthorize() {
		// Points the singleton client at this context and these keys before starting
		// authorization; request type 7 equals getPlatformId.
		RenrenClient renren = RenrenClient.getInstance();
		renren.setContext(context);
		renren.setRequestType(7);
		renren.setApiKeys(apiKey, appId, secretKey);
		renren.authorize(new RenrenAuthorizeListener(this, renren));
	}

	@Override
	protected void requestTimeline(int reqType, int resp, String description) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}

	@Override
	protected void performShare(AbstractWeibo.ShareParams sp) {
		// Generic params are converted, so only text and imagePath carry over, and title,
		// titleUrl, comment and imageUrl stay null.
		ShareParams rrsp = null;
		if (!(sp instanceof ShareParams)) {
			rrsp = new ShareParams(sp);
		} else {
			rrsp = (ShareParams) sp;
		}
		
		RenrenClient renren = RenrenClient.getInstance();
		// A local image is uploaded only when no web image URL is set. The first key present among
		// src_big, src_small and src becomes the feed image; if none is present, imageUrl stays
		// null.
		if (rrsp.imageUrl == null && rrsp.imagePath != null) {
			HashMap<String, Object> ret = renren.uploadPhoto(null, rrsp.imagePath);
			if (ret != null) {
				if (ret.containsKey("src_big")) {
					rrsp.imageUrl = String.valueOf(ret.get("src_big"));
				} else if (ret.containsKey("src_small")) {
					rrsp.imageUrl = String.valueOf(ret.get("src_small"));
				} else if (ret.containsKey("src")) {
					rrsp.imageUrl = String.valueOf(ret.get("src"));
				}
			}
		}
		
		HashMap<String, Object> ret;
		try {
			// The text passes through getShortLink with false before posting. Any exception from
			// the call is reported as an error on action 9 and ends the share.
			ret = renren.publishFeed(getShortLink(rrsp.text, false), rrsp.title, rrsp.titleUrl, rrsp.comment, rrsp.imageUrl);
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, 9, t);
			}
			return;
		}
		
		if (ret == null) {
			if (listener != null) {
				listener.onError(this, 9, new Throwable());
			}
		} else if (ret.containsKey("error_code")) {
			String msg = String.valueOf(ret.get("error_msg"));
			if (listener != null) {
				String code = " (" + ret.get("error_code") + ")";
				Throwable t = new Throwable(msg + code);
				listener.onError(this, 9, t);
			}
		} else {
			// The response passed to onComplete also carries the params that were actually posted,
			// under the key ShareParams.
			ret.put("ShareParams", rrsp);
			if (listener != null) {
				listener.onComplete(this, 9, ret);
			}
		}
	}

	@Override
	protected void loadConfig(String platPackageName) {
		apiKey = getConfigValue("ApiKey");
		secretKey = getConfigValue("SecretKey");
		appId = getConfigValue("AppId");
	}

	@Override
	protected boolean ensureAuthorized(int reqType, Object shareParams) {
		// With a valid stored session, the singleton client gets the keys and the saved token, and
		// true lets the caller proceed. Otherwise authorizeAndRun receives the request, and false
		// tells the caller not to continue now.
		if (isValid()) {
			RenrenClient renren = RenrenClient.getInstance();
			renren.setContext(context);
			renren.setRequestType(7);
			renren.setApiKeys(apiKey, appId, secretKey);
			renren.setAccessToken(db.getToken());
			return true;
		} else {
			authorizeAndRun(reqType, shareParams);
			return false;
		}
	}

	@Override
	protected void requestFriendList(int reqType, int resp, String description) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}

	@Override
	protected void followUser(String nickname) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	@Override
	protected void requestUserInfo(String nickname) {
		boolean isSelf = false;
		// An empty or null nickname means the current user. The stored weibo id is used instead,
		// and the returned name is cached under nickname.
		if (nickname == null || nickname.length() <= 0) {
			nickname = db.getWeiboId();
			isSelf = true;
		}
		// length() >= 0 holds for any string, so only a null id reaches the else branch.
		if (nickname != null && nickname.length() >= 0) {
			RenrenClient renren = RenrenClient.getInstance();
			try {
				HashMap<String, Object> userInfo = renren.getUserInfo(nickname);
				if (userInfo == null || userInfo.containsKey("error_code")) {
					if (listener != null) {
						listener.onError(this, 8, new Throwable());
					}
				} else {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> fakelist = (ArrayList<HashMap<String, Object>>) userInfo.get("fakelist");
					// The user record is taken as the first element of the fakelist list in the
					// response; an exception here is reported through onError.
					HashMap<String, Object> user = fakelist.get(0);
					if (isSelf) {
						db.put("nickname", String.valueOf(user.get("name")));
					}
					if (listener != null) {
						listener.onComplete(this, 8, user);
					}
				}
			} catch (Throwable t) {
				if (listener != null) {
					listener.onError(this, 8, t);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(this, 8,
						new RuntimeException("renren id is null"));
			}
		}
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getPlatformId() {
		return 7;
	}

	@Override
	public int getVersion() {
		return 1;
	}
	
	/** 人人分享所使用的分享参数 */
	public static class ShareParams extends AbstractWeibo.ShareParams {
		/** 分享人人网的网页路径 */
		public String titleUrl;
		/** 评论 */
		public String comment;
		/** 分享的名称 */
		public String title;
		/** 图片网络路径 */
		public String imageUrl;
		
		public ShareParams() {}
		
		public ShareParams(AbstractWeibo.ShareParams sp) {
			text = sp.text;
			imagePath = sp.imagePath;
		}
		
	}
	
}
