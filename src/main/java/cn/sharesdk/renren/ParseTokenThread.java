/*
 * Runs the web client's fetchSessionInfo for the callback bundle on its own thread, so the session
 * lookup does not block the WebView callback.
 */
package cn.sharesdk.renren;

import android.os.Bundle;

class ParseTokenThread extends Thread {
	final RenrenAuthPage.RenrenWebViewClient webClient;
	final Bundle bundle;

	ParseTokenThread(RenrenAuthPage.RenrenWebViewClient webClient, Bundle bundle) {
		this.webClient = webClient;
		this.bundle = bundle;
	}
	
	@Override
	public void run() {
		webClient.fetchSessionInfo(bundle);
	}
}
