/*
 * Shows a list of feature pages, using arguments passed to the fragment, and tracks the page view
 * each time the fragment resumes. sortActivityCreated reads the feature page, section title and
 * numbers-and-links data from the arguments, sets them on an Adapter_Features and, when there is
 * exactly one feature, adds a header row. The header can open the numbers-and-links content in
 * News12WebView. onDestroy lets the adapter call removeWaitAds.
 */
package com.sollario.phone.news12.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_FeaturePage;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.adapters.Adapter_Features;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;

public class Fragment_Features extends BaseFragment
{
	private CO_Omniture _omniData;
	private Adapter_Features _featAdapt;
	
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_features, container, false);
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) 
	{
		try
		{
			News12ActionBar _actionBar = (News12ActionBar)getActivity().findViewById(R.id.action_bar);
			_actionBar.initalise(getActivity());
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.NONE);
			
			// Assumes the arguments hold "featurePage", "featureTitle" and "numbersAndLinks"; if
			// one is missing, the error is caught below and the list stays empty.
			final CO_FeaturePage featurePage = (CO_FeaturePage) getArguments().getSerializable("featurePage");
			_omniData = featurePage.omniture;
	
			String sectionName = getArguments().getString("featureTitle");
			final CO_NumbersAndLinks numbersAndLinks = (CO_NumbersAndLinks) getArguments().getSerializable("numbersAndLinks");

			ListView featureList = (ListView)getView().findViewById(R.id.feature_list);
			_featAdapt = new Adapter_Features(getActivity(), featurePage, sectionName, numbersAndLinks);
			featureList.setAdapter(_featAdapt);

			// The section header is added only when there is exactly one feature; with zero or
			// several features the list has no header.
			if (featurePage.features.size() == 1)
			{
				View header = getLayoutInflater(null).inflate(R.layout.features_header,null);
				TextView tv = (TextView)header.findViewById(R.id.features_section_name);
				tv.setText(sectionName);
				TextView nl = (TextView)header.findViewById(R.id.features_numbers_links);
				// The link appears only when the content is neither null nor empty.
				if (numbersAndLinks.content != null && !numbersAndLinks.content.equals("") )
				{
					nl.setText(getActivity().getString(R.string.features_num_links));
					nl.setVisibility(View.VISIBLE);
					nl.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
		                    Log.d("Marten", numbersAndLinks.content);
							((MainActivity)getActivity()).hasOpenedNewActivity = true;
							Intent intent = new Intent(getActivity(),News12WebView.class);
							intent.putExtra("webTitle", "Numbers and Links");
							// The content itself goes through the "DATA" extra, not a URL.
							intent.putExtra("DATA", numbersAndLinks.content);
			                getActivity().startActivityForResult(intent, REFRESH_KILL);
						}
					});
				}
				else 
				{
					// With the link hidden, the title shrinks to wrap its text instead of keeping
					// its width from the layout.
					nl.setVisibility(View.GONE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
					lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					tv.setLayoutParams(lp);
				}
				
				featureList.addHeaderView(header);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			// Tracks on every resume, including the first, so leaving and coming back counts as a
			// new page view.
			onOmnitureCheck(_omniData);// Tracking
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Null if sortActivityCreated failed before creating the adapter.
			if (_featAdapt != null)
			{
				_featAdapt.removeWaitAds();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
    protected void onOmnitureCheck(CO_Omniture omni)
    {
		// Skips tracking when the feature page has no omniture data.
		if (omni != null)
		{
			try
			{
				News12_TrackingHelper.pageTracking(getActivity(),true,omni);// Pass the 'CO_Omniture' object to track every page view and events
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
