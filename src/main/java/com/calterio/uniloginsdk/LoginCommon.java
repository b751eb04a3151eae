/*
 * Every field is static with no locking, so the whole process shares one copy, and a value stays
 * until it is set again or the process ends. Until their setters run, getters give null, 0 or
 * false, except getUid, which gives an empty string. Setters only assign: none checks its argument
 * or updates a related field.
 */
package com.calterio.uniloginsdk;

import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;

/**
 * Process-wide state of the login SDK: the app's consumer key and secret, the guest and user
 * OAuth tokens, the login flag and account, and the app and device facts sent with each request.
 */
public class LoginCommon {
	private static String oauthConsumerKey;
	private static String oauthConsumerSecret;
	/**
	 * Two token pairs are kept apart, the guest pair and the user pair; both can be held at once,
	 * and nothing here chooses between them.
	 */
	private static String guestToken;
	private static String guestTokenSecret;
	private static String oauthToken;
	private static String tokenSecret;
	/**
	 * isLogin, uid and account are separate fields, so a login or logout must set each of them to
	 * keep them in step.
	 */
	private static boolean isLogin;
	/**
	 * Empty rather than null, so getUid can be compared or joined into text before any login.
	 */
	private static String uid = "";
	private static UniLoginAccountModelItem account;

	/**
	 * App and device facts; they stay null or 0 until the host sets them.
	 */
	private static String appCode;
	private static String appVerName;
	private static int appVerCode;
	private static String appDir;
	private static String channel;
	private static String openUuid;
	private static int screenWidth;
	private static int screenHeight;
	private static float density;
	private static String sysVer;

	/** The login service's address: setting "unilogin.server", by default the service's own host. */
	public static String getServer() {
		// The "unilogin.server" system property is read on every call, so changing it takes effect
		// on the next call; without it the built-in host is used.
		return System.getProperty("unilogin.server", "https://m.unilogin.example/");
	}

	public static String getOauthConsumerKey() { return oauthConsumerKey; }
	public static void setOauthConsumerKey(String key) { oauthConsumerKey = key; }
	public static String getOauthConsumerSecret() { return oauthConsumerSecret; }
	public static void setOauthConsumerSecret(String secret) { oauthConsumerSecret = secret; }

	public static String getGuestToken() { return guestToken; }
	public static void setGuestToken(String token) { guestToken = token; }
	public static String getGuestTokenSecret() { return guestTokenSecret; }
	public static void setGuestTokenSecret(String secret) { guestTokenSecret = secret; }

	public static String getOauthToken() { return oauthToken; }
	public static void setOauthToken(String token) { oauthToken = token; }
	public static String getTokenSecret() { return tokenSecret; }
	public static void setTokenSecret(String secret) { tokenSecret = secret; }

	public static boolean isLogin() { return isLogin; }
	public static void setIsLogin(boolean login) { isLogin = login; }
	public static String getUid() { return uid; }
	public static void setUid(String id) { uid = id; }

	/** The logged-in account (null when logged out); setAccountInfo stores it. */
	public static UniLoginAccountModelItem getAccount() { return account; }
	public static void setAccountInfo(UniLoginAccountModelItem info) { account = info; }

	public static String getAppCode() { return appCode; }
	public static void setAppCode(String code) { appCode = code; }
	public static String getAppVerName() { return appVerName; }
	public static void setAppVerName(String name) { appVerName = name; }
	public static int getAppVerCode() { return appVerCode; }
	public static void setAppVerCode(int code) { appVerCode = code; }
	public static void setAppDir(String dir) { appDir = dir; }
	public static String getChannel() { return channel; }
	public static void setChannel(String ch) { channel = ch; }
	public static String getOpenUuid() { return openUuid; }
	public static void setOpenUuid(String id) { openUuid = id; }
	public static int getScreenWidth() { return screenWidth; }
	public static void setScreenWidth(int w) { screenWidth = w; }
	public static int getScreenHeight() { return screenHeight; }
	public static void setScreenHeight(int h) { screenHeight = h; }
	public static float getDensity() { return density; }
	public static void setDensity(float d) { density = d; }
	public static String getSysVer() { return sysVer; }
	public static void setSysVer(String ver) { sysVer = ver; }
}
