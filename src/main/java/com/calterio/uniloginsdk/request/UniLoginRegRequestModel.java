package com.calterio.uniloginsdk.request;

import java.util.Map;

/** Registration with a nickname, an e-mail address or phone number and a password; signed with the guest token. */
public class UniLoginRegRequestModel extends UniLoginSDKBaseRequestModel {
	private final String nickName;
	private final String account;
	private final String password;

	public UniLoginRegRequestModel(String nickName, String account, String password) {
		this.nickName = nickName;
		this.account = account;
		this.password = password;
	}

	protected String getPath() {
		return "user/register";
	}

	protected void putParams(Map<String, String> params) {
		params.put("nickname", nickName);
		params.put("account", account);
		params.put("password", password);
	}
}
