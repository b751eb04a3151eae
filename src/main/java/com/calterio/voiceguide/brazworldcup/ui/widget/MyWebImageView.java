package com.calterio.voiceguide.brazworldcup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calterio.base.utils.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** An ImageView that shows the image at a URL, downloaded once into the image cache, loaded off the UI thread. */
public class MyWebImageView extends ImageView {
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	private volatile String mUrl;

	public MyWebImageView(Context context) {
		super(context);
	}

	public MyWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(url);
				sMainHandler.post(new Runnable() {
					public void run() {
						// only the latest URL is shown
						if (bitmap != null && url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url) {
		File file = ImageCache.getCacheFile(url);
		if (!file.exists()) {
			File part = new File(file.getPath() + ".part");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
				part.renameTo(file);
			} catch (Exception e) {
				part.delete();
				return null;
			}
		}
		try {
			InputStream in = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
