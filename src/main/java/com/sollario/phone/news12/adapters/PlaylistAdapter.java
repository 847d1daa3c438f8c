/*
 * Binds one of three favourites lists (stories, saved numbers and links, or media) to list rows,
 * and the constructor used decides which list is set at first. getCount reports the size of the
 * first non-null list. getView picks a layout and setup method from the favourite type given at
 * construction, so that type and the list set must agree. Each setup method writes a tag of the
 * form type, "~~~", position onto its buttons and row, so the shared delete, share and open
 * listeners can read it from the clicked view. Link rows turn HTML content into styled spans and
 * add tappable spans over phone numbers, which hand the number to the application and then to
 * mOnPhoneNumberClicked.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spannable;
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

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners.FAVOURITE_TYPE;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.CustomURLSpan;
import com.sollario.phone.news12.widget.News12ClickableSpan;
import com.sollario.phone.news12.widget.URLSpanNoUnderline;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistAdapter extends BaseAdapter
{
	
	/**
	 * Must be set before a link row holding a phone number is bound: its link colour is copied
	 * into each number span, and its onClick runs after a tapped number is stored.
	 */
	public News12ClickableSpan mOnPhoneNumberClicked;
	
	/**
	 * Application object taken from the context; a tapped phone number is stored on it as a tel:
	 * string.
	 */
	protected News12Application mApplication;
	
	protected Context _context;
	/**
	 * Chooses the layout and setup method in getView; only the constructors shown set it.
	 */
	protected PlaylistListeners.FAVOURITE_TYPE _favType; 
	/**
	 * Set by getCount when no list is present; each setup method binds nothing while it is true.
	 */
	protected boolean _isEmpty = false;
	
	/**
	 * Each constructor sets only one of these lists; the others stay null until an add method sets
	 * them.
	 */
	protected ArrayList<CO_HeadlinesItem> _articlesArray;
	protected ArrayList<CO_MediaItem> _mediaArray;
	protected ArrayList<CO_NumbersAndLinks> _numLinksArray;
	
	/**
	 * One listener is shared by every row; the clicked view's tag tells it which list and position
	 * it belongs to.
	 */
	protected OnClickListener _onDeleteClicked;
	protected OnClickListener _onShareClicked;
	
	protected OnClickListener _onMediaClicked;
	protected OnClickListener _onArticleClicked;
	
	/**
	 * Media constructor: the article and link lists stay null, so getCount uses the media list.
	 * The context's application must be a News12Application, or the cast below throws, and the
	 * setup methods also cast the context to Activity.
	 */
	public PlaylistAdapter(Context context, FAVOURITE_TYPE favType, OnClickListener onDeleteClicked, OnClickListener onShareClicked, OnClickListener onMediaClicked, ArrayList<CO_MediaItem> mediaArray)
	{
		super();
		_context = context;
		_favType = favType;
		_onDeleteClicked = onDeleteClicked;
		_onShareClicked = onShareClicked;
		_onMediaClicked = onMediaClicked;
		_mediaArray = mediaArray;
		
		mApplication = (News12Application) context.getApplicationContext();
	}
	
	/**
	 * Links constructor: no open listener is set, as link rows are not clicked as a whole.
	 */
	public PlaylistAdapter(Context context, FAVOURITE_TYPE favType, OnClickListener onDeleteClicked, OnClickListener onShareClicked, ArrayList<CO_NumbersAndLinks> linksArray)
	{
		super();
		_context = context;
		_favType = favType;
		_onDeleteClicked = onDeleteClicked;
		_onShareClicked = onShareClicked;
		_numLinksArray = linksArray;
		
		mApplication = (News12Application) context.getApplicationContext();
	}
	
	/**
	 * Stories constructor: getCount checks the article list first, so it is counted even if
	 * another list is added later.
	 */
	public PlaylistAdapter(Context context, FAVOURITE_TYPE favType, ArrayList<CO_HeadlinesItem> articlesArray, OnClickListener onDeleteClicked, OnClickListener onShareClicked, OnClickListener onArticleClicked)
	{
		super();
		_context = context;
		_favType = favType;
		_onDeleteClicked = onDeleteClicked;
		_onShareClicked = onShareClicked;
		_onArticleClicked = onArticleClicked;
		_articlesArray = articlesArray;
		
		mApplication = (News12Application) context.getApplicationContext();
	}
	
	@Override
	public int getCount() 
	{
		_isEmpty = false;
		// The lists are checked in a fixed order: articles, then links, then media. If none is
		// set, one placeholder row is reported and _isEmpty is raised, so the setup methods leave
		// that row unbound. The flag is cleared on each call, so a list set later is bound.
		if(_articlesArray != null)
			return _articlesArray.size();
		else if(_numLinksArray != null)
			return _numLinksArray.size();
		else if(_mediaArray != null)
			return _mediaArray.size();
		else
		{
			_isEmpty = true;
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Reuses convertView when given and inflates a row otherwise. STORIES uses the media row
	 * layout, LINKS its own layout, and every other type the media layout with setupMediaView. A
	 * failure during binding is only logged and the view is returned as it stands, so one bad item
	 * does not stop the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
			switch(_favType)
			{
				case STORIES:
					if(convertView == null)
						convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_playlist_media, parent, false);
					
					convertView = setupStoriesView(position, convertView, parent);
					break;
				case LINKS:
					if(convertView == null)
						convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_playlist_links, parent, false);
					
					convertView = setupLinksView(position, convertView, parent);
					break;
				default:
					if(convertView == null)
						convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_playlist_media, parent, false);
					
					convertView = setupMediaView(position, convertView, parent, _favType);
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Binds one headline row. The search image path is tried before the small one, with a
	 * placeholder set while loading; with neither, the image view is hidden. Items whose content
	 * type contains "polar_" get the advert background, a fixed section label and their own icon;
	 * all others show their section name.
	 */
	protected View setupStoriesView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			if(!_isEmpty)
			{
				CO_HeadlinesItem currentItem = _articlesArray.get(position);
				
				// Setup the story title and media details
		    	TextView headline = (TextView) convertView.findViewById(R.id.playlistitem_mediaitem_title);
		    	String title = currentItem.title;
		    	// Only media items have the headline fallback; a null title throws here and the
		    	// rest of the row is left unbound.
		    	if(currentItem instanceof CO_MediaItem && title.equals(""))
		    		title = ((CO_MediaItem)currentItem).headline;
		    	headline.setText(title);
		    	
		    	String density = StaticUtils.getScreenDensity((Activity)_context);
				if(density.equals("DENSITY_XXHIGH"))
				{
				}
				
				ImageView iv = (ImageView) convertView.findViewById(R.id.playlistitem_mediaitem_imagesrc);
				if(currentItem.image != null)
				{
					if(currentItem.image.imagePath_Search != null && !currentItem.image.imagePath_Search.equals(""))
					{
						// The placeholder is set before loadImage is called, so a recycled row
						// does not keep the previous item's picture until the new one is set.
						iv.setImageDrawable(parent.getResources().getDrawable(R.drawable.placeholder_small));
						((News12Application)parent.getContext().getApplicationContext()).loadImage(iv, currentItem.image.imagePath_Search);
						iv.setVisibility(View.VISIBLE);
					}
					else if(currentItem.image.imagePath_Small != null && !currentItem.image.imagePath_Small.equals(""))
					{
						iv.setImageDrawable(parent.getResources().getDrawable(R.drawable.placeholder_small));
						((News12Application)parent.getContext().getApplicationContext()).loadImage(iv, currentItem.image.imagePath_Small);
						iv.setVisibility(View.VISIBLE);
					}
					else
					{
						iv.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.placeholder_small));
						iv.setVisibility(View.GONE);
					}
				}
				else
					iv.setVisibility(View.GONE);
				
				// Setup media duration time
				TextView duration = (TextView) convertView.findViewById(R.id.playlistitem_mediaitem_duration);
				// A duration of -1 means none. For example, 3725 s gives hours 1, remainder 125,
				// mins 2, secs 5, shown as "1:02:05".
				if(currentItem.duration == -1)
					duration.setVisibility(View.GONE);
				else if(currentItem.duration != -1)
				{
					long time = (long)currentItem.duration;
					int hours = (int) time / 3600;
					int remainder = (int) time - hours * 3600;
					int mins = remainder / 60;
					remainder = remainder - mins * 60;
					int secs = remainder;
					
					String seconds = secs + "";
					if(secs < 10)
						seconds = "0" + secs;
					
					String minutes = mins + "";
					if(mins < 10)
						minutes = "0" + mins;
					
					duration.setText((hours > 0 ? hours + ":" : "") + minutes + ":" + seconds);
					duration.setVisibility(View.VISIBLE);
				}
				else
					duration.setVisibility(View.GONE);
				
				TextView sectionName = (TextView) convertView.findViewById(R.id.playlistitem_mediaitem_section);
				ImageView polarIcon = (ImageView)convertView.findViewById(R.id.playlistitem_mediaitem_polaricon);
				// A null content_type throws here and leaves the rest of the row unbound.
				if(currentItem.content_type.contains("polar_"))
				{
					// Both branches set background, label and icon visibility, because one row
					// view can be reused for advert and normal items.
					convertView.setBackgroundResource(R.drawable.nav_item_background_advert);
					sectionName.setText(_context.getResources().getString(R.string.sectionfront_stories_polar));
					polarIcon.setVisibility(View.VISIBLE);
					if(!currentItem.polarLabelPicture.equals(""))
						((News12Application)parent.getContext().getApplicationContext()).loadImage(polarIcon, currentItem.polarLabelPicture);
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.section_front_item_selector);
					sectionName.setText(currentItem.sectionName);
					polarIcon.setVisibility(View.GONE);
				}
				
				// Setup the buttons and clicks
		    	ImageView mediaDelete = (ImageView) convertView.findViewById(R.id.playlistitem_mediaitem_deletebtn);
				mediaDelete.setOnClickListener(_onDeleteClicked);
				// For position 3 the tag reads "STORIES~~~3": the type name comes before the
				// separator and the position after it.
				mediaDelete.setTag("STORIES" + "~~~" + position);
				
				ImageView mediaShare = (ImageView) convertView.findViewById(R.id.playlistitem_mediaitem_sharebtn);
				mediaShare.setOnClickListener(_onShareClicked);
				mediaShare.setTag("STORIES" + "~~~" + position);
				
				// Tapping the row itself goes to the shared article listener, with the same tag as
				// the buttons.
				convertView.setOnClickListener(_onArticleClicked);
				convertView.setTag("STORIES" + "~~~" + position);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Binds one saved link entry: a headline plus HTML content shown in a TextView. Phone numbers
	 * in the content become clickable spans, and each link from the HTML is replaced by a
	 * CustomURLSpan with a blue, underline-free span laid over the same range.
	 */
	protected View setupLinksView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			if(!_isEmpty)
			{
				CO_NumbersAndLinks currentItem = _numLinksArray.get(position);
				
				TextView tv = (TextView) convertView.findViewById(R.id.playlist_linkitem_headline);
				tv.setText(currentItem.headline);
				
				TextView wv = (TextView) convertView.findViewById(R.id.playlist_linkitem_webview);
				
				wv.setMovementMethod(LinkMovementMethod.getInstance()); // !!! Needs this for clicking links
				// The content is parsed as HTML, so its anchors arrive as URLSpans, which are
				// replaced further down.
				Spanned contentText = Html.fromHtml(currentItem.content);
				
				SpannableString spannable = new SpannableString(contentText);
				
				// The first pattern matches forms such as 1-800-555-ABCD or 555-123-4567, the
				// second (555) 123-4567, and the third a 3-3-5 digit form.
				Pattern letterPhonePattern = Pattern.compile("[0-9]{1}-[0-9]{3}-[0-9]{3}-[A-Z]{4}|[0-9]{3}-[0-9]{3}-[0-9]{4}");
			    Pattern parenthesisPhonePattern = Pattern.compile("\\([0-9]{3}\\)\\s[0-9]{3}-[0-9]{4}");
			    Pattern longPhonePattern = Pattern.compile("[0-9]{3}-[0-9]{3}-[0-9]{5}");
			    
			    // Each pattern is run on its own over the whole text, so text such as
			    // 555-123-45678 is matched by both the first and third pattern and gets two spans
			    // over overlapping ranges.
			    ArrayList<Matcher> matchers = new ArrayList<Matcher>();
			    matchers.add(letterPhonePattern.matcher(contentText));
			    matchers.add(parenthesisPhonePattern.matcher(contentText));
			    matchers.add(longPhonePattern.matcher(contentText));
	
			    for (Matcher matcher : matchers)
			    {
			    	while (matcher.find())
			    	{
			    		// Keypad letters become digits, so "ABCD" becomes "2223". Each number gets
			    		// its own span, which hands its number on when it is tapped.
			    		final String number = PhoneNumberUtils.convertKeypadLettersToDigits(matcher.group());
			    
		    			Log.d("PlaylistAdapter", "NewNumber: tel:" + number);
			    		
			    		News12ClickableSpan numberClicked = new News12ClickableSpan() {
			    			@Override
			    			public void onClick(View widget) {
			    				// For 1-800-555-ABCD the stored value is tel:1-800-555-2223; if
			    				// mOnPhoneNumberClicked is null the tap throws here.
			    				mApplication.mNewNumber = "tel:" + number;
			    				mOnPhoneNumberClicked.onClick(widget);
			    			}
			    		};
			    		numberClicked.mLinkColour = mOnPhoneNumberClicked.mLinkColour;
			    		// EXCLUSIVE_EXCLUSIVE makes the span cover exactly the matched range and
			    		// not grow with text added at either edge.
			    		spannable.setSpan(numberClicked, matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	}
			    }
			    
			    // The spans are collected once before the loop, so spans added inside it are not
			    // visited again.
			    URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
			    int spanCount = spans.length;
			    for (int i = 0; i < spanCount; i++)
			    {
			    	URLSpan span = spans[i];
			        int start = spannable.getSpanStart(span);
			        int end = spannable.getSpanEnd(span);
			        // The original span is removed and replaced by a CustomURLSpan with the same
			        // URL and range.
			        spannable.removeSpan(span);
			        spannable.setSpan(new CustomURLSpan(span.getURL(), _context), start, end, 0);
			        
			        int blue = _context.getResources().getColor(R.color.blue_sectionextra);
			        // This span gets the visible text of the link rather than its URL, plus the
			        // blue colour, over the same range.
			        spannable.setSpan(new URLSpanNoUnderline(spannable.subSequence(start, end).toString(), blue), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    }
			    
				wv.setText(spannable);
				
				ImageView shareBtn = (ImageView) convertView.findViewById(R.id.playlist_linkitem_sharebtn);
				shareBtn.setOnClickListener(_onShareClicked);
				// Link rows tag only their two buttons, as "LINKS~~~" plus position; the row
				// itself gets no listener.
				shareBtn.setTag("LINKS" + "~~~" + position);
				
				ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.playlist_linkitem_deletebtn);
				deleteBtn.setOnClickListener(_onDeleteClicked);
				deleteBtn.setTag("LINKS" + "~~~" + position);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Makes a WebView hand every URL it would load to the system browser; http and https URLs are
	 * also reported to tracking. Returning true tells the WebView not to load the page itself, and
	 * a missing browser activity is only logged.
	 */
	private void checkWeburl(WebView wv)
	{
		try
		{
			wv.setWebViewClient(new WebViewClient() 
    		{
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,String url)
                {
                	if(url.startsWith("http://") || url.startsWith("https://"))
                		News12_TrackingHelper.WeblinkClickedTracking(_context, url);
                	
                	// Open links in the system browser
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
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * URL span that reports each click to tracking and then opens the URL in the system browser;
	 * if no activity can handle it, the error is only logged.
	 */
	private class HTMLLinkSpan extends URLSpan
	{
		public HTMLLinkSpan(String url)
		{
			super(url);
		}
		
		@Override
		public void onClick(View view)
		{
			// Track clicked link
			News12_TrackingHelper.WeblinkClickedTracking(_context, getURL());
			
			// Open links in the system browser
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
	    	try {
	    		_context.startActivity(i);
	    	} catch (ActivityNotFoundException e) {
	    		e.printStackTrace();
	    	}
		}
	}
	
	/**
	 * Binds a media row much like setupStoriesView, but takes the item's headline as title, has no
	 * advert branch, and tags with the favourite type's name, e.g. "PHOTOS~~~2" for the third
	 * photo.
	 */
	protected View setupMediaView(int position, View convertView, ViewGroup parent, FAVOURITE_TYPE favType)
	{
		try
		{
			if(!_isEmpty)
			{
				CO_MediaItem currentItem = _mediaArray.get(position);
				
				// Setup the media title and details
		    	TextView headline = (TextView) convertView.findViewById(R.id.playlistitem_mediaitem_title);
		    	headline.setText(currentItem.headline);
		    	
		    	String density = StaticUtils.getScreenDensity((Activity)_context);
				if(density.equals("DENSITY_XXHIGH"))
				{
				}
				
				ImageView iv = (ImageView) convertView.findViewById(R.id.playlistitem_mediaitem_imagesrc);
				if(currentItem.image != null)
				{
					if(currentItem.image.imagePath_Search != null && !currentItem.image.imagePath_Search.equals(""))
					{
						iv.setImageDrawable(parent.getResources().getDrawable(R.drawable.placeholder_small));
						((News12Application)parent.getContext().getApplicationContext()).loadImage(iv, currentItem.image.imagePath_Search);
						iv.setVisibility(View.VISIBLE);
					}
					else if(currentItem.image.imagePath_Small != null && !currentItem.image.imagePath_Small.equals(""))
					{
						iv.setImageDrawable(parent.getResources().getDrawable(R.drawable.placeholder_small));
						((News12Application)parent.getContext().getApplicationContext()).loadImage(iv, currentItem.image.imagePath_Small);
						iv.setVisibility(View.VISIBLE);
					}
					else
					{
						iv.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.placeholder_small));
						iv.setVisibility(View.GONE);
					}
				}
				else
				{
		    		// Setup Placeholder Image
		    		iv.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.placeholder_small));
		    		iv.setVisibility(View.GONE);
				}
				
				// Setup media duration time
				TextView duration = (TextView) convertView.findViewById(R.id.playlistitem_mediaitem_duration);
				// Photos never show a duration; other types hide it only when it is -1. For 59 s
				// the text reads "00:59", as hours are shown only above zero.
				if(favType == FAVOURITE_TYPE.PHOTOS)
				{
					duration.setVisibility(View.GONE);
				}
				else if(currentItem.duration != -1)
				{
					long time = (long)currentItem.duration;
					int hours = (int) time / 3600;
					int remainder = (int) time - hours * 3600;
					int mins = remainder / 60;
					remainder = remainder - mins * 60;
					int secs = remainder;
					
					String seconds = secs + "";
					if(secs < 10)
						seconds = "0" + secs;
					
					String minutes = mins + "";
					if(mins < 10)
						minutes = "0" + mins;
					
					duration.setText((hours > 0 ? hours + ":" : "") + minutes + ":" + seconds);
					duration.setVisibility(View.VISIBLE);
				}
				else
					duration.setVisibility(View.GONE);
				
				// Setup the buttons and clicks
		    	ImageView mediaDelete = (ImageView) convertView.findViewById(R.id.playlistitem_mediaitem_deletebtn);
				mediaDelete.setOnClickListener(_onDeleteClicked);
				mediaDelete.setTag(favType + "~~~" + position);
				
				ImageView mediaShare = (ImageView) convertView.findViewById(R.id.playlistitem_mediaitem_sharebtn);
				mediaShare.setOnClickListener(_onShareClicked);
				mediaShare.setTag(favType + "~~~" + position);
				
				// Row taps go to the media listener, with the same tag as the buttons.
				convertView.setOnClickListener(_onMediaClicked);
				convertView.setTag(favType + "~~~" + position);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Each add method keeps the given list by reference and asks the list to redraw. getCount
	 * still prefers articles, then links, then media, so a new list only shows when no earlier one
	 * is set.
	 */
	public void addNewStoryList(ArrayList<CO_HeadlinesItem> newArray)
	{
		_articlesArray = newArray;
		
		notifyDataSetChanged();
	}
	
public void addNewLinkList(ArrayList<CO_NumbersAndLinks> newArray)
	{
		_numLinksArray = newArray;
		
		notifyDataSetChanged();
	}
	
	public void addNewMediaList(ArrayList<CO_MediaItem> newArray)
	{
		_mediaArray = newArray;
		
		notifyDataSetChanged();
	}
}
