package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_LocationItem;

import java.util.ArrayList;

/**
 * Weather location search results, one name per row. context and searchResults are set by the
 * caller before the adapter is handed to the list.
 */
public class Adapter_LocationSearchResults extends BaseAdapter {
	public Context context;
	public ArrayList<CO_LocationItem> searchResults;

	@Override
	public int getCount() {
		return searchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(searchResults.get(position).name);
		return convertView;
	}
}
