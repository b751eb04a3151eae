package com.calterio.voiceguide.brazworldcup.utility.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

	/** Decodes image bytes; null for null or undecodable data. */
	public static Bitmap bytesToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
