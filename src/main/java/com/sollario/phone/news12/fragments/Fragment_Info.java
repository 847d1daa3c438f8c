/*
 * Builds an information screen whose list rows come from the `items` array, with the parallel
 * `links` array deciding what each tap does. The "feedback" row opens an email chooser, and URLs
 * containing "tos", "privacy" or "faq" open `WebViewActivity`. Other non-empty links open
 * `Basic_Web_View`, and the version and legal rows do nothing. Setup also fills page-tracking
 * data, which `onResume` sends once it exists.
 */
package com.sollario.phone.news12.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.Basic_Web_View;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.WebViewActivity;
import com.sollario.phone.news12.adapters.SimpleAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 
 * A class which represent a Fragment in our Application
 * 
 */
public class Fragment_Info extends BaseFragment {
	/**
	 * Stays null until `sortActivityCreated` runs to its end; if anything before it throws,
	 * `onResume` sends no tracking.
	 */
	private CO_Omniture _omniData;
	/**
	 * Indexed by the tapped row position, so it must keep the same length and order as `items`.
	 */
	private String[] links;

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, container, false);

		return view;
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try {
	
			((MainActivity) getActivity()).showAdvert();

			News12ActionBar _actionBar = ((MainActivity) getActivity())
					.getActionBarNEWS12();

			_actionBar.initalise(getActivity());
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON,
					News12ActionBar.ActionBarComponents.NONE);
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;

			ListView list = (ListView) getView().findViewById(R.id.info_nav_list);
			int date = Calendar.getInstance().get(Calendar.YEAR);
			// replace the date string placeholder with the number
			String legalDate = getResources().getString(R.string.info_legal).replace("{date}", ""+date);
			final String[] items = { "FAQ", "Contact Us", "Feedback",
					"Terms of Service", "Privacy Policy", "News 12 Version "
							+ versionName, legalDate };
			// The version and legal rows map to "", which fails every branch of the click
			// listener, so tapping them does nothing.
			links = new String[] { getString(R.string.info_url_faq),
					getString(R.string.info_url_contact_us), "feedback",
					getString(R.string.info_url_terms),
					getString(R.string.info_url_privacy), "", "" };
			SimpleAdapter adapter = new SimpleAdapter(list.getContext(), items,
					0, null);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					// The exact "feedback" check runs first; the substring tests come next, so a
					// link containing "tos", "privacy" or "faq" never reaches the `Basic_Web_View`
					// branch.
					if (links[arg2].equals("feedback")) {

						Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.fromParts("mailto", getString(R.string.feedback_email), null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
								getString(R.string.feedback_subject));

						getActivity().startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_intentchooser_title)));
					} else if (links[arg2].contains("tos")
							|| links[arg2].contains("privacy")
							|| links[arg2].contains("faq")) {
						((MainActivity) getActivity()).hasOpenedNewActivity = true;
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra(getString(R.string.URL_KEY), links[arg2]);
						if (links[arg2].contains("tos")) {
							intent.putExtra("", "");
						} else if (links[arg2].contains("privacy")) {
						}
						intent.putExtra("openInBrowser", false);
						// This is called on the activity, so the result for `REFRESH_KILL` is
						// delivered to the activity's `onActivityResult`, not to this fragment.
						getActivity().startActivityForResult(intent, REFRESH_KILL);
						// This must follow `startActivityForResult` to replace the default
						// transition with the slide animation.
						getActivity().overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);

					} else if (links[arg2].length() > 0) {
						((MainActivity) getActivity()).hasOpenedNewActivity = true;
						Intent intent = new Intent(getActivity(),
								Basic_Web_View.class);
						intent.putExtra(getString(R.string.URL_KEY), links[arg2]);
						intent.putExtra("openInBrowser", false);
						getActivity().startActivityForResult(intent, REFRESH_KILL);
						getActivity().overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
					
				}
			});

			_omniData = new CO_Omniture();
			_omniData._contentTitle = "services";
			_omniData._contentType = "front";
			// `Locale.ENGLISH` keeps lowercasing independent of the device language; a region of
			// "Bronx" gives "android phone:news 12 bronx:services".
			_omniData._hierarchy = "android phone:"+"news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services";
			_omniData._pageName = "android phone - info - " + "news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services" + " - " + "front";
			
			
		} catch (Exception e) {
			// Any failure, such as a host that is not `MainActivity`, skips the remaining setup,
			// including the tracking data.
			e.printStackTrace();
		}
	
	}

	/**** Method for Setting the Height of the ListView dynamically. ****/ 
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// The height is computed by measuring every adapter row at the list's width, then adding
		// one divider between each pair of rows.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		return;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
		View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, null, listView);

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED); 
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		// For example, 3 rows of 48px with a 2px divider give 144 + 2×2 = 148px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
		listView.setLayoutParams(params); 
		listView.requestLayout();

	}

	
	protected void onOmnitureCheck(CO_Omniture omni)
	{
		// A null object is ignored, and tracking errors are only logged, so resuming the screen is
		// never interrupted.
		if(omni!=null)
		{
			try {
		 		  News12_TrackingHelper.pageTracking(getActivity(), true,omni);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(_omniData!=null)
			onOmnitureCheck(_omniData);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	
}
