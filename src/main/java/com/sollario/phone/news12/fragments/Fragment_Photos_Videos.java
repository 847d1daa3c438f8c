/*
 * Shows a grid of photo and video items from a media front passed in the fragment arguments, with
 * a tab strip above it and pull-to-refresh on the grid. Picking a tab or pulling to refresh
 * downloads a new media front for that tab's link, then rebuilds the grid adapter from it. Tapping
 * a video opens the video activity. Tapping a photo item either downloads every item as an article
 * and hands them to MainActivity, or downloads an album and opens the image gallery. The save
 * button writes the item to a playlist file, then reloads the saved lists into the adapter. The
 * media front, selected tab index, click time and progress dialog are shared by all these paths.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMArticleManager;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_MediaTabs;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.Photo_Video_Adapter;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The action bar calls contextButton only after setupActionBar registers this fragment as its
 * listener, which happens for VIDEO and BOTH.
 */
public class Fragment_Photos_Videos extends BaseFragment implements News12ActionBar.ActionBarContextButtonListener
{
	private News12ActionBar _actionBar;
	
	
	
	/**
	 * Saved playlist contents, read from the files named fileName plus "Stories", "Photos" or
	 * "Videos" and handed to the adapter. They are re-read after each successful save.
	 */
	protected ArrayList<CO_HeadlinesItem> articlesPlaylistData;
	protected ArrayList<CO_MediaItem> photosPlaylistData;
	protected ArrayList<CO_MediaItem> videosPlaylistData;
	private Photo_Video_Adapter adapter;
	/**
	 * Rebuilt on every setupGridAdapter call and passed to each new adapter.
	 */
	private View.OnClickListener videoClick, photoClick, saveClick;
	
	/**
	 * Set in onAttach; the cast throws ClassCastException if the hosting activity does not
	 * implement this callback.
	 */
	private Listeners.FragmentManagerCallback mCallback;
	public PullToRefreshGridView vidGrid;
	/**
	 * Current media front. Its contents are indexed by the Integer tags on grid views, and it is
	 * replaced on each successful tab download or refresh.
	 */
	private CO_MediaFront vidItems;
	private ProgressDialog _updateDialog;
	/**
	 * Shared by videoClick and photoClick, so one second of debounce covers both kinds of tap
	 * together.
	 */
	protected long mLastClickTime = 0;
	/**
	 * tabNoSelected is the highlighted tab and feeds the video section label. _position is the tab
	 * whose link a pull-to-refresh downloads and is passed on to the TV channels fragment.
	 */
	private int tabNoSelected, _position;

	public MainActivity.PhotoVideoOrBoth isPhoto;
	protected PlaylistGetItems getlist;
	/**
	 * Prefix for the three playlist file names, for example "Saved_Photos".
	 */
	protected String fileName = "Saved_";
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Needs the hosting activity to implement FragmentManagerCallback.
		mCallback = (Listeners.FragmentManagerCallback) activity;
	}
	
	@Override
	public View sortViewCreation(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The three lists must be loaded before setupGridAdapter passes them to the adapter.
		getlist = new PlaylistGetItems(getActivity());
		articlesPlaylistData = getlist.getArticleItem(fileName + "Stories");
		photosPlaylistData = getlist.getMediaItem(fileName + "Photos");
		videosPlaylistData = getlist.getMediaItem(fileName + "Videos");
		// Bundle.getInt returns 0 when "oldFragPosition" is absent, so _position then starts at
		// the first tab.
		_position = getArguments().getInt("oldFragPosition");
		return inflater.inflate(R.layout.fragment_photos_videos, container, false);
	}


	@Override
	public void sortActivityCreated(Bundle savedInstanceState)
	{	
		try
		{
			//Show advert
			((MainActivity)getActivity()).showAdvert();
			// If "videoItems" is missing, vidItems is null and the first dereference throws into
			// the catch below, skipping the rest of the setup.
			vidItems = (CO_MediaFront) getArguments().getSerializable("videoItems");
			// Without an "isPhoto" argument the field keeps its earlier value. On a first run that
			// is null, and the switches below throw NullPointerException on a null enum.
			if (getArguments().containsKey("isPhoto"))isPhoto = (MainActivity.PhotoVideoOrBoth) getArguments().getSerializable("isPhoto");
			Log.e("seiji", "isPhoto: "+isPhoto);
			
			// Registers or clears the TV channels button before the grid is built.
			setupActionBar();
			
			LinearLayout upload = (LinearLayout) getView().findViewById(R.id.photo_video_upload_button);
			upload.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					((MainActivity)getActivity()).iSendOpenAttempt();
				}
			} );
			
			TextView subtitle = (TextView) getView().findViewById(R.id.photo_video_subtitle);
			switch (isPhoto)
			{
				case PHOTO:
					subtitle.setText(getActivity().getString(R.string.photos_title));
					break;
				case VIDEO:
					subtitle.setText(getActivity().getString(R.string.videos_title));
					break;
				case BOTH:
					subtitle.setText(getActivity().getString(R.string.photos_videos));
					break;
			}
			
			// The grid must be found first because setupGridAdapter sets its adapter on vidGrid.
			vidGrid  = (PullToRefreshGridView) getView().findViewById(R.id.photo_video_grid);
			setupGridAdapter();
			updateLastUpdatedTime();
			
			vidGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<GridView> view)
				{
					// Refresh runs only with a network connection. Offline, a toast is shown and the spinner ends.
					if(PS_HttpUtils.isNetworkAvailable(getActivity()))onPulltoRefreshPulled(view);
					else { Toast.makeText(getActivity(), getString(R.string.offline_refresh), Toast.LENGTH_SHORT).show(); view.onRefreshComplete(); }
				}
			});
			
			// Reset so that createToolBar highlights the first tab.
			tabNoSelected = 0;
			createToolBar( vidItems.tabs );	
			// When there are tabs, refresh starts from the first one and the argument position is
			// dropped. With no tabs the argument value stays, and a refresh then fails on tabs.get
			// and is cleaned up in onPulltoRefreshPulled.
			if( vidItems.tabs.size() != 0 )
				_position= 0;
		}
		catch( Exception e )
		{
			// Any failure aborts the remaining setup steps and only logs the stack trace.
			e.printStackTrace();
		}
	}
	
	
	private void setupActionBar()
	{
		try
		{
			// The action bar belongs to the activity layout, not this fragment's view.
			_actionBar = (News12ActionBar) getActivity().findViewById(R.id.action_bar);
			_actionBar.initalise(getActivity());
			// PHOTO shows only the menu button and clears the listener. VIDEO and BOTH add the TV
			// channels button, which routes to contextButton.
			switch (isPhoto)
			{
				case PHOTO:
					_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.NONE);
					_actionBar.setActionBarContextButtonListener(null);
					break;
				case VIDEO:
				case BOTH:
					_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.TVCHANNELS);
					_actionBar.setActionBarContextButtonListener(this);
					break;
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void setupGridAdapter()
	{
		try
		{

			// Expects the tapped view's tag to be an Integer index into vidItems.contents.
			videoClick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Accepts a tap only if more than 1000 ms passed since the last accepted one.
					// For example, taps at 5000 ms and 5800 ms: the second gives 800 and is
					// ignored, while a tap at 6100 ms is accepted.
					if( SystemClock.elapsedRealtime() - mLastClickTime > 1000 )
			    	{
			    		mLastClickTime = SystemClock.elapsedRealtime();
			    		int position = (Integer) v.getTag();
				    	
				    	CO_MediaItem item = vidItems.contents.get(position);
				    	if( item != null )
				    	{
				    		if(PS_HttpUtils.isNetworkAvailable(getActivity()))
				    		{
				    			((MainActivity)getActivity()).hasOpenedNewActivity = true;
				    			// BOTH also labels the section "Photos"; only VIDEO gives
				    			// "Videos". With VIDEO and tab 1 titled "News" the label is
				    			// "Videos:News". An index past the tab list gives "Videos:".
				    			String section = "Photos";
				    			if (isPhoto == MainActivity.PhotoVideoOrBoth.VIDEO) section = "Videos";
				    			
					    		Bundle newBundle = new Bundle();
			                    newBundle.putString( "videoSection", (section + ":" + (tabNoSelected < vidItems.tabs.size() ? vidItems.tabs.get(tabNoSelected).title : "")) );
		                        newBundle.putSerializable( "mediaItem", item );                            
		                        Intent intent = new Intent( getActivity(), Activity_Video.class );
		                        intent.putExtras( newBundle );
		                        getActivity().startActivity( intent );
		                        
				    		}
			                else
			                {
			                	// Offline, no activity starts and the tap still counts toward the
			                	// debounce.
			                	Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
			                }
				    	}
			    	}
				}
			};

			// Unlike videoClick, this path has no network check before downloading.
			photoClick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if( SystemClock.elapsedRealtime() - mLastClickTime > 1000 )
			    	{
			    		mLastClickTime = SystemClock.elapsedRealtime();
			    		int position = (Integer) v.getTag();
				    	
				    	CO_MediaItem item = vidItems.contents.get(position);
				    	if( item != null )
				    	{
				    		// A "photolist" item goes through the article download with its grid
				    		// index. Any other item loads its album from item.link.
				    		if(item.content_type.equals("photolist"))
			    			{
			    				downloadPhotolist(position);
			    			}
			    			else
			    			{
			    				downloadImages(item.link);
			    			}			    			   		
				    	}
			    	}
				}
			};
			
			// Reads two keyed tags: tag_type chooses the save path and tag_object holds the item.
			// Type values other than PHOTOS, VIDEOS or STORIES do nothing.
			saveClick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String type = (String) v.getTag(R.id.tag_type);
					if(type.equals("PHOTOS") || type.equals("VIDEOS"))
					{
						
						CO_MediaItem thisPhoto = (CO_MediaItem) v.getTag(R.id.tag_object);
						onFavouriteMediaSelected( thisPhoto, v );
					}
					else if(type.equals("STORIES"))
					{
						CO_HeadlinesItem headlineItem = (CO_HeadlinesItem)v.getTag(R.id.tag_object);
						onFavouriteArticleSelected( headlineItem, v );
					}

				}
			};
			
			// Each call builds a new adapter over the current vidItems and saved lists, replacing
			// the one on the grid.
			adapter = new Photo_Video_Adapter(getActivity(), vidItems, articlesPlaylistData, photosPlaylistData, videosPlaylistData, videoClick, photoClick, saveClick);
			
			vidGrid.setAdapter(adapter);

		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	//Update the last Stories' download time
	private void updateLastUpdatedTime()
	{
    	// "kk" gives hours 1 to 24, so midnight shows as 24:00, and Locale.ENGLISH keeps digits
    	// fixed whatever the device locale.
    	SimpleDateFormat formatter = new SimpleDateFormat("d/MM/yyyy kk:mm",Locale.ENGLISH);
    	Date dateNow = new Date();
    	String LastUpdatedDate = formatter.format(dateNow);  
    	// Sets the text shown in the pull-to-refresh header.
    	vidGrid.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + LastUpdatedDate);
	}
	
	
	
	// Create all of the tabs in the top scrolling bar
	private void createToolBar( final ArrayList<CO_MediaTabs> top )
	{
		try
		{
			final LinearLayout tabContainer = (LinearLayout) getView().findViewById( R.id.facebook_tablist );
			// Clearing first keeps repeated calls from stacking duplicate tabs.
			tabContainer.removeAllViews();
			int tabCount = top.size();
			
			for( int i = 0; i < tabCount; i++ )
			{
				final CO_MediaTabs currentTab = top.get( i );
				// Inflated with a null parent, so layout parameters from the item's root XML are
				// not applied.
				TextView currentText = (TextView) LayoutInflater.from( getActivity() ).inflate( R.layout.listitem_horizontal_simple, null );
				currentText.setText( currentTab.title );
				
				currentText.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// The tag holds the tab index i set further down. Both tabNoSelected and
						// _position move to it, so later refreshes and video labels use this tab.
						int position = (Integer) v.getTag();
						tabNoSelected = position;
						showUpdateDialog( getString( R.string.Refreshing ) );
						// Looks the link up in the current vidItems, not in the top list this
						// strip was built from.
						downloadSelected( vidItems.tabs.get(position).link, null );
						_position = position;
						
						v.setBackgroundDrawable( getResources().getDrawable( R.color.blue_sectionextra ) );
						( (TextView) v ).setTextColor( getResources().getColor( android.R.color.white ) );
						
						// The child count includes the divider views, so for 3 tabs the loop runs
						// over 6 indices. findViewWithTag matches tab TextViews only, dividers
						// have no tag, and the null results for indices 3 to 5 fail the instanceof
						// test.
						int childCount = tabContainer.getChildCount();
						for( int i = 0; i < childCount; i++ )
						{
							if( i != position )
							{
								View children = tabContainer.findViewWithTag( i );
								
								if( children instanceof TextView )
								{
									children.setBackgroundDrawable( getResources().getDrawable( R.color.grey_light ) );
									((TextView) children).setTextColor( getResources().getColor( R.color.darkblue ) );
								}
							}
						}
						
						final CO_MediaTabs tabs = top.get( position );
						
					}
				} );
	
				currentText.setTag( i );
	
				String currentDensity = StaticUtils.getScreenDensity( getActivity() );
				if( currentDensity.equals( "DENSITY_XXHIGH" ) )
				{
				}
	
				// Only the tab at tabNoSelected gets the blue highlight; the rest get the grey
				// style.
				if( tabNoSelected == i )
				{
					currentText.setBackgroundDrawable( getResources().getDrawable( R.color.blue_sectionextra ) );
					currentText.setTextColor( getResources().getColor( android.R.color.white ) );
				}
				else
				{
					currentText.setBackgroundDrawable( getResources().getDrawable( R.color.grey_light ) );
					currentText.setTextColor( getResources().getColor( R.color.darkblue ) );
				}
				tabContainer.addView( currentText );
				
				// White divider between tabs
				float density = getResources().getDisplayMetrics().density;
				View view = new View( getActivity() );
				view.setBackgroundDrawable( getResources().getDrawable( android.R.color.white ) );
				// Divider width is 2 dp in pixels: at density 3.0 that is 6 px.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( (int) ( 2 * density ), LinearLayout.LayoutParams.MATCH_PARENT );
				tabContainer.addView( view, layoutParams );
			}
		} catch( Exception e )
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * When user pulls the grid to refresh
	 * @param gridView Gridview
	 */
	public void onPulltoRefreshPulled(PullToRefreshBase<GridView> gridView)
	{
		try
		{
			// Downloads the tab at _position and passes the grid so the callbacks can end its
			// spinner.
			showUpdateDialog( getString( R.string.Refreshing ) );
			downloadSelected( vidItems.tabs.get(_position).link, gridView );
		}
		catch( Exception e )
		{
			// Covers failures such as an out-of-range _position, so neither the dialog nor the
			// spinner stays up.
			e.printStackTrace();
			dismissUpdateDialog();
			if(gridView != null)
			{
				gridView.onRefreshComplete();
			}
		}
	}

	private void downloadSelected(String url,final PullToRefreshBase<GridView> gridView)
	{
		try
    	{		
			// Uses the application context, so the manager does not hold the activity.
			PSDMMediaFeedManager mediaDownloader = new PSDMMediaFeedManager(getActivity().getApplicationContext());
			mediaDownloader.getMediaPhoneFrontFeed(url, new PSDMFeedManager.PSDMFeedListener()
			{
				
				@Override
				public void onSuccess(Object result)
				{
					// Applies the result only while attached; the spinner is ended either way. The
					// tab strip is not rebuilt here, only the grid.
					if(getActivity() != null)
					{
						// Tracking runs with the new media front's omni data before the grid is
						// rebuilt from it.
						vidItems = (CO_MediaFront)result;
						onOmnitureCheck(vidItems.omni);
						
		    			setupGridAdapter();
		    			updateLastUpdatedTime();
		    			dismissUpdateDialog();
					}
					
	    			if(gridView != null)
	    			{
	    				gridView.onRefreshComplete();
	    			}
					
				}
				
				@Override
				public void onFailure(DownloaderException exception)
				{
	    			// The dialog is closed before the error is shown, and the error is shown only
	    			// while attached.
	    			dismissUpdateDialog();
	    			if(getActivity() != null)
	    			{
	    				News12ErrorHandler.handleVolleyError(getActivity(), exception);
	    			}
	    			
	    			if(gridView != null)
	    			{
	    				gridView.onRefreshComplete();
	    			}
				}
				
				@Override
				public void onCancelled()
				{
	    			dismissUpdateDialog();
	    			if(gridView != null)
	    			{
	    				gridView.onRefreshComplete();
	    			}
				}
			});
			
    	}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void downloadPhotolist(final int position)
	{
		try
    	{
			// Every media item is copied into a section front's headlines list. This compiles
			// because CO_MediaItem is a CO_HeadlinesItem.
			showUpdateDialog(getString(R.string.Downloading));
			//need to create a fake sectionfront holding the array list
			final CO_SectionFront section = new CO_SectionFront();
			
			section.headlines = new ArrayList<CO_HeadlinesItem>();
			
			final int size = vidItems.contents.size();
			for(int i = 0; i < size;i++)
			{
				section.headlines.add(vidItems.contents.get(i));
			}
			
			// Downloads the whole list, not just the tapped item; position tells MainActivity
			// which story to open.
			PSDMArticleManager.downloadArticles(section,new PSDMArticleManager.PSDMGetStoriesListener()
			{
				
				@SuppressWarnings("unchecked")
				@Override
				public void stories(ArrayList<CO_StoryItem> stories)
				{
					Log.e("Chris", "Got your articles!!");
					try
					{
						// A shallow copy of the list is handed to MainActivity as the sidebar
						// contents.
						ArrayList<CO_HeadlinesItem> articleSideBarContents = (ArrayList<CO_HeadlinesItem>) section.headlines.clone();
						dismissUpdateDialog();
						((MainActivity)getActivity()).loadArticleData(position, articleSideBarContents, stories, "Photos", "");
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				@Override
				public void downloadFailed(DownloaderException ex)
				{
					// The error is shown before the dialog is closed.
					News12ErrorHandler.handleVolleyError(getActivity(), ex);
					dismissUpdateDialog();
				}
				
				@Override
				public void downloadCancelled()
				{
					dismissUpdateDialog();
				}
			});	
    	} catch( Exception e )
		{
			e.printStackTrace();
		}
	}


	private void downloadImages(String photoLink) {
		try
    	{
			showUpdateDialog(getString(R.string.Downloading));
			PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(getActivity());
			mediaFM.getMediaAlbumFeed(photoLink, new PSDMFeedManager.PSDMFeedListener()
			{

				@Override
				public void onSuccess(Object result)
				{
					if(getActivity() != null)
					{
						// Image paths and captions go into two lists in the same order, so index n
						// of each belongs to the same picture.
						CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum) result;
						ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;
						ArrayList<String> picLinks = new ArrayList<String>();
						ArrayList<String> picCaptions = new ArrayList<String>();
						for(CO_ImageGalleryAlbumItem img : images)
						{
							picLinks.add(img.image_path);
							picCaptions.add(img.caption);
						}
						((MainActivity)getActivity()).hasOpenedNewActivity = true;
						Intent intent = new Intent(getActivity(),ImageGalleryV2.class);
						intent.putStringArrayListExtra("PicLinks", picLinks);
						intent.putStringArrayListExtra("PicCaps", picCaptions);
						intent.putExtra("GalleryTitle", overLord.name);
						intent.putExtra("ShareLink", overLord.shareLink);
						intent.putExtra("omniData", (Serializable) overLord.omni);
						getActivity().startActivity( intent );
						// The gallery slides in from the bottom.
						getActivity().overridePendingTransition( R.anim.in_from_bottom, R.anim.stay );
					}
					// Closed after the gallery starts, or when the fragment is no longer attached.
					dismissUpdateDialog();
				}

				@Override
				public void onFailure(DownloaderException exception)
				{
					if(getActivity() != null)
					{
						News12ErrorHandler.handleVolleyError(getActivity(), exception);
					}
					dismissUpdateDialog();
				}

				@Override
				public void onCancelled()
				{
					dismissUpdateDialog();	
				}
			});
			
    	} catch( Exception e )
		{
			e.printStackTrace();
		}
	}


	// Save the selected article to the playlist using PlaylistSaveItems
	protected void onFavouriteArticleSelected(final Object obj, final View v)
	{
		try
		{
			PlaylistSaveItems saveItem = new PlaylistSaveItems(getActivity(), new PlaylistListeners.SavedItemsChecker()
			{
				@Override
				public void onItemSaveButtonClick()
				{
					// Runs when the save succeeds: the button switches to the saved icon and stops
					// taking taps.
					try
					{
						((ImageView)v).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
						((ImageView)v).setClickable(false);
						String title = ((CO_HeadlinesItem)obj).title;
						// A photolist item with an empty title falls back to the headline of the
						// CO_MediaItem view of the same object.
						if(title.equals("") && ((CO_HeadlinesItem) obj).content_type.equals("photolist"))
						{
							title = ((CO_MediaItem)obj).headline;
						}
						// Tracking is labelled "photolist" or "article" by content type.
						if(((CO_HeadlinesItem) obj).content_type.equals("photolist"))
						{
							News12_TrackingHelper.PlaylistTracking(getActivity(),title, "photolist");
						}
						else
						{
							News12_TrackingHelper.PlaylistTracking(getActivity(),title, "article");
						}
										
						// Both the fragment's list and the adapter's list are re-read from the
						// file so the saved marker appears after notifyDataSetChanged.
						articlesPlaylistData = getlist.getArticleItem(fileName + "Stories");
						adapter._articlesPlaylistData = getlist.getArticleItem(fileName + "Stories");
						adapter.notifyDataSetChanged();
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					
				}
				@Override
				public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason) 
				{
					String message="";
					// Reasons other than the two handled here show an empty toast.
					switch (reason)
					{
					case DATAEXISTS:
						message = "Article already in Favorites";
						break;
					case PROCESSERROR:
						message = "An Error occured attempting to save this Article.  Please try again later.";
						break;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			});
			//This adds the given coHeadline Item to it's own Playlist list
			
			saveItem.setArticleItemToBeSaved((CO_HeadlinesItem) obj);//obj is CO_HeadlinesItem type		
			saveItem.execute();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	
	// Save the selected photo or video to the playlist using PlaylistSaveItems
	protected void onFavouriteMediaSelected(final CO_MediaItem mediaItem, final View v)
	{
		try
		{
			PlaylistSaveItems saveItem = new PlaylistSaveItems(getActivity(), new PlaylistListeners.SavedItemsChecker()
			{
				
				@Override
				public void onItemSaveButtonClick()
				{
					((ImageView)v).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
					((ImageView)v).setClickable(false);
					
					//refresh the playlist data
					getlist = new PlaylistGetItems(getActivity());
					
					// Any duration other than -1 is treated as video. A photo album carries -1.
					if(mediaItem.duration != -1)//must be video
					{
						News12_TrackingHelper.PlaylistTracking(getActivity(),mediaItem.headline, "video");
						// Only the playlist matching the item's kind is re-read, and the adapter
						// gets its own fresh copy.
						videosPlaylistData = getlist.getMediaItem(fileName + "Videos");
						adapter._videosPlaylistData = getlist.getMediaItem(fileName + "Videos");
					}
					else
					{
						News12_TrackingHelper.PlaylistTracking(getActivity(),mediaItem.headline, "photo");
						photosPlaylistData = getlist.getMediaItem(fileName + "Photos");
						adapter._photosPlaylistData = getlist.getMediaItem(fileName + "Photos");
					}
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason)
				{
					String message="";
					// Uses the same duration test to name the item in the message.
					String type = "Photo Album";
					if(mediaItem.duration !=-1)
					{
						type = "Video";
					}
					
					switch (reason)
					{
						case DATAEXISTS:
							message = type+" already in Favorites";
							break;
							
						case PROCESSERROR:
							message = "An Error occured attempting to save this "+type+".  Please try again later.";
							break;
					}
					
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			});
			//This adds the given media item to it's own Playlist list
			saveItem.setMediaItemToBeSaved(mediaItem);		
			saveItem.execute();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog is created once per view and reused with a new message. It cannot be cancelled,
	 * so only dismissUpdateDialog closes it.
	 */
	private void showUpdateDialog( String message )
	{
		if( _updateDialog == null )
		{
			_updateDialog = new ProgressDialog( getActivity() );
			_updateDialog.setCancelable( false );
		}
		_updateDialog.setMessage( message );
		_updateDialog.show();
	}
	
	private void dismissUpdateDialog()
	{
		if( _updateDialog != null )
		{
			_updateDialog.dismiss();
		}
	}

	/**
	 * Closes an open side menu first, then hands the tab position, live videos and whole media
	 * front to the TV channels fragment.
	 */
	@Override
	public void contextButton(View v) {
    	try
    	{
    		if(((MainActivity)getActivity()).isMenuOpen())((MainActivity)getActivity()).closeMenu(true);
    		Fragment_TVChannels fragTV = new Fragment_TVChannels();
    		Bundle args = new Bundle(); 
    		args.putInt("oldFragPosition", _position);
    		args.putSerializable("liveVideos", vidItems.liveVideos);
    		args.putSerializable("vidItems", vidItems);
    		fragTV.setArguments(args);
    		((MainActivity)getActivity()).changeFragment(fragTV, R.anim.in_from_right, R.anim.out_to_left, true);
    	}
    	catch( Exception e )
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
	public void onDestroyView()
	{
		// Nulling the field makes the next view build a new dialog for the current activity.
		dismissUpdateDialog();
		_updateDialog = null;
		super.onDestroyView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{			
			// Page tracking repeats on every resume. If vidItems is null the exception is caught
			// and logged.
			onOmnitureCheck(vidItems.omni);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	private void onOmnitureCheck(CO_Omniture omni)
	{
		// With no omni data no tracking call is made.
		if(omni != null)
		{
			try
			{
				News12_TrackingHelper.pageTracking(getActivity(), true,omni);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	 }

}
