/*
 * Shows sports scores on three ViewFlipper pages (today, yesterday, schedule), chosen with a
 * RadioGroup. View creation sets up the ad and action bar, checks the remembered tab and reads the
 * feed URL from the arguments. Activity creation then downloads the scores feed, shows the current
 * tab's page and fills every page with an expanded list or an empty-state text. The currentTab
 * field links the radio buttons, the flipper and game clicks, and the shown page's tracking data
 * is kept in _omniData so it can be sent again on resume.
 */
package com.sollario.phone.news12.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_Game;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_Scores;
import com.example.news12volleydownloader.customobjects.CO_Sport;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.adapters.ScoresAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Fragment_Scores extends BaseFragment
{
    /**
     * One entry per flipper page, where the list index is the page index and the tab number; it
     * stays null until a download succeeds.
     */
    private ArrayList<CO_Scores> scores;
    private ViewFlipper vf;
    private CO_Omniture _omniData;
    private ProgressDialog _spinnerDialog;
    private RadioGroup rg;
    private String sg = "Sports Scores";

    public String url = "";
    /**
     * 0 is today, 1 yesterday and 2 schedule; it is read when the view is built again so the same
     * button is checked.
     */
    public int currentTab = 0;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("mira","CREATE SOCRTSSDS");

        ((MainActivity)getActivity()).showAdvert();

        News12ActionBar _actionBar = (News12ActionBar)getActivity().findViewById(R.id.action_bar);
        _actionBar.initalise(getActivity());
        _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON,News12ActionBar.ActionBarComponents.NONE);

        View v = inflater.inflate(R.layout.scores_groups, container, false);

        vf = (ViewFlipper)v.findViewById(R.id.scores_flipper);

        rg = (RadioGroup)v.findViewById(R.id.change_score_group);
        // Any value other than 1 or 2 falls back to today.
        rg.check(currentTab == 1 ? R.id.scores_yesterday : currentTab == 2 ? R.id.scores_schedule : R.id.scores_today);

        // The listener is attached only after the remembered tab's button is checked, so that initial
        // selection neither flips the view nor sends tracking.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                Log.d("mira","CHECKING "+checkedId);
                // Each branch flips first and then stores the tab, because
                // setCurrentViewFlipperView reads its parameter, not this field.
                if(checkedId == R.id.scores_today)
                {
                    setCurrentViewFlipperView(0,true);
                    currentTab = 0;
                }
                else if(checkedId == R.id.scores_yesterday)
                {
                    setCurrentViewFlipperView(1,true);
                    currentTab = 1;
                }
                else if(checkedId == R.id.scores_schedule)
                {
                    setCurrentViewFlipperView(2,true);
                    currentTab = 2;
                }
            }
        });
        // The URL must be set here before sortActivityCreated runs, because the download reads the
        // field.
        url = getArguments().getString("scores_link");

		return v;
	}

    /**
     * The parameter shadows the field and the field is not updated here. Tracking data is read and
     * sent before the flip, so if scores is still null or the index has no entry, the exception is
     * caught and the page does not change.
     */
    public void setCurrentViewFlipperView(int currentTab,boolean showOmni)
    {
        try
        {
            _omniData = scores.get(currentTab).omni;
            if(showOmni)
            {
                setupOmniture(_omniData);
            }


            vf.setDisplayedChild(currentTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the first download with tracking on, so the first shown page is reported.
     */
    @Override
	public void sortActivityCreated(Bundle savedInstanceState)
	{
		try
		{
			downloadScoreData(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * showOmni is only passed through to setUpAdapters, which decides whether the page shown after
     * loading sends tracking.
     */
    public void downloadScoreData(final boolean showOmni)
    {
        try
        {
            PSDMFeedManager.getScoresFeed(url, new PSDMFeedManager.PSDMFeedListener()
            {
                @Override
                public void onSuccess(Object result) {
                    setUpAdapters(result,showOmni);
                }

                @Override
                public void onFailure(DownloaderException exception) {
                    // The callback can arrive after the fragment is detached, when getActivity
                    // returns null, so no error is shown then.
                    if(Fragment_Scores.this.getActivity() != null) {
                        News12ErrorHandler.handleVolleyError(Fragment_Scores.this.getActivity(), exception);
                    }
                }
                @Override
                public void onCancelled() {}
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpAdapters(Object result, boolean showOmni)
    {
        try
        {
            // The list order is expected to match the flipper children, so entry 1 fills the
            // yesterday page.
            scores = (ArrayList<CO_Scores>)result;
            setCurrentViewFlipperView(currentTab, showOmni);
            // Every page is filled now, not just the shown one, so switching tabs later needs no
            // new download.
            for (int i = 0; i < scores.size(); i++)
            {
                setUpAndExpand(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpAndExpand(int i)
    {
        try
        {
            // Each flipper child is expected to be a LinearLayout with the empty-message TextView
            // at index 0 and the ExpandableListView at index 1.
            LinearLayout layout = ((LinearLayout) vf.getChildAt(i));
            ExpandableListView ev = (ExpandableListView) layout.getChildAt(1);
            TextView tv = (TextView) layout.getChildAt(0);

            // A day with no sports hides the list and shows the message instead.
            if (scores.get(i).sports.size() > 0) {
                ev.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                ScoresAdapter sa = new ScoresAdapter(getActivity(), scores.get(i));
                sa.mOnGameClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGameClicked(v);
                    }
                };
                ev.setAdapter(sa);
                // Every group is expanded so that games are visible without tapping a sport
                // header.
                for(int j = 0; j < sa.getGroupCount(); j++) {
                    ev.expandGroup(j);
                }
            } else {
                ev.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onGameClicked(View v) {
        try
        {
            if(v.getTag() != null) {
                // The tag holds "group@child"; for example "2@5" picks sport 2 and game 5 from the
                // current tab's scores.
                String[] transfer = ((String) v.getTag()).split("@");
                int groupPos = Integer.parseInt(transfer[0]);
                int childPos = Integer.parseInt(transfer[1]);
                // This relies on currentTab naming the shown page, since the tag holds no day
                // index.
                CO_Scores score = scores.get(currentTab);
                CO_Sport sport = score.sports.get(groupPos);
                CO_Game game = sport.games.get(childPos);

                //Open webview
                ((BaseActivity)getActivity()).hasOpenedNewActivity = true;

                // Opens the game's link full-view in the web view, started for a result through
                // the hosting activity.
                Intent intent = new Intent(getActivity(),
                        News12WebView.class);
                intent.putExtra("webTitle", "News12");
                intent.putExtra("URL", game.link);
                intent.putExtra("useFullView", true);
                ((BaseActivity)getActivity()).startActivityForResult(intent, REFRESH_KILL);
                ((BaseActivity)getActivity()).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value sends nothing, which covers pages whose feed entry has no tracking data.
     */
    private void setupOmniture(CO_Omniture omniData)
    {
        if(omniData != null)
        {
            try {
                News12_TrackingHelper.pageTracking(getActivity(), true, omniData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showSpinnerDialog()
    {
        try {
            if (_spinnerDialog == null) {
                _spinnerDialog = new ProgressDialog(getActivity());
                _spinnerDialog.setMessage(getString(R.string.loading));
                _spinnerDialog.setCancelable(true);
                _spinnerDialog.setCanceledOnTouchOutside(false);
            }

            _spinnerDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissSpinnerDialog()
    {
        try {
            if (_spinnerDialog != null) {
                _spinnerDialog.dismiss();
                _spinnerDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the last shown page's tracking again when the fragment returns to the foreground;
     * before any page has been shown, _omniData is null and nothing is sent.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            if(_omniData != null)
            {
                setupOmniture(_omniData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
