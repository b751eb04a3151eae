/*
 * Stand-in for the Umeng analytics SDK (outside code): online parameters come from the setting
 * "umeng.onlineconfig.url" (the stand-in server in runs and tests), fetched by updateOnlineConfig on a
 * worker thread; getConfigParams waits for that fetch and answers "" for a missing key. Events are
 * recorded in events, oldest first.
 */
package com.umeng.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class MobclickAgent {

	/** "id:label" or "id:{key=value, ...}" per event sent. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, String> sParams = new HashMap<String, String>();
	private static FutureTask<Void> sFetch;

	public static synchronized void updateOnlineConfig(Context context) {
		final String url;
		try {
			url = System.getProperty("umeng.onlineconfig.url", "http://oc.umeng.com/check_config_update")
					+ "?appkey=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
		} catch (Exception e) {
			return;
		}
		sFetch = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				in.close();
				JSONObject json = new JSONObject(body.toString("UTF-8"));
				synchronized (sParams) {
					sParams.clear();
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						sParams.put(key, json.getString(key));
					}
				}
				return null;
			}
		});
		new Thread(sFetch, "umeng-online-config").start();
	}

	public static String getConfigParams(Context context, String key) {
		FutureTask<Void> fetch;
		synchronized (MobclickAgent.class) {
			fetch = sFetch;
		}
		if (fetch != null) {
			try {
				fetch.get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				// the parameters of the last good fetch stay
			}
		}
		synchronized (sParams) {
			String value = sParams.get(key);
			return value == null ? "" : value;
		}
	}

	public static void onEvent(Context context, String eventId, String label) {
		events.add(eventId + ":" + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		events.add(eventId + ":" + new TreeMap<String, String>(map));
	}
}
