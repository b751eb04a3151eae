package com.calterio.uniloginsdk.http;

import com.calterio.uniloginsdk.request.UniLoginSDKBaseRequestModel;

import java.util.Map;

/** One POST to the login service, made by a request model: its URL and form, then the reply body. */
public class LoginSDKRequestTask {
	private final UniLoginSDKBaseRequestModel model;
	private final String url;
	private final Map<String, String> params;
	private byte[] response;
	volatile boolean cancelled;

	public LoginSDKRequestTask(UniLoginSDKBaseRequestModel model, String url, Map<String, String> params) {
		this.model = model;
		this.url = url;
		this.params = params;
	}

	public UniLoginSDKBaseRequestModel getModel() { return model; }
	public String getUrl() { return url; }
	public Map<String, String> getParams() { return params; }
	public byte[] getResponse() { return response; }
	void setResponse(byte[] body) { response = body; }
}
