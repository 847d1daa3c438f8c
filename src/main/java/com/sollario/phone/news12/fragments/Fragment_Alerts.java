/*
 * Alerts screen with two pages in a flipper: push-alert settings and a list of followed articles,
 * switched by a radio group. On activity creation it reads the saved master switch state and the
 * comma-separated list of followed tags from shared preferences, then builds both pages. The
 * master switch turns Urban Airship push on or off and saves the choice. Each alert checkbox adds
 * or removes its tag in Urban Airship's tag set and in mUserTags, which is then written back to
 * preferences. The action bar shows an Edit/Done button only on the followed page.
 */
package com.sollario.phone.news12.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.customobjects.CO_UAItem;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.AlertsActivity;
import com.sollario.phone.news12.adapters.Adapter_AlertsFollowing;
import com.sollario.phone.news12.adapters.Adapter_AlertsManage;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class Fragment_Alerts extends BaseFragment implements News12ActionBar.ActionBarListener {

    /**
     * Tags the user follows, parsed from the "urbanairshipalerts" preference. The same list object
     * is handed to the manage adapter, so changes made here are visible to it.
     */
    public ArrayList<String> mUserTags = null;
    public String mUserAlerts = null;
    public ArrayList<CO_UAItem> mUaItems = null;
    public Adapter_AlertsManage mAlertsAdapter;
    public Adapter_AlertsFollowing mAlertsFollowingAdapter;
    /**
     * Mirrors the master switch; it seeds the adapter's mChecksEnabled so child checkboxes start
     * enabled or disabled.
     */
    public boolean mAlertsEnabled = false;
    public boolean mIsEditMode = false;
    public ExpandableListView mAlertsManageLV;
    public RecyclerView mAlertsFollowingLV;
    SharedPreferences userPrefs = null;
    private ViewFlipper mAlertsFlipper;
    private ProgressDialog _updateDialog;
    private Switch mUASwitcher;
    private RadioGroup mAlertsRadioGroup;
    private Thread mLoadThread;

    public Fragment_Alerts() {
        super();
    }

    /**
     * Index of the one expanded group in the manage list, or -1 before any group has expanded.
     */
    private int lastExpandedPosition = -1;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts, container, false);
        mAlertsManageLV = (ExpandableListView) view.findViewById(R.id.alerts_frag_expandablelistview);
        mUASwitcher = (Switch) view.findViewById(R.id.alerts_frag_globalcheck);//pushActivated
        mAlertsFlipper = (ViewFlipper) view.findViewById(R.id.alerts_frag_flipper);
        mAlertsRadioGroup = (RadioGroup) view.findViewById(R.id.alerts_frag_radiogroup);
        mAlertsFollowingLV = (RecyclerView) view.findViewById(R.id.alerts_frag_following_list);
        return view;
    }

    @Override
    public void sortActivityCreated(Bundle savedInstanceState) {
        try {
            // isStartup is true so the action bar gets its listener and logo once; the following
            // page starts hidden, so no Edit button yet.
            setupActionBar(true, false);

            _updateDialog = new ProgressDialog(getActivity());
            _updateDialog.setMessage("Loading...");
            _updateDialog.setCancelable(true);
            _updateDialog.setCanceledOnTouchOutside(false);

            userPrefs = this.getActivity().getSharedPreferences(News12Application.mSharedPreferencesName,
                    Context.MODE_PRIVATE);

            mUaItems = mApplication.mUrbanTags;

            // The switch is checked here before setupAlertsManage attaches its listener, so
            // restoring the saved state does not re-run the push enable calls.
            if (userPrefs.contains("pushActivated")) {
                if (userPrefs.getString("pushActivated", "0").equals("1")) {
                    mUASwitcher.setChecked(true);
                    mAlertsEnabled = true;//for all the alerts children objects
                }
            }
            mUserAlerts = userPrefs.getString("urbanairshipalerts", null);

            mUserTags = new ArrayList<String>();//list of things we're following
            // Trailing or doubled commas produce no empty tags, because StringTokenizer skips
            // empty tokens; "a,b," yields ["a", "b"].
            if (mUserAlerts != null) {
                StringTokenizer stringtokenizer = new StringTokenizer(mUserAlerts, ",");
                while (stringtokenizer.hasMoreElements())
                    mUserTags.add(stringtokenizer.nextToken());
            }


            // Order matters: both setups read mUserTags, mUaItems and mAlertsEnabled, which must
            // already be filled in above.
            setupAlertsManage();
            setupAlertsFollowing();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupActionBar(boolean isStartup, boolean isFollowing) {
        try {

            News12ActionBar actionBar = (News12ActionBar) getView().findViewById(R.id.article_actionbar);

            // Listener wiring and the activity logo are done once, at startup; later calls only
            // swap the right-hand button.
            if (isStartup) {
                actionBar.setActionbarListener(this);
                actionBar.initalise(getActivity());
                ((AlertsActivity) getActivity()).changeLogo((ImageView) actionBar.findViewById(R.id.actionbar_image));
            }

            // The followed articles page has an Edit/Done button that shows the unfollow controls.
            if (isFollowing) {
                actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.RIGHTTEXT);
                actionBar.setRightButtonText(mIsEditMode ? "Done" : "Edit");
                actionBar.setActionBarContextButtonListener(new News12ActionBar.ActionBarContextButtonListener() {
                    @Override
                    public void contextButton(View v) {
                        // Toggling flips the flag, pushes it to the adapter so rows redraw with or
                        // without unfollow controls, then calls back in to relabel the button.
                        mIsEditMode = !mIsEditMode;
                        mAlertsFollowingAdapter.mIsEditMode = mIsEditMode;
                        mAlertsFollowingAdapter.notifyDataSetChanged();
                        setupActionBar(false, true);
                    }
                });
            } else {
                actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
                actionBar.setActionBarContextButtonListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupAlertsManage() {
        try {
            mUASwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        //alter all the checkboxes within group
                        //the current value of the switch, update your preference and constraints
                        mAlertsAdapter.mChecksEnabled = isChecked;
                        mAlertsAdapter.notifyDataSetChanged();

                        if (isChecked) {
                            UAirship.shared().getPushManager().setPushEnabled(true);
                            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
                            UAirship.shared().getPushManager().setChannelTagRegistrationEnabled(true);
                            // The alias is the saved username joined to the device model, for
                            // example "jdoe_Pixel 3".
                            String alias = userPrefs.getString(getString(R.string.pref_prev_username), null) + "_" + android.os.Build.MODEL;
                            UAirship.shared().getPushManager().setAlias(alias);
                            Log.d("joss", "" + UAirship.shared().getPushManager().getChannelId());
                            SharedPreferences.Editor editor = userPrefs.edit();
                            editor.putString("pushActivated", "1");
                            editor.commit();
                            mAlertsEnabled = true;
                        } else {
                            //Now disable the Alerts services while after switch is checked
                            UAirship.shared().getPushManager().setPushEnabled(false);
                            UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                            UAirship.shared().getPushManager().setChannelTagRegistrationEnabled(false);
                            // Turning alerts off also clears the alias and stops tag registration,
                            // and stores "0" so the switch starts unchecked next time.
                            UAirship.shared().getPushManager().setAlias(null);
                            SharedPreferences.Editor editor = userPrefs.edit();
                            editor.putString("pushActivated", "0");
                            editor.commit();
                            mAlertsEnabled = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                //add these tags to the user's following list
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    try {
                        // Each checkbox carries its tag string as a view tag; rows without one are
                        // ignored.
                        String tag = (String) buttonView.getTag(R.id.alertsua_tagalert);
                        if (tag != null) {

                            if (isChecked) {
                                Set<String> newTags = new HashSet<String>();
                                newTags = UAirship.shared().getPushManager().getTags();
                                newTags.add(tag);// checked item
                                Log.v("Windsor", "Print new Tags: " + newTags);
                                UAirship.shared().getPushManager().setTags(newTags);
                                // The contains check keeps the saved list free of duplicates when
                                // the same tag is checked again.
                                if (!mUserTags.contains(tag)) {
                                    mUserTags.add(String.valueOf(tag));
                                }
                            } else {
                                Set<String> newTags = new HashSet<String>();
                                newTags = UAirship.shared().getPushManager().getTags();
                                newTags.remove(tag);
                                Log.v("Windsor", "Print new Tags: " + newTags);
                                UAirship.shared().getPushManager().setTags(newTags);

                                mUserTags.remove(String.valueOf(tag));
                            }
                            // Runs after either branch so the preference always matches mUserTags.
                            updateRecords();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };

            mAlertsAdapter = new Adapter_AlertsManage(getActivity());
            mAlertsAdapter.mUserTags = mUserTags;
            mAlertsAdapter.mUaItems = mUaItems;
            mAlertsAdapter.mChecksEnabled = mAlertsEnabled;
            mAlertsAdapter.mOnCheckedChangeListener = mOnCheckedChangeListener;

            mAlertsManageLV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets the list expand or collapse the group itself; only the
                    // expand listener adds behaviour.
                    return false;//false keeps the default expand/collapse behaviour
                }
            });

            mAlertsManageLV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    try {
                        // Only one group stays open: expanding a different group collapses the
                        // previous one.
                        if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                            mAlertsManageLV.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            mAlertsManageLV.setAdapter(mAlertsAdapter);

            // Group 0 starts expanded, and the height below assumes exactly that.
            mAlertsManageLV.expandGroup(0);
            int oneGroupHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.item_alerts_height);
            int oneChildHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.item_alerts_height);
            int dividerHeight = mAlertsManageLV.getDividerHeight();

            // The list sits inside a ScrollView, so it gets a fixed height sized to its rows with
            // group 0 open. The same dimension resource supplies both row heights. Example: 4
            // groups, 3 children in group 0, 100px rows and a 2px divider give 3*100 + 200 + 3*100
            // + (3+3)*2 = 812px.
            int groupCount = mAlertsAdapter.getGroupCount() - 1;
            int finalHeight = oneChildHeight * groupCount;
            finalHeight += (oneGroupHeight + oneGroupHeight);

            int myTownsCount = mAlertsAdapter.getChildrenCount(0);

            finalHeight += (oneChildHeight * myTownsCount);
            finalHeight += (groupCount + myTownsCount) * dividerHeight;

            ViewGroup.LayoutParams params = mAlertsManageLV.getLayoutParams();
            params.height = finalHeight;
            mAlertsManageLV.setLayoutParams(params);
            mAlertsManageLV.requestLayout();

            ScrollView scrollView = (ScrollView) getView().findViewById(R.id.alerts_frag_manage_scrollview);
            if (scrollView != null) {
                // Resetting to the top keeps the switch in view after the list height changes.
                scrollView.scrollTo(0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The second page lists the followed articles; unfollowing one drops it from the saved list.
     */
    private void setupAlertsFollowing() {
        try {
            mAlertsFollowingAdapter = new Adapter_AlertsFollowing(getActivity(), mApplication.mFollowedItems);
            mAlertsFollowingAdapter.mSimpleInterfaceListener = new Listeners.SimpleInterfaceListener() {
                @Override
                public void SimpleListenerComplet(Object data) {
                    // Unfollowing removes the item from the application's shared list and persists
                    // it before the list redraws.
                    mApplication.mFollowedItems.remove(data);
                    mApplication.saveFollowedArticles();
                    mAlertsFollowingAdapter.notifyDataSetChanged();
                }
            };
            mAlertsFollowingLV.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAlertsFollowingLV.setAdapter(mAlertsFollowingAdapter);

            mAlertsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    boolean isFollowing = checkedId == R.id.alerts_frag_following_radio;
                    // Flipper child 1 is the followed list and child 0 is the manage page; the
                    // action bar is updated to match the page shown.
                    mAlertsFlipper.setDisplayedChild(isFollowing ? 1 : 0);
                    setupActionBar(false, isFollowing);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRecords() {
        try {
            mUserAlerts = userPrefs.getString("urbanairshipalerts", null);

            for (String tag : mUserTags) {
                Log.e("seiji", "tag: " + tag);
            }

            // Every tag is written with a trailing comma, for example ["a", "b"] becomes "a,b,",
            // which the tokenizer in sortActivityCreated reads back correctly.
            StringBuilder userPrefsAsString = new StringBuilder();
            int tagCount = mUserTags.size();
            for (int i = 0; i < tagCount; i++) {
                userPrefsAsString.append(mUserTags.get(i) + ",");
            }

            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString("urbanairshipalerts", userPrefsAsString.toString());
            // commit writes synchronously, so the saved list is up to date before the next
            // checkbox change.
            editor.commit();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void backButton() {
        ((AlertsActivity) getActivity()).finished();
    }

}
