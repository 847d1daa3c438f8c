/*
 * Shows the adverts of one CO_AdvertPage in a pull-to-refresh list and routes each tap by the
 * advert's content type. sortActivityCreated takes the page either from a serialized
 * "singleSection" argument, which sets isSingle, or from the application's shared _sectionFronts
 * list at an index. It then wires click and share listeners into Adapter_SpecialAdverts. A tap
 * reaches onAdvertClicked, which opens a web view, downloads an image gallery, starts the video
 * player, or builds a temporary section front of headlines for MainActivity. A pull refreshes the
 * section, stores the result in the fragment's own page or in the shared list entry, and then
 * fetches alerts before ending the refresh animation.
 */
package com.sollario.phone.news12.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.PSDMSectionFrontRefresh;
import com.example.news12volleydownloader.customobjects.CO_AdvertObject;
import com.example.news12volleydownloader.customobjects.CO_AdvertPage;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.activities.WebViewActivity;
import com.sollario.phone.news12.adapters.Adapter_SpecialAdverts;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Fragment_SpecialAdverts extends BaseFragment{
	/**
	 * Page currently shown. A refresh replaces it in single mode; otherwise it is re-read from the
	 * shared section front list.
	 */
	private CO_AdvertPage advertPage;
	private Adapter_SpecialAdverts specialAdvertAdapt;
	/**
	 * Index into mApplication._sectionFronts and _sectionFrontURLs. Only read when isSingle is
	 * false, and 0 when no argument gives it.
	 */
	private int sectionFrontIndex;
	private String sectionName;
	/**
	 * True when the page came from the "singleSection" argument. A refresh then swaps in a new
	 * adapter instead of writing into the shared list.
	 */
	public boolean isSingle = false;
	/**
	 * Optional receiver of fresh alerts after a refresh, set through
	 * setPullToRefreshAlertListener; it may stay null.
	 */
	private Fragment_ViewPager.PullAlertListener _pal;

	private TextView _temperature;
	private ImageView _weatherIcon;

	private CO_Omniture _omniData;

	private News12ActionBar _actionBar;
	/**
	 * Created on first use by showUpdateDialog and reused for later downloads.
	 */
	private ProgressDialog _updateDialog;
	
	private PullToRefreshListView listView;

	private View.OnClickListener contextListener;
	private View.OnClickListener listener;

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_section_front, container, false);
	}
	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try{
			// A serialized page in the arguments takes priority over the index, so a caller can
			// show a page that is not in the shared list.
			if(getArguments() != null && getArguments().containsKey("singleSection")){
				advertPage =(CO_AdvertPage) getArguments().getSerializable("singleSection");
				isSingle = true;
			}else{
				sectionFrontIndex = getArguments()!=null? getArguments().getInt("section_front_index", 0):0;
				// Assumes the shared entry at this index is a CO_AdvertPage; any other type
				// throws, the outer catch swallows it, and the list gets no adapter.
				advertPage = (CO_AdvertPage) mApplication._sectionFronts.get(sectionFrontIndex);
			}
			sectionName =advertPage._title;
			_omniData = advertPage.omni;
			View.OnClickListener advertOnClick = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						// Clicks that arrive after the fragment is detached are dropped, because
						// getActivity would be null.
						if(isAdded() && getActivity()!=null){
							// The adapter must tag each clickable row with its advert under
							// R.id.currentadvert; views without that tag are ignored.
							CO_AdvertObject advert = (CO_AdvertObject)v.getTag(R.id.currentadvert);
							if(advert!=null){
								onAdvertClicked(advert);
							}	
						}
					} catch (Exception ex) {ex.printStackTrace();}
				}			
			};
			View.OnClickListener shareBtnClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						//Find the parent view
						View parent = (View) v.getParent();
						CO_AdvertObject advert = (CO_AdvertObject)parent.getTag(R.id.currentadvert);
						
						if(advert!=null){
							String region = mApplication._region;
							String regionAB = mApplication._regionAB;
							
							NativeShareHijacker nSH = new NativeShareHijacker(getActivity(),advert.omni,region,regionAB);
							// "{region}" in the subject template is replaced by the region
							// abbreviation, and the headline is appended with no separator.
							String subject = getString(R.string.share_subject).replace("{region}",mApplication._regionAB);
		        			nSH.setupHijacker(subject+advert.headline, advert.shareLink);  
						}					
					} catch (Exception ex) {ex.printStackTrace();}					
				}
			};
			
			//Always Pulltorefresh for specials
			listView = (PullToRefreshListView) getView().findViewById(R.id.section_front_list_view);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Offline pulls show a toast and call onRefreshComplete at once; without that
					// call the refresh indicator would keep spinning.
					if(PS_HttpUtils.isNetworkAvailable(getActivity()))
						onPulltoRefreshPulled(refreshView);
					else{
						Toast.makeText(getActivity(), getString(R.string.offline_refresh), Toast.LENGTH_SHORT).show();
						refreshView.onRefreshComplete();
					}
				}
			});
			
			// -1 marks a page with no known update time, so the pull header keeps its default
			// label.
			if(advertPage._updatedTime!=-1){
				updateLastUpdatedTime(advertPage);
			}
			
			specialAdvertAdapt = new Adapter_SpecialAdverts(getActivity(),advertPage,sectionName);
			// No alerts are passed to this adapter.
			specialAdvertAdapt.alerts =null;
			specialAdvertAdapt.advertOnClickListener = advertOnClick;
			specialAdvertAdapt.shareBtnClicked = shareBtnClicked;
			
			listView.setAdapter(specialAdvertAdapt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//All adverts go through this method.
	private void onAdvertClicked(CO_AdvertObject adv) {
		try {
			String type = adv.content_type;
			// Five content types open a web view, and any type not matched here falls through to
			// the article list branch. A null content_type throws and is caught below.
			if(type.equals("weblink")|| type.equals("quiz") || type.equals("poll") || type.equals("webview") || type.equals("webpage")){
				openWebView(adv);
			}else if(type.equals("imagegallery")){
				downloadImages(adv.link);
			}else if(type.equals("video")){
				if(PS_HttpUtils.isNetworkAvailable(getActivity())){
					((MainActivity)getActivity()).hasOpenedNewActivity = true;
					Intent videoIntent = new Intent(getActivity(), Activity_Video.class);
					Bundle newBundle = new Bundle();
					newBundle.putString("sectionName", adv.sectionName);
					// Activity_Video reads a CO_MediaItem under "mediaItem", so the advert's
					// fields are copied into one.
					CO_MediaItem mediaItem = new CO_MediaItem();
					mediaItem.headline = adv.headline;
					mediaItem.summary = adv.summary;
					mediaItem.time = adv.time;
					mediaItem.link = adv.link;
					mediaItem.content_type = adv.content_type;
					mediaItem.shareLink = adv.shareLink;
					mediaItem.lastUpdated = adv.lastUpdated;
					mediaItem.sectionName = adv.sectionName;
					mediaItem.duration = adv.duration;
					mediaItem.facebookCommentingId = adv.facebookCommentingId;
					mediaItem.image = adv.image;
					mediaItem.omni = adv.omni;
					
					newBundle.putSerializable("mediaItem", mediaItem);
					videoIntent.putExtras(newBundle);
					getActivity().startActivity(videoIntent);
				}else{
					Toast.makeText(this.getActivity(), getActivity().getString(R.string.offline_videos), 	Toast.LENGTH_SHORT).show();
				}
			}else{
				// Turns every advert in the page into a headline so the article view can page
				// through the whole list, starting at the tapped one.
				CO_SectionFront tempSection = new CO_SectionFront();
				tempSection._title = sectionName;
				tempSection._subTitle = "";
				
				ArrayList<CO_HeadlinesItem> tempAL = new ArrayList<CO_HeadlinesItem>();
				
				ArrayList<CO_AdvertObject> ads = advertPage.advertList;
				final int size = ads.size();
				for(CO_AdvertObject advert : ads){
					CO_HeadlinesItem headline = new CO_HeadlinesItem();
					headline.id = advert.id;
					headline.summary = advert.summary;
					headline.time= advert.time;
					headline.pubDate = advert.pubDate;
					headline.lastUpdated = advert.lastUpdated;
					headline.newsLabel = advert.newsLabel;
					headline.sectionName = advert.sectionName;
					headline.link = advert.link;
					headline.content_type = advert.content_type;
					headline.editorsPick = advert.editorsPick;
					headline.cssClass= advert.cssClass;
					headline.shareLink = advert.shareLink;
					headline.facebookCommentingId = advert.facebookCommentingId;
					headline.duration = advert.duration;
					headline.image = advert.image;
					headline.video = advert.video;
					headline.omni = advert.omni;
					
					// An empty title falls back to the headline.
					if(!advert.title.equals(""))
						headline.title = advert.title;
					else
						headline.title = advert.headline;
					
					tempAL.add(headline);
				}
				// Start position is the first headline whose link equals the tapped advert's link.
				// For links a, b, c and a tap on b it is 1. With no match it stays 0, and
				// duplicate links resolve to the first.
				int currentloc = 0;
				final int listL = tempAL.size();
				for(int i=0; i<listL;i++){
					if(tempAL.get(i).link.equals(adv.link)){
						currentloc=i;
						break;
					}
				}
				// Stamped with the current time because this front is built on the spot rather
				// than downloaded.
				tempSection._updatedTime = System.currentTimeMillis();
				tempSection.headlines = tempAL;
				((MainActivity)getActivity()).downloadStoriesForArticles(currentloc, tempSection);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	

	private void downloadImages(final String photoLink) {
		try{
			// The dialog is not cancelable, so only one of the three callbacks below closes it.
			showUpdateDialog(getString(R.string.Downloading));
			PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(getActivity());
			mediaFM.getMediaAlbumFeed(photoLink, new PSDMFeedManager.PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					// If the fragment has lost its activity, the gallery is not opened, but the
					// dialog is still dismissed.
					if(getActivity()!=null){
						CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum)result;

						ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;

						ArrayList<String> picLinks= new ArrayList<String>();
						ArrayList<String> picCaptions= new ArrayList<String>();

						//Populate local picture lists
						for(CO_ImageGalleryAlbumItem img : images){
							picLinks.add(img.image_path);
							picCaptions.add(img.caption);
						}

						((MainActivity)getActivity()).hasOpenedNewActivity = true;
						Intent intent = new Intent(getActivity(), ImageGalleryV2.class);
						intent.putStringArrayListExtra("PicLinks", picLinks);
						intent.putStringArrayListExtra("PicCaps", picCaptions);
						intent.putExtra("GalleryTitle", overLord.name);
						intent.putExtra("ShareLink", overLord.shareLink);
						intent.putExtra("omniData", (Serializable)overLord.omni);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_bottom,R.anim.stay);
					}
					dismissUpdateDialog();
				}

				@Override
				public void onFailure(DownloaderException exception) {
					if(getActivity()!=null)
						News12ErrorHandler.handleVolleyError(getActivity(), exception);
					dismissUpdateDialog();
				}

				@Override
				public void onCancelled() {
					dismissUpdateDialog();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void openWebView(CO_AdvertObject item) {
		try{
			((MainActivity)getActivity()).hasOpenedNewActivity = true;
			// Weblinks open News12WebView with a fixed title. Quiz, poll, webview and webpage open
			// WebViewActivity, with an extra flag for poll or quiz. Both use request code
			// REFRESH_KILL, whose result the activity handles.
			if(item.content_type.equals("weblink")){
				Intent intent = new Intent(getActivity(), News12WebView.class);
				intent.putExtra("webTitle","News12");
				intent.putExtra("URL", item.link );
				getActivity().startActivityForResult(intent, REFRESH_KILL); 			
			}else{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(getActivity().getString(R.string.URL_KEY), item.link);
				if(item.content_type.equals("poll"))
					intent.putExtra("isPoll",true);
				else if(item.content_type.equals("quiz"))
					intent.putExtra("isQuiz", true);
				// Pairs with the bottom-to-top slide transition applied below.
				intent.putExtra("upDownSlide",true);
				getActivity().startActivityForResult(intent, REFRESH_KILL);//open the webview
			}
			getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void onPulltoRefreshPulled(final PullToRefreshBase<ListView> listView) {
		try{
			final String filename = mApplication._region.toLowerCase(Locale.ENGLISH).replace(" ", "");
			String url = advertPage._url;

			Log.d("SpecialsDebug", "URL is " + url);
			// In single mode the fragment's own page is refreshed; otherwise it is replaced by the
			// shared entry at sectionFrontIndex.
			CO_SectionFront currentFront = (CO_SectionFront) advertPage;
			if(!isSingle){
				url = mApplication._sectionFrontURLs.get(sectionFrontIndex);
				Log.d("SpecialsDebug", "URL is " + url + ", number of urls is "+mApplication._sectionFrontURLs.size());
				currentFront = (CO_SectionFront)mApplication._sectionFronts.get(sectionFrontIndex);
			}

			PSDMSectionFrontRefresh refresh = new PSDMSectionFrontRefresh();
			// Success hands off to updatedSection, which ends the refresh after the alert
			// download. Failure and cancel end it here.
			refresh.refreshSectionFront(currentFront, new PSDMFeedManager.PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					updatedSection(listView, result);
				}
				@Override
				public void onFailure(DownloaderException exception) {
					if(listView!=null)
						listView.onRefreshComplete();
				}

				@Override
				public void onCancelled() {
					if(listView!=null)
						listView.onRefreshComplete();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void updatedSection(final PullToRefreshBase<ListView> listView, Object result) {
		try {
			// The click listeners exist only on the old adapter, since they are built once in
			// sortActivityCreated, so they are copied onto the new one.
			if(isSingle){
				advertPage = (CO_AdvertPage)result;
				Adapter_SpecialAdverts newAdapt = new Adapter_SpecialAdverts(getActivity(),advertPage,sectionName);
				newAdapt.alerts = null;
				newAdapt.advertOnClickListener = specialAdvertAdapt.advertOnClickListener;
				newAdapt.shareBtnClicked = specialAdvertAdapt.shareBtnClicked;
				specialAdvertAdapt = newAdapt;
				// Uses the field, the list view itself, not the parameter of the same name.
				this.listView.setAdapter(specialAdvertAdapt);
			}else{
				// Copies headlines, header and omni into the existing shared entry instead of
				// replacing it, so other holders of that object see the new data.
				CO_SectionFront sf = (CO_SectionFront)result;
				mApplication._sectionFronts.get(sectionFrontIndex).headlines = sf.headlines;
				mApplication._sectionFronts.get(sectionFrontIndex).header = sf.header;
				mApplication._sectionFronts.get(sectionFrontIndex).omni = sf.omni;
				// Epoch milliseconds; the UTC zone does not change this value, only field views of
				// the calendar.
				mApplication._sectionFronts.get(sectionFrontIndex)._updatedTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
				advertPage = (CO_AdvertPage) mApplication._sectionFronts.get(sectionFrontIndex);
			}
			// Runs on the current adapter after either branch, then refreshes the "Last Updated"
			// label.
			specialAdvertAdapt.notifyDataSetChanged();
			updateLastUpdatedTime(advertPage);
			if(getActivity()!=null){
				//Download the alerts
				PSDMFeedManager.getAlerts(getString(R.string.alerts_url),  new PSDMFeedManager.PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						if(result!=null){								
							// The alerts are stored on the application and also pushed to the
							// listener when one is set.
							mApplication._alertItems = (CO_Alerts) result;
							if(_pal!=null)
								_pal.alertUpdated( (CO_Alerts) result);							
						}
						if(listView!=null)
							listView.onRefreshComplete();
					}

					@Override
					public void onFailure(DownloaderException exception) {
						exception.mException.printStackTrace();
						if(getActivity()!=null)
							News12ErrorHandler.handleVolleyError(getActivity(), exception);
						if(listView!=null)
							listView.onRefreshComplete();						
					}

					@Override
					public void onCancelled() {
						if(listView!=null)
							listView.onRefreshComplete();
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void updateLastUpdatedTime(CO_SectionFront sectionFront) {
		try{
			// Month is zero-padded, day is not, and the hour uses a 12-hour clock with an AM/PM
			// marker, in the device locale and default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/d/yyyy hh:mm a",Locale.getDefault());
			Date d = new Date(sectionFront._updatedTime);
			String dateString =sdf.format(d);
			// The text appears in the pull-to-refresh header of the list.
			listView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + dateString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Must be set before a refresh for new alerts to reach the listener.
	 */
	public void setPullToRefreshAlertListener(Fragment_ViewPager.PullAlertListener pal) {
		_pal = pal;
	}


	private void showUpdateDialog(String message) {
		// Created once and not cancelable by the user, so a download callback has to dismiss it.
		if(_updateDialog == null){
			_updateDialog = new ProgressDialog(getActivity());
			_updateDialog.setCancelable(false);
		}
		_updateDialog.setMessage(message);
		_updateDialog.show();
	}

	private void dismissUpdateDialog() {
		// Safe to call before any dialog exists; it then does nothing.
		if(_updateDialog !=null){
			_updateDialog.dismiss();
		}
	}	

}
