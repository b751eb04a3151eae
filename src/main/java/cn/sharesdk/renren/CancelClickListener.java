/*
 * Handles the auth page's back button by starting a BackKeyThread, which replays the click as a
 * Back key press.
 */
package cn.sharesdk.renren;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {
	final RenrenAuthPage authPage;

	CancelClickListener(RenrenAuthPage authPage) {
		this.authPage = authPage;
	}

	@Override
	public void onClick(View v) {
		// thread for dispatching
		new BackKeyThread(this).start();
	}
}
