/*
 * Packs a ShareModelItem into the extras read by the one-key share screen. The first overload
 * builds an intent aimed at ShareAllGird and starts it, while the second writes the same extras
 * into an intent the caller supplies. The title link, site name and site link are fixed, and
 * optional fields are added only when present.
 */
package com.calterio.voiceguide.brazworldcup.ui.share.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;

public class ShareEvent {

	public static void share(Context context, ShareModelItem data) {
		Intent i=new Intent(context, ShareAllGird.class);
		i.putExtra("notif_icon", R.drawable.icon);
		i.putExtra("notif_title", context.getString(R.string.app_name));
		i.putExtra("title", data.getTitle());
		i.putExtra("titleUrl", "http://m.travelsite.example");
		i.putExtra("text", data.getText());
		// Each optional string is copied only when non-empty, so a null or empty value leaves its
		// key absent rather than set to blank.
		if (!TextUtils.isEmpty(data.getLocalImage())) {
			i.putExtra("imagePath", data.getLocalImage());
		}
		if (!TextUtils.isEmpty(data.getRemoteImage())) {
			i.putExtra("imageUrl", data.getRemoteImage());
		}
		if (!TextUtils.isEmpty(data.getWxUrl())) {
			i.putExtra("url", data.getWxUrl());
		}
		if (!TextUtils.isEmpty(data.getWxThumb())) {
			i.putExtra("thumbPath", data.getWxThumb());
		}
		if (!TextUtils.isEmpty(data.getComment())) {
			i.putExtra("comment", data.getComment());
		}

		i.putExtra("site", context.getString(R.string.app_name));
		i.putExtra("siteUrl", "http://m.travelsite.example");
		// Coordinates of exactly 0 count as unset: for example a latitude of 0.0 adds no latitude
		// extra, while any other value is added.
		if (data.getLat() != 0) {
			i.putExtra("latitude", data.getLat());
		}
		if (data.getLng() != 0) {
			i.putExtra("longitude", data.getLng());
		}

		i.putExtra("appname", "voiceguide");
		if(!TextUtils.isEmpty(Config.APPDIR)){
			i.putExtra("file", Config.APPDIR);
		}
		context.startActivity(i);
	}
	
	/**
	 * Sets extras only: it sets no target component and starts nothing, so the caller decides
	 * where i goes and when it is launched.
	 */
	public static void share(Intent i,Context context, ShareModelItem data) {
		i.putExtra("notif_icon", R.drawable.icon);
		i.putExtra("notif_title", context.getString(R.string.app_name));
		i.putExtra("title", data.getTitle());
		i.putExtra("titleUrl", "http://m.travelsite.example");
		i.putExtra("text", data.getText());
		if (!TextUtils.isEmpty(data.getLocalImage())) {
			i.putExtra("imagePath", data.getLocalImage());
		}
		if (!TextUtils.isEmpty(data.getRemoteImage())) {
			i.putExtra("imageUrl", data.getRemoteImage());
		}
		if (!TextUtils.isEmpty(data.getWxUrl())) {
			i.putExtra("url", data.getWxUrl());
		}
		if (!TextUtils.isEmpty(data.getWxThumb())) {
			i.putExtra("thumbPath", data.getWxThumb());
		}
		if (!TextUtils.isEmpty(data.getComment())) {
			i.putExtra("comment", data.getComment());
		}

		i.putExtra("site", context.getString(R.string.app_name));
		i.putExtra("siteUrl", "http://m.travelsite.example");
		if (data.getLat() != 0) {
			i.putExtra("latitude", data.getLat());
		}
		if (data.getLng() != 0) {
			i.putExtra("longitude", data.getLng());
		}

		i.putExtra("appname", "voiceguide");
		if(!TextUtils.isEmpty(Config.APPDIR)){
			i.putExtra("file", Config.APPDIR);
		}
	}
}
