/*
 * Describes the version-check request. getParams sends the app's version name and channel from
 * Config to checkupdate.php, and parseJson stores the parsed reply for getAppModelItem.
 */
package com.calterio.voiceguide.brazworldcup.data.request.model;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.data.response.AppModelItem;

import org.json.JSONObject;

import java.util.HashMap;

/** The version check: the reply {"ver","url","new"} fills an AppModelItem. */
public class UpdateRequestModel extends RequestModel {

	/**
	 * Null until parseJson runs. parseJson assigns a fresh item before building the JSONObject, so
	 * a reply that is not valid JSON still replaces this field with an empty item.
	 */
	private AppModelItem mAppModelItem;

	@Override
	public String getUrl() {
		return RequestController.getServer() + "checkupdate.php";
	}

	@Override
	public String getRequestCategory() {
		return "checkupdate.php";
	}

	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ver", Config._AppVerName);
		params.put("channel", Config._Channel);
		return params;
	}

	@Override
	public void parseJson(String json, DataRequestTask task) throws Exception {
		mAppModelItem = new AppModelItem();
		mAppModelItem.parseJson(new JSONObject(json));
	}

	public AppModelItem getAppModelItem() {
		return mAppModelItem;
	}
}
