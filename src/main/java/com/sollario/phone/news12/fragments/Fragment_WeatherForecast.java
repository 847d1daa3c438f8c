/*
 * Shows either an hourly or a multi-day weather forecast list built from fragment arguments, with
 * an action bar whose back button returns to the main weather fragment and whose right button
 * opens seven-day details in a web view. sortViewCreation inflates the layout, then
 * sortActivityCreated reads the arguments, configures the action bar and attaches a
 * ForecastAdapter, which picks a row layout by position and loads icons from assets through
 * getIcon. mIsHourly is set during activity creation and read later by onOmnitureCheck, so
 * tracking on open must follow that assignment.
 */
package com.sollario.phone.news12.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_ForecastItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.activities.Basic_Web_View;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class Fragment_WeatherForecast extends BaseFragment implements News12ActionBar.ActionBarListener, News12ActionBar.ActionBarContextButtonListener {
	private CO_ForecastItem current;

	/**
	 * Stays empty when no "sevenDays" argument is given, in which case the right button is hidden
	 * and contextButton has no URL to pass on.
	 */
	private String _sevenDays = "";

	private CO_Omniture 			mOmniData;
	/**
	 * Defaults to true, so tracking on open happens unless the arguments explicitly pass
	 * "showOmniture" as false.
	 */
	private boolean 				mShowOmniture = true;

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {

		News12ActionBar ab = (News12ActionBar)getActivity().findViewById(R.id.action_bar);
		TextView copy = (TextView)ab.findViewById(R.id.rightbutton);
		// The label is set before initalise and chooseMenuButtons, and the button is hidden below
		// if no seven-day URL was supplied.
		copy.setText("7-Day Details");
		ab.initalise(getActivity());
		ab.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.RIGHTTEXT);
		ab.setActionbarListener(this);
		ab.setActionBarContextButtonListener(this);

		if(getArguments().getString("sevenDays") != null) {
			_sevenDays = getArguments().getString("sevenDays");
		} else {
			copy.setVisibility(View.GONE);
		}

		if ( getArguments().containsKey("omniData") ) {
			mOmniData = (CO_Omniture) getArguments().getSerializable("omniData");
		}
		if ( getArguments().containsKey("showOmniture") ) {
			mShowOmniture = getArguments().getBoolean("showOmniture");
		}

		ArrayList<CO_ForecastItem> weather = (ArrayList<CO_ForecastItem>) getArguments().getSerializable("weatherItem");

		if(getArguments().getSerializable("currentWeather") != null)
		{
			current = (CO_ForecastItem) getArguments().getSerializable("currentWeather");
		}

		// Must be assigned before onOmnitureCheck runs below, because that method reads this field
		// to choose the hourly or 10 day page name.
		mIsHourly = getArguments().getBoolean("isHourly");

		ForecastAdapter adapter = new ForecastAdapter(getActivity(), weather, current, mIsHourly );
		ListView lv = (ListView)getView().findViewById(R.id.forecast_listview);
		lv.setAdapter(adapter);

		if ( mShowOmniture )
			onOmnitureCheck(mOmniData, true);
	}

	@Override
	public View sortViewCreation(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_forecast, container,false);

		return v;
	}

	/**
	 * Rows come straight from the forecast list, except in hourly mode where two header rows are
	 * prepended and the list is shifted by one; a fresh view is inflated on every call, so
	 * recycled views are not reused.
	 */
	private class ForecastAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<CO_ForecastItem> data;
		private CO_ForecastItem current;
		private boolean isHourly;


		public ForecastAdapter(Context context, ArrayList<CO_ForecastItem> data, CO_ForecastItem current, boolean isHourly)
		{
			this.context = context;
			this.data = data;
			this.current = current;
			this.isHourly = isHourly;
		}

		@Override
		public int getCount() {
			// Hourly mode adds one row: with 5 items the count is 6, positions 0 and 1 are headers
			// and positions 2 to 5 show items 1 to 4.
			return isHourly ? data.size() + 1 : data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Three types cover the hourly layouts: the current-conditions block, the column
			// header and the hourly row.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// In the multi-day case the type is 0 or 1, but getView ignores it and uses one layout
			// for every row.
			if(isHourly) 
			{
				switch(position)
				{
				case 0:
					return 0;
				case 1:
					return 1;
				default:
					return 2;
				}
			}
			else
			{
				if(position == 0)
				{
					return 0;
				}
				else
				{
					return 1;
				}


			}
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			if(isHourly)
			{
				switch(getItemViewType(position))
				{
				case 0:
					convertView = LayoutInflater.from(context).inflate(R.layout.forecast_list_header_item, parent, false);
					// Without current conditions the header layout is returned with its default
					// contents.
					if(current != null)
					{

						TextView temp = (TextView)convertView.findViewById(R.id.temp);
						TextView desc = (TextView)convertView.findViewById(R.id.desc);
						TextView feels = (TextView)convertView.findViewById(R.id.feels);
						TextView wind = (TextView)convertView.findViewById(R.id.wind);
						TextView humidity = (TextView)convertView.findViewById(R.id.humidity);
						TextView barometer = (TextView)convertView.findViewById(R.id.barometer);
						TextView sunrise = (TextView)convertView.findViewById(R.id.sunrise);
						TextView sunset = (TextView)convertView.findViewById(R.id.sunset);

						temp.setText(current.temp);
						desc.setText(current.currentWeather);
						feels.setText("Feels like: " + current.feels);
						wind.setText("Wind: " + current.wind);
						humidity.setText("Humidity: " + current.humidity);
						barometer.setText("Barometer: " + current.barometer);
						sunrise.setText("Sunrise: " + current.sunrise);
						sunset.setText("Sunset: " + current.sunset);

						ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

						try {
							// The current-conditions icon is taken from the first forecast item,
							// since position is 0 here; a missing asset or null icon name is
							// caught below and leaves the image unset.
							icon.setImageBitmap(getIcon(data.get(position).iconName.replace(".png", "@2x.png")));
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}	

					}

					return convertView;
				case 1:
					convertView = LayoutInflater.from(context).inflate(R.layout.forecast_list_header, parent, false);
					return convertView;
				default:
					convertView = LayoutInflater.from(context).inflate(R.layout.forecast_list_item, parent, false);

					// Position 1 is the header row, so position 2 maps to item 1 and the last
					// position, equal to the list size, maps to the last item; item 0 is only used
					// for the header icon.
					int pos = position - 1;

					TextView time = (TextView)convertView.findViewById(R.id.forecast_time);
					TextView temp = (TextView)convertView.findViewById(R.id.forecast_temp);
					TextView desc = (TextView)convertView.findViewById(R.id.forecast_desc);
					TextView precip = (TextView)convertView.findViewById(R.id.forecast_precip);
					TextView hum = (TextView)convertView.findViewById(R.id.forecast_humidity);
					ImageView icon = (ImageView)convertView.findViewById(R.id.forecast_icon);

					time.setText(data.get(pos).hour);
					temp.setText(data.get(pos).temp);
					desc.setText(data.get(pos).sky);
					precip.setText(data.get(pos).precip);
					hum.setText(data.get(pos).humidity);

					try {
						icon.setImageBitmap(getIcon(data.get(pos).iconName.replace(".png", "@2x.png")));
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}				

					return convertView;
				}
			}
			else 
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.ten_day_forecast_list_item, parent, false);

				TextView day = (TextView)convertView.findViewById(R.id.forecast_day);
				TextView max = (TextView)convertView.findViewById(R.id.forecast_max);
				TextView min = (TextView)convertView.findViewById(R.id.forecast_min);
				TextView desc = (TextView)convertView.findViewById(R.id.forecast_desc);
				ImageView icon = (ImageView)convertView.findViewById(R.id.forecast_icon);

				// The day name is upper-cased in English and cut to its first three characters, so
				// "Monday" becomes "MON"; the name needs at least three characters.
				day.setText(data.get(position).day.toUpperCase(Locale.ENGLISH).subSequence(0, 3));
				max.setText(data.get(position).high);
				min.setText(data.get(position).low);
				desc.setText(data.get(position).sky);

				try {
					icon.setImageBitmap(getIcon(data.get(position).iconName.replace(".png", "@2x.png")));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}	

				return convertView;
			}
		}
	}

	/**
	 * Cached by getIcon on first use and reused for every later icon.
	 */
	AssetManager assMan;
	InputStream istr;

	@Override
	public void backButton() {
		FragmentManager sfm = getFragmentManager();

		// Expects the main weather fragment to be in the manager under this tag; its overlay is
		// restored before this fragment is popped.
		Fragment_Weather fw = (Fragment_Weather)sfm.findFragmentByTag("main_weather");

		fw.reassignOverlay();

		sfm.popBackStack();

		// Do Omniture
		if ( mOmniData != null ) {
			// Passing false leaves the tracked title and page name unchanged, so the page reported
			// on leaving is the original one.
			onOmnitureCheck(mOmniData, false);
		}
		// Resets the application-wide weather screen marker to -1.
		mApplication.weatherScreen = -1;
	}

	/**
	 * Prefixes the name with "wx_" inside the weathericons asset folder and decodes it; the stream
	 * is closed in finally even if decoding throws, and IOException from open goes to the caller.
	 */
	private Bitmap getIcon(String fileName) throws IOException
	{
		if(assMan == null) assMan = getActivity().getAssets();

		istr = assMan.open("weathericons/" + "wx_" + fileName);

		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(istr);
		} finally {
			istr.close();
		}

		return bm;
	}

	@Override
	public void contextButton(View v) {

		try
		{

			((BaseActivity)getActivity()).hasOpenedNewActivity = true;
			Intent basicWebView = new Intent(getActivity(), Basic_Web_View.class);
			// Passes the seven-day URL from the arguments, which is empty if none was supplied.
			basicWebView.putExtra(getString(R.string.URL_KEY), _sevenDays);
			basicWebView.putExtra("openInBrowser", false);
			// Started for a result with REFRESH_KILL as the request code, followed by a
			// right-to-left slide transition.
			getActivity().startActivityForResult(basicWebView, REFRESH_KILL);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private boolean mIsHourly;

	private void onOmnitureCheck(CO_Omniture omniData, boolean opening) {
		try{
			if(omniData != null){
				// Values are moved into a new object so the renaming below leaves the fragment's
				// own mOmniData as it was.
				CO_Omniture mOmni = new CO_Omniture();
				mOmni._contentType = omniData._contentType;
				mOmni._hierarchy = omniData._hierarchy;
				mOmni._contentTitle = omniData._contentTitle.substring(0);
				mOmni._pageName = omniData._pageName.substring(0);

				// Modify if necessary
				if ( opening ) {	
					if ( mIsHourly ) {
						// For example "News 12 weather forecast, radar & report" becomes "News 12
						// weather forecast, radar & report: hourly"; titles without that phrase
						// pass through unchanged.
						mOmni._contentTitle = mOmni._contentTitle.replace("weather forecast, radar & report", "weather forecast, radar & report: hourly");
						mOmni._pageName = mOmni._pageName.replace("weather forecast, radar & report", "weather forecast, radar & report: hourly");
					} else {
						mOmni._contentTitle = mOmni._contentTitle.replace("weather forecast, radar & report", "weather forecast, radar & report: 10 day");
						mOmni._pageName = mOmni._pageName.replace("weather forecast, radar & report", "weather forecast, radar & report: 10 day");
					}
				}

				// A null title or page name throws before this call and is caught below, so
				// nothing is tracked in that case.
				News12_TrackingHelper.pageTracking(getActivity(), true, mOmni);		
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
