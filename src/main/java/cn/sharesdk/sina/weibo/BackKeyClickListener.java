/*
 * Hooks a dialog's back button to a fresh thread that injects a system back key.
 */
package cn.sharesdk.sina.weibo;

import android.view.View;

class BackKeyClickListener implements View.OnClickListener {
	final WeiboAuthDialog dialog;

	BackKeyClickListener(WeiboAuthDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		new BackKeyThread(this).start();
	}

}
