/*
 * Feeds a ListView for a section front: a header row at position 0, one row for each entry in
 * headlines, and a final row with a send-photos-and-videos button. getView chooses one of three
 * layouts by getItemViewType, binds headline text, timestamps and thumbnails through a view
 * holder, and attaches click listeners that start video, article, gallery, web or closings
 * screens. Taps on the breaking news or extra banner go through onBreakingNewsClicked, which picks
 * a screen by the content's class and content_type and downloads the story or album first where
 * needed. A single progress dialog, built on first use, is shown before each download and
 * dismissed in every listener callback. The context is cast to Activity and MainActivity
 * throughout, and each launch first sets hasOpenedNewActivity on it.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMFeedManager.PSDMFeedListener;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_GenericAlertItem;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.AlertWebActivity;
import com.sollario.phone.news12.activities.ArticleActivity;
import com.sollario.phone.news12.activities.Basic_Web_View;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.fragments.Fragment_Traffic;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Fragment_Section_Front_Adapter extends BaseAdapter {
	Context context;
	/**
	 * Set only by the four-argument constructor; its _title and _subTitle fill the header, and
	 * they are joined as "title:subTitle" into the videoSection extra sent to Activity_Video.
	 */
	CO_SectionFront sectionFront;
	/**
	 * With the four-argument constructor this is the same list object as sectionFront.headlines,
	 * not a copy, and getCount reads its size on every call.
	 */
	public ArrayList<CO_HeadlinesItem> headlines;
	/**
	 * Read only when the header row is inflated: the first breakingnews or news12Extra entry fills
	 * the banner and the first closings entry backs the closings link, while null hides both
	 * banners.
	 */
	public CO_Alerts alerts;
	/**
	 * Index 0 backs the live news button and index 1 the weather and traffic button, so each
	 * button gets a listener only when the list is long enough to hold its item.
	 */
	ArrayList<CO_NavigationItem> navItems;
	/**
	 * Used only to reach _navigationItems for the traffic weblink; it stays null under the
	 * two-argument constructor.
	 */
	private News12Application _application;
	/**
	 * Created by the first showUpdateDialog call and reused afterwards, so hideUpdateDialog does
	 * nothing until then.
	 */
	private ProgressDialog _updateDialog;
	
    /**
     * Holds the child views of a headline row (type 0) so a recycled row skips findViewById;
     * header and footer rows carry no holder.
     */
    public class SectionFrontItemViewHolder
    {
    	public TextView _title; 
    	public ImageView _thumb;
    	public TextView _breaking;
    	public TextView _section;
    	public TextView _time;
    	public TextView _videoLength;
    	public ImageView _videoPlay;
    }

    /**
     * Leaves sectionFront, alerts, navItems and _application null, so the header row and the click
     * handlers that read them depend on the four-argument constructor.
     */
    public Fragment_Section_Front_Adapter(Context context, ArrayList<CO_HeadlinesItem> headlines) {
    	this.context=context;
    	this.headlines = headlines;
		}
	
	/**
	 * sectionFront must be non-null because its headlines list is read at once; the application
	 * object is taken from the context here for the traffic link in onBreakingNewsClicked.
	 */
	public Fragment_Section_Front_Adapter(Context context,  CO_SectionFront sectionFront, CO_Alerts alert, ArrayList<CO_NavigationItem> watchAndTraffic)
	{
		this.context=context;
		this.sectionFront = sectionFront;
		headlines = sectionFront.headlines;
		alerts = alert;
		navItems = watchAndTraffic;
		_application = (News12Application) context.getApplicationContext();
	}

	/**
	 * Header and footer views are inflated and wired only when convertView is null, so a recycled
	 * header keeps the banner state it was built with. Any exception during binding is printed,
	 * and the view is returned in whatever state it reached, which can still be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        try{
        	 SectionFrontItemViewHolder vh;
             // Position 0 gives 1 (header), the last position gives 2 (footer), and every other
             // position gives 0; the type decides both the layout and which binding branch runs
             // below.
             int type = getItemViewType(position);
	        	// ListView returns a view of the same type for reuse because getViewTypeCount
	        	// reports three types, so only freshly inflated views are set up in this block.
	        	if(convertView == null)
				{
	        		vh = new SectionFrontItemViewHolder();
	        		if(type == 2)
					{				
		        		convertView = LayoutInflater.from(context).inflate(R.layout.send_photos_videos_item, parent, false);
		        		
		        	}
		        	else if(type == 1)
					{
		        		
		        		// The header layout holds the live buttons, the breaking and extra banners
		        		// and the closings link, all configured once in this branch.
		        		convertView = LayoutInflater.from(context).inflate(R.layout.section_front_sub_nav, parent, false);
		        		
		        		// This cast requires the adapter to be built with an Activity context.
		        		Activity a = (Activity)context;
		        		if(StaticUtils.getScreenDensity(a).equals("DENSITY_XXHIGH"))
		        		{
		        		}
		        		
		        		// An empty navItems leaves the live news button without a listener; one
		        		// item is enough because onNews12LiveVideoClicked reads only index 0.
		        		if(navItems.size() > 0)
		        		{
		        			LinearLayout wnl = (LinearLayout)convertView.findViewById(R.id.section_front_watch_button);
		        			TextView watchNews = (TextView)wnl.findViewById(R.id.watch_news_textview);
		        			watchNews.setText("NEWS 12 LIVE");
		        			wnl.setOnClickListener(new OnClickListener()
		        			{
								@Override
								public void onClick(View v) {
									onNews12LiveVideoClicked();
								}
		        			});
		        		}
		        		
		        		// A second item is needed because onTrafficNWeatherLiveVideoClicked reads
		        		// navItems.get(1).
		        		if(navItems.size() > 1)
		        		{
		        			LinearLayout wwtl = (LinearLayout)convertView.findViewById(R.id.section_front_weathertraffic_button);
		        			TextView view = (TextView)wwtl.findViewById(R.id.watch_weathertraffic_textview);
		        			
		        			wwtl.setOnClickListener(new OnClickListener()
		        			{
								@Override
								public void onClick(View v) {
									onTrafficNWeatherLiveVideoClicked();
								}
		        			});
		        		}
		        		
		  
		        		
		        		// Breaking news wins: the extra banner appears only when there is no
		        		// breaking item, and both banners are hidden when alerts is null or both
		        		// lists are empty. Only the first entry of each list is shown.
		        		if(alerts != null && alerts.breakingnews.size() > 0)
		        		{
		        			LinearLayout bnl = (LinearLayout)convertView.findViewById(R.id.breaking_news);
		        			// The visibility check stops a banner that is already showing from
		        			// being filled and wired again.
		        			if(bnl.getVisibility() != View.VISIBLE)
		        			{
		        				bnl.setVisibility(View.VISIBLE);
		        				TextView bt = (TextView)convertView.findViewById(R.id.breaking_title);
		        				bt.setText(alerts.breakingnews.get(0).headline);
		        				bnl.setOnClickListener(new OnClickListener() {
		        					public void onClick(View v) {
		        						// The content is read from alerts at tap time, so the item
		        						// opened is whatever is first in breakingnews then.
		        						Object contentObj = alerts.breakingnews.get(0).content;
		        						onBreakingNewsClicked(contentObj);
		        					}
		        				});
		        			}
	        			}
		        		else if(alerts != null && alerts.news12Extra.size() > 0)
		        		{
		        			LinearLayout n12nl = (LinearLayout)convertView.findViewById(R.id.news12_extra);
		        			if(n12nl.getVisibility() != View.VISIBLE)
		        			{
		        				n12nl.setVisibility(View.VISIBLE);
		        				TextView nt = (TextView)convertView.findViewById(R.id.news12_extra_title);
		        				nt.setText(alerts.news12Extra.get(0).headline);
		        				n12nl.setOnClickListener(new OnClickListener() {
		        					public void onClick(View v) {
		        						Object contentObj = alerts.news12Extra.get(0).content;
		        						// Extra items use the same handler as breaking news, so
		        						// their content is routed by class and content_type in the
		        						// same way.
		        						onBreakingNewsClicked(contentObj);
		        					}
		        				});
		        			}
	        			}
		        		else
		        		{
		        			LinearLayout n12nl = (LinearLayout)convertView.findViewById(R.id.news12_extra);
		        			n12nl.setVisibility(View.GONE);
		        			LinearLayout bnl = (LinearLayout)convertView.findViewById(R.id.breaking_news);
		        			bnl.setVisibility(View.GONE);
		        		}
		        			
		        		// The closings link has two tap targets, the text and the image, and both
		        		// open the first closings entry through onClosingClicked.
		        		if(alerts != null && alerts.closings.size() > 0)
		        		{
		        			LinearLayout cl = (LinearLayout)convertView.findViewById(R.id.section_front_closings);
		        			if(cl.getVisibility() != View.VISIBLE)
		        			{
		        				cl.setVisibility(View.VISIBLE);
		        				TextView tv = (TextView)convertView.findViewById(R.id.closings_link);
		        				tv.setOnClickListener(new OnClickListener() {
		        					public void onClick(View v) {
		        						onClosingClicked();
		        					}
		        				});
		        				
		        				ImageView iv = (ImageView)convertView.findViewById(R.id.closings_link_img);
		        				iv.setOnClickListener(new OnClickListener() {
		        					public void onClick(View v) {
		        						onClosingClicked();
		        					}
		        				});
		        			}
	        			}
		        	}
					else if(type == 0)
					{
						convertView = LayoutInflater.from(context).inflate(R.layout.section_front_list_item, parent, false);

				        vh._title = (TextView)convertView.findViewById(R.id.section_front_item_title);
					    vh._thumb = (ImageView)convertView.findViewById(R.id.section_front_video_thumbnail);
					    vh._breaking = (TextView)convertView.findViewById(R.id.section_front_news_label);
					    vh._section = (TextView)convertView.findViewById(R.id.section_front_item_section);
					    vh._time= (TextView)convertView.findViewById(R.id.section_front_item_timestamp);
					    vh._videoLength= (TextView)convertView.findViewById(R.id.section_front_video_length);
					    vh._videoPlay = (ImageView)convertView.findViewById(R.id.section_front_multimedia_play);

					    // Only headline rows store a holder as their tag; vh is read only for type
					    // 0, so header and footer rows need none.
					    convertView.setTag(vh);
					}
				}
				else
				{
					vh = (SectionFrontItemViewHolder)convertView.getTag();
				}
	        	  
	        	// This binding runs for every type-0 row, new or recycled, so each property set
	        	// here is set on both branches to clear values left by the previous headline in
	        	// that row.
	        	if(type !=1 && type !=2)
	        	{
	        		// Position minus one maps past the header: with three headlines getCount is 5,
	        		// and positions 1 to 3 show headlines 0 to 2.
	        		CO_HeadlinesItem headline = (CO_HeadlinesItem)getItem(position - 1);
				    
				    Activity a = (Activity)context;
	        		
				    if(StaticUtils.getScreenDensity(a).equals("DENSITY_XXHIGH"))
	        		{
	        		}
				
					vh._title.setText(headline.title);
					vh._section.setText(headline.sectionName);
					// The length text is always set, even when hidden below; it shows only for
					// non-Multimedia rows whose duration is not -1.
					String formattedLength = makeMinutes(headline.duration);
					vh._videoLength.setText(formattedLength);
					if(headline.content_type.equals("video"))
					{
					
					}
				    
				    // For Multimedia rows a media item is built from the headline's own fields and
				    // the play icon takes the place of the length text; the listener set here is
				    // replaced below if the headline also carries a video.
				    if(headline.sectionName.equals("Multimedia"))
					{
						final CO_MediaItem video = new CO_MediaItem();
						video.headline = headline.title;
						video.summary = headline.summary;
						video.time = headline.time;
						video.link = headline.link;
						video.content_type = headline.content_type;
						video.shareLink = headline.shareLink;
						video.duration = headline.duration;
						
						//Set Play Icon
						vh._videoLength.setVisibility(View.GONE);
						vh._videoPlay.setVisibility(View.VISIBLE);
				    	vh._thumb.setOnClickListener(new OnClickListener() {
				    		public void onClick(View v)
							{
				    			// Without a network connection the tap only shows the
				    			// offline_videos toast and starts nothing.
				    			if(PS_HttpUtils.isNetworkAvailable(context))
								{
				    				((MainActivity)context).hasOpenedNewActivity = true;
				    				Bundle newBundle = new Bundle();
				    				// A section titled "News" with subtitle "Top Stories" sends
				    				// "News:Top Stories".
				    				newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
				    				newBundle.putSerializable("mediaItem", video);
					    			Intent intent = new Intent(context, Activity_Video.class);
								    intent.putExtras(newBundle);
								    context.startActivity(intent);
								}
								else
								{
				    				Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
				    			}
				    		}
				        });
				    }
				    else
					{
						// A duration of -1 hides the length text.
						if(headline.duration == -1)
						{
							vh._videoLength.setVisibility(View.GONE);
						}
						else
						{
							vh._videoLength.setVisibility(View.VISIBLE);
						}
				    	vh._videoPlay.setVisibility(View.GONE);
				    }
				    
				    // Any label containing "BREAKING", such as "BREAKING NEWS", shows the tag; the
				    // match is case-sensitive.
				    if(headline.newsLabel.contains("BREAKING"))
					{
				    	vh._breaking.setVisibility(View.VISIBLE);
					}
					else
					{
				    	vh._breaking.setVisibility(View.GONE);
				    }

				    String time = "";
			    	if(!headline.time.equals(""))
					{			    		
			    		time = headline.time;
			    	}

				    vh._time.setText(time);
				    
				    // The large image is used first and the small one as a fallback; the thumbnail
				    // is hidden when image is null or both paths are empty.
				    if(headline.image != null)
					{
				    	if(headline.image.imagePath_Large.equals(""))
						{
				    		if(headline.image.imagePath_Small.equals(""))
							{
				    			vh._thumb.setVisibility(View.GONE);
				    		}
							else
							{
				    			vh._thumb.setVisibility(View.VISIBLE);
				    			// The placeholder is set before the load so a recycled row does
				    			// not show the previous headline's picture while the new one is
				    			// fetched.
				    			vh._thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
				    			((News12Application)context.getApplicationContext()).loadImage(vh._thumb, headline.image.imagePath_Small);
				    		}
				    	}
						else
						{
				    		vh._thumb.setVisibility(View.VISIBLE);
				    		vh._thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
				    		((News12Application)context.getApplicationContext()).loadImage(vh._thumb, headline.image.imagePath_Large);
				    	}
				    }
					else
					{
				    	vh._thumb.setVisibility(View.GONE);
				    }

				    // A headline's own video overrides the Multimedia listener set above and is
				    // passed unchanged as the mediaItem extra.
				    if(headline.video != null)
					{
			    		final CO_MediaItem videoItem = headline.video;
					    vh._thumb.setOnClickListener(new OnClickListener() {
				    		public void onClick(View v) {
				    			if(PS_HttpUtils.isNetworkAvailable(context))
								{
				    				((MainActivity)context).hasOpenedNewActivity = true;
									Bundle newBundle = new Bundle();
			    					newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
									newBundle.putSerializable("mediaItem", videoItem);
								    Intent intent = new Intent(context, Activity_Video.class);
								    intent.putExtras(newBundle);
								    context.startActivity(intent);
								}
								else
								{
				    				Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
				    			}
				    		};
					    
				        });
				    }
					else if(!headline.sectionName.equals("Multimedia"))
					{
				    	// Clearing the listener stops a recycled row from opening the video of the
				    	// headline it showed before.
				    	vh._thumb.setOnClickListener(null);
				    }
	        		
	        	}
	        	else if(type == 1)
	        	{
	        		TextView mainTitle = (TextView)convertView.findViewById(R.id.section_front_section_name);
					TextView subTitle = (TextView)convertView.findViewById(R.id.section_front_story_type);
				// Only the log call falls under this if; both setText calls always run, and
				// navItems.get(position) reads index 0 because the header is always at position 0.
				if(navItems.size() > 0)
					Log.d("Dana", "Item Name: " + navItems.get(position)._title);	
					mainTitle.setText(sectionFront._title);
					subTitle.setText(sectionFront._subTitle);
	        	}
	        	else if(type == 2)
				{
	        		// The footer button's listener is set again on every bind and hands the tap to
	        		// MainActivity's iSendOpenAttempt.
	        		LinearLayout button = (LinearLayout)convertView.findViewById(R.id.send_photos_videos_item_button);
	        		button.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							((MainActivity)context).iSendOpenAttempt();
						}});
				}
	        
        }
        catch (Exception e) {
        	e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Formats seconds as minutes and seconds, padding single-digit minutes with a zero. For example, 125
	 * gives "02:05" and 65 gives "01:05".
	 */
	private String makeMinutes(int duration) {
		// Integer division and remainder split the seconds; minutes are not capped, so 3725 gives
		// "62:05" and 6000 gives "100:00".
		String minutes = "" + duration / 60;
		String seconds = "" + duration % 60;
		
		if(minutes.length() < 2)
			minutes = "0" + minutes;
		
		if(seconds.length() < 2)
			seconds = "0" + seconds;
		
		return minutes + ":" + seconds;
	}

	@Override
	public int getCount() {
		// The two extra rows are the header and footer; with no headlines the count is 2, header
		// at 0 and footer at 1.
		return headlines.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Indexes headlines directly with no header offset, which is why getView passes position
		// minus one.
		return headlines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}
	
	@Override
    public int getViewTypeCount() { 
		// Must equal the number of distinct values getItemViewType returns: 0, 1 and 2.
		return 3;
	}
	   
	@Override
	public int getItemViewType(int position) {
		// The position 0 test comes first; getCount is at least 2, so the header and footer
		// positions never coincide.
		if(position == 0)
			return 1;
		else if(position == getCount() - 1)
			return 2;
		return 0;
	}
	/**
	 * Shows MainActivity's spinner, then starts Activity_Video in live mode with a
	 * CO_LiveFeedSection under "liveItem" built from navItems index 0; when offline it only shows
	 * a toast. Exceptions, for example from the MainActivity cast, are printed.
	 */
	private void onNews12LiveVideoClicked()
	{
		try
		{
			if(PS_HttpUtils.isNetworkAvailable(context))
			{
				((MainActivity)context).hasOpenedNewActivity = true;
				((MainActivity)context).showSpinnerDialog();
				CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
				liveItem.video_url = navItems.get(0)._link;
				liveItem.title = navItems.get(0)._title;
				liveItem.omni = navItems.get(0)._omni;
				Bundle newBundle = new Bundle();
				newBundle.putSerializable("liveItem", liveItem);
			    Intent intent = new Intent(context, Activity_Video.class);
			    intent.putExtras(newBundle);
			    context.startActivity(intent);
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as the live news handler but reads navItems index 1, the item behind the weather
	 * and traffic button.
	 */
	private void onTrafficNWeatherLiveVideoClicked()
	{
		try
		{
			if(PS_HttpUtils.isNetworkAvailable(context))
			{
				((MainActivity)context).hasOpenedNewActivity = true;
				((MainActivity)context).showSpinnerDialog();
				CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
				liveItem.video_url = navItems.get(1)._link;
				liveItem.title = navItems.get(1)._title;
				liveItem.omni = navItems.get(1)._omni;
				Bundle newBundle = new Bundle();
				newBundle.putSerializable("liveItem", liveItem);
			    Intent intent = new Intent(context, Activity_Video.class);
			    intent.putExtras(newBundle);
			    context.startActivity(intent);
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Null content does nothing, as does content of any other class or a headline whose
	 * content_type is null or not one of the handled values.
	 */
	private void onBreakingNewsClicked(Object contentObj)
	{
		if(contentObj != null)
		{
			try
			{
				if(contentObj instanceof CO_MediaItem)
				{
					CO_MediaItem mediaObj = (CO_MediaItem)contentObj;
					// A negative duration marks a live stream, which is wrapped in a
					// CO_LiveFeedSection under "liveItem" with the spinner shown; otherwise the
					// media item itself goes under "mediaItem" with the section label.
					if(mediaObj.duration < 0) //Live event
					{
						((MainActivity)context).hasOpenedNewActivity = true;
						((MainActivity)context).showSpinnerDialog();
						CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
						liveItem.video_url = mediaObj.link;
						liveItem.title = mediaObj.headline;
						liveItem.omni = mediaObj.omni;
						Bundle newBundle = new Bundle();
						newBundle.putSerializable("liveItem", liveItem);
					    Intent intent = new Intent(context, Activity_Video.class);
					    intent.putExtras(newBundle);
					    context.startActivity(intent);
					}
					else //Regular Media Item
					{
						((MainActivity)context).hasOpenedNewActivity = true;
						Bundle newBundle = new Bundle();
	    				newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
	    				newBundle.putSerializable("mediaItem", mediaObj);
		    			Intent intent = new Intent(context, Activity_Video.class);
					    intent.putExtras(newBundle);
					    context.startActivity(intent);
					}
				}
				else if(contentObj instanceof CO_HeadlinesItem)
				{
					CO_HeadlinesItem storyItem = (CO_HeadlinesItem) contentObj;
					String contentType = storyItem.content_type;
					if(contentType != null)
					{
						// The match ignores case; both article types load the full story through
						// downloadBreakingNews, which hides the dialog when the request ends.
						if(contentType.equalsIgnoreCase("article") || contentType.equalsIgnoreCase("video_article"))
						{
							showUpdateDialog("Loading...");
							downloadBreakingNews(storyItem.link, storyItem.shareLink);
						}
						else if(contentType.equalsIgnoreCase("imagegallery"))
						{
							//Download album
							showUpdateDialog("Loading...");
							// The dialog shown just above is hidden in each of the three
							// callbacks, whether the album loads, fails or is cancelled.
							PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(context);
				    	
				    		mediaFM.getMediaAlbumFeed(storyItem.link, new PSDMFeedListener()
				    		{
				    			@Override
				    			public void onSuccess(Object result)
				    			{
				    				//Open the gallery
				    				CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum)result;
				    				ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;
				    				ArrayList<String> picLinks = new ArrayList<String>();
				    				ArrayList<String> picCaptions = new ArrayList<String>();
				    				
				    				// picLinks and picCaptions are filled in step, so index i in
				    				// each describes the same image.
				    				for(CO_ImageGalleryAlbumItem img: images)
				    				{
				    					picLinks.add(img.image_path);
				    					picCaptions.add(img.caption);
				    				}
									((MainActivity)context).hasOpenedNewActivity = true;
				    				Intent intent = new Intent(context, ImageGalleryV2.class);
				    				intent.putStringArrayListExtra("PicLinks", picLinks);
				    				intent.putStringArrayListExtra("PicCaps", picCaptions);
				    				intent.putExtra("GalleryTitle", overLord.name);
				    				intent.putExtra("ShareLink", overLord.shareLink);
									intent.putExtra("omniData",(Serializable) overLord.omni);
				    				context.startActivity(intent);
									((MainActivity)context).overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
				    				hideUpdateDialog();
				    			}
				    			
				    			@Override
				    			public void onFailure(DownloaderException exception) 
				    			{
				    				
				    				// Errors are reported through News12ErrorHandler only while
				    				// the context is still set; the dialog is hidden either way.
				    				if(context != null)
				    				{
				    					News12ErrorHandler.handleVolleyError(context, exception);
				    				}
				    				
				    				hideUpdateDialog();
				    			}
				    			
				    			@Override
				    			public void onCancelled() 
				    			{
				    				hideUpdateDialog();
				    			}
	
				    		});
				    	}
						else if(contentType.equalsIgnoreCase("weblink"))		
						{
					    	String link = storyItem.link;
					    	// Only the exact paths "/weather" and "/traffic" stay inside
					    	// MainActivity; any other link goes to an ACTION_VIEW intent built
					    	// from the parsed URI.
					    	if(link.equals("/weather"))
							{
					    		((MainActivity)context).getWeather();
					    	}
							else if(link.equals("/traffic"))
							{
					    		Fragment_Traffic traf = new Fragment_Traffic();
		    					Bundle args = new Bundle();
		    					// Reads the application's navigation list at index 1, so that item
		    					// must exist for the traffic fragment to open.
		    					args.putSerializable("liveVideo", _application._navigationItems.get(1));
		    					traf.setArguments(args);
					    		((MainActivity)context).changeFragment(traf, 0, 0);
					    	}
					    	else
							{
						    	Intent webLink = new Intent(Intent.ACTION_VIEW);
						    	webLink.setData(Uri.parse(storyItem.link));
						    	context.startActivity(webLink);
								((MainActivity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					    	}
						}
						else if(contentType.equalsIgnoreCase("webview"))
					    {
					    	// The link and the story title are passed to Basic_Web_View, with the
					    	// URL extra's key taken from the URL_KEY string resource.
					    	Intent webView = new Intent(context, Basic_Web_View.class);
					    	webView.putExtra(context.getString(R.string.URL_KEY), storyItem.link);
					    	webView.putExtra("webTitle", storyItem.title);
					    	context.startActivity(webView);
							((MainActivity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					    }
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the first closings entry, whose content must be a CO_GenericAlertItem; its link goes
	 * into a nested bundle under "args" for AlertWebActivity. Content of another class throws
	 * ClassCastException, which is caught and printed.
	 */
	private void onClosingClicked()
	{
		try
		{
			Bundle bun = new Bundle();
			bun.putString("web_link", ((CO_GenericAlertItem)alerts.closings.get(0).content).link);
			((MainActivity)context).hasOpenedNewActivity = true;
	    	Intent fc = new Intent(context, AlertWebActivity.class);
	    	fc.putExtra("args", bun);
			context.startActivity(fc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty link hides the dialog at once and sends no request; on success the story opens
	 * under the "Breaking News" category, and every callback hides the dialog.
	 */
	private void downloadBreakingNews(String link, String shareLink)
	{
		try
		{
			if(!"".equals(link))
			{
				PSDMFeedManager.getStory(link, shareLink, new PSDMFeedListener()
				{
					@Override
					public void onSuccess(Object result)
					{
						//Open Article
						openBreakingNewsStory((CO_StoryItem)result, "Breaking News");
						hideUpdateDialog();
					}
					
					@Override
					public void onFailure(DownloaderException exception) 
					{
						hideUpdateDialog();
						
						if(context != null)
						{
							News12ErrorHandler.handleVolleyError(context, exception);
						}
					}
					
					@Override
					public void onCancelled() 
					{
						hideUpdateDialog();
					}
				});
			}
			else
			{
				hideUpdateDialog();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as downloadBreakingNews but labels the story "News12 Extra" and sends the request
	 * even when the link is empty.
	 */
	private void downloadNews12Extra(String link, String shareLink)
	{
		try
		{
			PSDMFeedManager.getStory(link, shareLink, new PSDMFeedListener()
			{
				@Override
				public void onSuccess(Object result)
				{
					//Open Article
					openBreakingNewsStory((CO_StoryItem)result, "News12 Extra");
					hideUpdateDialog();
				}
				
				@Override
				public void onFailure(DownloaderException exception) 
				{
					hideUpdateDialog();
					
					if(context != null)
					{
						News12ErrorHandler.handleVolleyError(context, exception);
					}
				}
				
				@Override
				public void onCancelled() 
				{
					hideUpdateDialog();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void downloadWeatherFeed(String link, String shareLink)
	{
		
	}
	
	private void openBreakingNewsStory(CO_StoryItem story, String category)
	{
		try
		{
			// The story is wrapped in a one-element list opened at index 0 with the indicator off,
			// so the article screen shows only this story.
			ArrayList<CO_StoryItem> stories = new ArrayList<CO_StoryItem>();
			stories.add(story);
			Bundle args = new Bundle();
			args.putSerializable("articles", stories);
			args.putInt("article_num", 0);
			args.putString("category", category);
			args.putString("sub_category", "");
			args.putBoolean("show_indicator", false);
			args.putSerializable("listcontents", null);
			
			((MainActivity)context).hasOpenedNewActivity = true;
			Intent article = new Intent(context, ArticleActivity.class);
			article.putExtra("args", args);
			context.startActivity(article);
			((MainActivity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The same dialog instance is reused, so only its message changes between calls; it can be
	 * cancelled with back, which dismisses it.
	 */
	private void showUpdateDialog(String message)
	{
		if(_updateDialog == null)
		{
			_updateDialog = new ProgressDialog(context);
			_updateDialog.setCancelable(true);
			_updateDialog.setOnCancelListener(new OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                dialog.dismiss();
	            }
	        });
		}
		
		_updateDialog.setMessage(message);
		_updateDialog.show();
	}
	
	private void hideUpdateDialog()
	{
		try
		{
			// Does nothing before the first showUpdateDialog; any exception thrown by dismiss is
			// printed and not passed on.
			if(_updateDialog != null)
			{
				_updateDialog.dismiss();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
