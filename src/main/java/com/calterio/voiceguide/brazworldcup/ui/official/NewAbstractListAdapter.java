/*
 * Base list adapter over the caller's List. getItem indexes into the list and the item id is just
 * the position; subclasses still supply getCount and getView.
 */
package com.calterio.voiceguide.brazworldcup.ui.official;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class NewAbstractListAdapter<E> extends BaseAdapter {

	protected List<E> list;
	protected LayoutInflater inflater;

	public NewAbstractListAdapter(Context context, List<E> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
