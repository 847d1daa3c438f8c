/*
 * Shows a weather map screen with current conditions, a local forecast video thumbnail, a weather
 * alert icon and buttons that open ten-day or hourly forecasts. When the view is built,
 * sortViewCreation reads the serialized feed, video, seven-day link and tracking data from the
 * fragment arguments, loads the saved locations from a private file, and then either embeds a
 * Fragment_Map child in the weather holder or, if the application's destroyMap flag is set, clears
 * that flag and signals mMRR. The fullscreen checkbox and onBackPressed share mIsFullscreen
 * through openCloseMenu. startStopTimer reaches the embedded map through the holder's id to pause
 * or resume its auto refresh.
 */
package com.sollario.phone.news12.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_AlertItem;
import com.example.news12volleydownloader.customobjects.CO_GenericAlertItem;
import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_WeatherPage;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.AlertWebActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class Fragment_Weather_Map extends BaseFragment {

    /**
     * Filled by getLocationData from an object stream written under a preference-specific file
     * name; stays null if that file is absent.
     */
    protected ArrayList<CO_LocationItem> _savedLocations;
    private CO_NavigationItem _liveFeed;
    private static final String MAP_TAG = "map_tag";
    private static final String HOURLY_SCREEN_TAG = "hourly_screen_tag";
    private static final String KEY_WEATHERLOCATIONS = "weather_locations";
    private ImageView alert;
    private CO_WeatherPage _weatherFeed;
    /**
     * An empty string means no seven-day link was passed in, and showForecast then leaves it out
     * of the forecast arguments.
     */
    private String _sevenDaysLink = "";
    private Button tenDayForecast;
    private Button hourlyForecast;
    private ImageView     auxiliaryButton;
    /**
     * Ends up as the last saved location whose isSelected flag is true; its name is only used for
     * fullscreen tracking.
     */
    protected CO_LocationItem _selectedLocation;
    private LinearLayout bottomPane;
    private CheckBox toggleFullScreen;
    /**
     * The single record of fullscreen state; the checkbox listener flips it rather than reading
     * the checkbox value.
     */
    private boolean mIsFullscreen = false;
    /**
     * Receives responseData(true) in place of the map being embedded when the application's
     * destroyMap flag was set.
     */
    public Listeners.AlertResponse mMRR;
    private CO_Omniture _omniData;
    private News12ActionBar _actionBar;
    private ArrayList<CO_AlertItem> _weatherAlerts;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.e("AppCore", "FWM - OnViewCreated");
        View v = inflater.inflate(R.layout.fragment_weather_map, container, false);

        try{
            // Any missing or mistyped argument throws here and skips the rest of the setup,
            // including the map embedding, because the whole block shares one catch.
            _liveFeed = (CO_NavigationItem) getArguments().getSerializable("videoItem");
            _weatherFeed = (CO_WeatherPage) getArguments().getSerializable("weatherItem");
            if(getArguments().getString("sevenDays")!= null){
                _sevenDaysLink  = getArguments().getString("sevenDays");
            }
            if(getArguments().containsKey("omniData")){
                _omniData = (CO_Omniture) getArguments().getSerializable("omniData");
            }
            // The action bar and auxiliary button belong to the host activity's layout, not this
            // fragment's view, so fullscreen mode hides and shows views outside the fragment.
            _actionBar = (News12ActionBar) getActivity().findViewById(R.id.action_bar);
            auxiliaryButton         = (ImageView)  getActivity().findViewById(R.id.weather_alt_settings_button);
            // Runs before setupViews so that _selectedLocation is known before the fullscreen
            // toggle can be used.
            getLocationData();
            _actionBar.initalise(getActivity());
            _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.SETTINGS);
            setupViews(v);

            // The flag is reset at once so the next view creation embeds the map as usual.
            if(mApplication.destroyMap) {
                mApplication.destroyMap = false;
                if (mMRR!=null) {
                    mMRR.responseData(true);
                }
            } else{
                FrameLayout fragmentHolder = (FrameLayout) v.findViewById(R.id.weather_holder);
                FragmentManager fragMan = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
                Fragment_Map mapFrag = new Fragment_Map();
                // MAP_TAG identifies the child map, and startStopTimer later finds it by the
                // holder's id.
                fragmentTransaction.replace(fragmentHolder.getId(), mapFrag, MAP_TAG);
                fragmentTransaction.commit();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void sortActivityCreated(Bundle savedInstanceState) {
        Log.e("AppCore", "FWM - OnActivityCreated");
    }

    private void setupViews(View v){

        this.toggleFullScreen = (CheckBox) v.findViewById(R.id.weather_toggle_full_map);
        this.toggleFullScreen.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isChecked argument is ignored; the state comes from negating mIsFullscreen,
                // so each change of the checkbox swaps between normal and fullscreen.
                openCloseMenu(!mIsFullscreen);
            }
        });
        this.bottomPane = (LinearLayout) v.findViewById(R.id.weather_bottom_pane);
        this.tenDayForecast = (Button) v.findViewById(R.id.traffic_routes_button);
        this.hourlyForecast = (Button) v.findViewById(R.id.traffic_cameras_button);

        // One listener serves both buttons, and showForecast picks the feed from the clicked
        // view's id.
        View.OnClickListener forecastListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForecast(v.getId(),false,true);
            }
        };
        this.tenDayForecast.setOnClickListener(forecastListener);
        this.hourlyForecast.setOnClickListener(forecastListener);
        setupCurrentWeather(v);
    }

    private void setupCurrentWeather(View v) {
        this.alert = (ImageView) v.findViewById(R.id.weather_alert_icon);

        ImageView icon = (ImageView) v.findViewById(R.id.weather_icon);
        TextView temp = (TextView) v.findViewById(R.id.weather_temp);
        TextView desc = (TextView) v.findViewById(R.id.weather_desc);
        try {
            InputStream istr = getActivity().getAssets().open("weathericons/wx_"+_weatherFeed.currentWeather.iconName.replace(".png", "@2x.png"));
            Bitmap bm = BitmapFactory.decodeStream(istr);
            istr.close();
            icon.setImageBitmap(bm);
        } catch(Exception e){
            e.printStackTrace();
        }
        try{
            temp.setText(_weatherFeed.currentWeather.temp);
            desc.setText(_weatherFeed.currentWeather.currentWeather);

            ImageView thumbNail = (ImageView) v.findViewById(R.id.weather_thumbnail);
            // The logo is set first as a placeholder, and mApplication.loadImage then fills in the
            // forecast thumbnail.
            if(_weatherFeed.local_forecast.image!= null) {
                thumbNail.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.news12_logo));
                mApplication.loadImage(thumbNail, _weatherFeed.local_forecast.image.thumbnail_image);
            } else{
                thumbNail.setImageResource(R.drawable.news12_logo);
            }
            thumbNail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).hasOpenedNewActivity = true;
                    CO_MediaItem item = _weatherFeed.local_forecast;
                    // The shared feed item is changed in place, so its headline becomes the region
                    // name followed by " Weather Forecast" before it is handed to the video
                    // activity.
                    item.headline = mApplication._region+" Weather Forecast";
                    Bundle newBundle = new Bundle();
                    newBundle.putSerializable("mediaItem", item);
                    newBundle.putBoolean("allowedSubtitles", false);
                    Log.e("Jordan", "Video URL: "+_weatherFeed.local_forecast.link);
                    Intent intent = new Intent(getActivity(), Activity_Video.class);
                    intent.putExtras(newBundle);
                    getActivity().startActivity(intent);
                }
            });
            // The alert icon starts hidden and is only shown by showAlerts when alert items exist.
            this.alert.setVisibility(View.GONE);
            if(mApplication._alertItems!=null){
                showAlerts();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the first weather alert is opened, and the click listener reads the list stored in
     * _weatherAlerts when tapped.
     */
    public void showAlerts(){
        if(mApplication._alertItems.weatheralerts!=null && mApplication._alertItems.weatheralerts.size()>0) {
            _weatherAlerts = mApplication._alertItems.weatheralerts;
            alert.setVisibility(View.VISIBLE);
            alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String primeUrl = ((CO_GenericAlertItem)_weatherAlerts.get(0).content).link;
                        String url = primeUrl;
                        // For a link containing "webview", everything after the first "=" is
                        // URL-decoded, so "x?webview=a%20b" becomes "a b"; other links pass
                        // through unchanged.
                        if(primeUrl.contains("webview")) {
                            url = Uri.decode(primeUrl.substring(primeUrl.indexOf("=") + 1));
                        }
                        Bundle bun = new Bundle();
                        bun.putString("web_link", url);
                        ((MainActivity)getActivity()).hasOpenedNewActivity = true;
                        Intent fc = new Intent(getActivity(), AlertWebActivity.class);
                        fc.putExtra("args", bun);
                        // REFRESH_KILL is the request code the host activity gets back when the
                        // alert page closes.
                        getActivity().startActivityForResult(fc, REFRESH_KILL);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * buttonId selects the feed: the ten-day button sends the forecast, the hourly button sends
     * the hourly data plus the current weather; prevFrag decides whether the map stays on the back
     * stack, and showOmniture false is passed on to the next page.
     */
    private void showForecast(int buttonId,boolean prevFrag,boolean showOmniture) {
        try {
            Fragment_WeatherForecast weatherForecast = new Fragment_WeatherForecast();
            Bundle args = new Bundle();
            if(buttonId == R.id.traffic_routes_button){
                args.putSerializable("weatherItem", _weatherFeed.forecast);
                args.putBoolean("isHourly",false);
            } else if(buttonId == R.id.traffic_cameras_button){
                args.putSerializable("weatherItem", _weatherFeed.hourly);
                args.putSerializable("currentWeather", _weatherFeed.currentWeather);
                args.putBoolean("isHourly",true);
            }
            args.putSerializable("omniData", _omniData);
            if(!showOmniture) {
                args.putBoolean("showOmniture", false); //This decides if we show the Omniture data on the next page.
            }
            if(!_sevenDaysLink.equals("")) {
                args.putString("sevenDays", _sevenDaysLink);
            }
            weatherForecast.setArguments(args);
            FragmentManager fragMan = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
            // With the transaction added to the back stack, pressing back returns from the
            // forecast to this map screen.
            if(!prevFrag)
                fragmentTransaction.addToBackStack(MAP_TAG);
            weatherForecast.setArguments(args);
            fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            // Replacing the container that holds this fragment swaps the whole map screen for the
            // forecast screen.
            fragmentTransaction.replace(this.getId(), weatherForecast, HOURLY_SCREEN_TAG);
            fragmentTransaction.commit();
            // The application records which forecast screen was last opened, by button id.
            mApplication.weatherScreen = buttonId;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * true enters fullscreen, hiding the bottom pane, the action bar and, when banner ads are
     * enabled, the advert, while showing the auxiliary button; false reverses each of these.
     */
    private void openCloseMenu(boolean isChecked) {
        try {

            mIsFullscreen = isChecked;
            if(isChecked && this._selectedLocation != null){
                News12_TrackingHelper.WeatherMapFullScreenTracking(getActivity(), this._selectedLocation.name);
            }
            // vis and oppVis are always opposites, so the auxiliary button is shown exactly when
            // the action bar is hidden.
            int vis             = isChecked ? View.GONE : View.VISIBLE;
            int oppVis          = isChecked ? View.VISIBLE : View.GONE;


            bottomPane.setVisibility(vis);

            if(getActivity().getResources().getBoolean(R.bool.usesbannerads)) {
                if (!isChecked) {
                    ((MainActivity)getActivity()).showAdvert();
                }  else{
                    ((MainActivity)getActivity()).hideAdvert();
                }
            }
            _actionBar.setVisibility(vis);
            auxiliaryButton.setVisibility(oppVis);


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getLocationData() {
        try {
            // The file name joins the locations key, the application's shared preferences name and
            // a fixed suffix, so each preference set keeps its own list.
            File weatherLocFiles = getActivity().getFileStreamPath(KEY_WEATHERLOCATIONS+ "_"+News12Application.mSharedPreferencesName+".bodge");
            if (weatherLocFiles.exists()) {
                FileInputStream fis = getActivity().openFileInput(KEY_WEATHERLOCATIONS+ "_"+News12Application.mSharedPreferencesName+".bodge");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    _savedLocations = (ArrayList<CO_LocationItem> ) is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
            }
            // Later selected items overwrite earlier ones, so if several are flagged the last one
            // wins.
            for(CO_LocationItem loc : _savedLocations){
                if(loc.isSelected){
                    _selectedLocation = loc;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * true resumes and false pauses the embedded map's auto refresh; nothing happens if the holder
     * contains some other fragment or the map has no refresh notifier yet.
     */
    protected void startStopTimer(boolean isStart) {
        try {
            FrameLayout holder = (FrameLayout) getView().findViewById(R.id.weather_holder);
            Fragment frag = getFragmentManager().findFragmentById(holder.getId());
            if(frag!=null && frag instanceof Fragment_Map && ((Fragment_Map)frag).mWeatherRefreshNotifier != null){
                if(isStart)
                    ((Fragment_Map)frag).mWeatherRefreshNotifier.resumeAutoRefresh();
                else
                    ((Fragment_Map)frag).mWeatherRefreshNotifier.pauseAutoRefresh();
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the back press was used to leave fullscreen, so the caller should not
     * handle it further; false means normal back handling applies.
     */
    public boolean onBackPressed() {
        if(mIsFullscreen){
            openCloseMenu(false);
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        Log.d("AppCore", "FWM - onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("AppCore", "FWM - onPause");
        super.onPause();
    }
}
