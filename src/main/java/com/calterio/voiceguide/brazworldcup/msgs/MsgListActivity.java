/*
 * Shows the stored server messages in a two-line list. onCreate copies each message's title and
 * content into rows for a SimpleAdapter, then marks every stored message read; the empty view
 * appears when there are no rows.
 */
package com.calterio.voiceguide.brazworldcup.msgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages from the app server, newest first; opening the list marks them read. */
public class MsgListActivity extends VoiceGuideBaseActivity {

	public static void open(Context context) {
		context.startActivity(new Intent(context, MsgListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// getMessages first waits up to 30 seconds for a fetch under way and returns the messages
		// newest first, which sets the row order here.
		for (JSONObject msg : MsgRequestController.getInstance().getMessages()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", msg.optString("title"));
			row.put("content", msg.optString("content"));
			rows.add(row);
		}
		// Runs after the rows are built, so only the stored flags change; the rows shown keep
		// their own copies of title and content.
		MsgRequestController.getInstance().markAllRead();
		ListView list = (ListView) findViewById(R.id.msg_list);
		list.setEmptyView(findViewById(R.id.msg_empty));
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"title", "content"}, new int[] {android.R.id.text1, android.R.id.text2}));
	}
}
