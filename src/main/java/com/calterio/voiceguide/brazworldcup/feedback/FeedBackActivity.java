/*
 * Collects free-text feedback and posts it, with the app version and channel from Config, to
 * feedback.php through RequestController. The result arrives on the inherited handler in
 * handleDataRequestTaskMessage. That method reads the reply's "status" itself instead of going
 * through the request model, shows a sent or failed toast, and closes the screen on success.
 */
package com.calterio.voiceguide.brazworldcup.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;

import org.json.JSONObject;

import java.util.HashMap;

/** The person writes feedback and sends it to the app server; empty text is refused. */
public class FeedBackActivity extends VoiceGuideBaseActivity implements View.OnClickListener {

	private EditText mContent;

	public static void open(Context context) {
		context.startActivity(new Intent(context, FeedBackActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		mContent = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.feedback_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the back button is handled as send; the back button and the
		// send view are the two views that register this listener.
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		// Trimming means text made only of spaces or line breaks is refused like empty text.
		String text = mContent.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// 1 selects POST; the reply is handled later in handleDataRequestTaskMessage.
		RequestController.requestData(new FeedbackRequestModel(text), 1, mDataRequestHandler);
	}

	@Override
	protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
		boolean ok = false;
		if (what == DataRequestEngine.MSG_SUCCESS) {
			try {
				// Success needs both a delivered response and {"status":"ok"}. Any other status, a
				// missing field or a body that is not JSON leaves ok false and keeps the screen
				// open, so the person can send again.
				ok = "ok".equals(new JSONObject(new String(task.getResponse(), "UTF-8")).optString("status"));
			} catch (Exception e) {
				ok = false;
			}
		}
		Toast.makeText(this, ok ? R.string.feedback_sent : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
		if (ok) {
			finish();
		}
	}

	/**
	 * Static, so it holds only the text it is given. parseJson is empty because the activity
	 * inspects the raw response itself.
	 */
	private static class FeedbackRequestModel extends RequestModel {
		private final String mText;

		FeedbackRequestModel(String text) {
			mText = text;
		}

		@Override
		public String getUrl() {
			return RequestController.getServer() + "feedback.php";
		}

		@Override
		public String getRequestCategory() {
			return "feedback.php";
		}

		@Override
		public HashMap<String, String> getParams() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("content", mText);
			params.put("ver", Config._AppVerName);
			params.put("channel", Config._Channel);
			return params;
		}

		@Override
		public void parseJson(String json, DataRequestTask task) {
		}
	}
}
