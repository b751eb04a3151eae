package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.os.Bundle;

/** The share grid as a screen, for the extras of the Intent that starts it; closes after the share. */
public class ShareAllGird extends Activity implements WeiboGridView.ShareFinishListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiboGridView grid = new WeiboGridView(this);
		grid.setData(getIntent());
		grid.setFinishListener(this);
		setContentView(grid);
	}

	public void onFinish() {
		finish();
	}
}
