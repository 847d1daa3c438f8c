package com.sollario.phone.news12.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.adapters.AlertListAdapter;
import com.sollario.phone.news12.adapters.Profile_Adapter;
import com.sollario.phone.news12.adapters.SettingsRegionListAdapter;
import com.sollario.phone.news12.adapters.SimpleAdapter;
import com.sollario.phone.news12.adapters.TrafficAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Settings screen. The flipper holds the main list as its only child; opening a row adds its page
 * as a second child, and back removes it again. Row positions follow getListItems: 0 Profile,
 * 1 Region, 2 Alerts, 3 Traffic, 4 Closed Captions, 5 Log out, 6 the version.
 */
public class Fragment_Settings extends BaseFragment implements News12ActionBar.ActionBarListener {

	public ViewFlipper viewFlipper;
	protected SharedPreferences sharedPrefs;
	protected News12ActionBar _actionBar;
	protected CO_Omniture _omniData;
	protected String[] regions;
	protected int selectedIndex;
	/**
	 * The comma separated push tags the user follows, as kept under "urbanairshipalerts".
	 */
	protected String chosenAlerts;

	// Set while their page is open; their checkboxes are saved when the page is left.
	private TrafficAdapter mTrafficAdapter;
	private AlertListAdapter mAlertAdapter;

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.settings_flipper);
		return view;
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try {
			((MainActivity) getActivity()).showAdvert();

			_actionBar = ((MainActivity) getActivity()).getActionBarNEWS12();
			_actionBar.initalise(getActivity());
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON,
					News12ActionBar.ActionBarComponents.NONE);
			_actionBar.setActionbarListener(this);

			sharedPrefs = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			_omniData = new CO_Omniture();
			setupOmniture();

			// The list is built once the alerts are known
			getUserPushAlerts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupOmniture() {
		_omniData._contentTitle = "settings";
		_omniData._contentType = "settings";
		_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
		_omniData._pageName = "androidPhone - settings - " + "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - settings";
	}

	/**
	 * Reads the tags the user follows; they are kept in preferences by the login and alerts
	 * screens and by the alerts page here.
	 */
	protected void getUserPushAlerts() {
		checkAlerts(sharedPrefs.getString("urbanairshipalerts", null));
	}

	protected void checkAlerts(Object obj) {
		chosenAlerts = (String) obj;
		updateData();
		setupComponents();
	}

	protected void updateData() {
		regions = getResources().getStringArray(R.array.region_names);
		selectedIndex = sharedPrefs.getInt(getString(R.string.pref_default_region), 4);
	}

	protected void setupComponents() {
		try {
			ListView list = (ListView) viewFlipper.findViewById(R.id.settings_list);
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;

			list.setAdapter(getSimpleAdapter(list, getListItems(versionName), getListIcons()));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onSettingsItemClicked(position, view);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected SimpleAdapter getSimpleAdapter(ListView list, String[] items, int[] icons) {
		return new SimpleAdapter(list.getContext(), items, 1, icons,
				regions[selectedIndex], chosenAlerts, this, getSwitchTypes(),
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						checkBoxOptions(buttonView);
					}
		});
	}

	protected void onSettingsItemClicked(int position, View v) {
		try {

			_actionBar.showHideMenuButton(false);// Hide the menu button for all subsequent pages
			_actionBar.showHideBackButton(true);

			switch (position) {
			case 0: // Profile
				_omniData._contentTitle = "profile";
				_omniData._contentType = "profile";
				_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
				_omniData._pageName = "androidPhone - profile - " + "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - profile";
				onOmnitureCheck(_omniData);

				showProfileView();
				showNextPage();
				break;
			case 1: // Region
				_omniData._contentTitle = "region settings";
				_omniData._contentType = "settings";
				_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
				_omniData._pageName = "androidPhone - region settings - " + "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - settings";
				onOmnitureCheck(_omniData);

				showRegionView();
				showNextPage();
				break;
			case 2: // Alerts
				_omniData._contentTitle = "alerts settings";
				_omniData._contentType = "settings";
				_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
				_omniData._pageName = "androidPhone - alerts settings - " + "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - settings";
				onOmnitureCheck(_omniData);

				showAlertsView();
				showNextPage();
				break;
			case 3: // Traffic
				_omniData._contentTitle = "traffic settings";
				_omniData._contentType = "other";
				_omniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
				_omniData._pageName = "androidPhone - traffic settings - " + "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - other";
				onOmnitureCheck(_omniData);

				showTrafficView();
				showNextPage();
				break;
			case 5: // Log out
				onLogout();
				break;
			default:
				// The captions row is toggled by its checkbox and the version row opens nothing
				_actionBar.showHideMenuButton(true);
				_actionBar.showHideBackButton(false);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNextPage() {
		viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
		viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
		viewFlipper.showNext();
	}

	/**
	 * Every row of the adapter is added at once, so each checkbox is bound and can be read back
	 * when the page is left.
	 */
	private void addPage(BaseAdapter adapter) {
		ScrollView page = new ScrollView(getActivity());
		LinearLayout rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.addView(adapter.getView(i, null, rows));
		}
		page.addView(rows);
		viewFlipper.addView(page);
	}

	protected void showProfileView() {
		// Labels in the order Profile_Adapter reads the stored values
		String[] profileProperties = { "First Name", "Last Name", "Zip Code", "Email" };
		addPage(new Profile_Adapter(getActivity(), profileProperties));
	}

	protected void showRegionView() {
		// Checking another region calls MainActivity.changeRegion
		addPage(new SettingsRegionListAdapter(getActivity(), regions, selectedIndex));
	}

	protected void showTrafficView() {
		String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
		int[] icons = new int[trafficSettings.length];
		ArrayList<Boolean> checkedBoxes = new ArrayList<Boolean>();
		for (int i = 0; i < trafficSettings.length; i++) {
			String key = getTrafficPrefKey(trafficSettings[i]);
			icons[i] = getTrafficIcon(key);
			checkedBoxes.add(sharedPrefs.getBoolean(key, true));
		}
		mTrafficAdapter = new TrafficAdapter(getActivity(), trafficSettings, icons, checkedBoxes);
		addPage(mTrafficAdapter);
	}

	private void showAlertsView() {
		ArrayList<String> userTags = getUserTags();
		ArrayList<Boolean> checkedBoxes = new ArrayList<Boolean>();
		for (String region : regions) {
			checkedBoxes.add(userTags.contains(getBreakingNewsTag(region)));
		}
		// Any ID other than 0 gives the settings rows
		mAlertAdapter = new AlertListAdapter(getActivity(), regions, checkedBoxes, 1);
		addPage(mAlertAdapter);
	}

	/**
	 * The same key as the launch screens give each traffic_settings entry, e.g. "Road Works"
	 * becomes "traffic_road_works".
	 */
	private String getTrafficPrefKey(String setting) {
		return "traffic_" + setting.replace(' ', '_').toLowerCase(Locale.ENGLISH);
	}

	private int getTrafficIcon(String key) {
		if (key.equals(getString(R.string.pref_key_traffic_accidents))) return R.drawable.traffic_accident;
		if (key.equals(getString(R.string.pref_key_traffic_construction))) return R.drawable.traffic_construction;
		if (key.equals(getString(R.string.pref_key_traffic_events))) return R.drawable.traffic_event2;
		if (key.equals(getString(R.string.pref_key_traffic_congestion))) return R.drawable.traffic_congestion;
		if (key.equals(getString(R.string.pref_key_traffic_hazards))) return R.drawable.traffic_hazard;
		if (key.equals(getString(R.string.pref_key_traffic_police))) return R.drawable.traffic_police;
		if (key.equals(getString(R.string.pref_key_traffic_gasstations))) return R.drawable.map_icon_pin_gas;
		if (key.equals(getString(R.string.pref_key_traffic_cameras))) return R.drawable.traffic_camera_map_icon;
		return R.drawable.settings_icon_traffic;
	}

	private String getBreakingNewsTag(String region) {
		return "breakingnews_" + region.replace(" ", "").toLowerCase(Locale.ENGLISH);
	}

	private ArrayList<String> getUserTags() {
		ArrayList<String> userTags = new ArrayList<String>();
		if (chosenAlerts != null) {
			StringTokenizer stringtokenizer = new StringTokenizer(chosenAlerts, ",");
			while (stringtokenizer.hasMoreElements()) {
				userTags.add(stringtokenizer.nextToken());
			}
		}
		return userTags;
	}

	/**
	 * Stores the checkboxes of an open traffic or alerts page.
	 */
	private void saveOpenPage() {
		try {
			if (mTrafficAdapter != null) {
				String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
				CheckBox[] boxes = mTrafficAdapter.getCheckedBoxes();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				for (int i = 0; i < trafficSettings.length; i++) {
					editor.putBoolean(getTrafficPrefKey(trafficSettings[i]), boxes[i] != null && boxes[i].isChecked());
				}
				editor.commit();
			}

			if (mAlertAdapter != null) {
				// Other followed tags are kept; only the breaking news tags of the regions change.
				ArrayList<String> userTags = getUserTags();
				Set<String> pushTags = UAirship.isFlying() ? UAirship.shared().getPushManager().getTags() : null;
				CheckBox[] boxes = mAlertAdapter.getCheckedBoxes();
				for (int i = 0; i < regions.length; i++) {
					String tag = getBreakingNewsTag(regions[i]);
					userTags.remove(tag);
					if (pushTags != null) {
						pushTags.remove(tag);
					}
					if (boxes[i] != null && boxes[i].isChecked()) {
						userTags.add(tag);
						if (pushTags != null) {
							pushTags.add(tag);
						}
					}
				}
				if (pushTags != null) {
					UAirship.shared().getPushManager().setTags(pushTags);
				}

				StringBuilder userPrefsAsString = new StringBuilder();
				for (String tag : userTags) {
					userPrefsAsString.append(tag + ",");
				}
				chosenAlerts = userPrefsAsString.toString();
				sharedPrefs.edit().putString("urbanairshipalerts", chosenAlerts).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBackBtnPressed() {
		try {
			saveOpenPage();
			mTrafficAdapter = null;
			mAlertAdapter = null;

			viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_right);
			viewFlipper.setInAnimation(getActivity(), R.anim.in_from_left);
			viewFlipper.showPrevious();
			viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);

			_actionBar.showHideBackButton(false);
			_actionBar.showHideMenuButton(true);

			setupOmniture();
			onOmnitureCheck(_omniData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void backButton() {
		if (viewFlipper.getChildCount() > 1) {
			onBackBtnPressed();
		}
	}

	public void checkIfCheckBoxTicked(CheckBox check, int position) {
		switch (position) {
		case 4: // Closed Captions, off unless set
			check.setChecked(sharedPrefs.getBoolean(getString(R.string.pref_key_captions), false));
			break;
		default:
			break;
		}
	}

	protected void checkBoxOptions(CompoundButton buttonView) {
		switch ((Integer) buttonView.getTag()) {
		case 4:
			sharedPrefs.edit().putBoolean(getString(R.string.pref_key_captions), ((CheckBox) buttonView).isChecked()).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the stored login and opens the splash screen, which then shows the login page. The
	 * user's own preferences stay for the next login.
	 */
	protected void onLogout() {
		try {
			SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
			sp.edit().remove(getString(R.string.pref_prev_userid)).remove(getString(R.string.pref_user_login_date)).commit();

			// As for a refresh, the closing activity then leaves the downloader running for the splash
			((BaseActivity) getActivity()).refreshKill = true;
			Intent splashIntent = new Intent(getActivity(), getSplashActivity());
			splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(splashIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Class getSplashActivity() {
		return SplashActivity.class;
	}

	protected int[] getSwitchTypes() {
		// Positions that show a switch, sorted
		int[] switchTypes = {4};
		return switchTypes;
	}

	protected String[] getListItems(String versionName) {
		// Order must stay in step with getListIcons and the position switches above. The last
		// row is the disabled version row.
		return new String[] { "Profile", "Region", "Alerts", "Traffic", "Closed Captions", "Log out", "News 12 Version " + versionName };
	}

	protected int[] getListIcons() {
		return new int[] { R.drawable.settings_icon_profile, R.drawable.settings_icon_region, R.drawable.icon_alert,
				R.drawable.settings_icon_traffic, R.drawable.settings_icon_closedcaption, R.drawable.settings_icon_logout, 0 };
	}

	protected void onOmnitureCheck(CO_Omniture omni) {
		if (omni != null) {
			try {
				News12_TrackingHelper.pageTracking(getActivity(), true, omni);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_omniData != null)
			onOmnitureCheck(_omniData);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving through the drawer keeps what an open page shows
		saveOpenPage();
	}

}
