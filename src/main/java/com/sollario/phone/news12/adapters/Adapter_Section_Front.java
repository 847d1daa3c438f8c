/*
 * Adapts a section front into a scrolling list of rows: a header with live-video, alert and
 * closings buttons; one row per headline; an audio row, two medium-rectangle ads and a
 * push-notification row placed between headlines; and a footer button for sending photos and
 * videos. The constructor builds the padded headline list once, getItemViewType maps each position
 * to one of seven row types, and getView inflates and binds the row for that type. Taps start
 * video, article, gallery, web and alert screens through the hosting MainActivity. The two ad
 * views are kept in fields so removeWaitAds can release them, and one progress dialog is shared by
 * the breaking-news downloads.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.AlertWebActivity;
import com.sollario.phone.news12.activities.ArticleActivity;
import com.sollario.phone.news12.activities.Basic_Web_View;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.fragments.Fragment_Traffic;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Most click paths and the header inflation cast context to MainActivity or Activity, so the
 * adapter only fully works when it is built with that activity as its context; a failed cast lands
 * in the surrounding catch blocks and the tap or row does nothing.
 */
public class Adapter_Section_Front extends BaseAdapter{

    /**
     * Row cache for plain headline rows; getView fills and tags it only for type 0, so the other
     * row types never read these fields.
     */
    public class SectionFrontItemViewHolder {
        public CO_HeadlinesItem mData;
        public TextView _title;
        public ImageView _thumb;
        public RelativeLayout _thumbcontainer;
        public LinearLayout mTextContainer;
        public TextView _breaking;
        public TextView _section;
        public TextView _time;
        public TextView _videoLength;
        public ImageView _videoPlay;
        //polar
        public LinearLayout mLabelContainer;
        /**
         * Sponsored-item label shown in place of mLabelContainer when the content type contains
         * "polar_".
         */
        public LinearLayout mPolarContainer;
        public TextView mPolarText;
        public ImageView mPolarIcon;
        //Adverts
        public RelativeLayout mAdView;
        //Headline container
        public RelativeLayout mMainContainer;
    }

    //Section Front Objects
    //default context
	Context context;
    /**
     * Application object read for the car-play link when the list is built, the audio streamer
     * state, image loading and the navigation items used by the traffic link.
     */
    private News12Application _application;
	
    CO_SectionFront sectionFront;
	/**
	 * Padded list whose indexes are the adapter positions: a header placeholder at 0, the real
	 * headlines with audio, ad and push-notification placeholders inserted between them, and a
	 * footer placeholder last.
	 */
	public ArrayList<CO_HeadlinesItem> headlines;
    public CO_Alerts alerts;
    /**
     * Header live-video targets: index 0 feeds the watch-news button and index 1 the
     * weather-and-traffic button; each button is wired only when its index exists.
     */
    ArrayList<CO_NavigationItem> navItems;

    public View.OnClickListener mSectionFrontClicked;

    /**
     * Ad view placed in the type 5 slot (an ad at position 9 or later); kept so removeWaitAds can
     * unregister and destroy it.
     */
    private PublisherAdView mSecAd1;
    /**
     * Ad view placed in the type 3 slot (an ad at position 8 or earlier); released the same way as
     * mSecAd1.
     */
    private PublisherAdView mSecAd2;
	
	/**
	 * _application must be assigned before setHeadlines runs, because setHeadlines reads
	 * currentCarPlayLink from it; swapping these two statements would throw a
	 * NullPointerException. sectionFront and its headlines list must be non-null.
	 */
	public Adapter_Section_Front(Context context, CO_SectionFront sectionFront, CO_Alerts alert, ArrayList<CO_NavigationItem> watchAndTraffic) {
		_application = ((News12Application) context.getApplicationContext());
		this.context = context;
		this.sectionFront = sectionFront;
		setHeadlines(sectionFront.headlines);
        alerts = alert;
        navItems = watchAndTraffic;
	}
	
	/**
	 * Rebuilds headlines from scratch; position counts real headlines only, so the inserts land at
	 * fixed headline offsets. With 12 headlines and no car-play link the result is header, h0-h4,
	 * ad, h5-h6, push row, h7-h9, ad, h10-h11, footer: 17 entries. An empty input gives just
	 * header and footer, and a null input throws from the for-each loop.
	 */
	protected void setHeadlines(ArrayList<CO_HeadlinesItem> actualHeadlines){
        headlines = new ArrayList<CO_HeadlinesItem>();
        // Placeholder for the header row at position 0; getItemViewType recognises it by position,
        // not by its content.
        headlines.add(new CO_HeadlinesItem());
        int position = 0;
        for(CO_HeadlinesItem hItem : actualHeadlines){
            headlines.add(hItem);
            CO_HeadlinesItem tempHead;
            // The audio row follows the second headline and only exists when the car-play link is
            // non-empty; equals is called on the link, so it must not be null.
            if(position == 1){
                if(!_application.currentCarPlayLink.equals("")){
                    tempHead = new CO_HeadlinesItem();
                    tempHead.content_type = "audio";
                    headlines.add(tempHead);
                }
            }

            // Ads follow the fifth and tenth headlines; fewer than five headlines means no ads at
            // all. The else-if keeps the push row after the seventh headline independent of the ad
            // slots.
            if (position == 4 || position == 9) {
                tempHead = new CO_HeadlinesItem();
                tempHead.content_type = "squareAd";
                headlines.add(tempHead);

            }else if(position == 6) {
                tempHead = new CO_HeadlinesItem();
                tempHead.content_type = "urbanairship";
                headlines.add(tempHead);
            }
            position++;
        }
        // Footer placeholder; getItemViewType treats the last position as the send-photos button.
        headlines.add(new CO_HeadlinesItem());
    }

	@Override
	public int getCount() {
		// Includes every placeholder, so the count is the headline total plus 2 plus each insert
		// that was reached; the 12-headline example above yields 17.
		return headlines.size();
	}

	@Override
	public Object getItem(int position) {
		return headlines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must stay above the largest value getItemViewType returns (6), because the list recycles
		// views per type index.
		return 7;
	}
	
	@Override
	public int getItemViewType(int position) {
        // Starts at 0 so any exception below falls back to the plain headline layout.
        int rType = 0;
        try {
            // The header is chosen by position alone, before its placeholder's content_type is
            // read.
            if (position == 0) {
                //Header
                rType = 1;
            } else {
                // The content-type checks come before the last-position check, so placeholders are
                // classified by their marker first. The 8 threshold separates the two ad slots:
                // without the audio row the ads sit at positions 6 and 13, with it at 7 and 14, so
                // the first is always type 3 and the second type 5.
                if (headlines.get(position).content_type.equals("squareAd")) {
                    if (position <= 8) {
                        rType = 3;
                    } else {
                        rType = 5;
                    }
                } else if(headlines.get(position).content_type.equals("urbanairship")) {
                    rType = 4;
                } else if(headlines.get(position).content_type.equals("audio")) {
                    rType = 6;
                } else if (position == this.getCount() - 1) {
                    //Send photos and videos button
                    rType = 2;
                } else {
                    // Every other position is a real headline; the footer only gets type 2 when
                    // its placeholder's content_type matches none of the marker strings.
                    rType = 0;
                }

            }
        }catch(Exception ex){
            // A failing lookup, such as a null content_type on a headline, leaves rType at 0
            // instead of breaking the list.
            ex.printStackTrace();
        }

		return rType;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Computed once and captured as final so the deferred ad runnable below sees the same
            // type.
            final int type = getItemViewType(position);

            SectionFrontItemViewHolder vh;
            //Inflate a new row if none is recycled
            if (convertView == null) {
                // Create a new view holder
                vh = new SectionFrontItemViewHolder();

                // Ad rows are populated only when first inflated; a recycled ad row keeps the ad
                // view it already holds.
                if (type == 3 || type == 5) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.advert_medium_rectangle, parent, false);

                    final SectionFrontItemViewHolder holder = vh;
                    final View advert = convertView;
                    // Deferred with post until the row has been handed to the list, so the
                    // container lookup and the ad insertion run after inflation; the holder and
                    // view are copied into finals for the runnable.
                    convertView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (advert != null) {
                                    holder.mAdView = (RelativeLayout) advert.findViewById(R.id.cube_adview_container);

                                    //Check if child is found, if so remove it and create new cube
                                    if (holder.mAdView.getChildCount() > 0) {
                                        // A container that already holds an ad view has that view
                                        // unregistered from AdRequestManager and destroyed before
                                        // a new one is put in, so no two requests stay live in one
                                        // slot.
                                        PublisherAdView lastRequestedAdView = (PublisherAdView) holder.mAdView.getChildAt(0);
                                        AdRequestManager.removeAdRequest(lastRequestedAdView);
                                        lastRequestedAdView.destroy();
                                    }

                                    // The last argument differs per slot; the child added at index
                                    // 0 is kept in the matching field so removeWaitAds can release
                                    // it later.
                                    if(type == 5) {
                                        AdRequestManager.putCubeIntoRelativeLayout(context, context.getString(R.string.dfpCommonTag), AdSize.MEDIUM_RECTANGLE, holder.mAdView, "bs2");
                                        mSecAd1 = ((PublisherAdView) holder.mAdView.getChildAt(0));
                                    }else if(type == 3){
                                        AdRequestManager.putCubeIntoRelativeLayout(context, context.getString(R.string.dfpCommonTag), AdSize.MEDIUM_RECTANGLE, holder.mAdView, "as1");
                                        mSecAd2 = ((PublisherAdView) holder.mAdView.getChildAt(0));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // Adds a one-density-pixel divider across the bottom of the ad row, in code,
                    // after the layout is inflated.
                    View view = new View(context);
                    view.setBackgroundColor(context.getResources().getColor(R.color.grey_setting_divider));
                    float density = context.getResources().getDisplayMetrics().density;
                    // Density scales the height and the cast truncates it: density 3.0 gives 3 px,
                    // density 1.5 gives 1 px.
                    RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1f * density));
                    // -1 is the value of RelativeLayout.TRUE, so this pins the divider to the
                    // bottom edge.
                    viewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    ((RelativeLayout) convertView).addView(view, viewLp);
                } else if (type == 2) {
                    //Send your photos item
                    convertView = LayoutInflater.from(context).inflate(R.layout.send_photos_videos_item, parent, false);
                } else if (type == 4) {
                    //UA Item
                    convertView = LayoutInflater.from(context).inflate(R.layout.listitem_sectionfront_uaitem, parent, false);
                } else if (type == 6) {
                    //Audio Item
                    convertView = LayoutInflater.from(context).inflate(R.layout.listitem_sectionfront_audio, parent, false);
                } else if (type == 1) {
                    //Inflate header
                    convertView = LayoutInflater.from(context).inflate(R.layout.section_front_sub_nav, parent, false);
                    if (StaticUtils.getScreenDensity((Activity) context).equals("DENSITY_XXHIGH"))
                        ;

                    // The header buttons, alerts and closings are bound only at inflation; a
                    // recycled header keeps these bindings, and only the titles set below are
                    // refreshed on later calls.
                    if (navItems.size() > 0) {
                        //Header button for watch news
                        LinearLayout wnl = (LinearLayout) convertView.findViewById(R.id.section_front_watch_button);
                        TextView watchNews = (TextView) wnl.findViewById(R.id.watch_news_textview);
                        watchNews.setText(context.getResources().getString(R.string.news_12_live));
                        // navItems.size() > 0 above guarantees index 0 exists when this handler
                        // calls onNews12LiveVideoClicked.
                        wnl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onNews12LiveVideoClicked();
                            }
                        });
                    }

                    // The second button needs a second nav item, since its handler reads index 1.
                    if (navItems.size() > 1) {
                        //Header button for watch traffic and weather
                        LinearLayout wwtl = (LinearLayout) convertView.findViewById(R.id.section_front_weathertraffic_button);
                        TextView trafficTitle = (TextView) wwtl.findViewById(R.id.watch_weathertraffic_textview);
                        wwtl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTrafficNWeatherLiveVideoClicked();
                            }
                        });
                    }

                    // A breaking-news alert takes precedence: News12 Extra is only considered when
                    // there is no breaking news, and when neither exists both banners are hidden.
                    if (alerts != null && alerts.breakingnews.size() > 0) {
                        //Breaking News Header
                        LinearLayout bnl = (LinearLayout) convertView.findViewById(R.id.breaking_news);
                        // The banner is filled and wired only while it is not yet visible, so
                        // setting it up happens once per inflated header.
                        if (bnl.getVisibility() != View.VISIBLE) {
                            bnl.setVisibility(View.VISIBLE);
                            TextView bt = ((TextView) convertView.findViewById(R.id.breaking_title));
                            bt.setText(alerts.breakingnews.get(0).headline);
                            bnl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first breaking alert is read at tap time, so the tap
                                    // follows whatever alerts.breakingnews holds then.
                                    Object contentObj = alerts.breakingnews.get(0).content;
                                    onBreakingNewsClicked(contentObj);
                                }
                            });
                        }

                    } else {
                        // News12 Extra alerts reuse the breaking-news click path, which dispatches
                        // on the content object's type.
                        if (alerts != null && alerts.news12Extra.size() > 0) {
                            //News12Extra Header
                            LinearLayout n12nl = (LinearLayout) convertView.findViewById(R.id.news12_extra);
                            if (n12nl.getVisibility() != View.VISIBLE) {
                                n12nl.setVisibility(View.VISIBLE);
                                TextView nt = ((TextView) convertView.findViewById(R.id.news12_extra_title));
                                nt.setText(alerts.news12Extra.get(0).headline);
                                n12nl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Object contentObj = alerts.news12Extra.get(0).content;
                                        onBreakingNewsClicked(contentObj);
                                    }
                                });
                            }
                        } else {
                            ((LinearLayout) convertView.findViewById(R.id.news12_extra)).setVisibility(View.GONE);
                            ((LinearLayout) convertView.findViewById(R.id.breaking_news)).setVisibility(View.GONE);
                        }
                    }

                    // Both the link text and its icon open the first closing alert; when there are
                    // no closings the section is left as inflated.
                    if (alerts != null && alerts.closings.size() > 0) {
                        //Closings Header
                        LinearLayout cl = (LinearLayout) convertView.findViewById(R.id.section_front_closings);
                        if (cl.getVisibility() != View.VISIBLE) {
                            cl.setVisibility(View.VISIBLE);
                            TextView tv = ((TextView) convertView.findViewById(R.id.closings_link));
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onClosingClicked();
                                }
                            });
                            ImageView iv = ((ImageView) convertView.findViewById(R.id.closings_link_img));
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onClosingClicked();
                                }
                            });
                        }
                    }

                } else if (type == 0) {
                    // Only plain headline rows use the view holder: every view is looked up once
                    // here and reused on later binds.
                    convertView = LayoutInflater.from(context).inflate(R.layout.section_front_list_item, parent, false);

                    vh._title = ((TextView) convertView.findViewById(R.id.section_front_item_title));
                    vh._thumb = ((ImageView) convertView.findViewById(R.id.section_front_video_thumbnail));
                    vh._thumbcontainer = ((RelativeLayout) convertView.findViewById(R.id.section_front_thumbnailcontainer));
                    vh.mMainContainer = (RelativeLayout) convertView.findViewById(R.id.section_front_maincontainer);
                    vh.mTextContainer = ((LinearLayout) convertView.findViewById(R.id.section_front_textcontainer));
                    vh.mLabelContainer = (LinearLayout) convertView.findViewById(R.id.section_front_news_labelcontainer);
                    vh.mPolarContainer = (LinearLayout) convertView.findViewById(R.id.section_front_news_polarcontainer);
                    vh._breaking = ((TextView) convertView.findViewById(R.id.section_front_news_label));
                    vh._section = ((TextView) convertView.findViewById(R.id.section_front_item_section));
                    vh._time = ((TextView) convertView.findViewById(R.id.section_front_item_timestamp));
                    vh.mPolarText = (TextView) convertView.findViewById(R.id.section_front_news_polar);
                    vh.mPolarIcon = (ImageView) convertView.findViewById(R.id.section_front_news_polaricon);
                    vh._videoLength = ((TextView) convertView.findViewById(R.id.section_front_video_length));
                    vh._videoPlay = ((ImageView) convertView.findViewById(R.id.section_front_multimedia_play));

                    // The tag is set only on type 0 rows; recycled views come back with the same
                    // type, so the getTag cast below only returns a filled holder for type 0 and
                    // is only dereferenced there.
                    convertView.setTag(vh);
                }
            } else {
                // View already instantiated
                vh = (SectionFrontItemViewHolder) convertView.getTag();
            }

            // Built on every call but attached only to the push-notification row (type 4); it
            // forwards the tap to the application's header service watcher.
            View.OnClickListener onAlertsClicker = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((News12Application) context.getApplicationContext()).mHeaderServiceWatcher.onServiceClicked();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            if (type == 1) {
                TextView mainTitle = (TextView) convertView.findViewById(R.id.section_front_section_name);
                TextView subTitle = (TextView) convertView.findViewById(R.id.section_front_story_type);

                if (position < navItems.size()) {
                    Log.d("Jordan", "Item Name: " + navItems.get(position)._title);
                }
                // Titles are refreshed on every bind, including recycled header rows.
                mainTitle.setText(sectionFront._title);
                subTitle.setText(sectionFront._subTitle);
            } else if (type == 2) {
                // The footer button asks MainActivity to open the send-photos flow; the listener
                // is reassigned on each bind.
                LinearLayout button = (LinearLayout) convertView.findViewById(R.id.send_photos_videos_item_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).iSendOpenAttempt();
                    }
                });
            } else if (type == 3 || type == 5) {
                //Adverts are set up when inflated
            } else if (type == 4) {
                //UA Item
                final News12Application mApplication = (News12Application) context.getApplicationContext();
                TextView uaText = (TextView) convertView.findViewById(R.id.listitem_sectionfront_uaimgtxt);
                // The count badge shows only when UAirship is flying and there is at least one new
                // followed article; otherwise it is hidden and cleared so a recycled row shows no
                // stale number.
                if (UAirship.isFlying()&&mApplication.newFollowedArticlesCount()>0) {
                    uaText.setVisibility(TextView.VISIBLE);
                    uaText.setText(""+mApplication.newFollowedArticlesCount());
                } else {
                    uaText.setVisibility(TextView.GONE);
                    uaText.setText("");
                }

                convertView.setOnClickListener(onAlertsClicker);
            } else if (type == 6) {
                // The whole audio row is the tap target and forwards to audioClick.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioClick(v);
                    }
                });
                ImageView img = ((ImageView) convertView.findViewById(R.id.listitem_sectionfront_audioimg));
                img.setTag("audioimg");
                // The icon reflects the streamer state at bind time, so a change in playback only
                // shows after the row is rebound.
                if (_application.getAudioStreamerPlaying()) {
                    img.setImageResource(R.drawable.icon_section_audioon);
                } else {
                    img.setImageResource(R.drawable.icon_section_audiooff);
                }
            } else {
                // Plain headline binding: each branch below resets what it changes, because a
                // recycled row carries the previous headline's layout rules, visibility and
                // listeners.
                final CO_HeadlinesItem headline = (CO_HeadlinesItem) getItem(position);
                if (StaticUtils.getScreenDensity((Activity) context).equals("DENSITY_XXHIGH"))
                    ;

                vh._title.setText(headline.title);
                // Duration in seconds becomes mm:ss text; whether it is shown is decided in the
                // Multimedia branch below.
                String formattedLength = makeMinutes(headline.duration);
                vh._videoLength.setText(formattedLength);
                //Setup thumbnails
                //A. Decide how to set-up the section item
                if (headline.content_type.equals("video")) {

                }

                // Any content type containing "polar_" switches the row to the sponsored look:
                // yellow background, polar label instead of the section/time label.
                if (headline.content_type.contains("polar_")) {
                    //Change to polar layout
                    vh.mMainContainer.setBackgroundColor(context.getResources().getColor(R.color.yellow_sponsored));
                    vh.mLabelContainer.setVisibility(View.GONE);
                    vh.mPolarContainer.setVisibility(View.VISIBLE);
                    if(!headline.polarLabelPicture.equals("")) {
                        _application.loadImage(vh.mPolarIcon, headline.polarLabelPicture);
                    }
                    // Section and time are cleared so recycled rows don't show text from a
                    // previous headline.
                    vh._section.setText("");
                    vh._time.setText("");
                } else {
                    //Change to normal layout
                    vh.mMainContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.section_front_item_selector));
                    vh.mLabelContainer.setVisibility(View.VISIBLE);
                    vh.mPolarContainer.setVisibility(View.GONE);
                    // The BREAKING tag is driven by a substring match on newsLabel, so any label
                    // containing "BREAKING" shows it.
                    if (headline.newsLabel.contains("BREAKING")) {
                        vh._breaking.setVisibility(View.VISIBLE);
                    } else {
                        vh._breaking.setVisibility(View.GONE);
                    }
                    vh._section.setText(headline.sectionName);
                    String time = "";
                    if (!headline.time.equals("")) {
                        time = headline.time;
                    }
                    vh._time.setText(time);
                }

                // Multimedia items other than photo lists are treated as videos: a play icon
                // replaces the length text and the thumbnail opens the player.
                if (headline.sectionName.equals("Multimedia") && (!headline.content_type.equals("photolist") && !headline.content_type.equals("polar_photolist"))) {
                    //B. Build Video item from information known
                    final CO_MediaItem video = new CO_MediaItem();
                    // The player receives a CO_MediaItem built from the headline's fields rather
                    // than the headline itself.
                    video.headline = headline.title;
                    video.summary = headline.summary;
                    video.time = headline.time;
                    video.link = headline.link;
                    video.content_type = headline.content_type;
                    video.shareLink = headline.shareLink;
                    video.duration = headline.duration;

                    //C. Set-up headline view
                    vh._videoLength.setVisibility(View.GONE);
                    vh._videoPlay.setVisibility(View.VISIBLE);

                    // This listener can be replaced below when the headline carries its own video,
                    // which then wins because it is set later.
                    vh._thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offline taps show a toast instead of opening the player.
                            if (PS_HttpUtils.isNetworkAvailable(context)) {
                                ((MainActivity) context).hasOpenedNewActivity = true;
                                Bundle newBundle = new Bundle();
                                // videoSection is "title:subtitle" of the section front, e.g.
                                // "News:Top Stories".
                                newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
                                newBundle.putSerializable("mediaItem", video);
                                Intent intent = new Intent(context, Activity_Video.class);
                                intent.putExtras(newBundle);
                                context.startActivity(intent);
                            } else
                                Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Outside Multimedia, a duration of -1 hides the length text and any other
                    // value shows it.
                    vh._videoLength.setVisibility(headline.duration == -1 ? View.GONE : View.VISIBLE);
                    vh._videoPlay.setVisibility(View.GONE);
                }

                // The text container's RelativeLayout rules are set on every bind: RIGHT_OF the
                // thumbnail when an image exists, ALIGN_PARENT_LEFT when not.
                if (headline.image != null) {
                    //If thumbnail set-up view holder to deal with thumbnail
                    ((RelativeLayout.LayoutParams) vh.mTextContainer.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, vh._thumbcontainer.getId());
                    ((RelativeLayout.LayoutParams) vh.mTextContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

                    // The large image is preferred; the small one is used only when the large path
                    // is empty, and the placeholder is set first so a recycled row doesn't flash
                    // the old picture while loading.
                    if (!headline.image.imagePath_Large.equals("")) {
                        //D. Display thumbnail on screen
                        vh._thumbcontainer.setVisibility(View.VISIBLE);
                        //Reset drawable if in use
                        vh._thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
                        _application.loadImage(vh._thumb, headline.image.imagePath_Large);
                    } else if (!headline.image.imagePath_Small.equals("")) {
                        //D. Display thumbnail on screen
                        vh._thumbcontainer.setVisibility(View.VISIBLE);
                        //Reset drawable if in use
                        vh._thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
                        _application.loadImage(vh._thumb, headline.image.imagePath_Small);
                    } else {
                        //No large or small image link, so no thumbnail; align text to the left
                        ((RelativeLayout.LayoutParams) vh.mTextContainer.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                        ((RelativeLayout.LayoutParams) vh.mTextContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        // Both image paths empty: the thumbnail is hidden and the text is
                        // realigned to the left edge exactly as in the no-image case.
                        vh._thumbcontainer.setVisibility(View.GONE);
                    }
                } else {
                    //No image, align text to the left
                    ((RelativeLayout.LayoutParams) vh.mTextContainer.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                    ((RelativeLayout.LayoutParams) vh.mTextContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                    vh._thumbcontainer.setVisibility(View.GONE);
                }

                // An attached video makes the thumbnail play that video, overriding the Multimedia
                // listener set above; the order of these two blocks decides which one wins.
                if (headline.video != null) {
                    //If video is not null, then this video is for the thumbnail instead of the CO_Media Headline
                    final CO_MediaItem videoItem = headline.video;
                    vh._thumb.setClickable(true);
                    vh._thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PS_HttpUtils.isNetworkAvailable(context)) {
                                ((MainActivity) context).hasOpenedNewActivity = true;
                                Bundle newBundle = new Bundle();
                                newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
                                newBundle.putSerializable("mediaItem", videoItem);
                                Intent intent = new Intent(context, Activity_Video.class);
                                intent.putExtras(newBundle);
                                context.startActivity(intent);
                            } else
                                Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (!headline.sectionName.equals("Multimedia")) {
                    //No video outside Multimedia, thumbnail is not clickable
                    vh._thumb.setOnClickListener(null);
                    // Outside Multimedia without a video the listener is cleared and clicking
                    // disabled, so a recycled row cannot launch a previous headline's video.
                    vh._thumb.setClickable(false);
                }

                // Records which headline the row currently shows.
                vh.mData = headline;
            }
        }catch(Exception ex){
            // Any binding failure is printed and the row is returned as far as it got, so one bad
            // headline does not break the whole list.
            ex.printStackTrace();
        }
		return convertView;
	}
	
	private String makeMinutes(int duration){
		// Minutes are zero-padded to two digits but not capped: 125 gives "02:05", and 6000 gives
		// "100:00".
		String minutes = (duration/60 < 10 ? "0" : "") +(duration/60);
		String seconds = "" +(duration%60);
		// Pads single-digit seconds: 65 % 60 = 5 becomes "05".
		if(seconds.length() < 2)
			seconds = "0"+seconds;
		return minutes + ":" +seconds;
	}

    /**
     * Opens the live stream for navItems[0]; reachable only from the header button, which is wired
     * only when that item exists.
     */
    private void onNews12LiveVideoClicked(){
        try {
            if (PS_HttpUtils.isNetworkAvailable(context)) {
                ((MainActivity) context).hasOpenedNewActivity = true;
                ((MainActivity) context).showSpinnerDialog();
                CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
                // A CO_LiveFeedSection under the "liveItem" key marks a live stream; on-demand
                // videos are passed as "mediaItem" instead.
                liveItem.video_url = navItems.get(0)._link;
                liveItem.title = navItems.get(0)._title;
                liveItem.omni = navItems.get(0)._omni;
                Bundle newBundle = new Bundle();
                newBundle.putSerializable("liveItem", liveItem);
                Intent intent = new Intent(context, Activity_Video.class);
                intent.putExtras(newBundle);
                context.startActivity(intent);
            }else
                Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as onNews12LiveVideoClicked but for navItems[1], the weather-and-traffic stream.
     */
    private void onTrafficNWeatherLiveVideoClicked(){
        try {
            if (PS_HttpUtils.isNetworkAvailable(context)) {
                ((MainActivity) context).hasOpenedNewActivity = true;
                ((MainActivity) context).showSpinnerDialog();
                CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
                liveItem.video_url = navItems.get(1)._link;
                liveItem.title = navItems.get(1)._title;
                liveItem.omni = navItems.get(1)._omni;
                Bundle newBundle = new Bundle();
                newBundle.putSerializable("liveItem", liveItem);
                Intent intent = new Intent(context, Activity_Video.class);
                intent.putExtras(newBundle);
                context.startActivity(intent);
            }else
                Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Breaking News
    private void onBreakingNewsClicked(Object contentObj){
        // Dispatches on the alert content's runtime type: media items go to the video player,
        // headline items by their content_type; null content and unmatched types do nothing.
        if(contentObj != null){
            try {
                if (contentObj instanceof CO_MediaItem) {
                    //Video alert
                    final CO_MediaItem mediaObj = (CO_MediaItem) contentObj;

                    // A negative duration marks a live stream, which is passed as a
                    // CO_LiveFeedSection with the spinner shown; otherwise the media item itself
                    // is played on demand.
                    if(mediaObj.duration < 0){
                        ((MainActivity) context).hasOpenedNewActivity = true;
                        ((MainActivity) context).showSpinnerDialog();
                        CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
                        liveItem.video_url = mediaObj.link;
                        liveItem.title = mediaObj.headline;
                        liveItem.omni = mediaObj.omni;
                        Bundle newBundle = new Bundle();
                        newBundle.putSerializable("liveItem", liveItem);
                        Intent intent = new Intent(context, Activity_Video.class);
                        intent.putExtras(newBundle);
                        context.startActivity(intent);
                    }else {

                        ((MainActivity) context).hasOpenedNewActivity = true;
                        // On-demand path: no spinner is shown, and the section label is passed
                        // along with the item.
                        Bundle newBundle = new Bundle();
                        newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
                        newBundle.putSerializable("mediaItem", mediaObj);
                        Intent intent = new Intent(context, Activity_Video.class);
                        intent.putExtras(newBundle);
                        context.startActivity(intent);
                    }
                } else{
                    if (contentObj instanceof CO_HeadlinesItem) {
                        CO_HeadlinesItem storyItem = (CO_HeadlinesItem) contentObj;

                        String contentType = storyItem.content_type;
                        if (contentType != null) {
                            // Articles are fetched before opening: the dialog is shown first and
                            // downloadBreakingNews hides it when the request finishes, fails or is
                            // cancelled.
                            if (contentType.equalsIgnoreCase("article") || contentType.equalsIgnoreCase("video_article")) {
                                //Article story
                                showUpdateDialog("Loading...");
                                downloadBreakingNews(storyItem.link, storyItem.shareLink);
                            } else if (contentType.equalsIgnoreCase("imagegallery")) {
                                //Breaking gallery
                                showUpdateDialog("Loading...");
                                // Galleries are fetched asynchronously as well; each of the three
                                // callbacks below hides the dialog.
                                PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(context);
                                mediaFM.getMediaAlbumFeed(storyItem.link, new PSDMFeedManager.PSDMFeedListener() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum) result;
                                        ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;
                                        ArrayList<String> picLinks = new ArrayList<String>();
                                        ArrayList<String> picCaptions = new ArrayList<String>();
                                        // The gallery receives two parallel lists where index i of
                                        // links and captions belong to the same image.
                                        for (CO_ImageGalleryAlbumItem img : images) {
                                            picLinks.add(img.image_path);
                                            picCaptions.add(img.caption);
                                        }

                                        ((MainActivity) context).hasOpenedNewActivity = true;
                                        Intent intent = new Intent(context, ImageGalleryV2.class);
                                        intent.putStringArrayListExtra("PicLinks", picLinks);
                                        intent.putStringArrayListExtra("PicCaps", picCaptions);
                                        intent.putExtra("GalleryTitle", overLord.name);
                                        intent.putExtra("ShareLink", overLord.shareLink);
                                        intent.putExtra("omniData", (Serializable) overLord.omni);
                                        context.startActivity(intent);
                                        ((MainActivity) context).overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);

                                        // The dialog is hidden after the gallery activity has been
                                        // started.
                                        hideUpdateDialog();
                                    }

                                    @Override
                                    public void onFailure(DownloaderException exception) {
                                        // The error handler needs a context, so it is skipped when
                                        // none is available; the dialog is hidden either way.
                                        if (context != null) {
                                            News12ErrorHandler.handleVolleyError(context, exception);
                                        }
                                        hideUpdateDialog();
                                    }

                                    @Override
                                    public void onCancelled() {
                                        hideUpdateDialog();
                                    }
                                });
                            } else if (contentType.equalsIgnoreCase("weblink")) {
                                //Launch external link (be sure to catch special links)
                                //Check if special link
                                String link = storyItem.link;
                                // Exact paths "/weather" and "/traffic" open screens inside the
                                // app; any other link is handed to the system browser.
                                if (link.equals("/weather")) {
                                    //Weather
                                    ((MainActivity) context).getWeather();
                                } else if (link.equals("/traffic")) {
                                    //Traffic
                                    Fragment_Traffic traf = new Fragment_Traffic();
                                    Bundle args = new Bundle();
                                    // The traffic fragment takes its live video from the
                                    // application's navigation items at index 1, not from this
                                    // adapter's navItems.
                                    args.putSerializable("liveVideo", _application._navigationItems.get(1));
                                    traf.setArguments(args);
                                    ((MainActivity) context).changeFragment(traf, 0, 0);
                                } else {
                                    //General external link
                                    Intent webLink = new Intent(Intent.ACTION_VIEW);
                                    // Uri.parse accepts any string; a link that no installed app
                                    // can handle makes startActivity throw, which the catch below
                                    // absorbs.
                                    webLink.setData(Uri.parse(storyItem.link));
                                    context.startActivity(webLink);
                                    ((MainActivity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            } else if (contentType.equalsIgnoreCase("webview")) {
                                //Launch webview (regular, not behind the scenes)
                                Intent webView = new Intent(context, Basic_Web_View.class);
                                // Opens the link in the app's own web view with the alert title;
                                // the URL key comes from a string resource shared with
                                // Basic_Web_View.
                                webView.putExtra(context.getString(R.string.URL_KEY), storyItem.link);
                                webView.putExtra("webTitle", storyItem.title);
                                context.startActivity(webView);
                                ((MainActivity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the first closing alert, whose content must be a CO_GenericAlertItem; a wrong type or
     * empty list throws and is caught.
     */
    private void onClosingClicked(){
        try{
            Bundle bun = new Bundle();
            // The link is wrapped in a bundle that is itself passed under the "args" extra.
            bun.putString("web_link", ((CO_GenericAlertItem)alerts.closings.get(0).content).link);
            ((MainActivity) context).hasOpenedNewActivity = true;
            Intent fc = new Intent(context, AlertWebActivity.class);
            fc.putExtra("args", bun);
            context.startActivity(fc);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

	/**
	 * Precondition: the caller has already shown the update dialog, because every path here ends
	 * in hideUpdateDialog.
	 */
	private void downloadBreakingNews(final String link, final String shareLink){
		try{
			// Written as "".equals(link) so a null link does not throw here; only the empty string
			// skips the request and just hides the dialog.
			if(!"".equals(link)){
				PSDMFeedManager.getStory(link, shareLink, new PSDMFeedManager.PSDMFeedListener() {

                    @Override
                    public void onSuccess(Object result) {

                        // The result is cast to CO_StoryItem and the story opens under the fixed
                        // category "Breaking News".
                        openBreakingNewsStory((CO_StoryItem) result, "Breaking News");

                        hideUpdateDialog();
                    }

                    @Override
                    public void onFailure(DownloaderException exception) {
                        hideUpdateDialog();

                        if (context != null) {
                            News12ErrorHandler.handleVolleyError(context, exception);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        hideUpdateDialog();
                    }
                });
			}else{
				hideUpdateDialog();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

    private void downloadNews12Extra(final String link, final String shareLink){
        try{
            PSDMFeedManager.getStory(link, shareLink, new PSDMFeedManager.PSDMFeedListener() {

                @Override
                public void onSuccess(Object result) {

                    openBreakingNewsStory((CO_StoryItem)result, "News12 Extra");

                    hideUpdateDialog();
                }

                @Override
                public void onFailure(DownloaderException exception) {
                    hideUpdateDialog();
                    if(context != null){
                        News12ErrorHandler.handleVolleyError(context, exception);
                    }
                }

                @Override
                public void onCancelled() {
                    hideUpdateDialog();
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void downloadWeatherFeed(final String link, final String shareLink){

    }

    /**
     * Wraps the single story in a one-element list so the article screen can use its paged list
     * format; article_num 0 selects that only entry and the page indicator is turned off.
     */
    private void openBreakingNewsStory(CO_StoryItem story, String category){
        try {
            ArrayList<CO_StoryItem> stories = new ArrayList<CO_StoryItem>();
            stories.add(story);

            Bundle args = new Bundle();
            args.putSerializable("articles", stories);
            args.putInt("article_num", 0);
            args.putString("category", category);
            args.putString("sub_category", "");
            args.putBoolean("show_indicator", false);
            args.putSerializable("listcontents", null);
            ((MainActivity) context).hasOpenedNewActivity = true;
            Intent article = new Intent(context, ArticleActivity.class);
            article.putExtra("args", args);
            context.startActivity(article);
            ((MainActivity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
	
	//Spinner
	private ProgressDialog _updateDialog;
	
	/**
	 * The dialog is created once, on first use, and reused; each call updates its message before
	 * showing it.
	 */
	private void showUpdateDialog(String message){
		if(_updateDialog == null){
			_updateDialog = new ProgressDialog(context);
			_updateDialog.setCancelable(true);
			// Cancelling by back only dismisses the dialog; it does not touch the pending feed
			// request, whose callback still runs.
			_updateDialog.setOnCancelListener(new  DialogInterface.OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
		        	dialog.dismiss();
		        }
		    });
		}
		_updateDialog.setMessage(message);
		_updateDialog.show();
	}
	
	/**
	 * Null when no download has ever been started; a dismiss that fails, such as after the window
	 * is gone, is printed instead of thrown.
	 */
	private void hideUpdateDialog(){
		try {
			if (_updateDialog != null) {
				_updateDialog.dismiss();
			}
		}catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    /**
     * Frees both retained ad views, unregistering each before destroying it; fields are nulled so
     * a repeat call skips slots already cleared.
     */
    public void removeWaitAds(){
        try{
            if(mSecAd1 != null) {
                AdRequestManager.removeAdRequest(mSecAd1);
                mSecAd1.destroy();
                mSecAd1 = null;
            }

            if(mSecAd2 != null) {
                AdRequestManager.removeAdRequest(mSecAd2);
                mSecAd2.destroy();
                mSecAd2 = null;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Forwards audio-row taps to MainActivity's car-play handler; with any other context the tap
     * is ignored.
     */
    private void audioClick(View view){
        if(context instanceof MainActivity){
            ((MainActivity) context).carPlayPress();
        }
    }
}
