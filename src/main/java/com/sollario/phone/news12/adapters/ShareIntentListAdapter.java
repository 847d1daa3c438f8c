/*
 * Builds each row from the platform list layout. It then replaces the row's text and adds an icon
 * taken from the package manager.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of share targets, each a ResolveInfo shown with its app icon and label; getItem gives the
 * ResolveInfo back.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private Activity context;

	public ShareIntentListAdapter(Activity context, Object[] resolveInfos) {
		super(context, android.R.layout.simple_list_item_1, resolveInfos);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses or inflates a simple_list_item_1 TextView; its default text is replaced below.
		TextView row = (TextView) super.getView(position, convertView, parent);
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = (ResolveInfo) getItem(position);
		row.setText(info.loadLabel(pm));
		Drawable icon = info.loadIcon(pm);
		// 32 dp in pixels; at density 2.0 the icon is 64 px square with 32 px padding.
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		// setCompoundDrawables draws with the bounds as given, so they must be set first.
		icon.setBounds(0, 0, size, size);
		row.setCompoundDrawables(icon, null, null, null);
		row.setCompoundDrawablePadding(size / 2);
		return row;
	}
}
