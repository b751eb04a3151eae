/*
 * A WeiboGridView made only through its layout constructor, adding just a finish-listener type for
 * hosts to implement.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.AttributeSet;

/** The share grid of the search page. */
public class VoiceGuideWeiboGridView extends WeiboGridView {

	public interface ShareFinishListener extends WeiboGridView.ShareFinishListener {
	}

	public VoiceGuideWeiboGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
