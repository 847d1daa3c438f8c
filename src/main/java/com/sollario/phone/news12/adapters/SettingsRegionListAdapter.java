/*
 * Shows a single-choice list of region names, each row with a checkbox, and turns a new tick into
 * a region change. getView binds each row and attaches a listener. The listener clears every other
 * ticked box and records the ticked one in boxes. When the ticked position differs from the region
 * index saved in shared preferences, it reports the choice for tracking and asks MainActivity to
 * switch regions. The context must be a MainActivity, because both the constructor and the
 * listener cast it.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.MainActivity;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsRegionListAdapter extends BaseAdapter{
	
	private Context context;
	private String[] regions;
	/**
	 * Boxes that are currently ticked; the listener keeps at most one here by unchecking the
	 * others before it adds a box.
	 */
	private ArrayList<CheckBox> boxes;
	/**
	 * Position to tick when binding; -1 leaves each box in whatever state its recycled view
	 * already had.
	 */
	private int checkedBoxIndex;
	private News12Application _application;
	
	public SettingsRegionListAdapter(Context context, String[] regions, int checkedBoxIndex){
		this.context = context;
		this.regions = regions;
		boxes = new ArrayList<CheckBox>();
		this.checkedBoxIndex = checkedBoxIndex;
		_application = ((News12Application)((MainActivity)context).getApplication());
	}

	@Override
	public int getCount() {
		return regions.length;
	}

	@Override
	public Object getItem(int position) {
		return regions[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){	
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.settings_region_list_item, parent, false);			
		}
		
		final int pos = position;		
		final CheckBox box = (CheckBox)convertView.findViewById(R.id.settings_region_listitem_checkbox);
		
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking a box first unchecks all the others, and each of those runs its own
				// listener with isChecked false, which drops it from boxes.
				if(isChecked){
					// unchecking a box removes it from the list, so iterate over a copy
					for(CheckBox b : new ArrayList<CheckBox>(boxes)){
						b.setChecked(false);
					}
					buttonView.setChecked(true);
					boxes.add((CheckBox)buttonView);	
				}else{
					boxes.remove(buttonView);
				}		

                SharedPreferences prefs = context.getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
                // The saved default region index falls back to 4 when no value has been stored
                // yet.
                int oldRegionIndex = prefs.getInt(context.getString(R.string.pref_default_region), 4);
                // Compares against the saved default region, which is rewritten only when a change
                // succeeds. The initial check from getView does not trigger a region change.
                if(isChecked && pos != oldRegionIndex){
                    // The tracked name comes from the region_names resource at the same position,
                    // not from the regions array passed in; it is lower-cased with an English
                    // locale so the label does not vary by device language.
                    String newRegion = context.getResources().getStringArray(R.array.region_names)[pos];
                    String settings = "default region:" + newRegion.toLowerCase(Locale.ENGLISH);
                    News12_TrackingHelper.SettingsTracking(context, settings);

                    ((MainActivity)context).isSettingChange = true;
                    ((MainActivity)context).changeRegion(pos, oldRegionIndex);
                }


			}
		});
		box.setTag(position);
		
		// Because the listener is already attached, this tick also runs it, so the box goes into
		// boxes and the other boxes are unchecked.
		if(checkedBoxIndex != -1){
			if(checkedBoxIndex == position){
				box.setChecked(true);
			}else{
				box.setChecked(false);
			}
		}	
		
		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				View mCheckBox = v.findViewById(R.id.settings_region_listitem_checkbox);
				// A click anywhere on the row toggles its checkbox through performClick, so
				// clicking the ticked row unticks it and removes it from boxes without changing
				// the region.
				mCheckBox.performClick();
			}
		});
		
		TextView name = (TextView)convertView.findViewById(R.id.settings_region_listitem_name);
		name.setText(regions[position]);
		
		return convertView;
	}
	
	public ArrayList<CheckBox> getCheckedBoxes(){
		// Returns the live list rather than a copy, so callers see later ticks.
		return boxes;
	}

}
