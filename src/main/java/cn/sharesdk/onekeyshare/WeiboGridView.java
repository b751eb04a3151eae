/*
 * Builds a three-column grid of platform labels and turns a tap into one share. The optional last
 * cell hands the intent's "text" extra to the system chooser; every other cell copies all intent
 * extras into a map for ShareCore. Results come back through the WeiboActionListener methods and,
 * like the chooser path, end in finished. setData must run before the first tap.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 分享平台网格: one cell per platform (plus the app maker's own share when allowMfwShare). A tapped
 * cell shares the extras given by setData through ShareCore; the result is told in a toast, then
 * the finish listener is called.
 */
public class WeiboGridView extends GridView implements AdapterView.OnItemClickListener, WeiboActionListener {
	public static boolean allowMfwShare;
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "Douban", "QZone", "Renren" };
	/**
	 * One entry longer than PLATFORMS; the last entry labels the optional chooser cell and also
	 * titles the chooser.
	 */
	private static final String[] NAMES = { "新浪微博", "腾讯微博", "豆瓣", "QQ空间", "人人网", "更多" };

	public interface ShareFinishListener {
		void onFinish();
	}

	/**
	 * Bound to the main looper, so finished may be called from any thread and still shows the
	 * toast and notifies the listener on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Intent data;
	private ShareFinishListener finishListener;

	public WeiboGridView(Context context) {
		this(context, null);
	}

	public WeiboGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(3);
		// With allowMfwShare false the grid has 5 cells, and with it true 6; the flag is read only
		// here, so later changes leave grids already built alone.
		int cells = PLATFORMS.length + (allowMfwShare ? 1 : 0);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList(NAMES).subList(0, cells))));
		setOnItemClickListener(this);
	}

	public void setData(Intent data) {
		this.data = data;
	}

	public void setFinishListener(ShareFinishListener l) {
		finishListener = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 5 exists only when the flag was set at construction; the chooser gives no
		// result back, so the grid finishes without a toast.
		if (position == PLATFORMS.length) {
			// the maker's own share: the system's share chooser
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, data.getStringExtra("text"));
			getContext().startActivity(Intent.createChooser(send, NAMES[position]));
			finished(null);
			return;
		}
		AbstractWeibo weibo = AbstractWeibo.getWeibo(getContext(), PLATFORMS[position]);
		// Registering the grid routes this share's outcome to onComplete, onError or onCancel.
		weibo.setWeiboActionListener(this);
		HashMap<String, Object> map = new HashMap<String, Object>();
		Bundle extras = data.getExtras();
		for (String key : extras.keySet()) {
			map.put(key, extras.get(key));
		}
		new ShareCore().share(weibo, map);
	}

	private void finished(final String result) {
		handler.post(new Runnable() {
			public void run() {
				if (result != null) {
					Toast.makeText(getContext().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
				if (finishListener != null) {
					finishListener.onFinish();
				}
			}
		});
	}

	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		finished("分享成功");
	}

	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		finished("分享失败");
	}

	public void onCancel(AbstractWeibo weibo, int action) {
		finished("分享取消");
	}
}
