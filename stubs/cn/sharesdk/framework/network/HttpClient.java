/*
 * Stands in for the share SDK's HTTP client (cn.sharesdk.framework.network.HttpClient), over
 * HttpURLConnection. Setting "sharesdk.server" (a base URL) sends every platform URL there as
 * <server>/<host>/<path>; unset, the URLs go to the hosts the code names.
 */
package cn.sharesdk.framework.network;

import android.os.Bundle;

import cn.sharesdk.framework.ShareLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpClient {
	private static HttpClient instance;

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/** The URL to load for url: on the "sharesdk.server" setting when it is set. */
	public String mapUrl(String url) {
		String server = System.getProperty("sharesdk.server");
		int host = url == null ? -1 : url.indexOf("://");
		if (server == null || host < 0 || url.startsWith(server)) {
			return url;
		}
		return server + "/" + url.substring(host + 3);
	}

	/** The query and fragment parameters of url. */
	public Bundle parseUrl(String url) {
		Bundle b = new Bundle();
		int start = url.indexOf('?') >= 0 ? url.indexOf('?') : url.indexOf('#');
		if (start < 0) {
			return b;
		}
		for (String pair : url.substring(start + 1).split("[&#]")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					b.putString(URLDecoder.decode(pair.substring(0, eq), "utf-8"),
							URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
				}
			} catch (Exception e) {
				ShareLog.error(e);
			}
		}
		return b;
	}

	public String httpPost(String url, ArrayList<NameValuePair> params, String apiName, int type) {
		return request("POST", url, params, null, null, null);
	}

	public String filePost(String url, ArrayList<NameValuePair> params, NameValuePair file, String apiName, int type) {
		return request("MULTIPART", url, params, file, null, null);
	}

	public String postMultipart(String url, ArrayList<NameValuePair> strings, NameValuePair image,
			ArrayList<NameValuePair> headers, ArrayList<NameValuePair> httpParams, String apiPath, int platformId) {
		return request("MULTIPART", url, strings, image, headers, httpParams);
	}

	public String httpGet(String url, ArrayList<NameValuePair> params, ArrayList<NameValuePair> headers,
			ArrayList<NameValuePair> httpParams, String apiPath, int platformId) {
		return request("GET", url, params, null, headers, httpParams);
	}

	/** The reply body (also of an error status), or null when the server cannot be reached. */
	private String request(String method, String url, ArrayList<NameValuePair> params, NameValuePair file,
			ArrayList<NameValuePair> headers, ArrayList<NameValuePair> httpParams) {
		try {
			String form = form(params);
			if ("GET".equals(method) && form.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			HttpURLConnection c = (HttpURLConnection) new URL(mapUrl(url)).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(20000);
			for (NameValuePair h : headers == null ? new ArrayList<NameValuePair>() : headers) {
				c.setRequestProperty(h.name, String.valueOf(h.value));
			}
			for (NameValuePair p : httpParams == null ? new ArrayList<NameValuePair>() : httpParams) {
				if ("http.useragent".equals(p.name) && p.value != null) {
					c.setRequestProperty("User-Agent", String.valueOf(p.value));
				}
			}
			if (!"GET".equals(method)) {
				c.setDoOutput(true);
				byte[] body;
				if ("POST".equals(method)) {
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					body = form.getBytes("utf-8");
				} else {
					String boundary = "----ShareSDK" + System.currentTimeMillis();
					c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(boundary, params, file);
				}
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return in == null ? "" : new String(read(in), "utf-8");
		} catch (Exception e) {
			ShareLog.error(e);
			return null;
		}
	}

	private static String form(ArrayList<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params == null ? new ArrayList<NameValuePair>() : params) {
			if (p.value != null) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.name, "utf-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(p.value), "utf-8"));
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(String boundary, ArrayList<NameValuePair> params, NameValuePair file)
			throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair p : params == null ? new ArrayList<NameValuePair>() : params) {
			if (p.value != null) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name
						+ "\"\r\n\r\n" + p.value + "\r\n").getBytes("utf-8"));
			}
		}
		if (file != null) {
			File f = new File(String.valueOf(file.value));
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.name
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("utf-8"));
			out.write(read(new FileInputStream(f)));
			out.write("\r\n".getBytes("utf-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
