/*
 * Lists regions with one checkbox each and tracks the chosen index in _currentRegion, where -1
 * means none was given. Boxes enter the boxes list when checked and leave it when unchecked;
 * checking a box first unchecks every box in the list. getCheckedBoxes returns that list.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class RegionListAdapter extends BaseAdapter
{

	private Context context;
	private String[] regions;
	private int _currentRegion;
	private ArrayList<CheckBox> boxes;
	
	public RegionListAdapter(Context context, String[] regions, int currentRegion)
	{
		this.context = context;
		this.regions = regions;
		_currentRegion = currentRegion;
		boxes = new ArrayList<CheckBox>();
	}
	
	@Override
	public int getCount() 
	{
		return regions.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return regions[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
			if(convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.login_region_listitem, parent, false);
			}
			
			CheckBox box = (CheckBox) convertView.findViewById(R.id.login_region_listitem_checkbox);
			// The listener is set before setChecked below, so checking the current region's box
			// also runs it, adding the box to the list. A reused box gets a new listener and tag
			// on each bind.
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					try
					{
						if(isChecked)
						{
							// Iterate a copy, unchecking removes the box from the list
							for(CheckBox box : new ArrayList<CheckBox>(boxes))
								box.setChecked(false);
							
							buttonView.setChecked(true);
							boxes.add((CheckBox) buttonView);
							// The row position stored as the tag becomes the chosen region.
							_currentRegion = (Integer) buttonView.getTag();
						}
						else
							boxes.remove(buttonView);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			// The tag must be set before setChecked, because the listener reads it as an Integer.
			box.setTag(position);
			
			// With -1 no box is changed here, so none starts checked on a fresh view.
			if(_currentRegion != -1)
			{
				box.setChecked(_currentRegion == position);
			}
			
			// Set the name of the region
			TextView name = (TextView) convertView.findViewById(R.id.login_region_listitem_name);
			name.setText(regions[position]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	
	/**
	 * Returns the live list, not a copy; it changes as boxes are checked and unchecked.
	 */
	public ArrayList<CheckBox> getCheckedBoxes()
	{
		return boxes;
	}
}
