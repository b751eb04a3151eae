/*
 * Title-bar text view whose setVisibility is applied to a paired ImageView as well, keeping both
 * in step.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/** 标题栏中与图标同步显示状态的文本视图 */
class TitleTextView extends TextView {
	final TitleLayout titleLayout;
	final ImageView imageView;
	
	TitleTextView(TitleLayout titleLayout, Context context, ImageView imageView) {
		super(context);
		this.titleLayout = titleLayout;
		this.imageView = imageView;
	}
	
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		imageView.setVisibility(visibility);
	}
}
