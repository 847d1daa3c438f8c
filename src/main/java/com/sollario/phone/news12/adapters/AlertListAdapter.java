/*
 * Shows one row per region name with a checkbox, using the login layout when ID is 0 and the
 * settings layout otherwise. A new row is inflated on every getView call, with no view reuse.
 * Checkbox changes are recorded in two places. The boxes array holds the CheckBox of each checked
 * position and null otherwise, and getCheckedBoxes returns it. The checkedBoxes list, when given,
 * is a copy whose entry for each position is updated on change and also sets each row's starting
 * state. In the settings layout, tapping the region name toggles that row's checkbox as well.
 */
package com.sollario.phone.news12.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class AlertListAdapter extends BaseAdapter {
	private CheckBox[] boxes = null;
	private String[] regions = null;
	/**
	 * A copy of the caller's list, so the caller never sees the updates. It needs at least
	 * regions.length entries because get and set index it by row position.
	 */
	private ArrayList<Boolean> checkedBoxes = null;
	private Context context;
	private int ID = 0;

	public AlertListAdapter(Context context, String[] regions) {
		this.context = context;
		this.regions = regions;
		// One slot per region; every slot stays null until its box is checked.
		this.boxes = new CheckBox[regions.length];
	}

	public AlertListAdapter(Context context, String[] regions, ArrayList<Boolean> checkedBoxes) {
		this.context = context;
		this.regions = regions;
		this.boxes = new CheckBox[regions.length];
		this.checkedBoxes = checkedBoxes == null ? null : new ArrayList<Boolean>(checkedBoxes);
	}

	public AlertListAdapter(Context context, String[] regions, ArrayList<Boolean> checkedBoxes, int ID) {
		this.context = context;
		this.regions = regions;
		this.boxes = new CheckBox[regions.length];
		this.checkedBoxes = checkedBoxes == null ? null : new ArrayList<Boolean>(checkedBoxes);
		this.ID = ID;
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
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView;

		CheckBox box;
		final int pos = position;
		if (ID == 0) {
			myView = (LayoutInflater.from(context).inflate(R.layout.login_region_listitem, parent, false));
			TextView text = ((TextView) myView.findViewById(R.id.login_region_listitem_name));
			text.setText(regions[position]);

			box = (CheckBox) myView.findViewById(R.id.login_region_listitem_checkbox);

		} else {
			myView = (LayoutInflater.from(context).inflate(R.layout.settings_region_list_item, parent, false));
			TextView text = ((TextView) myView.findViewById(R.id.settings_region_listitem_name));
			text.setText(regions[position]);

			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Expects the name's parent to be a RelativeLayout that also contains the
					// row's checkbox.
					RelativeLayout parentView = (RelativeLayout) v.getParent();
					CheckBox box = (CheckBox) parentView.findViewById(R.id.settings_region_listitem_checkbox);
					if (box != null) {
						if (box.isChecked()) {
							box.setChecked(false);
							// setChecked also fires the checkbox's change listener, which writes
							// this same slot and updates checkedBoxes, so this assignment repeats
							// that work.
							boxes[pos] = null;
						} else {
							box.setChecked(true);
							boxes[pos] = box;
						}
					}
				}
			});

			box = (CheckBox) myView.findViewById(R.id.settings_region_listitem_checkbox);
		}

		// Attached before the saved state is applied below, so restoring a checked value also
		// fills boxes. For example, with checkedBoxes [true, false], building row 0 checks its box
		// and places it in boxes[0], provided the box was not already checked.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					boxes[pos] = (CheckBox) buttonView;
				} else {
					boxes[pos] = null;
				}
				if (checkedBoxes != null) {
					checkedBoxes.set(pos, Boolean.valueOf(isChecked));
				}
			}
		});

		// We must check if there are previous boxes set. This way, the boolean list will be used (It contains which boxes are true and false) If no previous data exists, only default
		// data will be shown.
		if (checkedBoxes != null) {
			box.setChecked(checkedBoxes.get(position).booleanValue());
		}

		return myView;
	}

	/**
	 * Returns the live array, not a copy. A position whose row has never been built stays null
	 * even if checkedBoxes marks it true.
	 */
	public CheckBox[] getCheckedBoxes() {
		return boxes;
	}
}
