/*
 * A Scroller that ignores the duration its caller asks for, including the default used by the
 * four-argument form, and always scrolls over DURATION, 400 ms.
 */
package com.calterio.voiceguide.brazworldcup.ui.widget;

import android.content.Context;
import android.widget.Scroller;

/** ViewPager's scroller with one fixed duration for every page change. */
public class FixedSpeedScroller extends Scroller {

	private static final int DURATION = 400;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
