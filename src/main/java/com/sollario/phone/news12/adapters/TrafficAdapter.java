/*
 * Lists traffic settings as rows with an icon, a label and a checkbox, and keeps two records of
 * ticks. boxes holds the CheckBox of each ticked row, or null. checkedBoxes holds a Boolean per
 * row when one was given. getView attaches the listener before applying the stored state, so the
 * initial tick also fills boxes.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class TrafficAdapter extends BaseAdapter{
	
	private Context context;
	private String[] settings;
	private int[] icons;
	/**
	 * One slot per setting; a slot holds the row's CheckBox while the row is ticked and null
	 * otherwise.
	 */
	private CheckBox[] boxes;
	private ArrayList<Boolean> checkedBoxes = null;
	
	public TrafficAdapter(Context context, String[] settings, int[] icons, ArrayList<Boolean> checkedBoxes){
		this.context = context;
		this.settings = settings;
		this.icons = icons;
		boxes = new CheckBox[settings.length];
		// Copied so that ticks update this adapter's list and not the caller's; when a list is
		// given it needs an entry for every setting.
		this.checkedBoxes = checkedBoxes == null ? null : new ArrayList<Boolean>(checkedBoxes);
	}

	@Override
	public int getCount() {
		return settings.length;
	}

	@Override
	public Object getItem(int position) {
		return settings[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final int pos = position;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is ignored and a new row is inflated on every call, so each call gets a
		// fresh box and listener.
		convertView = inflater.inflate(R.layout.settings_list_item_switch, parent, false);
		
		ImageView fpo = (ImageView)convertView.findViewById(R.id.setting_list_item_switch_icon);
		TextView setting = (TextView)convertView.findViewById(R.id.settings_list_item_switch_text);
		
		setting.setText((String) getItem(position));
		fpo.setImageDrawable(context.getResources().getDrawable(icons[position]));
		final CheckBox box = (CheckBox)convertView.findViewById(R.id.settings_region_listitem_checkbox);
		
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					boxes[pos] = (CheckBox) buttonView;
				}else{
					boxes[pos] = null;
				}
				if(checkedBoxes != null){
					// Keeps the Boolean record in step with boxes for the same position.
					checkedBoxes.set(pos, isChecked);
				}
			}
		});
		
		if(checkedBoxes != null){
			box.setChecked(checkedBoxes.get(position).booleanValue());
		}
		
		return convertView;
		
	}
	
	/**
	 * Returns the internal array, in which the slots of unticked rows are null.
	 */
	public CheckBox[] getCheckedBoxes(){
		return boxes;
	}

}
