/*
 * Requests the main screen's ad list from the app server, sending the channel and version. The
 * reply becomes ADsModelItem objects in mModelItemList.
 */
package com.calterio.voiceguide.brazworldcup.advertise;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The ad list of the main screen: {"list":[{"img":..,"url":..},..]}, one ADsModelItem per ad, in order. */
public class ADsRequestModel extends RequestModel {

	@Override
	public String getUrl() {
		return RequestController.getServer() + "ads.php";
	}

	@Override
	public String getRequestCategory() {
		return "ads.php";
	}

	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Lets the server choose ads by distribution channel and app version.
		params.put("channel", Config._Channel);
		params.put("ver", Config._AppVerName);
		return params;
	}

	@Override
	public void parseJson(String json, DataRequestTask task) throws Exception {
		// A reply without "list" throws before mModelItemList is replaced. An ad without "img"
		// throws partway through, leaving only the ads read before it.
		JSONArray list = new JSONObject(json).getJSONArray("list");
		mModelItemList = new ArrayList<JsonModelItem>();
		for (int i = 0; i < list.length(); i++) {
			ADsModelItem item = new ADsModelItem();
			item.parseJson(list.getJSONObject(i));
			mModelItemList.add(item);
		}
	}
}
