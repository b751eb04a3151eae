package com.calterio.voiceguide.brazworldcup.ui.translate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches the speech of a translation into the cache file the screens play. */
public class TransPage {

	/** Blocking; call it off the UI thread. True when trans.cache holds the audio of this URL. */
	public static boolean speak(String speak) throws Exception {
		File dir = new File("/sdcard/mfo/voiceguide_worldcup/cache");
		dir.mkdirs();
		File part = new File(dir, "trans.cache.part");
		HttpURLConnection conn = (HttpURLConnection) new URL(speak).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		File target = new File(dir, "trans.cache");
		target.delete();
		return part.renameTo(target);
	}
}
