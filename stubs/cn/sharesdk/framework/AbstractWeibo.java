/*
 * Stands in for the share SDK's platform base class (cn.sharesdk.framework.AbstractWeibo): one
 * object per platform name after initSDK; authorize, share, follow and user info run through
 * WeiboActionThread / checkAuthorize / doAction and report to a ShareActionListener, which passes
 * the results on to the listener the app sets. App keys come from assets/ShareSDK.xml.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.compro.ShareRecord;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public abstract class AbstractWeibo {
	private static HashMap<String, AbstractWeibo> weibos;

	public Context context;
	public final ShareActionListener listener = new ShareActionListener();
	public final WeiboDb db;

	protected AbstractWeibo(Context context) {
		this.context = context;
		db = new WeiboDb(context, getName());
	}

	public static void initSDK(Context context) {
		HashMap<String, AbstractWeibo> map = new HashMap<String, AbstractWeibo>();
		AbstractWeibo[] all = { new SinaWeibo(context), new TencentWeibo(context), new Douban(context),
				new QZone(context), new Renren(context) };
		for (AbstractWeibo w : all) {
			w.loadConfig(w.getClass().getPackage().getName());
			map.put(w.getName(), w);
		}
		weibos = map;
	}

	public static void stopSDK(Context context) {
		weibos = null;
	}

	/** The platform named so; its pages open over the given context. Throws NullPointerException before initSDK. */
	public static AbstractWeibo getWeibo(Context context, String name) {
		AbstractWeibo w = weibos.get(name);
		if (w != null) {
			w.context = context;
		}
		return w;
	}

	public void setWeiboActionListener(WeiboActionListener l) {
		listener.setListener(l);
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void authorize() {
		innerAuthorize();
	}

	/** The pages are views: authorization starts on the main thread. */
	void innerAuthorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				performAuthorize();
			}
		});
	}

	public void share(ShareParams sp) {
		new WeiboActionThread(this, 9, sp).start();
	}

	public void followFriend(String name) {
		new WeiboActionThread(this, 6, name).start();
	}

	void showUser(String name) {
		new WeiboActionThread(this, 8, name).start();
	}

	boolean checkAuthorize(int action, Object params) {
		return ensureAuthorized(action, params);
	}

	void doAction(int action, Object params) {
		switch (action) {
		case 6:
			followUser((String) params);
			break;
		case 8:
			requestUserInfo((String) params);
			break;
		case 9:
			performShare((ShareParams) params);
			break;
		}
	}

	/** No background work here: records stay with SdkRequestManager. */
	void runBackgroundTask() {
	}

	/** Reports a finished action (1 = authorized) to the listener. */
	public void dispatchRequest(int action, HashMap<String, Object> res) {
		listener.onComplete(this, action, res);
	}

	protected void authorizeAndRun(int action, Object params) {
		listener.authorizeThenRetry(this, action, params);
	}

	protected boolean ensureAuthorized(int action, Object params) {
		if (isValid()) {
			return true;
		}
		authorizeAndRun(action, params);
		return false;
	}

	WeiboDb getDb() {
		return db;
	}

	Context getContext() {
		return context;
	}

	protected String getConfigValue(String key) {
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(context.getAssets().open("ShareSDK.xml"), "utf-8");
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && getName().equals(p.getName())) {
					return p.getAttributeValue(null, key);
				}
			}
		} catch (Exception e) {
			ShareLog.error(e);
		}
		return null;
	}

	/** Links in the text stay as they are. */
	protected String getShortLink(String text, boolean shorten) {
		return text;
	}

	protected ShareRecord.ShareContent buildShareContent(ShareParams sp, HashMap<String, Object> res) {
		ShareRecord.ShareContent content = new ShareRecord.ShareContent();
		content.text = sp.text;
		content.id = res == null ? null : String.valueOf(res.get("id"));
		return content;
	}

	/**
	 * Reports a platform's JSON reply to action: an error when there is no reply or errorOf finds
	 * one, else the reply (with the ShareParams of a share). Returns the reply reported, or null.
	 */
	protected HashMap<String, Object> report(int action, String reply, ShareParams sp) {
		HashMap<String, Object> res = reply == null ? null : new JsonMapper().parseJson(reply);
		String error = res == null ? "no reply" : errorOf(res);
		if (error != null) {
			listener.onError(this, action, new Throwable(error));
			return null;
		}
		if (sp != null) {
			res.put("ShareParams", sp);
		}
		listener.onComplete(this, action, res);
		return res;
	}

	/** The error a reply tells of, or null. */
	protected String errorOf(HashMap<String, Object> res) {
		return res.containsKey("error_code") ? res.get("error") + " (" + res.get("error_code") + ")" : null;
	}

	protected void requestTimeline(int reqType, int resp, String description) {
		listener.onCancel(this, 7);
	}

	protected void requestFriendList(int reqType, int resp, String description) {
		listener.onCancel(this, 2);
	}

	protected void followUser(String name) {
		listener.onCancel(this, 6);
	}

	protected void loadConfig(String platPackageName) {
	}

	public int getVersion() {
		return 1;
	}

	protected abstract void performAuthorize();

	protected abstract void performShare(ShareParams sp);

	protected abstract void requestUserInfo(String name);

	public abstract String getName();

	public abstract int getPlatformId();

	/** Listener of an OAuth page: cancel and error are reported as action 1; a completed page is finished off the main thread. */
	protected abstract class PageAuthorizeListener implements AuthorizeListener {
		public Context getContext() {
			return context;
		}

		public void onCancel() {
			listener.onCancel(AbstractWeibo.this, 1);
		}

		public void onError(Throwable t) {
			listener.onError(AbstractWeibo.this, 1, t);
		}

		public void onComplete(final Bundle values) {
			new Thread() {
				public void run() {
					try {
						authorized(values);
						dispatchRequest(1, null);
					} catch (Throwable t) {
						onError(t);
					}
				}
			}.start();
		}

		/** Stores the token the page's redirect leads to. */
		protected abstract void authorized(Bundle values) throws Throwable;
	}

	/** The values a share carries; each platform adds its own fields in its own ShareParams. */
	public static class ShareParams {
		public String text;
		public String imagePath;
	}
}
