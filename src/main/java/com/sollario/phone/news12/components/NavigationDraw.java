/*
 * Drives a two-pane navigation drawer. The left list shows the application's _navigationItems and
 * the right list shows the subsections of whichever main item is being browsed. Two kinds of index
 * are kept: mVisualMainIndex is the left row currently shown, and
 * mSelectedMainIndex/mSelectedSubIndex are the committed section; onDrawerClosed brings the view
 * back to the committed one. init must run before any other method. It also builds the parallel
 * lists mMainIndexes/mSubIndexes, which map each swipeable section-front position to a (main, sub)
 * pair and are read by subsectionFrontChange. On SDK 10 and below, each check change is mirrored
 * with selectItem and invalidateViews.
 */
package com.sollario.phone.news12.components;

import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.NavigationAdapter;
import com.sollario.phone.news12.adapters.NavigationRightAdapter;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class NavigationDraw {
	private DrawerLayout mDrawerLayout;
	private MainActivity mMainActivity;
	private ListView mMainList;
	private ListView mSubList;
	private ArrayList<CO_NavigationItem> mMainNavigationItems;
	private NavigationRightAdapter mSubListAdpt;
	public int mSelectedMainIndex = 0;
	public int mSelectedSubIndex = 0;
	/**
	 * Parallel to mSubIndexes: entry n is the main item of section-front page n.
	 */
	public ArrayList<Integer> mMainIndexes;
	public ArrayList<Integer> mSubIndexes;
	private int mSectionFrontIndex = 0;
	/**
	 * Left row currently highlighted, which may differ from the committed mSelectedMainIndex while
	 * the user browses.
	 */
	private int mVisualMainIndex = 0;

	public void init(MainActivity activity, DrawerLayout drawer) {
		mMainActivity = activity;
		mDrawerLayout = drawer;

		mMainNavigationItems = ((News12Application) activity.getApplication())._navigationItems;

		mMainList = (ListView) drawer.findViewById(R.id.navi_left_side);
		mSubList = (ListView) drawer.findViewById(R.id.navi_right_side);

		mMainList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSubList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Both counters start at -1 and are incremented before use, so the first item gets index
		// 0.
		int mainIndex = -1;
		int subIndex = -1;
		try {
			mMainIndexes = new ArrayList<Integer>();
			mSubIndexes = new ArrayList<Integer>();

			((News12Application) activity.getApplication()).currentCarPlayLink = "";
			((News12Application) activity.getApplication()).stopAudioService();
			
			// The carplay link is reset first; if several carplay items exist, the last one wins.
			for (CO_NavigationItem main : mMainNavigationItems) {
				mainIndex++;
				subIndex = -1;

				// Each of these three swipeable main types adds one page of its own, paired with
				// sub index 0.
				if ((main._type.equalsIgnoreCase("specialproject") && main._swipe.equalsIgnoreCase("yes")) || (main._type.equalsIgnoreCase("specialprojectb") && main._swipe.equalsIgnoreCase("yes")) || (main._type.equalsIgnoreCase("advertising") && main._swipe.equalsIgnoreCase("yes"))) {
					mMainIndexes.add(mainIndex);
					mSubIndexes.add(0);
				}else if(main._type.equalsIgnoreCase("carplay")){
					((News12Application) activity.getApplication()).currentCarPlayLink = main._link;
				}

				// Only the leading run of subsections whose _swipe is exactly "yes" adds pages;
				// the first other value stops the scan. For example, main 2 with subsections [yes,
				// yes, no, yes] adds (2,0) and (2,1).
				for (CO_NavigationItem sub : main._subsections) {
					subIndex++;
					if (!sub._swipe.equals("yes")) {
						break;
					}
					mMainIndexes.add(mainIndex);
					mSubIndexes.add(subIndex);
				}
			}

			NavigationAdapter mainAdpt = new NavigationAdapter(mMainActivity, mMainNavigationItems);
			mMainList.setAdapter(mainAdpt);

			mMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mainItemPressed(position, true);
				}
			});

			// The right list starts empty and is filled when a main item with subsections is
			// browsed.
			mSubListAdpt = new NavigationRightAdapter(mMainActivity, new ArrayList<CO_NavigationItem>());
			mSubList.setAdapter(mSubListAdpt);

			mSubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					subItemPressed(position, true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Matches the browsing branch of mainItemPressed, but never acts or closes the drawer, and it
	 * also commits a main item that has no subsections.
	 */
	public void mainItemSelected(int position) {
		Log.e("NavDrawer", "mainItemSelected! " + position);
		try {
			CO_NavigationItem mainItem = mMainNavigationItems.get(position);
			ArrayList<CO_NavigationItem> subItems = mainItem._subsections;
			
			mVisualMainIndex = position;
			mMainList.setItemChecked(mSelectedMainIndex, false);
			mMainList.setItemChecked(mVisualMainIndex, true);
			
			if (android.os.Build.VERSION.SDK_INT <= 10) {
				 ((NavigationAdapter) mMainList.getAdapter()).selectItem(mVisualMainIndex); mMainList.invalidateViews();
			}
			if (subItems.size() > 0) {
				mSubListAdpt.changeItems(subItems);
				mSubListAdpt.notifyDataSetChanged();

				if (subItems.get(0)._type.equalsIgnoreCase("regionselection")) {
					Log.d("NavDrawer", "Aha!");
					SharedPreferences sp = mMainActivity.getSharedPreferences(News12Application.mSharedPreferencesName, 0);
					// Uses region row 4 when the preference is absent; a mNewRegionIndex other
					// than -1 overrides the stored value.
					int currentRegionIndex = sp.getInt(mMainActivity.getString(R.string.pref_default_region), 4);
					
					if (mMainActivity.mNewRegionIndex != -1) {
						currentRegionIndex = mMainActivity.mNewRegionIndex;
					}
					
					mSubList.setItemChecked(currentRegionIndex, true);
					if (android.os.Build.VERSION.SDK_INT <= 10) {
						(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(currentRegionIndex); mSubList.invalidateViews();
					}
				}else{
					
					// The committed sub row is shown checked only while browsing the committed
					// main item; otherwise it is unchecked.
					if (position == mSelectedMainIndex) {
						mSubList.setItemChecked(mSelectedSubIndex, true);
						if (android.os.Build.VERSION.SDK_INT <= 10) {
							(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(mSelectedSubIndex); mSubList.invalidateViews();
						}
					} else {
						mSubList.setItemChecked(mSelectedSubIndex, false);
						if (android.os.Build.VERSION.SDK_INT <= 10) {
							(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(-1); mSubList.invalidateViews();
						}
					}
					
				}
			} else {
				mSelectedMainIndex = position;
				mSubList.setItemChecked(mSelectedSubIndex, false);
				mSubListAdpt.emptyMe();
				mSubListAdpt.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * performAction is false for programmatic syncing, so only highlights change; even then, a
	 * main item with no subsections is committed and the drawer closes.
	 */
	private void mainItemPressed(int position, boolean performAction) {
		Log.e("NavDrawer", "mainItemPressed! " + position);
		CO_NavigationItem mainItem = mMainNavigationItems.get(position);

		// Unlike the other type checks this one is case-sensitive. It acts without closing the
		// drawer and moves the highlight back to the browsed row, so the pressed item never stays
		// selected.
		if(mainItem._type.equals("carplay") && performAction){
			mMainActivity.switchOnMainItems(mainItem);
			mMainList.setItemChecked(position, false);
			mMainList.setItemChecked(mVisualMainIndex, true);
			((NavigationAdapter) mMainList.getAdapter()).notifyDataSetChanged();
		}else if ((mainItem._type.equalsIgnoreCase("livevideo") || mainItem._type.equalsIgnoreCase("isend") || mainItem._type.equalsIgnoreCase("alerts")) && performAction) {
			// These items act and close the drawer but leave both the selection and the highlight
			// unchanged.
			mMainActivity.switchOnMainItems(mainItem);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			mMainList.setItemChecked(position, false);
			mMainList.setItemChecked(mVisualMainIndex, true);
		} else {
			ArrayList<CO_NavigationItem> subItems = mainItem._subsections;

			mVisualMainIndex = position;
			mMainList.setItemChecked(mSelectedMainIndex, false);
			mMainList.setItemChecked(mVisualMainIndex, true);
			if (android.os.Build.VERSION.SDK_INT <= 10) {
				 ((NavigationAdapter) mMainList.getAdapter()).selectItem(mVisualMainIndex); mMainList.invalidateViews();
			}
			if (subItems.size() > 0) {
				mSubListAdpt.changeItems(subItems);
				mSubListAdpt.notifyDataSetChanged();

				SharedPreferences sp = mMainActivity.getSharedPreferences(News12Application.mSharedPreferencesName, 0);
				int currentRegionIndex = sp.getInt(mMainActivity.getString(R.string.pref_default_region), 4);
				int indexGuy = currentRegionIndex;

				if (mMainActivity.mNewRegionIndex != -1) {
					indexGuy = mMainActivity.mNewRegionIndex;
				}

				if (subItems.get(0)._type.equalsIgnoreCase("regionselection")) {
					Log.d("NavDrawer", "Aha!");
					mSubList.setItemChecked(indexGuy, true);
					if (android.os.Build.VERSION.SDK_INT <= 10) {
						(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(indexGuy); mSubList.invalidateViews();
					}
				} else {
					Log.i("NavDrawer", "Position: " + position + ", sfi: " + (mSectionFrontIndex < mMainIndexes.size() ? String.valueOf(mMainIndexes.get(mSectionFrontIndex)) : "none"));
					// Clears the region-row check this shared right list may still hold from
					// showing a region list, before applying the sub selection.
					mSubList.setItemChecked(indexGuy, false);
					if (position == mSelectedMainIndex) {
						mSubList.setItemChecked(mSelectedSubIndex, true);
						Log.d("NavDrawer", "CHECK! position: " + position + ", subIndex: " + String.valueOf(mSelectedSubIndex));
						if (android.os.Build.VERSION.SDK_INT <= 10) {
							(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(mSelectedSubIndex); mSubList.invalidateViews();
						}
					} else {
						mSubList.setItemChecked(mSelectedSubIndex, false);
						Log.e("NavDrawer", "UNCHECK! position: " + position + ", subIndex: " + String.valueOf(mSelectedSubIndex));
						if (android.os.Build.VERSION.SDK_INT <= 10) {
							(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(-1); mSubList.invalidateViews();
						}
					}
				}

			} else {
				if (android.os.Build.VERSION.SDK_INT <= 10) {
					(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(-1); mSubList.invalidateViews();
				}

				// A main item without subsections becomes the committed selection, with no sub
				// row.
				mSelectedMainIndex = position;
				mSelectedSubIndex = -1;
				mSubList.setItemChecked(mSelectedSubIndex, true);
				mSubListAdpt.emptyMe();
				mSubListAdpt.notifyDataSetChanged();
				if (performAction) {
					mMainActivity.switchOnMainItems(mainItem);
				}
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}
	}
	
	public void subItemPressed(int position, boolean performAction) {
		// Commits the browsed main item, so the sub index refers to the list currently shown on
		// the right.
		mSelectedMainIndex = mVisualMainIndex;
		mSelectedSubIndex = position;
		mSubList.setItemChecked(mSelectedSubIndex, true);
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(mSelectedSubIndex); mSubList.invalidateViews();
		}
		
		if (performAction) {
			// Looks the item up under the main index just committed above.
			CO_NavigationItem subItem = mMainNavigationItems.get(mSelectedMainIndex)._subsections.get(position);
			mSelectedSubIndex = position;
			mMainActivity.switchOnSubItems(subItem, false);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	public void subsectionFrontChange(int sectionFrontPosition) {
		try {
			mMainList.setItemChecked(mSelectedMainIndex, false);
			mSubList.setItemChecked(mSelectedSubIndex, false);
			
			if (android.os.Build.VERSION.SDK_INT <= 10) {
				 ((NavigationAdapter) mMainList.getAdapter()).selectItem(-1); mMainList.invalidateViews();
				(( NavigationRightAdapter) mSubList.getAdapter()).selectItem(-1); mSubList.invalidateViews();
			}
			
			if(mMainIndexes.size() > 0){
				// sectionFrontPosition indexes both parallel lists; with pairs (2,0),(2,1),
				// position 1 selects main 2 and sub 1. An out-of-range position throws, and the
				// catch below swallows it.
				mSelectedMainIndex = mMainIndexes.get(sectionFrontPosition);
				// The main press must come first: it loads the sub list and sets mVisualMainIndex,
				// which subItemPressed then copies into mSelectedMainIndex.
				mainItemPressed(mSelectedMainIndex, false);
			}
			
			if(mSubIndexes.size() > 0){
				mSelectedSubIndex = mSubIndexes.get(sectionFrontPosition);
				subItemPressed(mSelectedSubIndex, false);
			}
			
			mSectionFrontIndex = sectionFrontPosition;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void singleSubsectionFrontChange() {
		try {
			// Replays the committed selection through the same press paths, without triggering any
			// actions.
			mainItemPressed(mSelectedMainIndex, false);
			subItemPressed(mSelectedSubIndex, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void blankSelections() {
		try {
			mMainList.setItemChecked(mSelectedMainIndex, false);
			mSubList.setItemChecked(mSelectedSubIndex, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetAdapters(){
		((NavigationAdapter) mMainList.getAdapter()).notifyDataSetChanged();
	}
	
	public NavigationAdapter getMainAdapter(){
		return ((NavigationAdapter) mMainList.getAdapter());
	}
	
	public void closeDrawerLeft(){
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	public void onDrawerClosed() {
		// If the user browsed away without committing, the committed main item and its sub list
		// are shown again.
		if(mVisualMainIndex != mSelectedMainIndex){
			mainItemPressed(mSelectedMainIndex, false);
		}
	}
}
