/* Stands in for the share SDK's progress line of the authorization page (cn.sharesdk.framework.RegisterWebChromeClient). */
package cn.sharesdk.framework;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/** Shows the accent line while a page loads, as wide as the part loaded. */
class RegisterWebChromeClient extends WebChromeClient {
	final RegisterView owner;
	final TextView line;
	final int screenWidth;

	RegisterWebChromeClient(RegisterView owner, TextView line, int screenWidth) {
		this.owner = owner;
		this.line = line;
		this.screenWidth = screenWidth;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		line.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams lp = line.getLayoutParams();
		lp.width = screenWidth > 0 ? screenWidth * progress / 100 : ViewGroup.LayoutParams.MATCH_PARENT;
		line.setLayoutParams(lp);
	}
}
