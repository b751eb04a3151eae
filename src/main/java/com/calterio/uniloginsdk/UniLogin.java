/*
 * Provides a static login entry point for an Android app. initUniLoginSDK stores the context and
 * OAuth consumer credentials, collects app and device data into LoginCommon, restores saved tokens
 * and the saved account, then sends a guest login with an empty account and password. Login,
 * Register and ThirdPartyLogin build request models and hand their tasks to
 * LoginSDKHttpController. Replies reach either the shared mHandler or a per-call Handler, which
 * parse the JSON, persist the result through doLoginSuccess and forward a copy of the message to
 * the caller's Handler. Registration needs a guest token pair; when none is held, it waits in
 * onSuccess until the guest login succeeds. State lives in static fields and two SharedPreferences
 * files, so initUniLoginSDK must run first, because nearly every method dereferences getContext().
 */
package com.calterio.uniloginsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.calterio.uniloginsdk.http.LoginSDKHttpController;
import com.calterio.uniloginsdk.http.LoginSDKRequestTask;
import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;
import com.calterio.uniloginsdk.request.UniLoginBy3rdRequestModel;
import com.calterio.uniloginsdk.request.UniLoginCookieRequestModel;
import com.calterio.uniloginsdk.request.UniLoginRegRequestModel;
import com.calterio.uniloginsdk.request.UniLoginRequestModel;
import com.calterio.uniloginsdk.request.UniLoginSDKBaseRequestModel;
import com.calterio.uniloginsdk.util.DesUtils;
import com.calterio.uniloginsdk.util.OpenUDID;
import com.calterio.uniloginsdk.util.OpenUDID_manager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UniLogin {
	/**
	 * Set by initUniLoginSDK and cleared by destroyLoginSDK. Preference access, toasts, cookie
	 * handling and starting activities all need it non-null.
	 */
	private static Context mContext;
	/**
	 * Preferences file that holds both the user token pair and the guest token pair. Each secret
	 * is stored encrypted with DesUtils.crypto.
	 */
	private static final String PRE_BASE = "MfwUniLoginBasePre";

	/**
	 * Passes null guest credentials, so only a stored guest token pair, or the one returned by the
	 * guest login sent at the end of init, is used.
	 */
	public static void initUniLoginSDK(Context context, String key, String secret){
		initUniLoginSDK(context, key, secret, null, null);
	}
	
	/**
	 * The guest pair is applied only when both values are non-empty. The context must be assigned
	 * first because initCommonData and everything after it read it through getContext().
	 */
	public static void initUniLoginSDK(Context context, String key, String secret, String guestToken, String guestTokenSecret){
		mContext = context;
		LoginCommon.setOauthConsumerKey(key);
		LoginCommon.setOauthConsumerSecret(secret);
		if (!TextUtils.isEmpty(guestToken) && !TextUtils.isEmpty(guestTokenSecret)) {
			LoginCommon.setGuestToken(guestToken);
			LoginCommon.setGuestTokenSecret(guestTokenSecret);
		}
		initCommonData();
		
		// Runs on every init, whether or not a guest token is already held.
		getDefaultConfig();
	}
	
	/**
	 * Uses mHandler as the callback, so the reply is never forwarded to app code. doLoginSuccess
	 * treats a returned uid of "0" as a guest account and saves only its token pair.
	 */
	private static void getDefaultConfig(){
		Login("", "", mHandler);
	}
	
	
	/**
	 * Clears only the context; LoginCommon state and saved preferences are kept.
	 */
	public static void destroyLoginSDK() {
		mContext = null;
	}
	
	public static Context getContext(){
		return mContext;
	}
	
	/**
	 * 使用账号或手机号登录，密码可选
	 * 
	 * @param account
	 *            电邮地址或手机号
	 * @param password
	 *            密码
	 * @param callBack
	 *            登录结果回调函数
	 */
	public static void Login(String account, String password, Handler callBack) {
		// The reply is first handled by mHandler, which persists the result and then forwards a
		// copy to callBack.
		requestData(new UniLoginRequestModel(account, password), callBack);
	}

	/**
	 * 使用账号或手机号登录，密码可选
	 * 
	 * @param accountRequestModel
	 *            登录参数
	 * @param callBack
	 *            登录结果回调函数
	 */
	public static void Login(UniLoginRequestModel accountRequestModel,
			Handler callBack) {
		requestData(accountRequestModel, callBack);
	}

	/**
	 * 使用账号或手机号注册
	 * 
	 * @param nickName
	 *            昵称
	 * @param account
	 *            电邮地址或手机号
	 * @param password
	 *            密码
	 * @param callBack
	 *            注册结果回调函数
	 */
	public static void Register(String nickName, String account,
			String password, Handler callBack) {
		final UniLoginRegRequestModel model = new UniLoginRegRequestModel(
				nickName, account, password);
		// With a guest pair present, the registration is sent at once. Otherwise it is deferred
		// until a guest login completes.
		if (!TextUtils.isEmpty(LoginCommon.getGuestToken()) && !TextUtils.isEmpty(LoginCommon.getGuestTokenSecret())) {
			requestData(model, callBack);
		} else {
			// Only one deferred registration is held, in the static onSuccess, so a second
			// Register before the guest login replies replaces the first. mHandler calls success()
			// after a successful reply. On a network error it uses getCallBack() to route the
			// error to this caller.
			onSuccess = new OnSuccess() {
				public void success(){
					requestData(model, callBack);
					onSuccess = null;
				}
				public Handler getCallBack(){
					return callBack;
				}
			};
			// Its successful reply triggers onSuccess.success(), which sends the parked
			// registration.
			getDefaultConfig();
		}
	}

	/**
	 * 使用账号或手机号注册
	 * 
	 * @param model
	 *            注册参数
	 * @param callBack
	 *            注册结果回调函数
	 */
	public static void Register(final UniLoginRegRequestModel model,
			Handler callBack) {
		// Same deferral as the string overload, using a model the caller has already built.
		if (!TextUtils.isEmpty(LoginCommon.getGuestToken()) && !TextUtils.isEmpty(LoginCommon.getGuestTokenSecret())) {
			requestData(model, callBack);
		} else {
			onSuccess = new OnSuccess() {
				public void success(){
					requestData(model, callBack);
					onSuccess = null;
				}
				public Handler getCallBack(){
					return callBack;
				}
			};
			getDefaultConfig();
		}
	}

	public static void ThirdPartyLogin(String type, String appkey,
			String token, String uid, Handler callBack, String header,
			String nickname, long expiresIn) {
		// The action is fixed to "vCheck", the only action the reply handler below acts on.
		final UniLoginBy3rdRequestModel model = new UniLoginBy3rdRequestModel(
				type, appkey, token, uid, "vCheck", header, nickname, expiresIn);
		ThirdPartyLogin(model, callBack);
	}

	public static void ThirdPartyLogin(UniLoginBy3rdRequestModel model,
			Handler callBack) {
		model.setCallBack(callBack);
		// Also kept in a package-visible static field, besides on the model.
		thirdPartLoginCallback = callBack;
		LoginSDKRequestTask task = model.makeRequestTask();
		// Uses its own Handler instead of mHandler so that an account not yet bound can be sent to
		// the binding screen instead of being reported to the caller.
		LoginSDKHttpController.getInstance().requestData(task, new Handler() {
			public void handleMessage(Message msg) {
				LoginSDKRequestTask task = (LoginSDKRequestTask) msg.obj;
				boolean bSend = true;
				UniLoginBy3rdRequestModel model = (UniLoginBy3rdRequestModel) task
						.getModel();
				Handler callBack = model.getCallBack();
				switch (msg.what) {
				case LoginSDKHttpController.MSG_SUCCESS:
					Log.d("UniLoginSDK", "third-party login replied");
					model.parseJson(new String(task.getResponse()), task);
					if (model.getAction().equals("vCheck")) {
						UniLoginAccountModelItem info = model.getAccountModelItem();
						if (info != null) {
							// A bound account logs in and the reply is forwarded. An unbound one
							// sets bSend to false, so the caller hears nothing yet, and opens
							// CompletedInfoActivity with the third-party data.
							// FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an
							// Activity.
							if (info.isBang()) {
								bSend = true;
								doLoginSuccess(info);
							} else {
								bSend = false;
								//转到完善资料页进行绑定
								Intent bindIntent = new Intent();
								bindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								bindIntent.putExtra("header", model.getHeader());
								bindIntent.putExtra("nickname", model.getNickname());
								bindIntent.putExtra("type", model.getType());
								bindIntent.putExtra("appkey", model.getAppKey());
								bindIntent.putExtra("token", model.getToken());
								bindIntent.putExtra("uid", model.getUid());
								bindIntent.putExtra("expiresin", model.getExpiresIn());
								bindIntent.setClass(
										UniLogin.mContext,
										CompletedInfoActivity.class);
								UniLogin.mContext.startActivity(bindIntent);
							}
						} else {
							// A reply with no account item shows the server's error message. bSend
							// stays true, so the caller still receives the message.
							Toast.makeText(UniLogin.mContext, model.getErrorMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case LoginSDKHttpController.MSG_NETWORK_ERROR:
					Toast.makeText(UniLogin.mContext, "登录失败，请检查网络连接", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// The copy is dispatched synchronously on the caller's Handler, and its obj is
				// still the request task. The equality check keeps replies from being sent back
				// into mHandler.
				if (callBack != null && !callBack.equals(mHandler) && bSend) {
					Message cMessage = new Message();
					cMessage.copyFrom(msg);
					callBack.dispatchMessage(cMessage);
				}
			}
		});
	}
	
	/**
	 * 登出
	 */
	public static void Logout() {
		// Clears the login flag, the user token pair and all WebView cookies. The guest token pair
		// is kept.
		LoginCommon.setIsLogin(false);
		LoginCommon.setUid("");
		LoginCommon.setAccountInfo(null);

		SharedPreferences.Editor editor = getContext()
				.getSharedPreferences("UniLoginPre", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isUniLogin", false);
		editor.commit();
		clearTokenSecret();
		clearCookie();
	}

	private static LoginSDKRequestTask requestData(
			UniLoginSDKBaseRequestModel model, Handler callBack) {
		Log.d("UniLoginSDK", "start login");
		// The callback must be attached before the task is built, because the reply handler finds
		// it through task.getModel().
		model.setCallBack(callBack);
		LoginSDKRequestTask task = model.makeRequestTask();
		LoginSDKHttpController.getInstance().requestData(task, mHandler);
		return task;
	}

	private static void cancelTask(LoginSDKRequestTask task) {
		LoginSDKHttpController.getInstance().cancelTask(task);
	}
	
	static Handler thirdPartLoginCallback;
	/**
	 * Holds at most one deferred registration. It is cleared after running, or when the guest
	 * login fails with a network error.
	 */
	private static OnSuccess onSuccess;
	/**
	 * Shared reply handler for Login, Register and the guest login. The no-argument Handler
	 * constructor binds it to the Looper of the thread that first loads this class.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoginSDKRequestTask task = (LoginSDKRequestTask) msg.obj;
			if (task != null) {
				UniLoginSDKBaseRequestModel model = task.getModel();
				if (model != null) {
					Handler callBack = model.getCallBack();
					switch(msg.what) {
					case LoginSDKHttpController.MSG_SUCCESS:
						// Each successful reply is persisted, guest or user. A pending
						// registration runs only when this reply's own callback is mHandler, which
						// is the case for the guest login sent by getDefaultConfig.
						model.parseJson(new String(task.getResponse()), task);
						doLoginSuccess(model.getAccountModelItem());
						if(onSuccess != null && callBack != null && callBack.equals(mHandler)){
							onSuccess.success();
						}
						break;
					case LoginSDKHttpController.MSG_NETWORK_ERROR:
						// a registration waiting on this guest login hears the error instead
						if (onSuccess != null && callBack != null && callBack.equals(mHandler)) {
							// Swapping callBack makes the forwarding step below deliver the error
							// to the registrant's Handler. The parked registration is dropped.
							callBack = onSuccess.getCallBack();
							onSuccess = null;
						}
						// The toast appears only when an app Handler will be told of the failure,
						// not for a silent guest login.
						if (callBack != null && !callBack.equals(mHandler)) {
							Toast.makeText(mContext, "登录失败，请检查网络连接", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
					if(callBack != null && !callBack.equals(mHandler)) {
						Message cMessage = new Message();
						cMessage.copyFrom(msg);
						callBack.dispatchMessage(cMessage);
					}
				}
			}
		}
	};
	
	/**
	 * Synchronized on the class so that concurrent replies do not interleave their preference
	 * writes. A null account is ignored. Uid "0" saves only the guest pair, with no login flag and
	 * no toast. Any other uid sets the login state, stores the account JSON and the token pair,
	 * then refreshes the WebView cookies.
	 */
	static synchronized void doLoginSuccess(UniLoginAccountModelItem account){
		if (account != null) {
			if ("0".equals(account.getUid())) {
				saveDefaultTokenSecret(account.getToken(), account.getTokenSecret());
			} else {
				LoginCommon.setIsLogin(true);
				LoginCommon.setUid(account.getUid());
				LoginCommon.setAccountInfo(account);
				SharedPreferences pre = getContext()
						.getSharedPreferences("UniLoginPre", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pre.edit();
				editor.putBoolean("isUniLogin", true);
				editor.putString("uniUserInfo", account.getJson());
				editor.commit();
				saveTokenSecret(account.getToken(), account.getTokenSecret());
				saveCookie();
				Toast.makeText(mContext, "登录成功。", Toast.LENGTH_SHORT).show();
			}
			Log.d("UniLoginSDK", "doLoginSuccess");
		}
	}

	/**
	 * 清除WebView中的所有Cookie
	 * 
	 */
	public static void clearCookie() {
		// createInstance must come before getInstance, which requires an existing instance.
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * 保存Cookie，以便本地WebView加载Cookie
	 * 
	 */
	public static synchronized void saveCookie() {
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);

		// Joins the signed parameters into a query string, for example {a=1, b=2} gives "a=1&b=2".
		// HashMap gives no fixed order. Only oauth_signature is URL-encoded; the other values are
		// appended as they are.
		UniLoginCookieRequestModel model = new UniLoginCookieRequestModel();
		HashMap<String, String> params = model.getParams("");
		String param = "";
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!isFirst) {
				param += "&";
			}
			isFirst = false;
			if (entry.getKey().equals("oauth_signature")) {
				param += entry.getKey() + "=" + URLEncoder.encode(entry.getValue());
			} else {
				param += entry.getKey() + "=" + entry.getValue();
			}
		}
		String cookieUrl = "https://m.unilogin.example/public/session.php/login?" + param;
		// Loading the signed URL in an off-screen WebView lets the server's reply set session
		// cookies in the shared CookieManager, where the app's own WebViews can use them.
		WebView cookieWebView = new WebView(getContext());
		cookieWebView.loadUrl(cookieUrl);
	}

	private static void initCommonData() {
		// 设置APP包名
		LoginCommon.setAppCode(getContext().getPackageName());

		// 获取包管理器
		PackageManager pm = getContext().getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(LoginCommon.getAppCode(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// 设定APP版本信息
		try {
			// If the package lookup failed, pi is null. Each field then falls back separately, to
			// "0", 0 and "".
			LoginCommon.setAppVerName(pi.versionName);
		} catch (Exception e) {
			LoginCommon.setAppVerName("0");
		}
		try {
			LoginCommon.setAppVerCode(pi.versionCode);
		} catch (Exception e) {
			LoginCommon.setAppVerCode(0);
		}
		try {
			LoginCommon.setAppDir(pi.applicationInfo.sourceDir);
		} catch (Exception e) {
			LoginCommon.setAppDir("");
		}
		// 设定渠道信息
		try {
			ApplicationInfo ai = pm.getApplicationInfo(
					LoginCommon.getAppCode(),
					PackageManager.GET_META_DATA);
			// Missing meta-data makes ai.metaData null, and the resulting exception sets the
			// channel to "UnKnown".
			LoginCommon.setChannel(ai.metaData.getString("UMENG_CHANNEL"));
		} catch (Exception e) {
			LoginCommon.setChannel("UnKnown");
		}
		// 设定设备ID
		OpenUDID.syncContext(getContext());
		OpenUDID_manager.sync(getContext());
		LoginCommon.setOpenUuid(OpenUDID_manager.getOpenUDID());
		// 获取屏幕信息
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		LoginCommon.setScreenWidth(dm.widthPixels);
		LoginCommon.setScreenHeight(dm.heightPixels);
		LoginCommon.setDensity(dm.density);
		// 设定系统信息
		LoginCommon.setSysVer(Build.VERSION.RELEASE);
		
		// Tokens are restored before updateUserInfo, which may call saveCookie.
		loadTokenSecret();
		loadDefaultTokenSecret();
		
		updateUserInfo();
	}
	
	private static void loadDefaultTokenSecret() {
		try {
			// Token处理
			String token = getContext()
					.getSharedPreferences(PRE_BASE, Context.MODE_PRIVATE)
					.getString("default_user_token", null);
			// Sets the guest token even when none is stored, so null replaces any token passed to
			// initUniLoginSDK. The secret below changes only when one is stored.
			LoginCommon.setGuestToken(token);
			token = getContext()
					.getSharedPreferences(PRE_BASE, Context.MODE_PRIVATE)
					.getString("default_token_secret", null);
			if (token != null) {
				// desCryptos reverses the DesUtils.crypto encryption applied in
				// saveDefaultTokenSecret. Any failure is swallowed and the remaining values are
				// left as they are.
				token = DesUtils.desCryptos(token, "DES_KEY_PLACEHOLDER");
				LoginCommon.setGuestTokenSecret(token);
			}
		} catch (Exception e) {

		}
	}

	private static void loadTokenSecret() {
		try {
			// Token处理
			String token = getContext()
					.getSharedPreferences(PRE_BASE, Context.MODE_PRIVATE)
					.getString("user_token", null);
			// Same pattern as the guest pair, using the user token keys written by
			// saveTokenSecret.
			LoginCommon.setOauthToken(token);
			token = getContext()
					.getSharedPreferences(PRE_BASE, Context.MODE_PRIVATE)
					.getString("token_secret", null);
			if (token != null) {
				token = DesUtils.desCryptos(token, "DES_KEY_PLACEHOLDER");
				LoginCommon.setTokenSecret(token);
			}
		} catch (Exception e) {

		}
	}
	

	/**
	 * Does nothing when tokenSecret is null. The in-memory values are set before encryption, so if
	 * encryption throws, memory holds the new pair but preferences keep the old one.
	 */
	private static synchronized void saveDefaultTokenSecret(String token, String tokenSecret) {
		if (tokenSecret != null) {
			try {
				LoginCommon.setGuestToken(token);
				LoginCommon.setGuestTokenSecret(tokenSecret);
				
				tokenSecret = DesUtils.crypto(tokenSecret, "DES_KEY_PLACEHOLDER");

				SharedPreferences.Editor editor = getContext().getSharedPreferences(PRE_BASE, Context.MODE_PRIVATE).edit();
				editor.putString("default_token_secret", tokenSecret);
				editor.putString("default_user_token", token);
				editor.commit();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Public counterpart for the user token pair, with the same null check and the same order of
	 * memory update before persisting.
	 */
	public static synchronized void saveTokenSecret(String token, String tokenSecret) {
		if (tokenSecret != null) {
			try {
				LoginCommon.setOauthToken(token);
				LoginCommon.setTokenSecret(tokenSecret);
				
				tokenSecret = DesUtils.crypto(tokenSecret, "DES_KEY_PLACEHOLDER");

				SharedPreferences.Editor editor = getContext()
						.getSharedPreferences(PRE_BASE, Context.MODE_PRIVATE).edit();
				editor.putString("token_secret", tokenSecret);
				editor.putString("user_token", token);
				editor.commit();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Removes only the user pair. The guest pair stays, so a later Register can be sent without
	 * another guest login.
	 */
	public static synchronized void clearTokenSecret() {
		try {
			SharedPreferences.Editor editor = getContext()
					.getSharedPreferences(PRE_BASE, Context.MODE_PRIVATE).edit();
			editor.remove("token_secret");
			editor.remove("user_token");
			editor.commit();
			LoginCommon.setOauthToken(null);
			LoginCommon.setTokenSecret(null);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Restores login state from preferences at init. An empty or malformed stored JSON throws
	 * JSONException, which clears only the in-memory flag. saveCookie still runs because the
	 * stored flag was true.
	 */
	public static void updateUserInfo() {
		SharedPreferences pre = getContext().getSharedPreferences("UniLoginPre", Context.MODE_PRIVATE);
		LoginCommon.setIsLogin(pre.getBoolean("isUniLogin", false));
		if (LoginCommon.isLogin()) {
			String accountInfo = pre.getString("uniUserInfo", "");
			UniLoginAccountModelItem account = new UniLoginAccountModelItem();
			try {
				account.parseJson(new JSONObject(accountInfo));
				LoginCommon.setAccountInfo(account);
				LoginCommon.setUid(account.getUid());
			} catch (JSONException e) {
				LoginCommon.setIsLogin(false);
			}
			saveCookie();
		}
	}
	
	/**
	 * Action of the broadcast that returns an account, as a Serializable "account" extra, after
	 * the binding flow.
	 */
	public final static String BIND_EMAIL_BACK = "unilogin_bind_email_back";
	/**
	 * Completes the login with the account carried by the broadcast. A missing extra yields null,
	 * which doLoginSuccess ignores.
	 */
	public static class MyBroadcastReceive extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action =  intent.getAction();
			if (BIND_EMAIL_BACK.equals(action)) {
				UniLoginAccountModelItem account = (UniLoginAccountModelItem)intent.getSerializableExtra("account");
				UniLogin.doLoginSuccess(account);
			}
		}
	}
	
	/**
	 * success() sends the deferred request. getCallBack() names the Handler to notify when the
	 * guest login fails instead.
	 */
	private interface OnSuccess {
		public void success();
		public Handler getCallBack();
	}
}
