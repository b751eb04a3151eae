package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.AttributeSet;

/** The share grid of the voice list, the same grid under the name its layout uses. */
public class VoiceGuideWorldCupWeiboGridView extends VoiceGuideWeiboGridView {

	public interface ShareFinishListener extends VoiceGuideWeiboGridView.ShareFinishListener {
	}

	public VoiceGuideWorldCupWeiboGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
