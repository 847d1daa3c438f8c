/*
 * Shows one section front, a list of headlines kept in the shared mApplication._sectionFronts list
 * at sectionFrontIndex, in a pull-to-refresh list, and opens a tapped headline according to its
 * content_type: in the video player, the image gallery, a web view, or the activity's article
 * flow. A pull reloads the front through PSDMSectionFrontRefresh, writes the new data back into
 * the shared entry and rebuilds the adapter. It then fetches alerts and asks for a native ad
 * again. checkPolar requests that ad only while the front's _polarChecked flag is false, and
 * sortPolarItem merges a filled ad into the headlines and rebuilds the list. sortActivityCreated
 * must set sectionFrontIndex before setupPulltoRefreshData and checkPolar read the shared entry.
 */
package com.sollario.phone.news12.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.PSDMSectionFrontRefresh;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_Image;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.activities.WebViewActivity;
import com.sollario.phone.news12.adapters.Adapter_Section_Front;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.polar.mediavoice.DFPAdUnit;
import me.polar.mediavoice.NativeAd;
import me.polar.mediavoice.NativeAdError;
import me.polar.mediavoice.NativeAdListener;
import me.polar.mediavoice.NativeAdRequest;

import org.json.JSONObject;

public class Fragment_Section_Front extends BaseFragment{
	/**
	 * Points at the shared entry for this front; setupPulltoRefreshData and updatedSection
	 * reassign it, and clicks resolve rows against its headlines.
	 */
	private CO_SectionFront sectionFront;
	public PullToRefreshListView listview; 
	public Adapter_Section_Front adapter;
	
	private ProgressDialog _updateDialog;
	/**
	 * Index into both mApplication._sectionFronts and mApplication._sectionFrontURLs.
	 */
	private int sectionFrontIndex;
	
	/**
	 * Told about freshly fetched alerts after a refresh; it may be null, so every use is guarded.
	 */
	private Fragment_ViewPager.PullAlertListener _pal;
	
	//POLAR
	protected NativeAdRequest mAdRequest = null;

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_section_front, container, false);
	}

	AssetManager assMan;
	InputStream istr;
	
	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try{
		listview = (PullToRefreshListView) getView().findViewById(R.id.section_front_list_view);
		// With no arguments, or no "section_front_index" key, the fragment shows front 0.
		sectionFrontIndex = ((getArguments() != null)?getArguments().getInt("section_front_index", 0):0);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When offline no refresh callback will ever arrive, so the spinner is stopped
				// here by hand.
				if(PS_HttpUtils.isNetworkAvailable(getActivity())){
					onPulltoRefreshPulled(refreshView);
				}else{
					Toast.makeText(
							getActivity(),
							getString(R.string.offline_refresh),
							Toast.LENGTH_SHORT).show();
					refreshView.onRefreshComplete();
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,
					long arg3) {
				try{
				int headlines = sectionFront.headlines.size();
				 // Positions 0 and 1 are not treated as headlines; only rows from 2 up to the
				 // adapter's count are resolved to a headline.
				 if (position > 1 && position < adapter.getCount()) {
					 // The row's tag holds a view holder whose mData is the headline drawn in that
					 // row.
					 Adapter_Section_Front.SectionFrontItemViewHolder viewHolder = (Adapter_Section_Front.SectionFrontItemViewHolder) view.getTag();
					 CO_HeadlinesItem header =  viewHolder.mData;
					 if(header != null){
						 // The row's headline is looked up in sectionFront.headlines by both link
						 // and title, giving the index that the article flow needs. cnt stays -1
						 // when nothing matches; the get below then throws and the outer catch
						 // ends the click handling.
						 int cnt = -1;
						 for (int i =0 ; i < headlines ; i++ ) {
							 if(sectionFront.headlines.get(i).link.equals(header.link) && sectionFront.headlines.get(i).title.equals(header.title)){
								//MATCHED
								 cnt = i;
								 break;
							 }
						 }
					
	
						 header = sectionFront.headlines.get(cnt);
						 Log.e("SectionFrontLog", cnt+"_header: " +header.title);
	
						 // Each content type has a plain and a "polar_" form, and both forms take
						 // the same action.
						 if (header.content_type.equals("video") || header.content_type.equals("polar_video")) {
							 // Videos need the network; offline taps only show a toast and start
							 // nothing.
							 if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
								CO_MediaItem video = new CO_MediaItem();
								video.headline = header.title; 
								video.summary = header.summary;
								video.time = header.time;
								video.link = header.link;
								video.content_type = header.content_type;
								video.shareLink = header.shareLink;
								video.duration = header.duration; 
								((MainActivity) getActivity()).hasOpenedNewActivity = true;
								Bundle newBundle = new Bundle();
								// The section is passed as title and subtitle joined by a colon.
								newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
								newBundle.putSerializable("mediaItem", video);
								Intent intent = new Intent(getActivity(), Activity_Video.class);
								intent.putExtras(newBundle);
								getActivity().startActivity(intent);
							} else {
								Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
							}
							}else if(header.content_type.equals("imagegallery") || header.content_type.equals("polar_imagegallery")){
								// A gallery is downloaded first; the gallery screen opens only
								// after the album feed arrives.
								downloadImages(header.link);			
							}else if(header.content_type.equals("weblink") || header.content_type.equals("polar_weblink")){
								// Weblink, quiz, poll, webview and webpage all go to openWebView,
								// which picks the screen and flags from the content type.
								openWebView(header);
							}else if(header.content_type.equals("quiz") || header.content_type.equals("polar_quiz")){
								openWebView(header);
							}else if(header.content_type.equals("poll") || header.content_type.equals("polar_poll")){
								openWebView(header);
							}else if(header.content_type.equals("webview") || header.content_type.equals("polar_webview")){
								openWebView(header);
							}else if(header.content_type.equals("webpage") || header.content_type.equals("polar_webpage")){
								openWebView(header);
							}else {
								 ((MainActivity) getActivity()).downloadStoriesForArticles(cnt);
						 }
					 }
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		// Builds the list first, so sectionFront is set before checkPolar reads its _polarChecked
		// flag.
		setupPulltoRefreshData();
		
		checkPolar();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void checkPolar(){
		try{
		// Runs only online and only while this front has not been checked, so each front asks for
		// an ad at most once until updatedSection clears the flag.
		if (PS_HttpUtils.isNetworkAvailable(getActivity()) && !sectionFront._polarChecked) {
			//SORT POLAR ITEM
			
			String polarId = getActivity().getResources().getString(R.string.polar_dfp_id);
			// The configured ad unit id carries a "{region}" placeholder, which is replaced with
			// the application's _regionAB value.
			String adUnit = polarId.replace("{region}", mApplication._regionAB);
			String polarSize = getActivity().getResources().getString(R.string.polar_dfp_size);
			
			DFPAdUnit polarItem = new DFPAdUnit(adUnit, polarSize, null);
			
			NativeAdListener adlist = new NativeAdListener() {
				@Override
				public void onFill(NativeAd nativeAd) {
					sortPolarItem(nativeAd);
				}
				@Override
				public void onError(NativeAdError nativeAdError) {
					
					// A failed ad still marks the front as checked, so it is not asked again until
					// the next refresh. The flag is only set while the fragment is attached.
					if(getActivity() != null && isAdded()){
						Log.e("SectionFrontLog", "NatievAdListnerError: " + nativeAdError.getCause());		
					
						//Polar Error
						mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = true;
					}
				}
			};
			
			// Cancels any earlier request so that only the newest one can deliver a fill.
			if (mAdRequest != null) {
				mAdRequest.cancel();
			}
			String polarPropId = getActivity().getResources().getString(R.string.polar_propertyid);
			mAdRequest = new NativeAdRequest.Builder(getActivity(), polarPropId, polarItem, polarItem.getClass().getSimpleName(), adlist).build();
			mAdRequest.start();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void sortPolarItem(NativeAd nativeAd) {
		try{
		// Builds a headline from the ad. The link falls back from the "link" custom field to
		// "feedUrl", and the content type falls back from "content_type" to "contentType".
		CO_HeadlinesItem polarItem = new CO_HeadlinesItem();
		polarItem.title = nativeAd.getTitle();
		polarItem.summary = nativeAd.getDescription();
		polarItem.link = nativeAd.getCustomFields().getProperty("link","");
		if (polarItem.link.equals("")) {
			polarItem.link = nativeAd.getCustomFields().getProperty("feedUrl", "");
		}
		polarItem.content_type = nativeAd.getCustomFields().getProperty("content_type","");
		if (polarItem.content_type.equals("")) {
			polarItem.content_type = nativeAd.getCustomFields().getProperty("contentType", "");
		}
		
		//IMAGES
		CO_Image image = new CO_Image();
		// Small and search images ask for 258 by 128 thumbnails and the list image asks for 84 by
		// 47. String concatenation turns each returned value into text.
		image.imagePath_Small = "" + nativeAd.getThumbnailImageUri(258, 128);
		image.imagePath_Search = "" + nativeAd.getThumbnailImageUri(258, 128);
		image.imagePath_List = "" + nativeAd.getThumbnailImageUri(84, 47);
		polarItem.image = image;
		
		//PARTNERLOGO
		JSONObject technicalJSON = nativeAd.getRawContent();
		// The sponsor logo's href is appended to the configured picture URL, followed by
		// "&w=250&h=250". If "sponsor" or "logo" is missing, optJSONObject gives null, the next
		// call throws, and the outer catch ends the method.
		JSONObject sponsor = technicalJSON.optJSONObject("sponsor");
		JSONObject logo = sponsor.optJSONObject("logo");
		
		String picture_logo = this.getResources().getString(R.string.polar_picture_url) + logo.optString("href");
		picture_logo = picture_logo.concat("&w=250&h=250");
		polarItem.polarLabelPicture = picture_logo;
		
		Log.e("SectionFrontLog", "sortPolarItem: " + image.imagePath_Small);
		
		// The ad is merged only when it has both a content type and a link. Either way the front
		// ends up flagged as checked, so a single fill or failure ends the asking.
		if (!polarItem.content_type.equals("") && !polarItem.link.equals("")) {
			mApplication._sectionFronts.get(sectionFrontIndex).headlines = StaticUtils.getHeadlinesWithPolar(mApplication._sectionFronts.get(sectionFrontIndex).headlines, polarItem);
			mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = true;
			// The rebuild is posted to the list view's message queue, so setupPulltoRefreshData
			// runs on the UI thread.
			listview.post(new Runnable() {
						@Override
						public void run() {
							try{
							setupPulltoRefreshData();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
			});
		}else{
			//Polar Error
			mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = true;
		}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void downloadImages(String photoLink) {
		try{
		// The dialog is shown before the request. Success, failure and cancel each dismiss it.
		showUpdateDialog(getActivity().getString(R.string.Downloading));
		PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(getActivity());			
		mediaFM.getMediaAlbumFeed(photoLink, new PSDMFeedManager.PSDMFeedListener() {
			@Override
			public void onSuccess(Object result) {
				// If the fragment has detached, the gallery is not opened, but the dialog is still
				// dismissed below.
				if (getActivity() != null) {//FRAGMENT MAY NO LONGER BE ATTACHED
					CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum) result;
					ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;
			        ArrayList<String> picLinks = new ArrayList<String>();
			        ArrayList<String> picCaptions = new ArrayList<String>();
					// Links and captions are built as parallel lists, so the same index pairs an
					// image with its caption.
					for (CO_ImageGalleryAlbumItem img : images) {
						picLinks.add(img.image_path);
						picCaptions.add(img.caption);
					}
					
					((MainActivity) getActivity()).hasOpenedNewActivity = true;
					Intent intent = new Intent(getActivity(),ImageGalleryV2.class);
					intent.putStringArrayListExtra("PicLinks",picLinks);
					intent.putStringArrayListExtra("PicCaps",picCaptions);
					intent.putExtra("GalleryTitle", overLord.name);
					intent.putExtra("ShareLink", overLord.shareLink);
					intent.putExtra("omniData",(Serializable) overLord.omni);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);			
				} 
				
				if(_updateDialog != null){
					_updateDialog.dismiss();
				}
			}

			@Override
			public void onFailure(DownloaderException exception) {
				if (getActivity() != null) {
					// Errors are reported only while an activity is attached.
					News12ErrorHandler.handleVolleyError(getActivity(), exception);
				} 
				
				if(_updateDialog != null){
					_updateDialog.dismiss();
				}
			}

			@Override
			public void onCancelled() {
				if(_updateDialog != null){
					_updateDialog.dismiss();
				}
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void openWebView(CO_HeadlinesItem item) {
		try{
		 ((MainActivity) getActivity()).hasOpenedNewActivity = true;
		 //We check the article content type to know which solution we will use to display the urls.
		 if(item.content_type.equals("weblink") || item.content_type.equals("polar_weblink")){	
			 // Weblinks open in News12WebView with the fixed title "News12"; every other type
			 // opens in WebViewActivity.
			 Intent webBrowser = new Intent(getActivity(), News12WebView.class);
			 	
			 webBrowser.putExtra("webTitle","News12");
			 webBrowser.putExtra("URL",item.link);
			 getActivity().startActivityForResult(webBrowser, REFRESH_KILL);
		 }else{
			 Intent intent = new Intent(getActivity(),WebViewActivity.class);
			 intent.putExtra(getActivity().getString(R.string.URL_KEY), item.link);
			 
			 // Polls and quizzes get an extra boolean so WebViewActivity can tell them apart from
			 // plain pages.
			 if(item.content_type.equals("poll") || item.content_type.equals("polar_poll")){
				 intent.putExtra("isPoll", true);
			 }else if(item.content_type.equals("quiz") || item.content_type.equals("polar_quiz")){
				 intent.putExtra("isQuiz", true);
			 }		 	
			 intent.putExtra("upDownSlide", true);
			 getActivity().startActivityForResult(intent, REFRESH_KILL);
		 }
		 // Both paths start for a result with REFRESH_KILL and share the bottom-to-top slide
		 // animation.
		 getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}
	
	private void updateLastUpdatedTime(CO_SectionFront sectionFront){
		// Uses a 12-hour clock with a marker, so a time of 13:05 is shown as "01:05 PM", in the
		// default time zone.
		SimpleDateFormat format = new SimpleDateFormat(
				"MM/d/yyyy hh:mm a", Locale.getDefault());        
		Date date = new Date(sectionFront._updatedTime); 
		String dateString = format.format(date);
		
		listview.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + dateString);
	}

	protected void setupPulltoRefreshData() {
		try{
		// Looks the list view up again through a local that shadows the field.
		final PullToRefreshListView listview = (PullToRefreshListView) getView().findViewById(R.id.section_front_list_view);
		sectionFront = mApplication._sectionFronts.get(sectionFrontIndex);
		// An _updatedTime of -1 leaves the last-updated label untouched.
		if(sectionFront._updatedTime != -1){
			updateLastUpdatedTime(sectionFront);			
		}
		CO_Alerts alerts = mApplication._alertItems;
		// Copies the first two navigation items; subList(0, 2) throws on a list shorter than two,
		// and the catch then leaves the list without a new adapter.
		ArrayList<CO_NavigationItem> navItems = new ArrayList<CO_NavigationItem>(mApplication._navigationItems.subList(0, 2));

		adapter = new Adapter_Section_Front(getActivity(),
												sectionFront, 
												alerts, 
												navItems);
		
		listview.setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	protected void onPulltoRefreshPulled(final PullToRefreshBase<ListView> listView) {
		try{
		mApplication._region.toLowerCase(Locale.ENGLISH).replace(" ", "");
		String url = mApplication._sectionFrontURLs.get(sectionFrontIndex);
		
		Log.d("SectionRefresh", "URL is " + url + ", number of urls is " + mApplication._sectionFrontURLs.size());
		
		final CO_SectionFront currentFront = mApplication._sectionFronts.get(sectionFrontIndex);
		PSDMSectionFrontRefresh refresh = new PSDMSectionFrontRefresh();
		// On success the spinner keeps running until the alerts request in updatedSection
		// finishes. Failure and cancel stop it here.
		refresh.refreshSectionFront(currentFront, new PSDMFeedManager.PSDMFeedListener() {
			
			@Override
			public void onSuccess(Object result) {
				updatedSection(listview, result);
			}
			
			@Override
			public void onFailure(DownloaderException exception) { 
				if(listView != null){
					listView.onRefreshComplete();//Let the PTR know to stop spinning
				}
			}

			@Override
			public void onCancelled() {
				if(listView != null){
					listView.onRefreshComplete();//Let the PTR know to stop spinning
				}
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters here. The shared entry is overwritten and its _polarChecked reset before
	 * checkPolar runs at the end; otherwise checkPolar would skip the new ad request.
	 */
	private void updatedSection(final PullToRefreshBase<ListView> listView, Object result){
		try{
		//Section front has been updated, now pump it into the adapter
		if (isAdded() && getActivity() != null) {
			CO_SectionFront sf = (CO_SectionFront) result;
			// Only headlines, header and omni are copied from the result into the shared entry;
			// other fields of the existing entry are kept.
			mApplication._sectionFronts.get(sectionFrontIndex).headlines = sf.headlines;
			mApplication._sectionFronts.get(sectionFrontIndex).header = sf.header;
			mApplication._sectionFronts.get(sectionFrontIndex).omni= sf.omni;
			mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = false; //SET THAT WE WANT TO CHECK THE AD AGAIN
			sectionFront = mApplication._sectionFronts.get(sectionFrontIndex);
			CO_Alerts alerts = mApplication._alertItems;
			ArrayList<CO_NavigationItem> navItems = new ArrayList<CO_NavigationItem>(mApplication._navigationItems.subList(0, 2));
			adapter = new Adapter_Section_Front(getActivity(), sectionFront, alerts, navItems);
			// Set the adapter
			listview.setAdapter(adapter);
			// The refresh moment is stored as epoch milliseconds, which updateLastUpdatedTime then
			// formats.
			mApplication._sectionFronts.get(sectionFrontIndex)._updatedTime = Calendar.getInstance(
					TimeZone.getTimeZone("UTC")).getTimeInMillis();
			
			//UPDATE THE LAST UPDATED TIME
			updateLastUpdatedTime(mApplication._sectionFronts.get(sectionFrontIndex));

			
			PSDMFeedManager.getAlerts(
					getString(R.string.alerts_url), 
					new PSDMFeedManager.PSDMFeedListener() {
						@Override
						public void onSuccess(Object result) {

							if (result != null) {
								// New alerts replace the shared alert object and are passed to the
								// listener. A null result changes nothing.
								mApplication._alertItems = (CO_Alerts) result;
								if (_pal != null) {
									_pal.alertUpdated((CO_Alerts) result);
								}
							}
							if (listView != null) {
								listView.onRefreshComplete();// Let the PTR know to stop spinning
							}
						}// end onSuccess

						@Override
						public void onFailure(DownloaderException exception) {
							// Prints the wrapped mException before the error is shown to the user.
							exception.mException.printStackTrace();
							if (getActivity() != null) {
								News12ErrorHandler.handleVolleyError(getActivity(), exception);
							} 
							
							if (listView != null) {
								listView.onRefreshComplete();// Let the PTR know to stop spinning
							}
						}

						@Override
						public void onCancelled() {
							if (listView != null) {
								listView.onRefreshComplete();// Let the PTR know to stop spinning
							}
						}
					});
			
			//Check the Polar Ads
			checkPolar();
		} // end if
		}catch(Exception e){
			e.printStackTrace();
			// Any exception during the update also stops the spinner so the list does not stay
			// stuck refreshing.
			if (listView != null) {
				listView.onRefreshComplete();// Let the PTR know to stop spinning
			}
		}
	}
	
	private void showUpdateDialog(String text) {
		// One dialog is created lazily and reused; later calls only change its message and show it
		// again.
		if (_updateDialog == null) {
			_updateDialog = new ProgressDialog(getActivity());
			_updateDialog.setCancelable(true);
			// Cancelling only hides the dialog; the download it covers keeps running.
			_updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		_updateDialog.setMessage(text);
		_updateDialog.show();
	}
	
	public void setPullToRefreshAlertListener(Fragment_ViewPager.PullAlertListener pal){
		_pal = pal;
	}
	
	/**
	 * Swaps in the new alerts and sets the same adapter again so the list redraws. adapter must
	 * already exist, or this throws.
	 */
	public void updateAlertObject(CO_Alerts alert){
		adapter.alerts = alert;
		listview.setAdapter(adapter);
	}
	
	@Override
	public void onPause() {
		try{
		// Drops the pending ad request when the fragment pauses.
		if (mAdRequest != null) {
			mAdRequest.cancel();
			mAdRequest = null;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try{
		// Tears down the adapter's pending ads, dismisses any open dialog and cancels the ad
		// request before the fragment is destroyed.
		if (adapter != null) {
			adapter.removeWaitAds();
		}
		if (_updateDialog != null) {
			_updateDialog.dismiss();
		}
		if (mAdRequest != null) {
			mAdRequest.cancel();
			mAdRequest = null;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
