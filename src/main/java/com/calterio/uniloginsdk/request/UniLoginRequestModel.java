package com.calterio.uniloginsdk.request;

import java.util.Map;

/** Login with an e-mail address or phone number and password (xAuth); an empty login gets the guest token. */
public class UniLoginRequestModel extends UniLoginSDKBaseRequestModel {
	private final String account;
	private final String password;

	public UniLoginRequestModel(String account, String password) {
		this.account = account;
		this.password = password;
	}

	protected String getPath() {
		return "oauth/access_token";
	}

	protected void putParams(Map<String, String> params) {
		params.put("x_auth_mode", "client_auth");
		params.put("x_auth_username", account);
		params.put("x_auth_password", password);
	}
}
