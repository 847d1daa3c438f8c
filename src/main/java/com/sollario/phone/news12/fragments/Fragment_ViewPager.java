/*
 * Hosts a ViewPager of news section fronts and keeps the action bar's weather button and
 * temperature readout current. Setup runs in two steps: sortViewCreation wires the action bar and
 * starts a weather load, then sortActivityCreated reads the arguments, builds
 * ScreenSlidePagerAdapter over mApplication._sectionFronts and jumps to the requested page. The
 * adapter builds one child page per section front, or exactly one page while singleSection is set,
 * and hands each page a PullAlertListener that routes new alerts back to informChildrenOfAlerts,
 * which pushes the alert to the child pages and refreshes the weather button. Page selection
 * updates the shared mApplication state, the navigation and page tracking, while tapping the
 * weather controls opens Fragment_Weather through contextButton.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_ForecastItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_WeatherPage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sentinelbd.news12.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Fragment_ViewPager extends BaseFragment implements News12ActionBar.ActionBarContextButtonListener{

	private News12ActionBar _actionBar;
	private ViewPager _myPager;
	public ScreenSlidePagerAdapter pageAdapt;
	private boolean _newlyCreated = true;
	private Listeners.UpdateMenu menuUpdater;
	public String _nullCheck;
	private int _currentPage;
	private View.OnClickListener listener;
	public String specialPage = "";
	public CO_SectionFront singleSection;
	/**
	 * Index of the last selected page, compared in onPageSelected to tell a real page change from
	 * a reselection of the same page.
	 */
	private int mPrevPage = 0;
	/**
	 * A value of 1 lets onResume report tracking for _currentPage; a page selection sets 2 so the
	 * next onResume skips one report and resets it to 1. onPause also resets it to 1, so a resume
	 * that follows a pause always reports.
	 */
	private int mOffCheck = 1;
	/**
	 * Set when the last selection changed page; it is cleared on every scroll state change, so
	 * only the first state change after a selection sees it set.
	 */
	private boolean mMoved = false;
	
	@Override
	public View sortViewCreation(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// The host activity must be MainActivity, because this cast is not guarded here.
		_actionBar = ((MainActivity)this.getActivity()).getActionBarNEWS12();
 		_actionBar.initalise(this.getActivity());
 		_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.NONE);
 		_actionBar.setActionBarContextButtonListener(this);
 		_weatherIcon = (ImageView)_actionBar.findViewById(R.id.weather_button);
 		_temperature = (TextView)_actionBar.findViewById(R.id.weather_readout);
 		
 		// Built before updateWeather runs, because updateWeather attaches this listener to the
 		// icon and the temperature text.
 		contextListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextButton(v);
			}
		};
 		
 		updateWeather();
 		
 		// Only the holder layout is inflated here; the pager is looked up in sortActivityCreated,
 		// once getView returns this view.
 		return inflater.inflate(R.layout.fragment_viewpager_holder, container, false);
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try{
			// A "singleSection" argument switches the adapter into one-page mode for that section;
			// without it, singleSection is cleared and all section fronts are paged.
			if(this.getArguments() != null){
				if(this.getArguments().containsKey("singleSection")){
					singleSection = (CO_SectionFront) getArguments().getSerializable("singleSection");
				}else{
					singleSection = null;
				}
				if(this.getArguments().containsKey("special")){
					specialPage = getArguments().getString("special");
				}
			}
			_nullCheck = null;
			_myPager = (ViewPager)this.getView().findViewById(R.id.section_front_viewpager);
			setupPageAdapter(_myPager);
			
			//IF NO PAGE-INDEX WAS DEFINED IN THE ARGUMENTS DON'T TRY TO MOVE TO ANYWHERE, USUALLY MEANS SINGLE SECTION FRONT
			if(this.getArguments() != null){
				// In one-page mode the index is applied to the one-page pager directly; otherwise
				// displaySectionFront moves to it, and since singleSection is null that only sets
				// the page.
				if(this.getArguments().containsKey("ViewPagerIndex")){
					if(singleSection != null){
						_myPager.setCurrentItem(getArguments().getInt("ViewPagerIndex"),true);	
					}else{
						displaySectionFront(getArguments().getInt("ViewPagerIndex"));
					}
				}
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The activity must implement Listeners.UpdateMenu, or this cast throws.
		menuUpdater = (Listeners.UpdateMenu)activity;
	}
	
   /**
    * Callback through which child pages hand a newly pulled alert object back to this fragment.
    */
   public interface PullAlertListener{
		public abstract void alertUpdated(CO_Alerts generatedAlert);
	}
   
    //RUNS WHEN FIRST ATTACHING THE VIEWPAGER AND WHEN LEAVING A SINGLE SECTION
    private void setupPageAdapter(ViewPager myPager){
    	try{
    		// The adapter keeps a reference to the application's list rather than a copy of it.
    		pageAdapt = new  ScreenSlidePagerAdapter(getChildFragmentManager(), mApplication._sectionFronts);
    		pageAdapt.pal = new PullAlertListener() {
				
				@Override
				public void alertUpdated(CO_Alerts generatedAlert) {
					informChildrenOfAlerts(generatedAlert);
				}
			};
			myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					
					// Marks that the page listener has just reported tracking, so the next
					// onResume does not report it a second time.
					mOffCheck = 2;
					onSectionFrontSwiped(arg0);
					onOmnitureCheck(arg0);
					if(mPrevPage != arg0){
						Log.d("Alden", "MOVED");
						mMoved = true;
					}else{
						mMoved = false;
					}
					
					mPrevPage = arg0;
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int mode) {
					// State 0 is the idle state. Once scrolling has stopped after a real page
					// change, every attached page's list is scrolled back to its first row. The
					// cast assumes each page layout has a PullToRefreshListView with this id.
					if(mode == 0){
						for(int i = 0; i<_myPager.getChildCount(); i++){
							if(mMoved){
								View tempView = _myPager.getChildAt(i);
								if(tempView != null){
									PullToRefreshListView tempList = (PullToRefreshListView) tempView.findViewById(R.id.section_front_list_view);
									tempList.getRefreshableView().setSelection(0);
								}
							}
						}
					}
					mMoved = false;
				}
			});
		myPager.setAdapter(pageAdapt);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
	}
    
    private View.OnClickListener contextListener;
    

    private ImageView _weatherIcon;
    private TextView _temperature;
    /**
     * With at least one active weather alert, the icon shows the alert drawable and opens the
     * alert; otherwise both the icon and the temperature open the weather screen. Both branches
     * start getWeather, whose asynchronous callback later decides again which listener the icon
     * gets.
     */
    public void updateWeather(){
		//UPDATE WEATHER BUTTON
    	try{
			if(mApplication._alertItems != null && mApplication._alertItems.weatheralerts != null && mApplication._alertItems.weatheralerts.size() > 0){
					_actionBar.showHideWeatherButton(true);
					_actionBar.showHideWeatherText(true);
					_weatherIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_alert));
					// Kept in a field so the getWeather callback can reattach it to the icon.
					listener = new View.OnClickListener() {
						
						@Override 
						public void onClick(View v) {
							mApplication.onOpenAlert();
						
						}
					};
					this.getWeather();
					_weatherIcon.setOnClickListener(listener);
					_temperature.setOnClickListener(contextListener);
			}else{
				this.getWeather();
				_actionBar.showHideWeatherButton(true);
				_actionBar.showHideWeatherText(true);
				_weatherIcon.setOnClickListener(contextListener);
				_temperature.setOnClickListener(contextListener);
			}	
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
    
    private void onSectionFrontSwiped(int position){
    	try{
    		// _currentPage is later read by onResume for tracking and by contextButton to find the
    		// section that is showing.
    		_currentPage = position;
    		mApplication._selectedSectionFront = position;
    		((MainActivity)getActivity()).changeSelectedNavigationItem(position);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
	/**
	 * Walks the pages held by the child fragment manager. Only Fragment_Section_Front,
	 * Fragment_Single_Section and Fragment_Special pages receive the alert; null entries fail
	 * every instanceof test and are skipped.
	 */
	private void informChildrenOfAlerts(CO_Alerts generatedAlert){
		try{
			FragmentManager fm = getChildFragmentManager();
			List<Fragment> frags = fm.getFragments();
			
			int len = frags.size();
			
			for(int i = 0; i<len; i++){
				Fragment frag = frags.get(i);
				
				if(frag instanceof Fragment_Section_Front){
					((Fragment_Section_Front) frag).updateAlertObject(generatedAlert);
				}else if(frag instanceof Fragment_Single_Section){
					((Fragment_Single_Section) frag).updateAlertObject(generatedAlert);
				}else if(frag instanceof Fragment_Special){
					((Fragment_Special) frag).updateAlertObject(generatedAlert);
				}
			}
			updateWeather();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
    /**
     * Reports the shown section's omni value to the tracking helper. In one-page mode the position
     * is ignored; otherwise it indexes _sectionFronts, and an out-of-range index is caught and
     * only printed.
     */
    protected void onOmnitureCheck(int position){
    	try{
    		if(singleSection != null){
    			News12_TrackingHelper.pageTracking(getActivity(), true, singleSection.omni);
    		}else{
    			CO_SectionFront front = mApplication._sectionFronts.get(position);
    			News12_TrackingHelper.pageTracking(getActivity(), true, front.omni);
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
	
    /**
     * Swaps in a fresh adapter over the current section list so the pager rebuilds every page.
     * This needs _myPager to have been set by sortActivityCreated.
     */
    public void updateSectionFronts(){
    	try{
    		_nullCheck = null;
        	pageAdapt = new  ScreenSlidePagerAdapter(getChildFragmentManager(), mApplication._sectionFronts);
        	pageAdapt.pal = new PullAlertListener() {
    			
    			@Override
    			public void alertUpdated(CO_Alerts generatedAlert) {
    				informChildrenOfAlerts(generatedAlert);
    			}
    		};
        	_myPager.setAdapter(pageAdapt);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    }
	
	/**
	 * Sets the adapter's list to null, so getCount returns 0 unless one-page mode is on, and the
	 * pager empties.
	 */
	public void voidSectionFronts(){
		try{
			pageAdapt.blankSize(null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Leaves one-page mode first: singleSection is cleared before the adapter is rebuilt so that
	 * getCount and getItem use the full list. For example, while one section is shown,
	 * displaySectionFront(2) rebuilds the adapter with all fronts and then scrolls smoothly to
	 * page 2.
	 */
	public void displaySectionFront(int index){
		try{
			if(singleSection != null){
				singleSection = null;
				_myPager = (ViewPager)this.getView().findViewById(R.id.section_front_viewpager);
				setupPageAdapter(_myPager);
			}
			_myPager.setCurrentItem(index,true);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public int getWhichSectionFrontAmIShowing(){
		Log.d("Corin", "current showing= " + _myPager.getCurrentItem());
		return _myPager.getCurrentItem(); 
	}
	
	/**
	 * getItem and getCount read the outer singleSection at call time, so changing that field
	 * changes what the adapter produces after the next rebuild or notify.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public PullAlertListener pal;
		/**
		 * Maps each position to its live page; entries are added in getItem and removed in
		 * destroyItem.
		 */
		public SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		public ArrayList<CO_SectionFront> sectionFronts;
		
		public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<CO_SectionFront> secF) {
			super(fm);
			sectionFronts = secF;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			Bundle arguments;
			
			try{
				if(singleSection != null){
					// In one-page mode the type decides the page class, with "advertising"
					// compared case-sensitively and the special project types case-insensitively.
					// The section itself is passed in the arguments, because the page cannot look
					// it up by index.
					if(singleSection._type.equals("advertising")){ 
						fragment = new Fragment_SpecialAdverts();
						((Fragment_SpecialAdverts) fragment).setPullToRefreshAlertListener(pal);
						arguments = new Bundle();
						arguments.putInt("section_front_index", position);
						arguments.putSerializable("singleSection", singleSection);
						fragment.setArguments(arguments);
						registeredFragments.put(position, fragment);
					}else if(singleSection._type.equalsIgnoreCase("specialproject") || singleSection._type.equalsIgnoreCase("specialprojectb")){
						fragment = new Fragment_Special();
						((Fragment_Special) fragment).setPullToRefreshAlertListener(pal);
						arguments = new Bundle();
						arguments.putInt("section_front_index", position);
						arguments.putSerializable("singleSection", singleSection);
						fragment.setArguments(arguments);
						registeredFragments.put(position, fragment);
					}
					else{
						fragment = new Fragment_Single_Section();
						((Fragment_Single_Section) fragment).setPullToRefreshAlertListener(pal);
						arguments = new Bundle();
						arguments.putInt("section_front_index", position);
						arguments.putSerializable("singleSection", singleSection);
						fragment.setArguments(arguments);
						registeredFragments.put(position, fragment);
					}
				}else{
					// In list mode each page receives only its index; all type checks here ignore
					// case, and any other type becomes a Fragment_Section_Front.
					CO_SectionFront sF = sectionFronts.get(position);
					
					if(sF._type.equalsIgnoreCase("specialproject") || sF._type.equalsIgnoreCase("specialprojectb")){
						fragment = new Fragment_Special();
						((Fragment_Special) fragment).setPullToRefreshAlertListener(pal);
						arguments = new Bundle();
						arguments.putInt("section_front_index", position);
						fragment.setArguments(arguments);
						registeredFragments.put(position, fragment);
					}else if(sF._type.equalsIgnoreCase("advertising")){
						fragment = new Fragment_SpecialAdverts();
						((Fragment_SpecialAdverts) fragment).setPullToRefreshAlertListener(pal);
						arguments = new Bundle();
						arguments.putInt("section_front_index", position);
						fragment.setArguments(arguments);
						registeredFragments.put(position, fragment);
					}
					else{
						fragment = new Fragment_Section_Front();
						((Fragment_Section_Front) fragment).setPullToRefreshAlertListener(pal);
						arguments = new Bundle();
						arguments.putInt("section_front_index", position);
						fragment.setArguments(arguments);
						registeredFragments.put(position, fragment);
					}
				}
			}catch(Exception ex){
			 ex.printStackTrace();
			 // Any failure while building a page makes getItem return null.
			 fragment = null;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// One-page mode always has one page, whatever the list holds; a null list, as left by
			// blankSize(null), gives zero pages.
			if(singleSection != null){
				return 1;
			}else if(sectionFronts != null){
				return sectionFronts.size();
			}else{
				return 0;
			}
		}
		
		public void blankSize(ArrayList<CO_SectionFront> secFF){
			sectionFronts = secFF;
			notifyDataSetChanged();
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	      // Dropped from the map before the base class destroys the page, so the map holds only
	      // pages that are still alive.
	      registeredFragments.remove(position);
	      super.destroyItem(container, position, object);
	    }
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// A report is skipped only when a page selection has just reported and no pause came in
		// between.
		if(mOffCheck == 1){
			onOmnitureCheck(_currentPage);
		}else{
			mOffCheck = 1;
		}
	}

	@Override
	public void onPause() {
		mOffCheck = 1;
		super.onPause();
	}
	
	
		//FOR CONTEXT BUTTONS 
	@Override
	public void contextButton(View v){
		try{
			// whereSA holds the advertising page position (0 in one-page mode) and whereSR holds
			// the special project type; -1 and "" mean the weather screen was not opened from such
			// a page.
			int whereSA = -1;
			String whereSR = "";
			if(singleSection != null){
				if(singleSection._type.equals("advertising")){ 
					whereSA = 0;
				}
				else if(singleSection._type.equalsIgnoreCase("specialproject") || singleSection._type.equalsIgnoreCase("specialprojectb")){
					whereSR = singleSection._type;
				}
			}else{
				CO_SectionFront sF = mApplication._sectionFronts.get(_currentPage);
				if(sF._type.equals("advertising")){
					whereSA = _currentPage;
				}else if(sF._type.equalsIgnoreCase("specialproject") || sF._type.equalsIgnoreCase("specialprojectb")){
					whereSR = sF._type;
				}
			}
			Fragment weatherFrag = new Fragment_Weather();
			mApplication.isWeatherFT = true;
			Bundle args = new Bundle();
			// These fixed indexes assume at least six navigation items; a shorter list throws, the
			// exception is caught, and no weather screen opens.
			args.putSerializable("videoItem",mApplication._navigationItems.get(1));
			// The seven-day link is passed only when item 5's title matches "7-day forecast
			// details" in any letter case.
			if(mApplication._navigationItems.get(5)._title.toLowerCase().equals("7-day forecast details")){ 
				args.putString("sevenDays", mApplication._navigationItems.get(5)._link);
			}
			args.putSerializable("weatherItem", mApplication._weatherPage);
			weatherFrag.setArguments(args);
			((Fragment_Weather) weatherFrag).fromSpecialR = whereSR;
			((Fragment_Weather) weatherFrag).fromSpecialA = whereSA;
			int size = mApplication._navigationItems.size();
			// Index of the first navigation item of type "weather", or -1 if there is none, used
			// to highlight the main menu item.
			int cnt = -1;
			for(int i = 0; i<size;i++){
				if(mApplication._navigationItems.get(i)._type.equals("weather")){
					cnt = i;
					break;
				}
			}
			((MainActivity)this.getActivity()).changeFragment(weatherFrag, 0, 0);
			((MainActivity)this.getActivity()).setSelectedMainItem(cnt);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
     //TOOLBAR WEATHER HANDLING
	
		public void getWeather(){
			try{
				 String region = mApplication.setupRegionWeatherLink();
				PSDMFeedManager.getWeatherFeed(region, mApplication.setupRegionWeatherCity(), new PSDMFeedManager.PSDMFeedListener()
				{
					

					@Override
					public void onSuccess(Object result){
						
						try{
							
							mApplication._weatherPage = (CO_WeatherPage)result;
	
							if(Fragment_ViewPager.this.isAdded()){
								CO_ForecastItem weather = mApplication._weatherPage.currentWeather;
								//IF THERE IS NO ALERT TO SAY, SHOW IN THE TOOLBAR
								if(mApplication._alertItems != null && mApplication._alertItems.weatheralerts != null && mApplication._alertItems.weatheralerts.size() <1){
									
									 try {
									        if(weather.iconName!=null){
									        	if(!weather.iconName.equals("")){
									        		_weatherIcon.setImageBitmap(getIcon(weather.iconName.replace(".png", "@2x.png")));
									        	}
									        }
									        else{
									        	_weatherIcon.setImageBitmap(getIcon("115@2x.png"));
									        }
									    } catch (IOException e) {
									        e.printStackTrace();
									    }
									_weatherIcon.setOnClickListener(contextListener);
								}
								else{
									// With active alerts the icon opens the alert through the
									// listener set in updateWeather; otherwise it opens the
									// weather screen.
									_weatherIcon.setOnClickListener(mApplication._alertItems != null && mApplication._alertItems.weatheralerts != null && mApplication._alertItems.weatheralerts.size() > 0 ? listener : contextListener);
								}
								_temperature.setText(weather.temp);
								_actionBar.showHideWeatherButton(true);
								_actionBar.showHideWeatherText(true);
								_temperature.setOnClickListener(contextListener);
							}
							
						
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}

					@Override
					public void onFailure(DownloaderException exception) {
						// Errors are shown only while an activity is attached, since the handler
						// needs it.
						if(getActivity() != null){
							
							News12ErrorHandler.handleVolleyError(getActivity(), exception);
							
						}
					}

					@Override
					public void onCancelled() {
						
					}

				});

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		InputStream istr;
		AssetManager assMan;
		/**
		 * Loads a weather icon from the assets, caching the AssetManager after the first call. Any
		 * failure to open or decode falls back to the bundled wx_115 drawable, and the stream is
		 * closed and cleared in finally, so the field holds a stream only during a call.
		 */
		private Bitmap getIcon(String fileName)throws IOException {
			Bitmap largeIcon;
				try{
					if(assMan == null){
						assMan = getActivity().getAssets();
					}
					istr = assMan.open("weathericons/wx_"+fileName);
			        largeIcon = BitmapFactory.decodeStream(istr);
					
				 }catch(Exception e){
					 e.printStackTrace();
					largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wx_115);
				 }finally{
					if(istr != null){
						istr.close();
						istr = null;
					}
				 }
		    return largeIcon;
}

}
