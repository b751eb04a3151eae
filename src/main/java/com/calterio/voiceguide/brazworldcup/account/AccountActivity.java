/*
 * Signs a user in or registers a new one. Each button trims its fields and, when none is empty,
 * passes them to UniLogin with the same handler, mLoginHandler. UniLogin runs the request and
 * posts the outcome to that handler. There, an account with a real uid closes the screen, and
 * anything else shows the service's message.
 */
package com.calterio.voiceguide.brazworldcup.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calterio.uniloginsdk.UniLogin;
import com.calterio.uniloginsdk.http.LoginSDKHttpController;
import com.calterio.uniloginsdk.http.LoginSDKRequestTask;
import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;

/**
 * Sign in with an account and password, or register with a nickname, an account and a password,
 * both through UniLogin. UniLogin keeps the account and shows the success and network-error toasts;
 * on success this screen closes, and the More screen shows the user when it resumes.
 */
public class AccountActivity extends VoiceGuideBaseActivity implements View.OnClickListener {
	private EditText mLoginAccount;
	private EditText mLoginPassword;
	private EditText mRegNickname;
	private EditText mRegAccount;
	private EditText mRegPassword;

	public static void open(Context context) {
		context.startActivity(new Intent(context, AccountActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		mLoginAccount = (EditText) findViewById(R.id.account_login_account);
		mLoginPassword = (EditText) findViewById(R.id.account_login_password);
		mRegNickname = (EditText) findViewById(R.id.account_reg_nickname);
		mRegAccount = (EditText) findViewById(R.id.account_reg_account);
		mRegPassword = (EditText) findViewById(R.id.account_reg_password);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.account_login_btn).setOnClickListener(this);
		findViewById(R.id.account_reg_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.account_login_btn) {
			String account = text(mLoginAccount);
			String password = text(mLoginPassword);
			// Because text trims, a field holding only spaces counts as empty and no request is
			// sent.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.account_login_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// On success UniLogin keeps the account itself; this screen only decides whether to
			// close.
			UniLogin.Login(account, password, mLoginHandler);
		} else if (v.getId() == R.id.account_reg_btn) {
			String nickname = text(mRegNickname);
			String account = text(mRegAccount);
			String password = text(mRegPassword);
			if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.account_reg_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Registration shares the login handler, since its reply also carries an account.
			UniLogin.Register(nickname, account, password, mLoginHandler);
		}
	}

	/**
	 * Trimmed text of a field, so leading and trailing spaces are never sent.
	 */
	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	/** UniLogin's answer: what 2 = the service replied (an account, or an error message), 3 = network error. */
	private final Handler mLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a reply from the service is handled here, since UniLogin shows the
			// network-error toast. A reply that arrives after the screen began closing is dropped.
			if (msg.what != LoginSDKHttpController.MSG_SUCCESS || isFinishing()) {
				return;
			}
			LoginSDKRequestTask task = (LoginSDKRequestTask) msg.obj;
			UniLoginAccountModelItem account = task.getModel().getAccountModelItem();
			// A uid of "0" counts as no account, so such a reply is treated as a failure and its
			// error is shown.
			if (account != null && !"0".equals(account.getUid())) {
				finish();
			} else {
				String error = task.getModel().getErrorMsg();
				// An empty message from the service falls back to the generic failure string.
				Toast.makeText(AccountActivity.this, TextUtils.isEmpty(error) ? getString(R.string.account_failed) : error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
