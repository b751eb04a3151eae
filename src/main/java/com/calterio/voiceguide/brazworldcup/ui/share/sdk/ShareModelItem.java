/*
 * Carries one share's title, text, image paths, links, comment and location as plain values. The
 * setters store what they are given without checking or copying, and the getters return it
 * unchanged.
 */
package com.calterio.voiceguide.brazworldcup.ui.share.sdk;

/** 分享内容: what ShareEvent puts into the share extras. Unset values stay null / 0. */
public class ShareModelItem {
	private String title;
	private String titleUrl;
	private String text;
	private String localImage;
	private String remoteImage;
	private String wxUrl;
	private String wxThumb;
	private String comment;
	private double lat;
	private double lng;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLocalImage() {
		return localImage;
	}

	public String getRemoteImage() {
		return remoteImage;
	}

	public String getWxUrl() {
		return wxUrl;
	}

	public void setWxUrl(String wxUrl) {
		this.wxUrl = wxUrl;
	}

	public String getWxThumb() {
		return wxThumb;
	}

	public String getComment() {
		return comment;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
