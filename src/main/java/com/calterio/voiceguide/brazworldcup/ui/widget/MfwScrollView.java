package com.calterio.voiceguide.brazworldcup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/** The main screen's scroll view; the translate tab turns user scrolling off. */
public class MfwScrollView extends ScrollView {

	private boolean canScrollPage = true;

	public MfwScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScrollPage(boolean canScrollPage) {
		this.canScrollPage = canScrollPage;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScrollPage && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScrollPage && super.onTouchEvent(ev);
	}

	/** A null focused view (MainTab passes one) does not scroll anywhere. */
	@Override
	public void requestChildFocus(View child, View focused) {
		if (focused != null) {
			super.requestChildFocus(child, focused);
		}
	}
}
