/*
 * A fragment holding the main screen's three tab buttons. A click, or a direct call to check,
 * makes one tab the checked one and restyles all three, then reports the new and previous ids to
 * the listener given by setCheckListener. curCheckedId starts at 0, which matches none of the tab
 * ids, so no tab shows as checked until the first check.
 */
package com.calterio.voiceguide.brazworldcup.ui.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calterio.voiceguide.brazworldcup.R;

/** The three tabs of the main screen; declared in main_tab. */
public class BottomBar extends Fragment implements View.OnClickListener {

	public interface bottomCheck {
		void onCheck(int curId, int lastId);
	}

	private static final int[] TABS = { R.id.main_tab_button_my, R.id.main_tab_button_home,
			R.id.main_tab_button_trans };

	private int curCheckedId;
	private bottomCheck listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottom_bar, container, false);
		for (int id : TABS) {
			view.findViewById(id).setOnClickListener(this);
		}
		refreshTabs(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		check(v.getId());
	}

	/** Marks the tab and tells the listener; checking the tab already checked does nothing. */
	public void check(int id) {
		if (id == curCheckedId) {
			return;
		}
		// On the first check after creation, the listener receives a lastId of 0 because no tab
		// has been checked yet.
		int lastId = curCheckedId;
		curCheckedId = id;
		// getView() is null before onCreateView has run; refreshTabs then does nothing, and
		// onCreateView applies the stored curCheckedId once the view exists.
		refreshTabs(getView());
		if (listener != null) {
			listener.onCheck(id, lastId);
		}
	}

	private void refreshTabs(View view) {
		if (view == null) {
			return;
		}
		for (int id : TABS) {
			Button tab = (Button) view.findViewById(id);
			tab.setSelected(id == curCheckedId);
			tab.setTextColor(id == curCheckedId ? 0xffffd700 : 0xffbbbbbb);
		}
	}

	public void setCheckListener(bottomCheck listener) {
		this.listener = listener;
	}

	public int getCurCheckedId() {
		return curCheckedId;
	}
}
