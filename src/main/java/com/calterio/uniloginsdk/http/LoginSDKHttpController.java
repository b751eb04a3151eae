/*
 * Posts each LoginSDKRequestTask's form to its URL on a cached thread pool, which starts a thread
 * whenever none is idle, and hands the outcome to the Handler. A 200 reply is success whatever its
 * body says; any exception, non-200 codes included, is a network error. Cancellation is checked
 * once, after the exchange, so it drops the message but not the request.
 */
package com.calterio.uniloginsdk.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends request tasks on worker threads and reports each to its handler: what 2 = the service
 * answered (body in task.getResponse()), 3 = network error; obj = the task. A cancelled task reports nothing.
 */
public class LoginSDKHttpController {
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_NETWORK_ERROR = 3;

	private static LoginSDKHttpController sInstance;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized LoginSDKHttpController getInstance() {
		if (sInstance == null) {
			sInstance = new LoginSDKHttpController();
		}
		return sInstance;
	}

	public void requestData(final LoginSDKRequestTask task, final Handler handler) {
		mExecutor.execute(new Runnable() {
			public void run() {
				int what;
				try {
					task.setResponse(post(task.getUrl(), task.getParams()));
					what = MSG_SUCCESS;
				} catch (Exception e) {
					what = MSG_NETWORK_ERROR;
				}
				// A task cancelled in flight still gets its response set; only the message is
				// dropped.
				if (!task.cancelled) {
					handler.obtainMessage(what, task).sendToTarget();
				}
			}
		});
	}

	public void cancelTask(LoginSDKRequestTask task) {
		// The field is volatile, so this write is visible to the worker thread's check.
		task.cancelled = true;
	}

	private static byte[] post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Example: {uid=7, name=a&b} becomes uid=7&name=a%26b, with pairs in the map's iteration
		// order.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Always POST, even with an empty form.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The thrown IOException reaches requestData and becomes MSG_NETWORK_ERROR.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
