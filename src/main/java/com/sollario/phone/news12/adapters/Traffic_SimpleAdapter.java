/*
 * Variant of SimpleAdapter for traffic settings that has no footer rows: every row is enabled and
 * is either a switch row from switchTypes or a plain row.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.widget.CompoundButton;

import com.sollario.phone.news12.fragments.Fragment_Settings;

import java.util.Arrays;

public class Traffic_SimpleAdapter extends SimpleAdapter {

	public Traffic_SimpleAdapter(Context context, String[] data, int id,
			int[] icons, String chosenRegion, String chosenAlerts,
			Fragment_Settings _settings, int[] switchTypes, CompoundButton.OnCheckedChangeListener tick) {

		super(context, data, id, icons, chosenRegion, chosenAlerts, _settings, switchTypes, tick);
		// Drops the alerts value that the base constructor stored.
		this.chosenAlerts = null;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		int returnType = 0;
		
		// Icons and list length are ignored here; only membership in the sorted switchTypes
		// decides the type.
		if(Arrays.binarySearch(switchTypes, (int)position) > -1){
			returnType = 2;
		}
			
		return returnType;
	}

}
