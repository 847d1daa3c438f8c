package com.sollario.phone.news12.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;
import com.wsi.android.framework.map.WSIMap;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapGeoOverlayCategory;
import com.wsi.android.framework.map.WSIMapRasterLayer;
import com.wsi.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.wsi.android.framework.map.WSIMapView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Chooser for the weather map: one raster layer, one alert category and any of the plain
 * overlays. Each choice goes to the application fields that Fragment_Map filled and to the files
 * Fragment_Map reads when the weather screen is shown again.
 */
public class Fragment_Weather_Overlays extends BaseFragment implements News12ActionBar.ActionBarListener {

	// File names shared with Fragment_Map
	private static final String KEY_MAP_OVERLAYS = "weathermap_overlays";
	private static final String KEY_MAP_SELECTEDLAYER = "weathermap_selectedlayer";
	private static final String KEY_MAP_SELECTEDALERT = "weathermap_selectedalert";

	public CO_Omniture mOmniData;
	private News12ActionBar _actionBar;

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather_overlays, container, false);
		return view;
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try {
			_actionBar = ((MainActivity) getActivity()).getActionBarNEWS12();
			_actionBar.initalise(getActivity());
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
			_actionBar.setActionbarListener(this);

			// The map the weather screen last showed
			WSIMapView mapView = ((MainActivity) getActivity()).getMap();
			if (mapView != null) {
				setupLayers(mapView.getWSIMap());
				setupOverlays(mapView.getWSIMap());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupLayers(WSIMap map) {
		LinearLayout group = (LinearLayout) getView().findViewById(R.id.weather_overlays_layers);
		final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
		for (int i = 0; i < map.getAvailableRasterLayers().size(); i++) {
			final WSIMapRasterLayer layer = map.getAvailableRasterLayers().get(i);
			CheckBox box = addRow(group, layer.getName(), layer.getName().equals(mApplication._mapLayerChecked));
			boxes.add(box);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Chosen first, so the box unchecked below does not check itself again
						mApplication._mapLayerChecked = layer.getName();
						uncheckOthers(boxes, buttonView);
						// A layer without a forecast can only be shown in the past
						if (!layer.supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE)) {
							mApplication.isWeatherInPast = true;
						}
						saveToBodge(KEY_MAP_SELECTEDLAYER, layer.getName());
					} else if (layer.getName().equals(mApplication._mapLayerChecked)) {
						// One layer always stays chosen
						buttonView.setChecked(true);
					}
				}
			});
		}
	}

	/**
	 * Alerts are the categories of the category-based overlay; the other overlays are switched on
	 * and off by position, in the order Fragment_Map applies _overlaysChecked.
	 */
	private void setupOverlays(WSIMap map) {
		LinearLayout alertGroup = (LinearLayout) getView().findViewById(R.id.weather_overlays_alerts);
		LinearLayout overlayGroup = (LinearLayout) getView().findViewById(R.id.weather_overlays_overlays);
		WSIMapGeoOverlay alertOverlays = null;
		int overlayIndex = 0;
		for (WSIMapGeoOverlay geo : map.getAvailableGeoOverlays()) {
			if (geo.isCategoryBased()) {
				alertOverlays = geo;
			} else if (overlayIndex < mApplication._overlaysChecked.length) {
				final int index = overlayIndex;
				CheckBox box = addRow(overlayGroup, geo.getName(), mApplication._overlaysChecked[index]);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						mApplication._overlaysChecked[index] = isChecked;
						saveToBodge(KEY_MAP_OVERLAYS, mApplication._overlaysChecked);
					}
				});
				overlayIndex++;
			}
		}

		if (alertOverlays != null) {
			final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
			for (WSIMapGeoOverlayCategory category : alertOverlays.getCategories()) {
				final String name = category.getName();
				CheckBox box = addRow(alertGroup, name, name.equals(mApplication._mapAlertLayerChecked));
				boxes.add(box);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							mApplication._mapAlertLayerChecked = name;
							uncheckOthers(boxes, buttonView);
							saveToBodge(KEY_MAP_SELECTEDALERT, name);
						} else if (name.equals(mApplication._mapAlertLayerChecked)) {
							buttonView.setChecked(true);
						}
					}
				});
			}
		}
	}

	private CheckBox addRow(LinearLayout group, String name, boolean checked) {
		View row = LayoutInflater.from(getActivity()).inflate(R.layout.settings_region_list_item, group, false);
		((TextView) row.findViewById(R.id.settings_region_listitem_name)).setText(name);
		final CheckBox box = (CheckBox) row.findViewById(R.id.settings_region_listitem_checkbox);
		box.setChecked(checked);
		// Tapping anywhere on the row acts like tapping its checkbox
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				box.performClick();
			}
		});
		group.addView(row);
		return box;
	}

	private void uncheckOthers(ArrayList<CheckBox> boxes, CompoundButton chosen) {
		for (CheckBox b : boxes) {
			if (b != chosen) {
				b.setChecked(false);
			}
		}
	}

	/**
	 * Written the way Fragment_Map reads it back: one serialized object per user file.
	 */
	private void saveToBodge(String key, Object value) {
		FileOutputStream fos = null;
		try {
			fos = getActivity().openFileOutput(key + "_" + News12Application.mSharedPreferencesName + ".bodge", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(value);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns to the weather screen, which builds its map again from the saved choices.
	 */
	public void closeWeatherOverlay() {
		try {
			getActivity().getSupportFragmentManager().popBackStack();
			_actionBar.setActionbarListener(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void backButton() {
		// MainActivity closes the overlay and makes the weather screen current again
		getActivity().onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mOmniData != null) {
			try {
				News12_TrackingHelper.pageTracking(getActivity(), true, mOmniData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
