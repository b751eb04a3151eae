/*
 * Holds one voice package entry. parseJson fills the catalog fields from a server JSON object
 * using only opt readers. The update flag, current version, download state, download time and
 * userOld are never read from JSON; callers set them afterwards through the setters. The JSON
 * constructor wraps parseJson and only prints a JSONException, so constructing from JSON never
 * throws it.
 */
package com.calterio.voiceguide.brazworldcup.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class PkgModelItem extends JsonModelItem{
	private long downloadTimes;//下载次数
	private String fileAddress;//语音包下载地址
	private String name;//语音包名字
	private String ver;//版本号
	private long size;//语音包大小
	private String lanId;//语音包ID
	private String cover_small;//小图片
	private String cover_big;//大图片
	private String downtime; //下载包时间
	
	private String url_travelguide;
	private String cover_icon;
	
	/**
	 * Set only through setNeedUpdate, and parseJson leaves it untouched, so it stays false until a
	 * caller decides an update is due.
	 */
	private boolean isNeedUpdate;   // 是否需要升级
	private String currentVer;   // 当前版本
	private boolean userOld = false;
	
	/**
	 * Changed only through setDown_state; parsing never resets it, so a reparsed object keeps its
	 * earlier state.
	 */
	private int down_state = -1;// -1状态未知
	
	public boolean isUserOld() {
		return userOld;
	}

	public void setUserOld(boolean userOld) {
		this.userOld = userOld;
	}

	public PkgModelItem(){
		//do nothing;
	}
	
	/**
	 * Any JSONException is printed and swallowed, so the object can come back with only part of
	 * its fields filled.
	 */
	public PkgModelItem(JSONObject jobject){
		try {
			parseJson(jobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean parseJson(JSONObject jobject) throws JSONException {
		super.parseJson(jobject);

		// Taken from the numeric "id" and turned into text. When the key is absent, optInt gives
		// 0, so lanId becomes "0" and never null.
		lanId = String.valueOf(jobject.optInt("id"));
		// The explicit "" defaults match what optString already returns for a missing key. The
		// fields read below with the one-argument form therefore end up the same way.
		name = jobject.optString("name", "");
		cover_small = jobject.optString("img_cover","");
		cover_big = jobject.optString("img_bg","");
		// optLong returns 0 when the key is missing or its value is not numeric, so the download
		// count and size then read as 0.
		downloadTimes = jobject.optLong("num_down");
		size = jobject.optLong("size");
		ver = jobject.optString("ver", "");
		fileAddress = jobject.optString("file","");
		
		url_travelguide = jobject.optString("url_travelguide");
		cover_icon =jobject.optString("pkg_logo");
		
		return true;
	
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public String getCurrentVer() {
		return currentVer;
	}

	public void setCurrentVer(String currentVer) {
		this.currentVer = currentVer;
	}

	public String getCover_icon() {
		return cover_icon;
	}

	public void setCover_icon(String cover_icon) {
		this.cover_icon = cover_icon;
	}

	public String getUrl_travelguide() {
		return url_travelguide;
	}

	public void setUrl_travelguide(String url_travelguide) {
		this.url_travelguide = url_travelguide;
	}

	public String getCover_small() {
		return cover_small;
	}

	public void setCover_small(String cover_small) {
		this.cover_small = cover_small;
	}

	public String getCover_big() {
		return cover_big;
	}

	public void setCover_big(String cover_big) {
		this.cover_big = cover_big;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLanId() {
		return lanId;
	}

	public void setLanId(String lanId) {
		this.lanId = lanId;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getFileAddress() {
		return fileAddress;
	}

	public void setFileAddress(String fileAddress) {
		this.fileAddress = fileAddress;
	}

	public int getDown_state() {
		return down_state;
	}

	public void setDown_state(int down_state) {
		this.down_state = down_state;
	}
	
	public String getDowntime() {
		return downtime;
	}

	public void setDowntime(String downtime) {
		this.downtime = downtime;
	}
	
	public static final String TRUE = "1";
	public static final String FALSE = "0";
}
