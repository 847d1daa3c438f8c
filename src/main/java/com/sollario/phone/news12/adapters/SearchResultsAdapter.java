/*
 * Adapts one list of search results to list rows, and the row layout depends on the search type
 * given at construction: articles, numbers and links, photos, or videos. getView sends each
 * position to one of three row builders, and each builder reuses the recycled view, fills it from
 * the cast result object and then calls onPlaylistBtnCheck. onPlaylistBtnCheck compares the item
 * against the saved-playlist lists passed in and either greys out the favourites button or
 * attaches a save handler. The save handlers run PlaylistSaveItems and, on success, reload the
 * matching saved list from storage, so rows bound later show the item as saved. Links rows also
 * turn phone numbers and HTML anchors into clickable spans.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.PSDMDataSearch.SEARCH_TYPE;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners.SavedItemsChecker;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems.SAVEDFAILED_REASON;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.CustomURLSpan;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sollario.phone.news12.widget.News12ClickableSpan;
import com.sollario.phone.news12.widget.URLSpanNoUnderline;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultsAdapter extends BaseAdapter {
	private Context _context;
	/**
	 * Raw result objects; each one is cast in the row builders to the type that matches
	 * _searchType, so the list must hold only that type.
	 */
	private ArrayList<Object> _results;
	private SEARCH_TYPE _searchType;
	/**
	 * Saved favourites per kind, used only to decide whether a row's save button is shown as
	 * already saved; each is replaced after a successful save of that kind.
	 */
	private ArrayList<CO_HeadlinesItem> _articlesPlaylistData;
	private ArrayList<CO_MediaItem> _photosPlaylistData;
	private ArrayList<CO_MediaItem> _videosPlaylistData;
	private ArrayList<CO_NumbersAndLinks> _numslinksPlaylistData;
	/**
	 * Prefix for the saved-item file names; the success callbacks append "Stories", "Links",
	 * "Videos" or "Photos" to reload a list.
	 */
	protected String fileName = "Saved_";
	private PlaylistGetItems getlist;
	private News12Application mApplication;
	/**
	 * Shared click handlers set from outside; the media rows store their item as the image's tag
	 * so these handlers can find which result was tapped.
	 */
	public View.OnClickListener mOnVideoItemClicked;
	public View.OnClickListener mOnPhotoItemClicked;
	/**
	 * Must be set before any LINKS row is bound, because getNumbersAndLinksView reads its link
	 * colour for every phone number it finds.
	 */
	public News12ClickableSpan mOnPhoneCallClicked;
	
	public SearchResultsAdapter(Context context, ArrayList<Object> results, SEARCH_TYPE st, ArrayList<CO_HeadlinesItem> articlesPlaylistData, ArrayList<CO_NumbersAndLinks> numslinksPlaylistData, ArrayList<CO_MediaItem> photosPlaylistData, ArrayList<CO_MediaItem> videosPlaylistData)
	{
		_context = context;
		_results = results;
		_searchType = st;
		_articlesPlaylistData = articlesPlaylistData;
		_photosPlaylistData = photosPlaylistData;
		_videosPlaylistData = videosPlaylistData;
		_numslinksPlaylistData = numslinksPlaylistData;
		 getlist = new PlaylistGetItems(_context);
		 mApplication = (News12Application)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return _results.size();
	}

	@Override
	public Object getItem(int position) {
		return _results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				// ARTICLE is tested on its own and the other three types form one chain, so at
				// most one builder runs; PHOTOS and VIDEO share a builder that branches on
				// _searchType itself.
				View toReturn = null;	
					if (_searchType == SEARCH_TYPE.ARTICLE)
						toReturn = getArticleView(position, convertView);
					if (_searchType == SEARCH_TYPE.LINKS)
						toReturn = getNumbersAndLinksView(position, convertView);
					else if (_searchType == SEARCH_TYPE.PHOTOS)
						toReturn = getMediaView(position, convertView);
					else if (_searchType == SEARCH_TYPE.VIDEO)
						toReturn = getMediaView(position, convertView);
					return toReturn;
			}
    
	/**
	 * Builds an article row: thumbnail, title, section, time, and a play overlay plus duration
	 * when the article carries a usable video.
	 */
	private View getArticleView(int position, View convertView)
	{
		View toReturn = convertView;
		// A recycled row is reused as it is, so every field below is set or hidden on each call to
		// clear what the previous item left.
		if (convertView == null)
		{
			LayoutInflater layInf = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			toReturn = layInf.inflate(R.layout.search_item, null);
		}
		TextView title = (TextView) toReturn.findViewById(R.id.search_item_title);
		TextView duration = (TextView) toReturn.findViewById(R.id.search_item_duration);
		ImageView image = (ImageView) toReturn.findViewById(R.id.search_image_thumbnail);
		TextView section = (TextView) toReturn.findViewById(R.id.search_item_section);
		TextView time = (TextView) toReturn.findViewById(R.id.search_item_timestamp);
		ImageView pv = (ImageView) toReturn.findViewById(R.id.search_item_video);
		ImageView pl = (ImageView) toReturn.findViewById(R.id.search_item_playlist);
		
		// The save-button state is checked against the saved stories before the rest of the row is
		// filled.
		final CO_HeadlinesItem res = (CO_HeadlinesItem) _results.get(position);
		onPlaylistBtnCheck(pl, "STORIES", res);
		if (StaticUtils.getScreenDensity((Activity)_context).equals("DENSITY_XXHIGH")) {};
		title.setText(res.title);
		// The thumbnail shows the placeholder first and the application then loads the real image
		// into the same view; with no image the view is collapsed.
		if (res.image != null && !"".equals(res.image.imagePath_Small))
		{
			image.setImageDrawable(_context.getResources().getDrawable(R.drawable.placeholder_small));
			((News12Application)_context.getApplicationContext()).loadImage(image , res.image.imagePath_Small);
			image.setVisibility(View.VISIBLE);
		}
		else
		{
			image.setVisibility(View.GONE);
		}
		// A missing video, an empty link or a duration of -1 all count as no video, and the click
		// listener is removed so a recycled row cannot still open an earlier video.
		if (res.video == null || "".equals(res.video.link) || res.video.duration == -1)
		{
			duration.setVisibility(View.GONE);
			pv.setVisibility(View.GONE);
			image.setOnClickListener(null);
		}
		else
		{					
			pv.setVisibility(View.VISIBLE);
			final CO_MediaItem vid = res.video;
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity)_context).hasOpenedNewActivity = true;
					Bundle newBundle = new Bundle();
					newBundle.putString("videoSection", "Search");
					newBundle.putSerializable("mediaItem", vid);
					Intent intent = new Intent(_context, Activity_Video.class);
					intent.putExtras(newBundle);
					_context.startActivity(intent);
				}});
			
			//Duration Handling:
			long longVal = Integer.valueOf(res.video.duration);
			int hours = (int) longVal / 3600;
			int remainder = (int) longVal - hours * 3600;
			int mins = remainder / 60;
			remainder = remainder - mins * 60;
			int secs = remainder;
			
			String duration_seconds = secs + "";
			if (secs < 10)
				duration_seconds = "0" + secs;
			String duration_minutes = mins + "";
			if (mins < 10)
				duration_minutes = "0" + mins;
			
			duration.setText((hours > 0 ? hours + ":" : "") + duration_minutes + ":" + duration_seconds);			
			duration.setVisibility(View.VISIBLE);		
		}
		section.setText(res.sectionName);
		time.setText(res.time);
		return toReturn;
	}
	
	/**
	 * Builds a numbers-and-links row whose content is HTML; phone numbers in it become tappable
	 * spans and its anchors become coloured links with no underline.
	 */
	private View getNumbersAndLinksView(int position, View convertView)
	{
		View toReturn = convertView;
		if (convertView == null)
		{
			LayoutInflater layInf = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			toReturn = layInf.inflate(R.layout.search_links_item, null);
		}

		TextView headline = (TextView) toReturn.findViewById(R.id.search_links_headline);
		TextView content = (TextView) toReturn.findViewById(R.id.search_links_content);
		ImageView pl = (ImageView) toReturn.findViewById(R.id.search_item_playlist);
		
		final CO_NumbersAndLinks res = (CO_NumbersAndLinks) _results.get(position);
		onPlaylistBtnCheck(pl, "LINKS", res);
		
		headline.setText(res.headline);
		// LinkMovementMethod is what makes the clickable spans set below respond to taps inside
		// the TextView.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		
		// this code gets the HTML text and converts to Spanned
		Spanned Text = Html.fromHtml(res.content);
		
		// add a spannable 
		SpannableString spannable = new SpannableString(Text);
				
		// the regex to find phone numbers
		Pattern pattern = Pattern.compile("[0-9]{1}-[0-9]{3}-[0-9]{3}-[A-Z]{4}|[0-9]{3}-[0-9]{3}-[0-9]{4}");
		// Matches numbers written as "(555) 123-4567"; the first pattern covers the dashed
		// ten-digit form and a form ending in four capital letters.
		Pattern pattern2 = Pattern.compile("\\([0-9]{3}\\)\\s[0-9]{3}-[0-9]{4}");
		Pattern pattern3 = Pattern.compile("[0-9]{3}-[0-9]{3}-[0-9]{5}");
		
		// our list of matchers
		ArrayList<Matcher> matchers = new ArrayList<Matcher>();
		Matcher matcher = pattern.matcher(Text);
		Matcher matcher2 = pattern2.matcher(Text);
		Matcher matcher3 = pattern3.matcher(Text);
		
		// add our matchers to the list
		matchers.add(matcher);
		matchers.add(matcher2);
		matchers.add(matcher3);
		
		// Each pattern is run over the whole text in turn and every match gets its own span, so
		// text matched by more than one pattern can carry more than one span.
		for (Matcher currentMatcher: matchers) {
		    while (currentMatcher.find()) {

		    	// Letters in a match such as the four-capital form are turned into their keypad
		    	// digits so the stored number can be dialled.
		    	final String number = PhoneNumberUtils.convertKeypadLettersToDigits(currentMatcher.group());
		    	 Log.d("Jordan", "NewNumber: tel:"+number);
		    	 // Each number gets its own span, which hands its number on when it is tapped.
		    	 News12ClickableSpan numberClicked = new News12ClickableSpan() {
		    		 @Override
		    		 public void onClick(View widget) {
		    			 // The number is handed over through the application object, then the
		    			 // shared phone handler is called, which is expected to read it from
		    			 // there.
		    			 mApplication.mNewNumber = "tel:"+number;
		    			 mOnPhoneCallClicked.onClick(widget);
		    		 }
		    	 };
		    	 // Copies the shared handler's colour so every number span is drawn alike.
		    	 numberClicked.mLinkColour = mOnPhoneCallClicked.mLinkColour;
		    	  spannable.setSpan(numberClicked, currentMatcher.start(0), currentMatcher.end(0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }					    
		}
		
		// replace the HTML link spans with tracked links drawn without underline
		URLSpan[] spans = spannable.getSpans(0,  spannable.length(), URLSpan.class);
				
		for (URLSpan span : spans) {
			int spanstart = spannable.getSpanStart(span);
			int spanend = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			// Each anchor keeps its range and URL but its click behaviour now comes from
			// CustomURLSpan, which receives the context.
			spannable.setSpan(new CustomURLSpan(span.getURL(), _context), spanstart, spanend,0);
			int intColor = _context.getResources().getColor(R.color.blue_sectionextra);
			// A second span over the same range gives the link text the section colour without an
			// underline.
			URLSpanNoUnderline spancolour = new URLSpanNoUnderline(spannable.subSequence(spanstart, spanend).toString(), intColor);
			spannable.setSpan(spancolour, spanstart, spanend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			}
		
		content.setText(spannable);
			
		return toReturn;
	}
	
	private class HTMLLinkSpan extends URLSpan {
		public HTMLLinkSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			News12_TrackingHelper.WeblinkClickedTracking(_context, getURL());
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getURL()));
			try {
				_context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void checkWeburl(WebView wv)
	{
		try
		{
			wv.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url){
			    	if(url.startsWith("http://") || url.startsWith("https://")){
			    		News12_TrackingHelper.WeblinkClickedTracking(_context, url);
				    }
							    	
			    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						_context.startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					
					return true;
			    }
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	private View getMediaView(int position, View convertView)
	{
		View toReturn = convertView;
		if (convertView == null)
		{
			LayoutInflater layInf = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			toReturn = layInf.inflate(R.layout.search_item, null);
		}
		TextView title = (TextView) toReturn.findViewById(R.id.search_item_title);
		ImageView image = (ImageView) toReturn.findViewById(R.id.search_image_thumbnail);
		TextView section = (TextView) toReturn.findViewById(R.id.search_item_section);
		TextView time = (TextView) toReturn.findViewById(R.id.search_item_timestamp);
		ImageView pv = (ImageView) toReturn.findViewById(R.id.search_item_video);
		ImageView pl = (ImageView) toReturn.findViewById(R.id.search_item_playlist);
		
		final CO_MediaItem med = (CO_MediaItem) _results.get(position);
		if (_searchType == SEARCH_TYPE.PHOTOS)
			onPlaylistBtnCheck(pl, "PHOTOS", med);
		else
			onPlaylistBtnCheck(pl, "VIDEOS", med);
			
		title.setText(med.headline);
		if (med.image != null && !"".equals(med.image.imagePath_Small))
		{
			image.setImageDrawable(_context.getResources().getDrawable(R.drawable.placeholder_small));
			((News12Application)_context.getApplicationContext()).loadImage(image , med.image.imagePath_Small);
			image.setVisibility(View.VISIBLE);
			if (_searchType == SEARCH_TYPE.VIDEO)
			{
				pv.setVisibility(View.VISIBLE);
				if (mOnVideoItemClicked != null)
				{
					image.setOnClickListener(mOnVideoItemClicked);
					image.setTag(med);
				}
			}
			else
			{
				pv.setVisibility(View.GONE);
				if (_searchType == SEARCH_TYPE.PHOTOS)
				{
					if (mOnPhotoItemClicked != null)
					{
						image.setOnClickListener(mOnPhotoItemClicked);
						image.setTag(med);
					}
				}
			}
		}
		else
		{
			image.setVisibility(View.GONE);
			pv.setVisibility(View.GONE);
		}
		if (!"".equals(med.sectionName))
			section.setText(med.sectionName);
		else
		{
			if (_searchType == SEARCH_TYPE.PHOTOS)
			{
				section.setText("Photos");
			}
			else
			{
				section.setText("Videos");
			}
		}
		
		if (StaticUtils.getScreenDensity((Activity)_context).equals("DENSITY_XXHIGH")) {};
		time.setText(med.time);
		return toReturn;
	}
	
	/************************************************PLAYLIST SAVE CODE*********************************************/
    private void onPlaylistBtnCheck(ImageView saveBtn, String type, Object obj)
    {
    	try{
    		// Stays -1 when nothing matches; the loops keep the last matching index, but only
    		// whether it is -1 is used.
    		int cnt1 = -1;
    		if (type.equals("STORIES")) 
    		{ 
    			CO_HeadlinesItem thisArticle = (CO_HeadlinesItem) obj;
    			int listL1 = _articlesPlaylistData.size();
    			for (int i=0;i<listL1;i++)
    			{
    				// Articles, photos and videos are matched by link, links items by content.
    				if (_articlesPlaylistData.get(i).link.equals(thisArticle.link))
        			{	
        				cnt1 = i;
        			}
    			}
    		}
    		else if (type.equals("LINKS")) 
    		{ 
    			
    			CO_NumbersAndLinks thisLink = (CO_NumbersAndLinks) obj;
    			
    			
    			// Saved links hold http/https content because the save handler rewrites the app's
    			// own schemes before saving, so the same rewrite is applied here before comparing
    			// or a saved link would never be found.
    			String thisLinkContent = thisLink.content.replace("com.sollario.phone.news12://", "http://").replace("com.sollario.phone.news12s://", "https://");
    			int listL1 = _numslinksPlaylistData.size();
    			for (int i=0;i<listL1;i++)
    				{
    				String playLink = _numslinksPlaylistData.get(i).content;
    				if (playLink.equals(thisLinkContent)) {
						cnt1 = i;
					}
					
    			}
    		}
    		else if (type.equals("PHOTOS")) { 
    			CO_MediaItem thisPhoto = (CO_MediaItem) obj;
    			int listL1 = _photosPlaylistData.size();
    			for (int i=0;i<listL1;i++)
    			{
    				if (_photosPlaylistData.get(i).link.equals(thisPhoto.link))
        			{
        					cnt1 = i;
        			}
    			}
    		}
    		else if (type.equals("VIDEOS")) { 
    			CO_MediaItem thisVideo = (CO_MediaItem) obj;
    			int listL1 = _videosPlaylistData.size();
    			for (int i=0;i<listL1;i++)
    			{
    				if (_videosPlaylistData.get(i).link.equals(thisVideo.link))
        			{
        					cnt1 = i;
        			}
    			}
    		} else {
    			// An unknown type is treated as not saved.
    			cnt1 = -1;
    		}
    		if (cnt1 != -1) { 
    			saveBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
    			saveBtn.setClickable(false);

    		} else { 
    			 
    			saveBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_playlist));
    			saveBtn.setClickable(true);
    			
    			// A new listener is attached on each bind, and the type and item are stored as
    			// view tags so the listener reads the row that is bound now, not one captured from
    			// an earlier bind of a recycled view.
    			saveBtn.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					String type = (String) v.getTag(R.id.tag_type); 
    					if (type.equals("STORIES")) { 
    						CO_HeadlinesItem headlineItem = (CO_HeadlinesItem) v.getTag(R.id.tag_object);    						
    						onFavouriteArticleSelected(headlineItem, v);
    						
    					} else if (type.equals("LINKS")) { 
    						CO_NumbersAndLinks thisLink = (CO_NumbersAndLinks) v.getTag(R.id.tag_object);
    						// This rewrites the result object itself, so its content stays in
    						// http/https form after the save.
    						thisLink.content = thisLink.content.replace("com.sollario.phone.news12://", "http://");
    						thisLink.content = thisLink.content.replace("com.sollario.phone.news12s://", "https://");
    						onFavouriteNumsLinksSelected(thisLink, v);
    						
    					} else if (type.equals("PHOTOS") || type.equals("VIDEOS")) 
    					{ 
    						CO_MediaItem thisPhoto = (CO_MediaItem) v.getTag(R.id.tag_object);
    						onFavouriteMediaSelected(thisPhoto, v);
    					}
    				}  					
    			});
    			
    			saveBtn.setTag(R.id.tag_type, type);
				saveBtn.setTag(R.id.tag_object, obj);
    		}
    	}
    	catch (Exception ex){
    		// Any failure here, such as a cast or a null field, is only logged, and the button
    		// keeps whatever state it had.
    		ex.printStackTrace();
    	}
    	
    }
    
/**
 * Saves an article to favourites in the background; the callbacks update the tapped button and
 * show a message.
 */
protected void onFavouriteArticleSelected(final CO_HeadlinesItem headlineItem, final View v)
    {				
		try{	
			// The callback runs only after PlaylistSaveItems finishes, so the row's icon changes
			// after the save, not when it is tapped.
			final PlaylistSaveItems saveItem = new PlaylistSaveItems(_context, new SavedItemsChecker() {
							
							@Override
							public void onItemSaveButtonClick() {
								((ImageView) v).setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
								((ImageView) v).setClickable(false);
								News12_TrackingHelper.PlaylistTracking(_context, headlineItem.title, "article");
								Toast.makeText(_context, "Article Added to Favorites Successfully", Toast.LENGTH_SHORT).show();
								// Reloading the saved stories from storage makes later binds of
								// this article show the saved state.
								_articlesPlaylistData = getlist.getArticleItem(fileName+"Stories");
								
							}
							
							@Override
							public void onFailed(SAVEDFAILED_REASON reason) {
								// Stays empty for any reason other than the two handled, so the
								// toast would then show no text.
								String message = "";
								switch (reason)
								{
								case DATAEXISTS:
									message = "Article already in Favorites";
									break;
								case PROCESSERROR:
									message = "An Error occured attempting to save this Article.  Please try again later.";
									break;
								}
								Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
							}
						});
			saveItem.setArticleItemToBeSaved(headlineItem);
			saveItem.execute();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}    		
	}    
	/**
	 * Saves a numbers-and-links item to favourites; it works like the article save but reloads the
	 * saved links and reports "link" to tracking.
	 */
	protected void onFavouriteNumsLinksSelected(final CO_NumbersAndLinks numslinksItem, final View v)
    {				
		try{	
			final PlaylistSaveItems saveItem = new PlaylistSaveItems(_context, new SavedItemsChecker() {
							
							@Override
							public void onItemSaveButtonClick() {
								((ImageView)v).setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
								((ImageView)v).setClickable(false);
								News12_TrackingHelper.PlaylistTracking(_context, numslinksItem.headline, "link");
								Toast.makeText(_context, "Link Added to Favorites Successfully", Toast.LENGTH_SHORT).show();
								_numslinksPlaylistData = getlist.getNumLinkItem(fileName+"Links");
							}
							
							@Override
							public void onFailed(SAVEDFAILED_REASON reason) {
								String message = "";
								switch (reason)
								{
								case DATAEXISTS:
									message = "Link already in Favorites";
									break;
								case PROCESSERROR:
									message = "An Error occured attempting to save this Link.  Please try again later.";
									break;
								}
								Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
							}
						});
			// The item passed here already had its app schemes rewritten by the click handler,
			// matching the form onPlaylistBtnCheck compares against.
			saveItem.setNumLinkItemToBeSaved(numslinksItem);
			saveItem.execute();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}	
	/**
	 * Saves a photo album or a video to favourites; a duration of -1 marks a photo album and any
	 * other value a video, which chooses the tracking label, the message and which saved list is
	 * reloaded.
	 */
	protected void onFavouriteMediaSelected(final CO_MediaItem mediaItem, final View v)
    {				
		try{	
			final PlaylistSaveItems saveItem = new PlaylistSaveItems(_context, new SavedItemsChecker() {
							
							@Override
							public void onItemSaveButtonClick() {
								((ImageView)v).setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
								((ImageView)v).setClickable(false);
								if (mediaItem.duration != -1){
									News12_TrackingHelper.PlaylistTracking(_context, mediaItem.headline, "video");
									Toast.makeText(_context, "Video Added to Favorites Successfully", Toast.LENGTH_SHORT).show();
									// Only the list of the saved kind is reloaded; the other media
									// list keeps its contents.
									_videosPlaylistData = getlist.getMediaItem(fileName+"Videos");
								}
									
								else{
									News12_TrackingHelper.PlaylistTracking(_context, mediaItem.headline, "photo");
									Toast.makeText(_context, "Photo Album Added to Favorites Successfully", Toast.LENGTH_SHORT).show();
									_photosPlaylistData = getlist.getMediaItem(fileName+"Photos");
								}
									
							}
							
							@Override
							public void onFailed(SAVEDFAILED_REASON reason) {
								String message = "";
								// The same duration rule picks the word used in the failure
								// message, so a video reports "Video already in Favorites" and an
								// album reports "Photo Album already in Favorites".
								String type = "Photo Album";
								if (mediaItem.duration != -1)
									type = "Video";
								switch (reason)
								{
								case DATAEXISTS:
									message = type+" already in Favorites";
									break;
								case PROCESSERROR:
									message = "An Error occured attempting to save this " +type+". "+" Please try again later.";
									break;
								}
								Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
							}
						});
			saveItem.setMediaItemToBeSaved(mediaItem);
			saveItem.execute();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
