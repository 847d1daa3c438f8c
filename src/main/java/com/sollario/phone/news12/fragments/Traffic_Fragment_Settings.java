/*
 * Adapts the shared settings screen for the traffic build: the list rows are Profile, Region,
 * Traffic, Closed Captions and Log out, and only row 3 has a checkbox, bound to the captions
 * preference. Push alerts are not fetched; getUserPushAlerts goes straight to checkAlerts, which
 * refreshes the data and rebuilds the components. Taps on rows 0 to 2 record a tracking page and
 * slide the view flipper to the matching sub-view, while row 4 logs out. getListItems,
 * getListIcons and getSwitchTypes must stay aligned by index.
 */
package com.sollario.phone.news12.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.sollario.news12.traffic.R;
import com.sollario.phone.news12.activities.Traffic_SplashActivity;
import com.sollario.phone.news12.adapters.SimpleAdapter;
import com.sollario.phone.news12.adapters.Traffic_SimpleAdapter;

import java.util.Locale;

public class Traffic_Fragment_Settings extends Fragment_Settings {

	/**
	 * The argument is ignored; the data is refreshed before the components are rebuilt from it.
	 */
	@Override
	protected void checkAlerts(Object obj) {
		updateData();
		setupComponents();

	}


	/**
	 * Row 3 shows the stored captions preference, which is false when never saved; other rows are
	 * left untouched.
	 */
	@Override
	public void checkIfCheckBoxTicked(CheckBox check, int position) {

		switch (position) {

		case 3:
			boolean audioPlay = sharedPrefs.getBoolean(
					getString(R.string.pref_key_captions), false);
			check.setChecked(audioPlay);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onSettingsItemClicked(int position, View v) {
		try {

			_actionBar.showHideMenuButton(false);// Hide the menu button for all subsequent pages
			_actionBar.showHideBackButton(true);

			switch (position) {
			// Each case sets all four tracking fields on the shared _omniData before sending it,
			// so no value from the previous row carries over; the flipper then slides in from the
			// right.
			case 0:
				_omniData._contentTitle = "profile";
				_omniData._contentType = "profile";
				_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
				_omniData._pageName = "androidPhone - profile - " + "news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - profile";
				onOmnitureCheck(_omniData);

				showProfileView();
				viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
				viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
				viewFlipper.showNext();
				break;
			case 1: // Region


				_omniData._contentTitle = "region settings";
				_omniData._contentType = "settings";
				_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
				_omniData._pageName = "androidPhone - region settings - "+ "news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - settings";
				onOmnitureCheck(_omniData);

				showRegionView();
				viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
				viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
				viewFlipper.showNext();

				break;
			case 2: //Traffic

				_omniData._contentTitle = "traffic settings";
				_omniData._contentType = "other";
				_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH)+ ":services";
				_omniData._pageName = "androidPhone - traffic settings - "+ "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH)+ ":services - other";
				onOmnitureCheck(_omniData);

				showTrafficView();
				viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
				viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
				viewFlipper.showNext();
				break;


			// Row 3 has no case here; its checkbox value is saved by checkBoxOptions.
			case 4: //Log out
				onLogout();
				break;
				
			


			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Class getSplashActivity() {	
		
		return Traffic_SplashActivity.class;
	}
	

	@Override
	protected void getUserPushAlerts() {

		checkAlerts(null);


	}

	/**
	 * Checkbox changes inside the adapter are routed to checkBoxOptions, together with the
	 * selected region and chosen alerts.
	 */
	@Override
	protected SimpleAdapter getSimpleAdapter(ListView list, String[] items, int[] icons) {
		SimpleAdapter adap = new Traffic_SimpleAdapter(list.getContext(), items,
				1, icons,
				regions[selectedIndex], chosenAlerts, this, getSwitchTypes(),
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						checkBoxOptions(buttonView);
					}
		});
		
		return adap;
	}
	@Override
	protected void checkBoxOptions(CompoundButton buttonView) {


		// The tag is unboxed as an Integer, so a checkbox without a tag would throw here; commit
		// writes the preference synchronously.
		switch ((Integer) buttonView.getTag()) {

		case 3:
			sharedPrefs.edit().putBoolean(getActivity().getString(R.string.pref_key_captions),((CheckBox) buttonView).isChecked()).commit();
			break;

		default:
			break;
		}


	}

	@Override
	protected int[] getSwitchTypes() {
		// Index 3, Closed Captions, is the only row drawn with a checkbox.
		int[] switchTypes = {3};
		return switchTypes;
	}

	@Override
	protected String[] getListItems(String versionName)
	{
		return new String[] { "Profile", "Region", "Traffic","Closed Captions", "Log out"};
	}

	@Override
	protected int[] getListIcons()
	{
		return new int[] {R.drawable.settings_icon_profile,R.drawable.settings_icon_region,R.drawable.settings_icon_traffic,R.drawable.settings_icon_closedcaption, R.drawable.settings_icon_logout };
	}


}
