/*
 * Shows a fixed string array as list rows. Views are recycled, so each bind sets both the text and
 * the tag from the current position.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sentinelbd.news12.R;

/**
 * One arrow row per string. Each row's tag is its string, which the list's click handler reads
 * back.
 */
public class ShortListAdapter extends BaseAdapter {
	protected Context context;
	protected String[] items;

	public ShortListAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int pos) {
		return items[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when the list has no recycled row to give.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitemarrow, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.list_item_arrow_tv);
		tv.setText(items[pos]);
		// Reset on every bind because a recycled row still carries the tag of its last string.
		convertView.setTag(items[pos]);
		return convertView;
	}
}
