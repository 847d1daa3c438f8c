/*
 * Adapts a section front's headlines into list rows. The constructor builds one flat row list: a
 * blank header row first, placeholder rows for square ads, and an optional twitter row.
 * getItemViewType then picks one of five row types from each row's position and content_type.
 * getView inflates and binds the layout for that type, loads an ad into each newly inflated ad row
 * after posting, and keeps the latest ad views so removeWaitAds can cancel and destroy them.
 * Headline taps open the video player or a live feed, and the twitter row opens the widget link in
 * a web view.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.WebViewActivity;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Adapter_Special_Section extends BaseAdapter {

	private Context context;
	/**
	 * Ad views last loaded into a type-4 row (mSecAd1) and a type-2 row (mSecAd2); removeWaitAds
	 * destroys and nulls them.
	 */
	private PublisherAdView mSecAd1, mSecAd2;
	/**
	 * Headline from the most recent type-0 bind, overwritten on every such bind, so the click
	 * handlers rely on captured values and view tags rather than this field.
	 */
	private CO_HeadlinesItem item;
	
	/**
	 * Row list built by the constructor; every adapter method indexes into it, so its positions
	 * are the ListView positions.
	 */
	private ArrayList<CO_HeadlinesItem> specialItems;
	private CO_SectionFront specialPage;
	private String sectionName;
	private boolean isTwitter;
	private static final int REFRESH_KILL = 5891;

	public CO_Alerts alerts;

	public Adapter_Special_Section(Context context, CO_SectionFront specialFront, String sectioName) {
		this.context = context;
		

		ArrayList<CO_HeadlinesItem> tempArray = new ArrayList<CO_HeadlinesItem>();
		
		// Add empty header holder
		CO_HeadlinesItem item = new CO_HeadlinesItem();
		tempArray.add(item);

		// Insert ad slots after the 5th and 10th headline, and the twitter item after the 3rd
		int listL1 = specialFront.headlines.size();
		// True only when the widget link is non-null and non-empty; it decides whether a twitter
		// row is inserted.
		isTwitter = specialFront._widget_link != null && !specialFront._widget_link.equals("");
		for (int i = 0; i < listL1; i++) {
			tempArray.add(specialFront.headlines.get(i));
			// With twitter present, rows run: header at 0, headlines at 1 to 3, twitter at 4,
			// headlines at 5 and 6, first ad at 7, headlines at 8 to 12, second ad at 13. Without
			// twitter the ads fall at 6 and 12, and fewer than five headlines gives no ad rows.
			if (i == 4 || i == 9) {
				CO_HeadlinesItem item1 = new CO_HeadlinesItem();
				item1.content_type = "squareAd";
				tempArray.add(item1);
			}
			
			if(isTwitter && i == 2){
				CO_HeadlinesItem item2 = new CO_HeadlinesItem();
				item2.content_type = "twitter";
				tempArray.add(item2);
			}
		}
		specialItems = tempArray;
		Log.d("SpecialDebug", "Special Widget Link: " + specialFront._widget_link);
		Log.d("SpecialDebug", "special sub title: " + specialFront._subTitle);
		// Guarded so an empty headline list logs null instead of reading index 0.
		Log.d("SpecialDebug", "headline title: " + (listL1 > 0 ? specialFront.headlines.get(0).title : null));
		Log.d("SpecialDebug", "Big boy title: " + specialFront._title);
		
		specialPage = specialFront;
		sectionName = sectioName;
	}

	@Override
	public int getCount() {
		return specialItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return specialItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Five types, 0 through 4, matching every value getItemViewType can return; ListView sizes
		// its recycling pools from this count.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		// If there are no headlines, the header is the only row and is reported as type 1.
		if (getCount() > 1) {
			if (position != 0) {
				// Expects content_type to be set on every non-header row, since equals is called
				// on it.
				if (specialItems.get(position).content_type.equals("squareAd")) {
					Log.e("AdDebug", "position: " + position);
					// Position 7 splits the two ad slots: the first ad lands at 6 or 7 and becomes
					// type 2, the second lands at 12 or 13 and becomes type 4, so each slot is
					// filled with its own ad tag.
					if (position <= 7) {
						type = 2;
					} else {
						type = 4;
					}
				} else if(specialItems.get(position).content_type.equals("twitter")){
					type = 3;
				} else {
					type = 0;
				}

			}
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialReportViewHolder vh = new SpecialReportViewHolder();
		// Computed up front so the posted ad runnable, which captures it as final, knows which
		// slot it is filling.
		final int itemViewType = getItemViewType(position);
		final SpecialReportViewHolder vhg;
		// Final alias so the posted runnable can store the ad container on the holder made for
		// this new view.
		vhg = vh;

		// Layouts are inflated only when no recycled view is offered; ListView recycles views per
		// type, so a recycled view already has the matching layout.
		if (convertView == null) {

			if (itemViewType == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.special_list_item, parent, false);
			} else if (itemViewType == 2 || itemViewType == 4) {
				convertView = LayoutInflater.from(context).inflate(R.layout.advert_medium_rectangle, parent, false);
				convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				final View turnContent = convertView;
				// Runs later on the UI thread, after getView returns. Ads are therefore requested
				// only when an ad row is first inflated, and a recycled ad row keeps the ad it
				// already shows.
				convertView.post(new Runnable() {

					@Override
					public void run() {
						// Create the adView
						try {
							if (turnContent != null) {
								vhg.mAdView = (RelativeLayout) turnContent.findViewById(R.id.cube_adview_container);
								// An ad already in the container is unregistered and destroyed
								// before another is requested.
								if (vhg.mAdView.getChildCount() > 0) {
									PublisherAdView advert = (PublisherAdView) vhg.mAdView.getChildAt(0);
									AdRequestManager.removeAdRequest(advert);
									advert.destroy();
								}
								if (itemViewType == 4) {
									AdRequestManager.putCubeIntoRelativeLayout(context, context.getString(R.string.dfpSpecialFeaturesTag), AdSize.MEDIUM_RECTANGLE, vhg.mAdView, "bs2");
									// The new ad is read back as child 0 of the container and kept
									// so removeWaitAds can release it later.
									mSecAd1 = (PublisherAdView) vhg.mAdView.getChildAt(0);
								} else if (itemViewType == 2) {
									AdRequestManager.putCubeIntoRelativeLayout(context, context.getString(R.string.dfpSpecialFeaturesTag), AdSize.MEDIUM_RECTANGLE, vhg.mAdView, "as1");
									mSecAd2 = (PublisherAdView) vhg.mAdView.getChildAt(0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else if (itemViewType == 3){
				convertView = LayoutInflater.from(context).inflate(R.layout.twitter_list_view, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.special_header, parent, false);
			}

		} else {
			// Reuses the holder stored by the previous bind; for a new view the fresh holder made
			// above is attached at the end.
			vh = (SpecialReportViewHolder) convertView.getTag();
		}

		// Headline rows look up their child views on every bind, so the holder mainly carries
		// mData and the tag.
		if(itemViewType==0){
			item = (CO_HeadlinesItem) getItem(position);
			vh._imageView = (ImageView) convertView.findViewById(R.id.feature_thumb);
			boolean noImage = false;
			// The large image path is preferred, then the small one; with neither, the image is
			// hidden and the no-image panel is used.
			if (item.image != null) {
				if (!item.image.imagePath_Large.equals("")) {
					vh._imageView.setVisibility(View.VISIBLE);
					// Placeholder is set first so a recycled row does not keep showing the
					// previous headline's picture while the new one loads.
					vh._imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.feature_placeholder));
					((News12Application) parent.getContext().getApplicationContext()).loadImage(vh._imageView, item.image.imagePath_Large);
				} else if (!item.image.imagePath_Small.equals("")) {
					vh._imageView.setVisibility(View.VISIBLE);
					vh._imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.feature_placeholder));
					((News12Application) parent.getContext().getApplicationContext()).loadImage(vh._imageView, item.image.imagePath_Small);
				} else {
					noImage = true;
					vh._imageView.setVisibility(View.GONE);
				}
			} else {
				noImage = true;
				vh._imageView.setVisibility(View.GONE);
			}

			vh._textView = (TextView) convertView.findViewById(R.id.feature_description);
			vh.live_button = (ImageView) convertView.findViewById(R.id.watch_live_icon);
			vh.play_button = (ImageView) convertView.findViewById(R.id.play_icon);
			vh.mDescripHolder = (RelativeLayout) convertView.findViewById(R.id.feature_description_holder);

			vh.mMiscHolder = (LinearLayout) convertView.findViewById(R.id.feature_misc_holder);

			vh._polarTxt = (TextView) convertView.findViewById(R.id.feature_polartext);

			vh.mNoImageHolder = (RelativeLayout) convertView.findViewById(R.id.feature_misc_holder2);
			vh._polarTxt2 = (TextView) convertView.findViewById(R.id.feature_polartext2);
			vh._textDecrip2 = (TextView) convertView.findViewById(R.id.feature_description2);

			// Without an image the title goes into the second panel. Sponsored items (content_type
			// containing polar_) get a yellow background and black text; others get a dark
			// background and white text.
			if (noImage) {
				vh.mMiscHolder.setVisibility(View.GONE);
				vh.mNoImageHolder.setVisibility(View.VISIBLE);
				vh.play_button.setVisibility(View.GONE);
				vh.live_button.setVisibility(View.GONE);
				if (item.content_type.contains("polar_")) {
					vh._polarTxt2.setVisibility(View.VISIBLE);
					vh.mNoImageHolder.setBackgroundColor(context.getResources().getColor(R.color.yellow_sponsored));
					vh._textDecrip2.setTextColor(context.getResources().getColor(android.R.color.black));
				} else {
					vh._polarTxt2.setVisibility(View.GONE);
					vh.mNoImageHolder.setBackgroundColor(context.getResources().getColor(R.color.black_special_notxt));
					vh._textDecrip2.setTextColor(context.getResources().getColor(android.R.color.white));
				}
				vh._textDecrip2.setText(item.title);
			} else {
				vh.mMiscHolder.setVisibility(View.VISIBLE);
				vh.mNoImageHolder.setVisibility(View.GONE);
				vh._textView.setText(item.title);
				vh._textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);

				if (item.content_type.contains("polar_")) {
					vh._polarTxt.setVisibility(View.VISIBLE);
					vh.mDescripHolder.setBackgroundColor(context.getResources().getColor(R.color.yellow_sponsored));
					vh._textView.setTextColor(context.getResources().getColor(android.R.color.black));
				} else {
					vh._polarTxt.setVisibility(View.GONE);
					vh.mDescripHolder.setBackgroundColor(context.getResources().getColor(R.color.black_more_transparent));
					vh._textView.setTextColor(context.getResources().getColor(android.R.color.white));
				}

				// Live items show the live icon and carry the item in its tag; the listener reads
				// the item back from the tag, so a recycled row opens the item it currently shows.
				if (item.content_type.equals("streaming_video") || item.content_type.equals("liveVideo")) {
					vh.live_button.setVisibility(View.VISIBLE);
					vh.play_button.setVisibility(View.GONE);

					vh.live_button.setTag(item);
					vh.live_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CO_HeadlinesItem item = (CO_HeadlinesItem) v.getTag();
							if (item != null) {
								onNews12LiveVideoClicked(item);
							}
						}
					});

				} else if (item.content_type.equals("video") || item.content_type.equals("video_article")) {
					vh.live_button.setVisibility(View.GONE);
					vh.play_button.setVisibility(View.VISIBLE);
				} else {
					vh.live_button.setVisibility(View.GONE);
					vh.play_button.setVisibility(View.GONE);
				}

				// Both the play icon and the image open the player for this video; the listener
				// captures the media item, not the item field that later binds overwrite.
				if (item.video != null) {
					final CO_MediaItem videoItem = item.video;
					vh.play_button.setOnClickListener(playButtonClick(videoItem));
					vh._imageView.setOnClickListener(playButtonClick(videoItem));
					vh._imageView.setClickable(true);
				} else {
					// Any listener the recycled row already had is cleared from the play button.
					vh.play_button.setOnClickListener(null);
					vh._imageView.setClickable(false);
				}

				if (StaticUtils.getScreenDensity((Activity) context).equals("DENSITY_XXHIGH")) {
				}
			}

			vh.mData = item;
		} else if (itemViewType==1){
			vh._textView = (TextView) convertView.findViewById(R.id.special_title);
			vh._textView.setText(((News12Application) context.getApplicationContext())._region);

			vh._textView1 = (TextView) convertView.findViewById(R.id.special_minortitle);
			vh._textView1.setText("Special Report");

			vh._textView2 = (TextView) convertView.findViewById(R.id.special_subtitle);
			vh._textView2.setText(specialPage._subTitle);
			
			vh.mData = null;
		}else if(itemViewType==3){
			// A new listener is set on each bind and opens the widget link through twitterClick.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					twitterClick();
					
				}
				
			});
			vh.mData = null;
		}
		
		// Stored on every bind so a recycled view can hand its holder back through getTag.
		convertView.setTag(vh);

		return convertView;
	}

	/**
	 * Returns a new listener for one media item. Offline it only shows a toast. Online it sets the
	 * MainActivity flag and starts the video player with the media item and a section label joined
	 * by a colon: title Storms and subtitle Day 2 give Storms:Day 2. The context is cast to
	 * MainActivity here.
	 */
	private View.OnClickListener playButtonClick(final CO_MediaItem videoItem){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PS_HttpUtils.isNetworkAvailable(context)) {
					((MainActivity)context).hasOpenedNewActivity = true;
					Bundle newBundle = new Bundle();
					newBundle.putString("videoSection", specialPage._title + ":" + specialPage._subTitle);
					newBundle.putSerializable("mediaItem", videoItem);

					Intent intent = new Intent(context, Activity_Video.class);
					intent.putExtras(newBundle);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Wraps a live headline for the player: the link becomes the video URL, and title and omni are
	 * copied into a live feed section sent under liveItem. The spinner dialog is shown before the
	 * player starts, and any exception is printed and the tap dropped.
	 */
	private void onNews12LiveVideoClicked(CO_HeadlinesItem item) {
		try {
			if (PS_HttpUtils.isNetworkAvailable(context)) {
				((MainActivity)context).hasOpenedNewActivity = true;
				((MainActivity)context).showSpinnerDialog();
				CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
				liveItem.video_url = item.link;
				liveItem.title = item.title;
				liveItem.omni = item.omni;

				Bundle newBundle = new Bundle();
				newBundle.putSerializable("liveItem", liveItem);

				Intent intent = new Intent(context, Activity_Video.class);
				intent.putExtras(newBundle);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the special front's widget link in the in-app web view with an empty title and
	 * openInBrowser false.
	 */
	private void twitterClick(){
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(context.getString(R.string.URL_KEY), specialPage._widget_link);
		intent.putExtra("webTitle", "");
		intent.putExtra("openInBrowser", false);
		context.startActivity(intent);
	}
	
	/**
	 * Unregisters and destroys both retained ads, then nulls them so repeated calls do nothing; an
	 * exception on the first ad skips the second.
	 */
	public void removeWaitAds() {
		try {
			if (mSecAd1 != null) {
				AdRequestManager.removeAdRequest(mSecAd1);
				mSecAd1.destroy();
				mSecAd1 = null;
			}
			if (mSecAd2 != null) {
				AdRequestManager.removeAdRequest(mSecAd2);
				mSecAd2.destroy();
				mSecAd2 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One holder class serves all row types, and only the fields of the bound type are filled.
	 */
	public class SpecialReportViewHolder {
		public ImageView _imageView;
		public TextView _textView;
		public TextView _polarTxt;
		public TextView _textView1;
		public TextView _textView2;

		public TextView _polarTxt2;
		public TextView _textDecrip2;

		public RelativeLayout mAdView;
		public CO_HeadlinesItem mData;

		public ImageView live_button;
		public ImageView play_button;

		public RelativeLayout mDescripHolder;

		public RelativeLayout mNoImageHolder;
		public LinearLayout mMiscHolder;
	}
}
