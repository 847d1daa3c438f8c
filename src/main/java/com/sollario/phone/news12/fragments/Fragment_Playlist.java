/*
 * Shows the user's saved favourites in four tabs: stories, links, photos and videos. Flipper child
 * 0, 1, 2 and 3 match those tabs, and each number is also a tab label's tag and the argument to
 * getArchive and setupGridView. sortActivityCreated fills the tracking data, wires the tab labels
 * in setupViews, then calls init. init loads all four lists and opens the first tab that has
 * items. Row views carry a tag such as "PHOTOS~~~2", which the click, share and delete handlers
 * split to find the item by index in the matching list. Deletes wait for a confirmation dialog,
 * then reload the list and rebuild its adapter.
 */
package com.sollario.phone.news12.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMArticleManager;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistDeleteItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.ArticleActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.PlaylistAdapter;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sollario.phone.news12.widget.News12ClickableSpan;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class Fragment_Playlist extends BaseFragment {
	
	/**
	 * Saved stories. Row tags index into this list, so it must be the same list the current
	 * adapter was built from.
	 */
	protected ArrayList<CO_HeadlinesItem> _storiesArchive;
	protected ArrayList<CO_NumbersAndLinks> _linksArchive;
	/**
	 * Photos belong to tab 2 and videos to tab 3. Both are read with getMediaItem, from different
	 * files.
	 */
	protected ArrayList<CO_MediaItem> _photosArchive, _videosArchive;
	
	/**
	 * The displayed child index doubles as the current tab number, which resetGridView and
	 * onConfigurationChanged read back.
	 */
	protected ViewFlipper _playlistFlipper;
	/**
	 * The highlighted tab label, drawn black. When another label is picked, the old one is
	 * recoloured blue_sectionextra.
	 */
	protected TextView selectedOption;
	protected RadioGroup _tabBar;
	
	/**
	 * Page tracking data, filled once in sortActivityCreated and sent unchanged on every tab
	 * change.
	 */
	protected CO_Omniture _currentOmni = new CO_Omniture();
	
	/**
	 * Built lazily by showUpdateDialog and reused. The download callbacks dismiss it.
	 */
	protected ProgressDialog spinnerDialog;
	/**
	 * Set to 2 in landscape and 1 in portrait by init and onConfigurationChanged.
	 */
	protected int _columnNo = 1;
	/**
	 * Prefix for the saved-item files. For example, tab 0 reads "Saved_Stories".
	 */
	protected String fileName = "Saved_";
	private boolean _showLogs = false;
	/**
	 * Elapsed-realtime stamp of the last accepted item tap. The story and media listeners share
	 * it, so a tap on either kind within 1000 ms of the last accepted tap is dropped.
	 */
	private long mLastClickTime = 0;
	
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//setup action bar
		News12ActionBar _actionBar = (News12ActionBar) getActivity().findViewById(R.id.action_bar);
		_actionBar.initalise(getActivity());
		_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.NONE);
		
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_playlist, container, false);
	}
	
	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		// Any exception is only printed. A failure here skips every later step, including
		// setupViews and init.
		try {
			_showLogs = Boolean.parseBoolean(getResources().getString(R.string.showlogs));
			
			//display the advert
			((MainActivity)getActivity()).showAdvert();
			
			_currentOmni._contentType = "playlist";
			// The hierarchy strips spaces from the lowercased region, while the page name keeps
			// them. A region of "Hudson Valley" gives "hudsonvalley" here and "hudson valley"
			// below.
			_currentOmni._hierarchy = "android phone:News 12 " + mApplication._region.toLowerCase(Locale.ENGLISH).replace(" ", "") + ":services";
			_currentOmni._pageName = "android phone - playlist - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - other";
			_currentOmni._contentTitle = "Playlist";

			//Setup views
			setupViews();
			
			//Populate with current favourites playlist
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setupViews() {
		try
        {
            _playlistFlipper = (ViewFlipper)getView().findViewById(R.id.search_views);
            // The stories label starts as the selection, so init's comparisons always have a
            // non-null label to test against.
            selectedOption =  (TextView) getView().findViewById(R.id.stories_search);
            selectedOption.setTextColor(getResources().getColor(android.R.color.black));
            Log.d("Dana", "Called");
            
            RelativeLayout sol = (RelativeLayout) getView().findViewById(R.id.search_options_layout);
            // Every TextView child of the options layout becomes a tab. Its tag must be a numeric
            // string from 0 to 3, or parseInt in the listener throws.
            for(int i = 0; i < sol.getChildCount(); i++)
            {
            	if (sol.getChildAt(i) instanceof TextView) {
	                final TextView tv = (TextView)sol.getChildAt(i);
	                tv.setOnClickListener(new View.OnClickListener()
	                {
						@Override
						public void onClick(View v)
						{
							TextView ttv = (TextView)v;
							ttv.setTextColor(getResources().getColor(android.R.color.black));

							// The old label is recoloured only when it differs from the tapped
							// one. Tapping the current tab again keeps it black.
							if(!selectedOption.equals(ttv))
							{
								selectedOption.setTextColor(getResources().getColor(R.color.blue_sectionextra));
							}

							int choice = Integer.parseInt((String)ttv.getTag());
							
							Log.e("Dana", "Option number " + choice);

			                // The list is re-read from its file before its adapter is rebuilt, so
			                // the tab shows the current saved contents.
			                getArchive(choice);
			                setupGridView(choice);
                    		_playlistFlipper.setDisplayedChild(choice);
                    		
							selectedOption = ttv;
							// Each tab tap sends one page-tracking call with the same _currentOmni
							// data.
							onOmnitureCheck();
						}
	                	
	                });
            	}
            }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void init() {
		try {
			//Work out if we are in portrait or landscape mode
			if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				// Two columns in landscape and one in portrait. onConfigurationChanged repeats
				// this check on rotation.
				_columnNo = 2;
			}
			else
			{
				_columnNo = 1;
			}
			
			//Get saved playlist items
			for (int i = 0; i < 4; i++ ) {
				getArchive(i);
			}
			
            
            //Setup favourite views			
            if (_storiesArchive.size() > 0)
            {
            	setupGridView(0);
            	_playlistFlipper.setDisplayedChild(0);
            	
            	TextView ttv = (TextView)getView().findViewById(R.id.stories_search);
            	ttv.setTextColor(getResources().getColor(android.R.color.black));
            	
            	if(!selectedOption.equals(ttv))
            	{
            		selectedOption.setTextColor(getResources().getColor(R.color.blue_sectionextra));
            	}
            	
            	selectedOption = ttv;
            }
            else if (_linksArchive.size() > 0)
            {
            	setupGridView(1);
            	_playlistFlipper.setDisplayedChild(1);
            	
            	TextView ttv = (TextView)getView().findViewById(R.id.links_search);
            	ttv.setTextColor(this.getResources().getColor(android.R.color.black));
            	
            	if(!selectedOption.equals(ttv))
            	{
            		selectedOption.setTextColor(getResources().getColor(R.color.blue_sectionextra));
            	}
            	
            	selectedOption = ttv;
            }
            else if (_photosArchive.size() > 0 )
            {
            	setupGridView(2);
            	_playlistFlipper.setDisplayedChild(2);
            	
            	TextView ttv = (TextView)getView().findViewById(R.id.photos_search);
            	ttv.setTextColor(getResources().getColor(android.R.color.black));
            	
            	if(!selectedOption.equals(ttv))
            	{
            		selectedOption.setTextColor(getResources().getColor(R.color.blue_sectionextra));
            	}
            	
            	selectedOption = ttv;
            }
            else
            {
            	setupGridView(3);
            	_playlistFlipper.setDisplayedChild(3);
            	
            	TextView ttv = (TextView)getView().findViewById(R.id.videos_search);
            	ttv.setTextColor(getResources().getColor(android.R.color.black));
            	
            	if(!selectedOption.equals(ttv))
            	{
            		selectedOption.setTextColor(getResources().getColor(R.color.blue_sectionextra));
            	}
            	
            	selectedOption = ttv;
            }
            // Tracking is sent once, whichever tab was chosen.
            onOmnitureCheck();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void getArchive(int displayChild) {
		try {
			// A new reader is made for each call. The switch replaces only the field for the
			// requested tab.
			PlaylistGetItems getitems = new PlaylistGetItems(getActivity());
			switch (displayChild) {
			case 0: _storiesArchive = getitems.getArticleItem(fileName + "Stories");
				break;
			case 1: _linksArchive = getitems.getNumLinkItem(fileName + "Links");
				break;
			case 2: _photosArchive = getitems.getMediaItem(fileName + "Photos");
				break;
			// A number outside 0 to 3 matches no case and changes nothing.
			case 3: _videosArchive = getitems.getMediaItem(fileName + "Videos");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setupGridView(int displayChild) {
		try {
			// The listeners are rebuilt on every call and forward to the overridable handlers
			// below. Only the adapter for displayChild is replaced, and the other tabs keep
			// theirs.
			final View.OnClickListener onDeleteBtnClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    onDeleteBtnClicked(v);
				}
			};
			
			final View.OnClickListener onShareBtnClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    onShareBtnClicked(v);
				}
			};
			
			final View.OnClickListener onMediaItemClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Debounce. Taps 600 ms apart give a difference of 600, which is not over
					// 1000, so the second tap is ignored and the stamp is not updated.
					if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
					    mLastClickTime = SystemClock.elapsedRealtime();
					    onMediaItemClicked(v);
					}
				}
			};
			
			final View.OnClickListener onStoryItemClicked = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
					    mLastClickTime = SystemClock.elapsedRealtime();
					    onStoryItemClicked(v);
					}
				}
			};
			
			
			// Phone-number links in rows report the call to MainActivity. Any failure there is
			// only printed.
			final News12ClickableSpan onPhoneNumberClicked = new News12ClickableSpan() {
			
				@Override
				public void onClick(View widget) {
					try {
						((MainActivity)getActivity()).PhoneCallMade();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			onPhoneNumberClicked.mLinkColour = getActivity().getResources().getColor(R.color.blue_sectionextra);
			
			switch (displayChild) {
			case 0: ListView view0 = (ListView)_playlistFlipper.findViewById(R.id.search_stories_listview);
					// If the flipper has no list with this id, the tab is left as it was.
					if(view0 != null) {
		                PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), PlaylistListeners.FAVOURITE_TYPE.STORIES, _storiesArchive, onDeleteBtnClicked, onShareBtnClicked, onStoryItemClicked);
		                adapter.mOnPhoneNumberClicked = onPhoneNumberClicked;
		                view0.setAdapter(adapter);
					}
				break;
			case 1: ListView view1 = (ListView)_playlistFlipper.findViewById(R.id.search_links_listview);
					if(view1 != null) {
						// The links adapter gets no item-click listener, only delete and share.
						// Note that the constructor argument order differs for each type.
						PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), PlaylistListeners.FAVOURITE_TYPE.LINKS, onDeleteBtnClicked, onShareBtnClicked, _linksArchive);
						adapter.mOnPhoneNumberClicked = onPhoneNumberClicked;
				        view1.setAdapter(adapter);
					}
				break;
			case 2: ListView view2 = (ListView)_playlistFlipper.findViewById(R.id.search_photos_listview);
					if(view2 != null) {
						PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), PlaylistListeners.FAVOURITE_TYPE.PHOTOS, onDeleteBtnClicked, onShareBtnClicked, onMediaItemClicked, _photosArchive);
						adapter.mOnPhoneNumberClicked = onPhoneNumberClicked;
				        view2.setAdapter(adapter);
					}
				break;
			case 3: ListView view3 = (ListView)_playlistFlipper.findViewById(R.id.search_videos_listview);
					if(view3 != null) {
						PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), PlaylistListeners.FAVOURITE_TYPE.VIDEOS, onDeleteBtnClicked, onShareBtnClicked, onMediaItemClicked, _videosArchive);
						adapter.mOnPhoneNumberClicked = onPhoneNumberClicked;
				        view3.setAdapter(adapter);
					}
				break;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/****************************
	* Situation:    User clicks on a saved story item
	* Intention:    Downloads the saved stories and opens the selected one in ArticleActivity
	 ****************************/
	protected void onStoryItemClicked(View v) {
		try {
			// The tag holds the type and the row index. "STORIES~~~3" gives list[1] = "3", which
			// selects _storiesArchive item 3.
			final String[] list = ((String)v.getTag()).split("~~~");
			final CO_HeadlinesItem selectedArticle = _storiesArchive.get(Integer.parseInt(list[1]));
			
			ArrayList<CO_HeadlinesItem> headlt = new ArrayList<CO_HeadlinesItem>() ;
			// Every saved story is copied, so the article screen can page through the whole saved
			// set, not just the tapped one.
			for(int i = 0, listL1 = _storiesArchive.size(); i < listL1; i++ ) {
				headlt.add(_storiesArchive.get(i));
			}
			
			// The spinner is shown before the request starts and is dismissed by whichever
			// callback finishes it.
			showUpdateDialog();
			// A final copy so the callback sees the same list that was handed to the download.
			final ArrayList<CO_HeadlinesItem> headlinesArray = (ArrayList<CO_HeadlinesItem>)headlt.clone();
			
			PSDMArticleManager.downloadArticles(headlinesArray, null, new PSDMArticleManager.PSDMGetStoriesListener() {
				
				@Override
				public void stories(ArrayList<CO_StoryItem> stories) {
					
					// The callback may arrive after the fragment has left its activity. In that
					// case nothing is opened, and the spinner is not dismissed on this path.
					if(getActivity() != null) {
						onStoriesDownloaded(selectedArticle, headlinesArray, stories);
					}
				}
				
				@Override
				public void downloadFailed(DownloaderException ex) {
					if(getActivity() != null) {
						News12ErrorHandler.handleVolleyError(getActivity(), ex);
					}
					if(spinnerDialog != null)
						spinnerDialog.dismiss();
				}
				
				@Override
				public void downloadCancelled() {
					if(spinnerDialog != null)
						spinnerDialog.dismiss();
				}

			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void onStoriesDownloaded(CO_HeadlinesItem selectedItem, ArrayList<CO_HeadlinesItem> articleSideBarContents, ArrayList<CO_StoryItem> stories) {
		try {
			// Defaults to 0, so if no link matches, the article screen opens at the first story.
			int articleSelected = 0;

			for (int i = 0, listL1 = articleSideBarContents.size(); i < listL1; i++ ) {
				// Matching is by link string. If the selected item's link equals item 2's,
				// article_num becomes 2.
				if (articleSideBarContents.get(i).link.equals(selectedItem.link)) {
					articleSelected = i;
					break;
				}
			}
			
			if (spinnerDialog != null)
				spinnerDialog.dismiss();

			final int position = articleSelected;
			((MainActivity)getActivity()).hasOpenedNewActivity = true;
			
			final Intent articleIntent = new Intent(getActivity(), ArticleActivity.class);
			final Bundle args = new Bundle();
			args.putSerializable("articles", stories);
			args.putInt("article_num", position);
			args.putString("category", "Search");
			args.putString("sub_category", "");
			args.putSerializable("listcontents", articleSideBarContents);
			articleIntent.putExtra("args", args);
			// Started from the activity with REFRESH_KILL, so the result goes to the activity's
			// onActivityResult, not this fragment's.
			getActivity().startActivityForResult(articleIntent, REFRESH_KILL);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void onMediaItemClicked(View v) {
		try {
			// Only the PHOTOS and VIDEOS types are handled. Any other tag type does nothing.
			String[] list = ((String)v.getTag()).split("~~~");
			
			//If Media item is a photo album
	        if(list[0].equals("PHOTOS")) {
		        CO_MediaItem currentAlbum = _photosArchive.get(Integer.parseInt(list[1]));
		        // Photos skip the network check. Download failures are reported through
		        // News12ErrorHandler instead.
		        downloadImageGalleryAlbum(currentAlbum.link);
	        }
	        else if(list[0].equals("VIDEOS")) {
	        	CO_MediaItem currentVideo = _videosArchive.get(Integer.parseInt(list[1]));
	        	
	        	// Videos are opened only when a network is available. Otherwise a short toast is
	        	// shown.
	        	if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
	        		onVideoSelected(currentVideo);
	        	}
	        	else {
	        		Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
	        	}
	        }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void downloadImageGalleryAlbum(String url) {
		try{
			showUpdateDialog();
            PSDMMediaFeedManager mediaDownloader = new PSDMMediaFeedManager(getActivity().getApplicationContext());
            // On success onImageAlbumDownloaded dismisses the spinner. On failure the spinner is
            // dismissed here, even when the activity is gone.
            mediaDownloader.getMediaAlbumFeed(url, new PSDMFeedManager.PSDMFeedListener() {
				
				@Override
				public void onSuccess(Object result) {
					if(getActivity() != null) {
						onImageAlbumDownloaded(result);	
					}
				}
				
				@Override
				public void onFailure(DownloaderException exception) {
					if(getActivity() != null) {
						News12ErrorHandler.handleVolleyError(getActivity(), exception);
					}
					if(spinnerDialog != null)
						spinnerDialog.dismiss();
				}
				
				@Override
				public void onCancelled() {}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void onImageAlbumDownloaded(Object result) {
		try {
            CO_ImageGalleryAlbum album = (CO_ImageGalleryAlbum)result;

			ArrayList<String> links = new ArrayList<String>();
	        ArrayList<String> captions = new ArrayList<String>();

	        // The two lists are built side by side, so PicCaps item i is the caption for PicLinks
	        // item i.
	        for(CO_ImageGalleryAlbumItem item : album.images) {
	        	links.add(item.image_path);
	        	captions.add(item.caption);
	        }
	        // TinyLink and ShareLink both get the album's shareLink.
	        final String tinyLink = album.shareLink;   	   
			final String shareLink = album.shareLink;
			final String title = album.name;
			
			if (spinnerDialog != null)	
				spinnerDialog.dismiss();

			((MainActivity)getActivity()).hasOpenedNewActivity = true;
			
			// Started from the fragment, not its activity, unlike the story path, so no request
			// code is involved.
			final Intent intent = new Intent(getView().getContext(), ImageGalleryV2.class);

			intent.putExtra("PicLinks", links);
			intent.putExtra("PicCaps", captions);
			intent.putExtra("TinyLink", tinyLink);
			intent.putExtra("ShareLink", shareLink);
			intent.putExtra("GalleryTitle", title);
			intent.putExtra("omniData", (Serializable)album.omni);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    	}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void onVideoSelected(CO_MediaItem videoItem) {
		try {
			//Set local items
			CO_MediaItem vi = new CO_MediaItem();
			vi.headline = videoItem.headline;
			vi.summary = videoItem.summary;
			vi.link = videoItem.link;
			vi.shareLink = videoItem.shareLink;
			vi.duration = videoItem.duration;
			vi.omni = videoItem.omni;
			
			((MainActivity)getActivity()).hasOpenedNewActivity = true;
			final Bundle newBundle = new Bundle();
			newBundle.putSerializable("mediaItem", vi);
			final Intent intent = new Intent(getActivity(), Activity_Video.class);
			intent.putExtras(newBundle);
	        getActivity().startActivity(intent);;
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void onShareBtnClicked(View v) {
    	try{
    		// If the tag type matches none of the four, headline and shareLink stay empty and
    		// omniData stays null, yet the share still runs.
    		String shareLink = "";
    		String headline = "";
    		CO_Omniture omniData = null;
    		String[] list = ((String)v.getTag()).split("~~~");
            int itemNo = Integer.parseInt(list[1]);
            if(list[0].equals("STORIES"))
	   	  	 {
                CO_HeadlinesItem currentStory = _storiesArchive.get(itemNo);
	   	  		shareLink = currentStory.shareLink;
	   	  		headline = currentStory.title;
	   	  		omniData = currentStory.omni;
	   	  	 }
    		else if(list[0].equals("LINKS"))
    		{
                CO_NumbersAndLinks currentLink = _linksArchive.get(itemNo);
    			shareLink = currentLink.shareLink;
    			headline = currentLink.headline;
    			omniData = currentLink.omniture;
    		}
    		else if(list[0].equals("PHOTOS"))
    		{
            	CO_MediaItem currentAlbum = _photosArchive.get(itemNo);
    			shareLink = currentAlbum.shareLink;
    			headline = currentAlbum.headline;
    			omniData = currentAlbum.omni;
    		}
    		else if(list[0].equals("VIDEOS"))
    		{
            	CO_MediaItem currentVideo = _videosArchive.get(itemNo);
    			shareLink = currentVideo.shareLink;
    			headline = currentVideo.headline;
    			omniData = currentVideo.omni;
    		}
    		
        	//Share
        	NativeShareHijacker nSH = new NativeShareHijacker(getActivity(), omniData, mApplication._region , mApplication._regionAB);
        	// "{region}" in the share_subject string is replaced with the region abbreviation,
        	// then the headline is appended with no separator.
        	final String subject = getString(R.string.share_subject).replace("{region}", mApplication._regionAB) ;
        	nSH.setupHijacker(subject + headline, shareLink);
            
	   	  }
	   	  catch(Exception e) {
	   		  e.printStackTrace();
	   	  }
	}

	/**
	 * Kept as a field because the confirmation dialog's Delete button runs whichever request was
	 * stored last. Each delete tap replaces it.
	 */
	private PlaylistDeleteItems delete;
	protected void onDeleteBtnClicked(View v) {
		try {
			 String[] list = ((String)v.getTag()).split("~~~");
			 final String fabType = list[0];
	         int itemNo = Integer.parseInt(list[1]);
	         
			 // Both outcomes show a toast and then reload the list for the deleted item's type.
			 delete = new PlaylistDeleteItems(getActivity(), new PlaylistListeners.RemoveSavedItem() {
				 public void onItemRemoved() {
					setDeleteToastMessage(true, null, fabType);  
					 resetGridView(fabType); 
				 }
				 public void onFailed(PlaylistDeleteItems.FAILED_REASON reason) {
					setDeleteToastMessage(false, reason, fabType);  
					 resetGridView(fabType); 
				 }
			 });
	         
	         if (fabType.equals("STORIES")) {
                 CO_HeadlinesItem currentStory = _storiesArchive.get(itemNo);
                 delete.setArticleItemToBeDeleted(currentStory);
	         }
	         else if (fabType.equals("LINKS")) {
                 CO_NumbersAndLinks currentLink = _linksArchive.get(itemNo);
                 delete.setNumLinkItemToBeDeleted(currentLink);
	         }
	         else if (fabType.equals("PHOTOS")) {
            	 CO_MediaItem currentAlbum = _photosArchive.get(itemNo);
            	 delete.setMediaItemToBeDeleted(currentAlbum);
	         }
	         else if (fabType.equals("VIDEOS")) {
            	 CO_MediaItem currentVideo = _videosArchive.get(itemNo);
            	 delete.setMediaItemToBeDeleted(currentVideo);
	         }
	         
	         // Nothing is removed until the user confirms. Cancel leaves the prepared request
	         // unused.
	         showConfirmationDialog();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setDeleteToastMessage(boolean errorOccured, PlaylistDeleteItems.FAILED_REASON reason, String fabType) {
		String message = "";
		// "Article" also covers STORIES and any unrecognised type.
		String type = "Article";
		
		if (fabType.equals("LINKS")) {
			type = "Link";
		}
		else if (fabType.equals("PHOTOS")) {
			type = "Photo Album";
		}
		else if (fabType.equals("VIDEOS")) {
			type = "Video";
		}
		
		// onItemRemoved passes true, which produces the removal message. false selects a message
		// by reason.
		if (errorOccured) {
			message = type+ " removed from Favorites Successfully";
		}
		else {
			switch (reason) {
				// For example, LINKS with DATANOTPRESENT gives "Link cannot be located in playlist
				// data saved."
				case SAVEFILENOTEXIST: message = "No " + type + " playlist data available."; 
					break;
				case NOSAVEDDATA: message = "No " + type + " playlist data available."; 
					break;
				case DATANOTPRESENT: message = type + " cannot be located in playlist data saved."; 
					break;
				case PROCESSERROR: message = "An Error occured attempting to delete this " + type + ".  Please try again later."; 
					break;
			}
		}
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	protected void resetGridView(String fabType) {
		try {
			// Only the list for the deleted item's type is reloaded. The adapter rebuilt
			// afterwards is the one for the displayed tab, which is normally the same tab the
			// delete came from.
			if (fabType.equals("STORIES")) {
                getArchive(0);
	         }
	         else if (fabType.equals("LINKS")) {
                getArchive(1);
	         }
	         else if (fabType.equals("PHOTOS")) {
	        	getArchive(2);
	         }
	         else if (fabType.equals("VIDEOS")) {
	        	getArchive(3);
	         }
			
		setupGridView(_playlistFlipper.getDisplayedChild());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onOmnitureCheck() {
		try {
			News12_TrackingHelper.pageTracking(getActivity(), true, _currentOmni);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showUpdateDialog() {
    	// The dialog is built once, with the activity current at that time, and reused on later
    	// calls.
    	if (spinnerDialog == null) {
    		 spinnerDialog = new ProgressDialog(getActivity());
             spinnerDialog.setMessage("Loading...");
             spinnerDialog.setCanceledOnTouchOutside(false);
             // Back can cancel the dialog. The empty cancel listener only closes it, and the
             // download still runs and its callback still fires.
             spinnerDialog.setCancelable(true);
             spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                 @Override
                 public void onCancel(DialogInterface dialog) {
                 }
             });
    	}
         
    	spinnerDialog.show();
    }
	
	/**
	 * The builder is kept, but each call creates a new dialog from it.
	 */
	protected AlertDialog.Builder confirmDialog;
	protected void showConfirmationDialog() {
		if (confirmDialog == null) {
			confirmDialog = new AlertDialog.Builder(getActivity());
			confirmDialog.setTitle("Delete from Playlist");
			confirmDialog.setMessage("Are you sure?");
	        confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) {
	        		//Do nothing
	        	}
	        });

	        confirmDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// Reads the delete field when tapped, so it acts on the most recent row
			    	// chosen.
			    	delete.execute();
			    }
			});
			
		}
		
		confirmDialog.create().show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);
  		try
  		{
  			// Re-checks orientation after rotation, then rebuilds only the current tab's adapter
  			// from the lists already in memory, without re-reading the files.
  			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
  			{
  				_columnNo = 2;
  			}
  			else
  			{
  				_columnNo = 1;
  			}
  			setupGridView(_playlistFlipper.getDisplayedChild());
  		}
  		catch(Exception e) {
  			e.printStackTrace();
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
}
