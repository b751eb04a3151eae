/*
 * Builds a horizontal title bar once at construction. From left to right it holds a 48dp back
 * arrow, a 2dp divider, a bold white single-line title, a second divider and a right text button.
 * The title's weight gives it all leftover width. The right button starts invisible, so it keeps
 * its place. Any layout params set on the bar get their height forced to 44dp. Getters hand out
 * the back button, right button and title so owners can set text, visibility and click handling.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.R;

public class TitleLayout extends LinearLayout {
	
	private ImageView btnBack;
	private TextView btnRight;
	private TextView tvTitle;
	
	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		// 返回按钮
		btnBack = new ImageView(context);
		btnBack.setBackgroundDrawable(null);
		btnBack.setImageResource(R.drawable.ssdk_back_arr);
		btnBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int backWidth = cn.sharesdk.framework.res.R.dipToPx(context, 48);
		// The back arrow is a fixed 48dp wide and full bar height, and its image is centered
		// inside that area.
		LayoutParams lp = new LayoutParams(backWidth, LayoutParams.MATCH_PARENT);
		btnBack.setLayoutParams(lp);
		addView(btnBack);

		// 按钮和标题间的分隔线
		ImageView ivDiv = new ImageView(context);
		// Both dividers reuse this 2dp width and the same drawable.
		int divWidth = cn.sharesdk.framework.res.R.dipToPx(context, 2);
		ivDiv.setImageResource(R.drawable.ssdk_title_div);
		lp = new LayoutParams(divWidth, LayoutParams.MATCH_PARENT);
		ivDiv.setLayoutParams(lp);
		addView(ivDiv);

		// 标题
		tvTitle = new TextView(context);
		int padding = cn.sharesdk.framework.res.R.dipToPx(context, 23);
		tvTitle.setPadding(padding, 0, padding, 0);
		tvTitle.setSingleLine();
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Wrap_content with weight 1 lets the title take every pixel the fixed-width children
		// leave, pushing the right button to the end.
		lp.weight = 1;
		tvTitle.setLayoutParams(lp);
		addView(tvTitle);
		
		// 标题和按钮间的分隔线
		ImageView ivDiv1 = new ImageView(context);
		ivDiv1.setImageResource(R.drawable.ssdk_title_div);
		lp = new LayoutParams(divWidth, LayoutParams.MATCH_PARENT);
		ivDiv1.setLayoutParams(lp);
		addView(ivDiv1);
		
		// 设置按钮
		btnRight = new TitleTextView(this, context, ivDiv1);
		// INVISIBLE, not GONE, so the title width does not change when the button is shown; its
		// minimum width is 50dp.
		btnRight.setVisibility(View.INVISIBLE);
		btnRight.setBackgroundDrawable(null);
		int minW = cn.sharesdk.framework.res.R.dipToPx(context, 50); 
		btnRight.setMinWidth(minW);
		btnRight.setTextColor(0xffffffff);
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		btnRight.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnRight.setLayoutParams(lp);
		addView(btnRight);
	}
	
	public ImageView getBtnBack() {
		return btnBack;
	}
	
	public TextView getBtnRight() {
		return btnRight;
	}
	
	public TextView getTvTitle() {
		return tvTitle;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		params.height = cn.sharesdk.framework.res.R.dipToPx(getContext(), 44);
		super.setLayoutParams(params);
	}
	
}
