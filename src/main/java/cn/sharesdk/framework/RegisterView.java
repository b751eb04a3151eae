/*
 * Builds a white, vertical authorization page in code. A title bar holding a back button, a title
 * and a clickable logo sits above a content area that fills the remaining height. That area holds
 * a WebView topped by a thin colored line, which starts hidden. The line and the screen width go
 * to the web chrome client. Getters expose the web view, title bar, back button and content area,
 * so callers can load pages and attach handlers.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

public class RegisterView extends ResizeLayout {

	private WebView webView;
	private TitleLayout titleLayout;
	private RelativeLayout contentLayout;

	public RegisterView(Context context) {
		super(context);
		initViews(context);
	}

	public RegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setBackgroundColor(0xffffffff);
		setOrientation(LinearLayout.VERTICAL);
		// Measured before any views are built, because the chrome client needs it; it is 0 when
		// the context is not an Activity.
		final int width = getScreenWidth(context);

		titleLayout = new TitleLayout(context);
		titleLayout.setBackgroundResource(R.drawable.ssdk_auth_title_back);
		// GONE takes the right button out of the row, so the logo added below follows straight
		// after the second divider.
		titleLayout.getBtnRight().setVisibility(View.GONE);
		titleLayout.getTvTitle().setText(R.string.weibo_oauth_regiseter);
		addView(titleLayout);

		ImageView ivLogo = new ImageView(context);
		ivLogo.setImageResource(R.drawable.ssdk_logo);
		ivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int p = cn.sharesdk.framework.res.R.dipToPx(context, 10);
		ivLogo.setPadding(0, 0, p, 0);
		// Full parent height makes the logo fill the title bar, with 10dp of padding on its right.
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ivLogo.setLayoutParams(logoParams);
		ivLogo.setOnClickListener(new WebsiteClickListener(this));
		titleLayout.addView(ivLogo);

		contentLayout = new RelativeLayout(context);
		// Zero height with weight 1 gives the content area all vertical space left below the title
		// bar.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		contentLayout.setLayoutParams(lp);
		addView(contentLayout);

		LinearLayout webLayout = new LinearLayout(context);
		webLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams wLlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webLayout.setLayoutParams(wLlp);
		contentLayout.addView(webLayout);
		
		TextView tvGrayLine = new TextView(context);
		// The line is 5 raw pixels tall, not dp, and is hidden until the chrome client changes it.
		LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5);
		tvGrayLine.setLayoutParams(glp);
		tvGrayLine.setBackgroundColor(0xff3ab6ea);
		webLayout.addView(tvGrayLine);
		tvGrayLine.setVisibility(View.GONE);

		webView = new WebView(context);
		LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 on a wrap_content height makes the web view take the rest of the column below
		// the line.
		wlp.weight = 1;
		webView.setLayoutParams(wlp);
		RegisterWebChromeClient chromeClient = new RegisterWebChromeClient(this, tvGrayLine, width);
		webView.setWebChromeClient(chromeClient);
		webLayout.addView(webView);
		webView.requestFocus();
	}

	@SuppressWarnings("deprecation")
	private int getScreenWidth(Context context) {
		// 获取屏幕分辨率宽度
		int screenWidth = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			if (wm != null) {
				wm.getDefaultDisplay().getMetrics(metrics);
				screenWidth = metrics.widthPixels;
			}
		}
	    
	    return screenWidth;
	}

	public View getBackButton() {
		return titleLayout.getBtnBack();
	}

	/**
	 * True hides the title bar with GONE, freeing its height for the content; false shows it.
	 */
	public void setTitleVisible(boolean gone) {
		titleLayout.setVisibility(gone ? View.GONE : View.VISIBLE);
	}

	public WebView getWebView() {
		return this.webView;
	}

	public TitleLayout getTitleLayout() {
		return this.titleLayout;
	}

	public RelativeLayout getContentLayout() {
		return this.contentLayout;
	}

}
