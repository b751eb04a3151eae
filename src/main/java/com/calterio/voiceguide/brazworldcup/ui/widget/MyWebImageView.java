/*
 * Each setImageUrl call starts a new thread that finds the URL's file in ImageCache, downloads it
 * there if it is absent, decodes it, and posts the bitmap to the main thread. The volatile mUrl
 * holds the most recently requested URL, and the posted runnable compares against it, so a slower
 * earlier load can't replace a newer image.
 */
package com.calterio.voiceguide.brazworldcup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.utils.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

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
		// An empty or null URL still replaces mUrl, so any load already running is discarded, but
		// the image already shown stays.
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
			HttpRequestTask task = new HttpRequestTask();
			task.setUrl(url);
			task.setDownloadFile(file);
			// A failed download yields null, which the posted runnable ignores.
			if (!DataRequestEngine.getInstance().download(task)) {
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
