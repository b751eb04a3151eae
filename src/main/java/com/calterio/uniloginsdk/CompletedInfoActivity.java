/*
 * Shows a nickname field, prefilled from the starting intent, and an e-mail field. The done button
 * builds a bind request from the intent's third-party login extras plus the typed values. The
 * reply arrives on mHandler, on the thread that created the activity. Only an account whose isBang
 * is true closes the screen; anything else leaves the form open for another try.
 */
package com.calterio.uniloginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calterio.uniloginsdk.http.LoginSDKHttpController;
import com.calterio.uniloginsdk.http.LoginSDKRequestTask;
import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;
import com.calterio.uniloginsdk.request.UniLoginBy3rdRequestModel;
import com.calterio.voiceguide.brazworldcup.R;

/**
 * Completes the profile of a third-party account that is not bound yet: the person gives a nickname
 * and an e-mail address, the account is bound ("vBind"), and the bound account goes back to UniLogin
 * through the BIND_EMAIL_BACK broadcast, which logs it in.
 */
public class CompletedInfoActivity extends Activity {
	private EditText mNickname;
	private EditText mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed_info);
		mNickname = (EditText) findViewById(R.id.completed_info_nickname);
		mEmail = (EditText) findViewById(R.id.completed_info_email);
		// A missing extra leaves the field empty.
		mNickname.setText(getIntent().getStringExtra("nickname"));
		findViewById(R.id.completed_info_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bind();
			}
		});
	}

	private void bind() {
		String nickname = mNickname.getText().toString().trim();
		String email = mEmail.getText().toString().trim();
		// Values are trimmed first, so spaces alone count as empty and no request is sent.
		if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(email)) {
			Toast.makeText(this, R.string.completed_info_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent in = getIntent();
		// Argument order: type, appkey, token, uid, the literal "vBind", header, the typed
		// nickname, and expiresin, which is 0 when absent.
		UniLoginBy3rdRequestModel model = new UniLoginBy3rdRequestModel(in.getStringExtra("type"),
				in.getStringExtra("appkey"), in.getStringExtra("token"), in.getStringExtra("uid"), "vBind",
				in.getStringExtra("header"), nickname, in.getLongExtra("expiresin", 0));
		model.setEmail(email);
		LoginSDKHttpController.getInstance().requestData(model.makeRequestTask(), mHandler);
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoginSDKRequestTask task = (LoginSDKRequestTask) msg.obj;
			if (msg.what == LoginSDKHttpController.MSG_SUCCESS) {
				UniLoginBy3rdRequestModel model = (UniLoginBy3rdRequestModel) task.getModel();
				// The body is decoded with the platform's default charset.
				model.parseJson(new String(task.getResponse()), task);
				UniLoginAccountModelItem account = model.getAccountModelItem();
				if (account != null && account.isBang()) {
					Intent back = new Intent(UniLogin.BIND_EMAIL_BACK);
					// setPackage limits delivery to receivers in this app.
					back.setPackage(getPackageName());
					// Sent as a Serializable extra, which the account item implements.
					back.putExtra("account", account);
					sendBroadcast(back);
					finish();
				} else {
					Toast.makeText(CompletedInfoActivity.this, model.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == LoginSDKHttpController.MSG_NETWORK_ERROR) {
				// The form stays filled so the person can retry; other message codes are ignored.
				Toast.makeText(CompletedInfoActivity.this, R.string.completed_info_network, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
