/*
 * open packs url, title, from and extra into an intent for this activity. onCreate reads back url
 * and title, shows the title, and loads the URL in a WebView with JavaScript turned on.
 */
package com.calterio.voiceguide.brazworldcup.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;

/** A web page with a title bar and a back button; with no title given, the page's own title shows. */
public class WebViewActivity extends VoiceGuideBaseActivity {

	public static void open(Context ctx, String url, String title, String from, String extra) {
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("from", from);
		intent.putExtra("extra", extra);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		final TextView titleView = (TextView) findViewById(R.id.web_title);
		final String title = getIntent().getStringExtra("title");
		titleView.setText(title);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.web_view);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing the
		// link to another app.
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// title is read once from the intent, so a title passed by the caller stays for
				// every page, while a null or empty one lets each loaded page's own title replace
				// the last.
				if (title == null || title.length() == 0) {
					titleView.setText(pageTitle);
				}
			}
		});
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
