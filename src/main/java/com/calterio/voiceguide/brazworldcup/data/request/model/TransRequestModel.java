/*
 * Describes one translation request for the base request engine. The constructor keeps the text
 * and the two language codes, getParams sends them as text, from and to to translate.php, and
 * parseJson turns the reply into a TransModelItem that getmItem then returns.
 */
package com.calterio.voiceguide.brazworldcup.data.request.model;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.data.response.TransModelItem;

import org.json.JSONObject;

import java.util.HashMap;

/** Online translation: text and the two language codes as a form; the reply {"text","speak"} fills a TransModelItem. */
public class TransRequestModel extends RequestModel {

	private String mText;
	private String mFrom;
	private String mTo;
	/**
	 * Null until a reply has been parsed. It is assigned only after the item parses, so a reply
	 * that is not JSON leaves the earlier value in place.
	 */
	private TransModelItem mItem;

	public TransRequestModel(String text, String fromLang, String toLang) {
		mText = text;
		mFrom = fromLang;
		mTo = toLang;
	}

	@Override
	public String getUrl() {
		return RequestController.getServer() + "translate.php";
	}

	@Override
	public String getRequestCategory() {
		return "translate.php";
	}

	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("text", mText);
		params.put("from", mFrom);
		params.put("to", mTo);
		return params;
	}

	@Override
	public void parseJson(String json, DataRequestTask task) throws Exception {
		TransModelItem item = new TransModelItem();
		item.parseJson(new JSONObject(json));
		mItem = item;
	}

	public TransModelItem getmItem() {
		return mItem;
	}
}
