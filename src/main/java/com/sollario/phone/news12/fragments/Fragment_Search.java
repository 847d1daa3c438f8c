/*
 * Runs a search screen: the user types a query, picks one of four result tabs (stories, links,
 * photos, videos), and the results appear in the matching list inside a ViewFlipper.
 * sortActivityCreated wires up the views and listeners. performSearch hides the keyboard, maps the
 * selected tab to a SEARCH_TYPE, shows the shared progress dialog and starts the request; a
 * non-empty result goes to populateAdapter, which builds a SearchResultsAdapter together with the
 * saved playlists. selectedOption, spinnerDialog and alreadySearched are shared by every path. Row
 * taps open ArticleActivity, ImageGalleryV2 or Activity_Video, and onActivityResult rebuilds the
 * stories list when the article screen returns REFRESH_LIST.
 */
package com.sollario.phone.news12.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMArticleManager;
import com.example.news12volleydownloader.PSDMArticleManager.PSDMGetStoriesListener;
import com.example.news12volleydownloader.PSDMDataSearch;
import com.example.news12volleydownloader.PSDMDataSearch.SEARCH_TYPE;
import com.example.news12volleydownloader.PSDMFeedManager.PSDMFeedListener;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_Search;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.ArticleActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.SearchResultsAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ActionBar.ActionBarComponents;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sollario.phone.news12.widget.News12ClickableSpan;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds its view and wiring through BaseFragment's sortViewCreation and sortActivityCreated hooks
 * rather than the usual fragment callbacks.
 */
public class Fragment_Search extends BaseFragment {

	/**
	 * Created on the first showSpinnerDialog call and reused for every later load; each show
	 * replaces its cancel listener, so cancelling stops only the request that started last.
	 */
	private ProgressDialog spinnerDialog;
	
	/**
	 * Starts with search-page values from sortActivityCreated, is replaced by the response's
	 * omniture data when a search has results, and is what onOmnitureCheck sends.
	 */
	protected CO_Omniture _omniData;
	/**
	 * These four lists are reloaded from the saved playlist files on every populateAdapter call
	 * and handed to each adapter.
	 */
	protected ArrayList<CO_HeadlinesItem> articlesPlaylistData;
	protected ArrayList<CO_NumbersAndLinks> numslinksPlaylistData;
	protected ArrayList<CO_MediaItem> photosPlaylistData;
	protected ArrayList<CO_MediaItem> videosPlaylistData;
	
	/**
	 * Reads saved playlists by file name, for example fileName + "Stories" gives "Saved_Stories".
	 */
	private PlaylistGetItems getlist;
	
	/* Search Vars */
	private ImageView searchButton;
	public EditText search;
	protected PSDMDataSearch dataSearch;
	// Rows currently shown in the stories list, in adapter order.
	private ArrayList<Object> articleResults;
	/**
	 * Becomes true once any search ends, whether with results, with no results (after OK is
	 * pressed) or with a failure; after that, changing tabs re-runs the query and taps on story
	 * rows are acted on.
	 */
	private boolean alreadySearched = false;
	
	/**
	 * Request code for the article screen, matched in onActivityResult.
	 */
	public static final int SEARCH_ARTICLES = 99;
	/**
	 * Result code that makes onActivityResult rebuild the stories list.
	 */
	public static final int REFRESH_LIST = 50;
	
	protected String fileName = "Saved_";
	
	/**
	 * Adapter from the latest build, for whichever tab was active; onActivityResult copies its
	 * phone-call span into the rebuilt stories adapter.
	 */
	protected SearchResultsAdapter resAdap = null;
	
	/* Selected Option Vars */
	private TextView selectedOption;
	/**
	 * Children 0 to 3 are the stories, links, photos and videos lists, as mapped in
	 * swapSearchType.
	 */
	private ViewFlipper vf;

	/* List Item Views */
	private ListView articleList;
	private ListView photoList;
	private ListView videoList;

	/**
	 * Shared by the photo and video handlers, so a tap on one type also blocks a tap on the other
	 * within the same second.
	 */
	private long mLastClickTime = 0;
	
    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_search, container, false);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void sortActivityCreated(Bundle savedInstanceState){
        
    	// All setup shares one try; an exception part way through leaves the later fields null,
    	// and the stack trace is only printed.
    	try {
    		
    		getlist = new PlaylistGetItems(getActivity());
    		
    		((MainActivity) getActivity()).showAdvert();

    		News12ActionBar _actionBar = (News12ActionBar) getActivity().findViewById(R.id.action_bar);
    		_actionBar.initalise(getActivity());
    		_actionBar.chooseMenuButtons(ActionBarComponents.MENUBUTTON, ActionBarComponents.NONE);
        	
    		vf = (ViewFlipper) getView().findViewById(R.id.search_views);
    		
    		// The keyboard's search action passes the edit box itself as the source of query text;
    		// returning true consumes the action.
    		search = (EditText) getView().findViewById(R.id.search_text_box);
    		search.setOnEditorActionListener(new OnEditorActionListener() {			
    			@Override
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				boolean handled = false;
    				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    					performSearch(v);
    					handled = true;
    	            }
    	                return handled;
    			}
    		});
    		
    		searchButton = (ImageView) getView().findViewById(R.id.search_button_image);
    		searchButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					performSearch();
				}
			});
    		
    		// Stories is the starting tab; performSearch and populateAdapter both choose their
    		// type from this reference's id.
    		selectedOption = (TextView) getView().findViewById(R.id.stories_search);
    		
    		RelativeLayout sol = (RelativeLayout) getView().findViewById(R.id.search_options_layout);
    		// Every TextView child of the options layout becomes a tab; other children are
    		// skipped.
    		for (int i = 0; i < sol.getChildCount(); i++){
    			if (sol.getChildAt(i) instanceof TextView) {
    				TextView tv = (TextView) sol.getChildAt(i);
    				tv.setOnClickListener(new OnClickListener() { 
    					public void onClick(View v) {
    						swapSearchType(v);
    					}
    				});
    			}
    		}
    		
    		articleList = (ListView) getView().findViewById(R.id.search_stories_listview);
    		articleList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Run articles
					onArticleItemClicked(position);
				}
	        });
    		
    		photoList = (ListView) getView().findViewById(R.id.search_photos_listview);
    		videoList = (ListView) getView().findViewById(R.id.search_videos_listview);
    		
    		// A tap anywhere on a photo or video row is forwarded to the row's thumbnail click, so
    		// both run the same handling.
    		OnItemClickListener mediaClick = new OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    					((ImageView)arg1.findViewById(R.id.search_image_thumbnail)).performClick();
    				}
    		};
    			
    		photoList.setOnItemClickListener(mediaClick);
    		videoList.setOnItemClickListener(mediaClick);

    		dataSearch = new PSDMDataSearch();
    		_omniData = new CO_Omniture();
    		_omniData._contentTitle = "search results";
    		_omniData._contentType = "search";
    		// With _region "Hudson" this gives "androidPhone:news 12 hudson:search";
    		// Locale.ENGLISH keeps the lower-casing the same on every device locale.
    		_omniData._hierarchy = "androidPhone"+ ":news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH)+":"+ "search";
    		_omniData._pageName = "androidPhone - search results - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH)+" - search";
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * The search button uses the same path as the keyboard action, reading from the edit box.
     */
    private void performSearch() {
    	Log.e("kenta", "performSearch");
    	performSearch(search);
    }
    
    /**
     * v supplies both the query text and the window token needed to hide the keyboard.
     */
    public void performSearch(final TextView v){
    	try {
    		
	    	InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// ARTICLE is kept when the selected id matches none of the four tabs.
			SEARCH_TYPE searchType = SEARCH_TYPE.ARTICLE;
    		int id = selectedOption.getId();
    		if (id == R.id.stories_search) {
    			searchType = SEARCH_TYPE.ARTICLE; 
    		} else if (id == R.id.links_search) { 
    			searchType = SEARCH_TYPE.LINKS; 
    		} else if (id == R.id.photos_search) {
    			searchType = SEARCH_TYPE.PHOTOS; 
    		} else if (id == R.id.videos_search) {
    			searchType = SEARCH_TYPE.VIDEO; 
    		}
			
    		// Shown before the request so that cancelling the dialog can call
    		// dataSearch.cancelSearch.
    		showSpinnerDialog(true, dataSearch);
    		
    		// The query is read now; onSuccess reads v again for tracking, so tracking gets the
    		// box's text at the time the response arrives.
    		dataSearch.performSearch(v.getText().toString(), searchType, new PSDMFeedListener() {
				
				@Override
				public void onSuccess(Object result) {
					try {
						// The response can arrive after the fragment has left its activity; in
						// that case nothing is shown.
						if(getActivity() != null){
							
							CO_Search sr = (CO_Search) result;
								
								// With zero results an alert is shown instead, and the progress
								// dialog stays open behind it until OK dismisses it.
								if(sr.resultCount > 0){
								_omniData = sr.omniture;
								News12_TrackingHelper.SearchTracking(getActivity(), v.getText().toString(), true, _omniData);
								populateAdapter(sr);
								} else{
									new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.Search))
									.setMessage(R.string.search_dialog_text)
									.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
									 		public void onClick(DialogInterface dialog, int which) {
									 			spinnerDialog.dismiss();
									 			alreadySearched = true;
									 		}
										})
									.show();
								}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(DownloaderException exception) {
					// On failure the error goes to the shared handler; alreadySearched is still
					// set, so tab changes will retry the query.
					if(getActivity() != null)		News12ErrorHandler.handleVolleyError(getActivity(), exception);
					if(spinnerDialog != null)		spinnerDialog.dismiss();
					alreadySearched = true;
				}
				
				@Override
				public void onCancelled() { }
			});
			
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * The target list is chosen from selectedOption when the results arrive, not from the tab used
     * for the request.
     */
    private void populateAdapter(CO_Search results){
    	ArrayList<Object> res;
    	
    	res = new ArrayList<Object>();
    	// Null entries are dropped, so results [a, null, b] become rows [a, b] and row positions
    	// match this list.
    	for (Object headline : results.results) {
    		if (headline != null) {
    			res.add(headline);
    		}
    	}
    	
    	articlesPlaylistData = getlist.getArticleItem(fileName +"Stories");
    	photosPlaylistData = getlist.getMediaItem(fileName + "Photos");
    	videosPlaylistData = getlist.getMediaItem(fileName + "Videos");
    	numslinksPlaylistData = getlist.getNumLinkItem(fileName + "Links");
    	
    	// Links in the phone-call span call MainActivity.PhoneCallMade; every adapter gets the
    	// same span.
    	News12ClickableSpan mOnPhoneCallClicked = new News12ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					((MainActivity) getActivity()).PhoneCallMade();			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	};
    	mOnPhoneCallClicked.mLinkColour = getActivity().getResources().getColor(R.color.blue_sectionextra);

    	
    	int id = selectedOption.getId(); 
		if (id == R.id.stories_search) {
			resAdap = new SearchResultsAdapter(getActivity(), res, SEARCH_TYPE.ARTICLE, articlesPlaylistData, numslinksPlaylistData, photosPlaylistData, videosPlaylistData);
			resAdap.mOnPhoneCallClicked = mOnPhoneCallClicked;
			// Only the stories tab keeps its rows, because onArticleItemClicked and
			// onActivityResult index into articleResults.
			articleResults = res;
			articleList.setAdapter(resAdap);
		} else if (id == R.id.links_search) { 
			resAdap = new SearchResultsAdapter(getActivity(), res, SEARCH_TYPE.LINKS, articlesPlaylistData, numslinksPlaylistData, photosPlaylistData, videosPlaylistData);
			resAdap.mOnPhoneCallClicked = mOnPhoneCallClicked;
			// The links list has no field and is looked up on each build.
			ListView linksList = (ListView) getView().findViewById(R.id.search_links_listview);
			linksList.setAdapter(resAdap);
		} else if (id == R.id.photos_search) {
			resAdap = new SearchResultsAdapter(getActivity(), res, SEARCH_TYPE.PHOTOS, articlesPlaylistData, numslinksPlaylistData, photosPlaylistData, videosPlaylistData);
			resAdap.mOnPhotoItemClicked = new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Prevent multiple rapid clicks from spawning multiple popups
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				        return;
				    }
				    mLastClickTime = SystemClock.elapsedRealtime();

		    		try {
		    			// The media item comes from the tapped view's tag; a null tag does
		    			// nothing.
		    			CO_MediaItem med = (CO_MediaItem) v.getTag();
		    			if (med != null) {
		    				onImageItemClicked(med);
		    			}
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
				}
			};
			resAdap.mOnPhoneCallClicked = mOnPhoneCallClicked;
			photoList.setAdapter(resAdap);
		} else if (id == R.id.videos_search) {
			resAdap = new SearchResultsAdapter(getActivity(), res, SEARCH_TYPE.VIDEO, articlesPlaylistData, numslinksPlaylistData, photosPlaylistData, videosPlaylistData);
			resAdap.mOnVideoItemClicked = new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Prevent multiple rapid clicks from spawning multiple popups
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				        return;
				    }
				    mLastClickTime = SystemClock.elapsedRealtime();

		    		try {
		    			CO_MediaItem med = (CO_MediaItem) v.getTag();
		    			if (med != null) {
		    				onVideoItemClicked(med);
		    			}
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
				}
			};
			resAdap.mOnPhoneCallClicked = mOnPhoneCallClicked;
			videoList.setAdapter(resAdap);
		}
		// Reached only after performSearch has shown the dialog, so spinnerDialog exists here.
		spinnerDialog.dismiss();
		alreadySearched = true;
    }

	/**
	 * The new tab turns black and the old one turns back to the section blue.
	 */
	public void swapSearchType(View v) {
    	Log.d("Robin", "Click fired by " + v.getId());
    	TextView tv = (TextView) v;
    	
    	// Do nothing if we are staying on current tab.
    	if (selectedOption != tv) {    		
    		tv.setTextColor(getResources().getColor(R.color.black));
    		selectedOption.setTextColor(getResources().getColor(R.color.blue_sectionextra));
    		
    		selectedOption = tv;
    		
    		int id = tv.getId();
    		if (id == R.id.stories_search) {
    			Log.d("Robin", "Switch to story results.");
    			vf.setDisplayedChild(0);
    		} else if (id == R.id.links_search) { 
    			Log.d("Robin", "Switch to link results.");
    			vf.setDisplayedChild(1);
    		} else if (id == R.id.photos_search) {
    			Log.d("Robin", "Switch to photo results.");
    			vf.setDisplayedChild(2);
    		} else if (id == R.id.videos_search) { 
    			Log.d("Robin", "Switch to video results.");
    			vf.setDisplayedChild(3);
    		}

    		// Before the first search, switching tabs only changes the visible list.
    		if (alreadySearched) {
    			Log.d("Robin", "Performing search on list change.");
    			performSearch(search);
    		}
    	}
	}

	/**
	 * position indexes articleResults; every row is cast to CO_HeadlinesItem, and a failed cast is
	 * caught by the outer try.
	 */
	private void onArticleItemClicked(int position) {
		try {
			// Taps are ignored until a search has finished and the stories rows exist.
			if (alreadySearched && articleResults != null) {
				showSpinnerDialog(false, null);
				
				ArrayList<CO_HeadlinesItem> headlt = new ArrayList<CO_HeadlinesItem>();
				
				int listL1 = articleResults.size();
				for (int i = 0; i < listL1; i++) {
					headlt.add((CO_HeadlinesItem) articleResults.get(i));
				}
				
				final int pos = position;
				
				// All listed stories are downloaded, not only the tapped one, and the full
				// headline list and the tapped index go to ArticleActivity.
				PSDMArticleManager.downloadArticles(headlt, null, new PSDMGetStoriesListener() {
					@Override
					public void stories(ArrayList<CO_StoryItem> stories) {
						Log.e("Robin", "Got search articles.");
						spinnerDialog.dismiss(); 
						
						Bundle args = new Bundle();
						args.putSerializable("articles", stories);
						args.putSerializable("listcontents", headlt);
						args.putInt("article_num", pos);
						args.putString("category", "Search");
						args.putString("sub_category", "");

						((MainActivity) getActivity()).hasOpenedNewActivity = true;
						
						Intent article = new Intent(getActivity(), ArticleActivity.class);
						article.putExtra("args", args);
						// SEARCH_ARTICLES is the code that onActivityResult matches.
						getActivity().startActivityForResult(article, SEARCH_ARTICLES);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
	
					@Override
					public void downloadFailed(DownloaderException ex) {
						if(spinnerDialog != null)		spinnerDialog.dismiss();
						if(getActivity() != null)		Toast.makeText(getActivity(), getString(R.string.search_download_failed), Toast.LENGTH_SHORT).show();
					}
	
					@Override
					public void downloadCancelled() {
						
					}
				});				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the album feed for the tapped photo item and opens the gallery with its images.
	 */
	private void onImageItemClicked(CO_MediaItem med) {
		try { 
			showSpinnerDialog(false, null);
			
			// A one-element array lets the anonymous listeners share a changeable flag.
			final boolean[] cancelled = new boolean[1];
			// Replaces the cancel listener set by showSpinnerDialog, so a cancel here only marks
			// the flag and does not call PSDMArticleManager.cancelRequest.
			spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog){
					cancelled[0] = true;
					spinnerDialog.dismiss();
				}
			});
			PSDMMediaFeedManager mediaDownloader = new PSDMMediaFeedManager(getActivity().getApplicationContext());
			mediaDownloader.getMediaAlbumFeed(med.link, new PSDMFeedListener() {
				
				@Override
				public void onSuccess(Object result) {
					
					if(spinnerDialog != null)		spinnerDialog.dismiss();
					
					// A cancelled or detached fragment drops the result after closing the dialog.
					if (cancelled[0] || getActivity() == null) return;
					
					CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum) result;
					
					ArrayList<CO_ImageGalleryAlbumItem> images =  overLord.images;
					ArrayList<String> picLinks = new ArrayList<String>();
					ArrayList<String> picCaptions = new ArrayList<String>();
					
					// picLinks and picCaptions are filled in step, so index i of each refers to
					// the same image.
					for (CO_ImageGalleryAlbumItem img : images) {
						picLinks.add(img.image_path);
						picCaptions.add(img.caption);
					}

					((MainActivity) getActivity()).hasOpenedNewActivity = true;
					
					Intent intent = new Intent(getActivity(), ImageGalleryV2.class);
					intent.putStringArrayListExtra("PicLinks", picLinks);
					intent.putStringArrayListExtra("PicCaps", picCaptions);
					intent.putExtra("GalleryTitle", overLord.name);
					intent.putExtra("ShareLink", overLord.shareLink);
					intent.putExtra("omniData", (Serializable) overLord.omni);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
				}
				
				@Override
				public void onFailure(DownloaderException exception) {
					if(spinnerDialog != null)		spinnerDialog.dismiss();
					if(getActivity() != null)		News12ErrorHandler.handleVolleyError(getActivity(), exception);
				}
				
				@Override
				public void onCancelled() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Opens the video player directly with no progress dialog; when there is no network, only a
	 * toast is shown.
	 */
	private void onVideoItemClicked(CO_MediaItem med) {
		try {
			if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
				((MainActivity) getActivity()).hasOpenedNewActivity = true;
				
				Bundle newBundle = new Bundle();
			    newBundle.putSerializable("mediaItem", med);
				
				Intent intent = new Intent(getActivity(), Activity_Video.class);
			    intent.putExtras(newBundle);
				getActivity().startActivity(intent);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * When search is true, PSDMObj must be a PSDMDataSearch, because the cancel listener casts to
	 * it.
	 */
	private void showSpinnerDialog(boolean search, Object PSDMObj){

		if(spinnerDialog == null){
			spinnerDialog = new ProgressDialog(getActivity());
			spinnerDialog.setMessage(getString(R.string.loading));
			// Cancelable so that the back key fires the cancel listener set below.
			spinnerDialog.setCancelable(true);
		}

		if(search){
			final PSDMDataSearch dataSearch = (PSDMDataSearch) PSDMObj;
			spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog){
					dataSearch.cancelSearch();
					spinnerDialog.dismiss();
				}
				});
		} else {
			spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog){
					PSDMArticleManager.cancelRequest();
					spinnerDialog.dismiss();
				}
			});
		}
		
		spinnerDialog.show();
	}
	
	
    /**
     * Sends page tracking with the current _omniData, which after a search with results is the
     * response's omniture data.
     */
    protected void onOmnitureCheck(){
    	try{
    		News12_TrackingHelper.pageTracking(getActivity(), true, _omniData);
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }

    @Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Only REFRESH_LIST triggers a rebuild; the case falls through to default, which just
        // breaks.
        if (resultCode == REFRESH_LIST) {
            switch(requestCode) {
	            case SEARCH_ARTICLES:
	               	// articleResults holds the stories list's rows, the list that the article was
	               	// opened from.
	               	if (resAdap != null && articleResults != null) {
	               		 /* Controls the articles that save to different files. */
	   	               	PlaylistGetItems getlist = new PlaylistGetItems(getActivity());
	   	               	// The saved stories are reloaded so the rebuilt rows reflect what the
	   	               	// article screen changed; the other three playlists keep their last loaded
	   	               	// values.
	   	               	articlesPlaylistData = getlist.getArticleItem(fileName +"Stories");
	   	               	
	   	               	ArrayList<Object> res = new ArrayList<Object>();
	   	            	for (Object headline : articleResults) {
	   	            		if (headline != null) {
	   	            			res.add(headline);
	   	            		}
	   	            	}
	   	               	// The old adapter is kept only to carry its phone-call span over to the
	   	               	// new one.
	   	               	SearchResultsAdapter oldAdap = resAdap;
	   	               	resAdap = new SearchResultsAdapter(getActivity(), res, SEARCH_TYPE.ARTICLE, articlesPlaylistData, numslinksPlaylistData, photosPlaylistData, videosPlaylistData);
	   	               	resAdap.mOnPhoneCallClicked = oldAdap.mOnPhoneCallClicked;
	   	               	articleList.setAdapter(resAdap);	
	   	               	
	               	}
		     default:
		    	 break;
            }
        }
    }
    


}
