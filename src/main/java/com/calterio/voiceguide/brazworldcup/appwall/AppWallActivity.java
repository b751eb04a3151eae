/*
 * Shows a list of apps fetched from the app server. onCreate binds mApps to a two-line
 * SimpleAdapter and sends the request. The reply comes back through handleDataRequestTaskMessage,
 * which parses the raw bytes itself, appends a row per app and refreshes the adapter, because
 * AppWallRequestModel's parseJson does nothing.
 */
package com.calterio.voiceguide.brazworldcup.appwall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.brazworldcup.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The apps the app server lists; a tap starts the app when installed, else opens its page. */
public class AppWallActivity extends VoiceGuideBaseActivity {

	/**
	 * Rows keyed name, desc, package and url. The adapter reads this same list, so changes show
	 * once notifyDataSetChanged is called.
	 */
	private final List<Map<String, String>> mApps = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	public static void open(Context context) {
		context.startActivity(new Intent(context, AppWallActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_wall);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.appwall_list);
		mAdapter = new SimpleAdapter(this, mApps, android.R.layout.simple_list_item_2,
				new String[] {"name", "desc"}, new int[] {android.R.id.text1, android.R.id.text2});
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> app = mApps.get(position);
				// The package manager returns null when no app with that package can be launched,
				// and then the app's web page opens instead.
				Intent launch = getPackageManager().getLaunchIntentForPackage(app.get("package"));
				if (launch != null) {
					startActivity(launch);
				} else {
					WebViewActivity.open(AppWallActivity.this, app.get("url"), app.get("name"), "appwall", "");
				}
			}
		});
		RequestController.requestData(new AppWallRequestModel(), 0, mDataRequestHandler);
	}

	@Override
	protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
		// A failed request leaves the list as it was, without a refresh.
		if (what != DataRequestEngine.MSG_SUCCESS) {
			return;
		}
		try {
			// A parse failure partway through keeps the rows already added, and the adapter is
			// refreshed either way.
			JSONArray apps = new JSONObject(new String(task.getResponse(), "UTF-8")).getJSONArray("list");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				Map<String, String> row = new HashMap<String, String>();
				// optString gives an empty string for a missing key, so an incomplete entry still
				// makes a row instead of failing.
				for (String key : new String[] {"name", "desc", "package", "url"}) {
					row.put(key, app.optString(key));
				}
				mApps.add(row);
			}
		} catch (Exception e) {
			// a bad reply shows no apps
		}
		mAdapter.notifyDataSetChanged();
	}

	private static class AppWallRequestModel extends RequestModel {
		@Override
		public String getUrl() {
			return RequestController.getServer() + "appwall.php";
		}

		@Override
		public String getRequestCategory() {
			return "appwall.php";
		}

		@Override
		public void parseJson(String json, DataRequestTask task) {
		}
	}
}
