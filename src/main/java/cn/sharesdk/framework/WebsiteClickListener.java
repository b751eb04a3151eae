/*
 * Opens the website address from the string resource with an ACTION_VIEW intent; any failure, such
 * as no app able to open it, is logged, not thrown.
 */
package cn.sharesdk.framework;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.sharesdk.R;

/** 注册界面中网址的点击监听 */
class WebsiteClickListener implements View.OnClickListener {
	final RegisterView reg;

	WebsiteClickListener(RegisterView reg) {
		this.reg = reg;
	}

	@Override
	public void onClick(View v) {
		try {
			String url = v.getResources().getString(R.string.website);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			v.getContext().startActivity(intent);
		} catch (Throwable t) {
			ShareLog.error(t);
		}
	}

}
