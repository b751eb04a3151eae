/*
 * Holds only a listener interface for move events and over-scroll reports, with no view code.
 */
package com.calterio.voiceguide.brazworldcup.ui.widget;

import android.view.MotionEvent;

public class XScrollView {

	public interface ScrollViewEventListener {
		void eventMove(MotionEvent ev);

		void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
	}
}
