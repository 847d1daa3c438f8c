/*
 * Shows one section front as a pull-to-refresh list, merges a native ad headline into it, and
 * opens a video, gallery, web or article screen for a tapped headline based on its content type.
 * The section comes either from a serialized "singleSection" argument, kept as a private copy, or
 * from the application's shared section list at an index, and most updates branch on isSingle to
 * write to the right copy. sortActivityCreated builds the adapter, wires the refresh and click
 * listeners, then calls checkPolar, whose fill callback goes through sortPolarItem to merge the
 * item and rebuild the adapter on the UI thread. A pull reloads the section, rebuilds the list,
 * fetches alerts and asks for an ad again, while onPause and onDestroy cancel any pending ad
 * request.
 */
package com.sollario.phone.news12.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.activities.WebViewActivity;
import com.sollario.phone.news12.adapters.Adapter_Special_Section;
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

import me.polar.mediavoice.DFPAdUnit;
import me.polar.mediavoice.NativeAd;
import me.polar.mediavoice.NativeAdError;
import me.polar.mediavoice.NativeAdListener;
import me.polar.mediavoice.NativeAdRequest;

import org.json.JSONObject;

public class Fragment_Special extends BaseFragment
{
    /**
     * True when the section came from the "singleSection" argument; false when it is read from and
     * written back to the application's shared section list at sectionFrontIndex.
     */
    private boolean isSingle = true;
    private PullToRefreshListView listview;
    private Adapter_Special_Section specialAdapt;
    private Fragment_ViewPager.PullAlertListener _pal;
    /**
     * The section being shown. In shared mode it is reassigned from the shared list after every
     * write so both refer to the same object.
     */
    private CO_SectionFront sectionFront;

    /**
     * Position in the application's section lists; defaults to 0 when no argument is given, and is
     * used for refresh even in single mode.
     */
    private int sectionFrontIndex;

    /**
     * Created lazily by showUpdateDialog and reused for every gallery download.
     */
    private ProgressDialog _updateDialog;

    /**
     * The one outstanding native ad request. It is cancelled before a new one is built and on
     * pause and destroy, so callbacks from a stale request stop.
     */
    protected NativeAdRequest mAdRequest = null;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_section_front, container, false);
    }

    @Override
    public void sortActivityCreated(Bundle savedInstanceState)
    {
        try
        {
            listview = (PullToRefreshListView) getView().findViewById(R.id.section_front_list_view);
            listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // Without a network the pull is ended at once, so the spinner does not stay
                    // open waiting on a request that was never sent.
                    if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
                        onPulltoRefreshPulled(refreshView);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.offline_refresh), Toast.LENGTH_SHORT).show();
                        refreshView.onRefreshComplete();
                    }
                }
            });
            // The index is read in both modes because the refresh path always uses it.
            this.sectionFrontIndex = (getArguments() != null) ? getArguments().getInt("section_front_index", 0) : 0;
            if(getArguments() != null && getArguments().containsKey("singleSection")) {
                this.sectionFront = (CO_SectionFront) getArguments().getSerializable("singleSection");
            } else {
                this.sectionFront = mApplication._sectionFronts.get(this.sectionFrontIndex);
                isSingle = false;
            }
            // A value of -1 means the section has no load time, so the "last updated" label is
            // left as it is.
            if(this.sectionFront._updatedTime != -1)
                updateLastUpdatedTime(this.sectionFront);

            //Create the adapter
            String sectionName = sectionFront._title;
            specialAdapt = new Adapter_Special_Section(getActivity(), sectionFront, sectionName);
            // Alerts start empty and are filled in later through updateAlertObject.
            specialAdapt.alerts = null;
            listview.setAdapter(specialAdapt);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    try {
                        // A non-empty widget link marks the section as having the extra Twitter
                        // rows, which changes which list positions are headlines.
                        boolean isTwitter = (sectionFront._widget_link == null || sectionFront._widget_link.equals("")) ? false : true;
                        int headlines = sectionFront.headlines.size();
                        // Only positions inside the headline block react. With 12 headlines and no
                        // Twitter link, positions 2 to 14 qualify (2 < p < 13 + 12/6 = 15). With a
                        // Twitter link, any position below 17 (12 + 3 + 2) qualifies. The integer
                        // division by 6 makes room for rows inserted between headlines.
                        if ((position > 1 && !isTwitter && position < ((headlines + 1) + headlines / 6))
                                || (isTwitter && position < ((headlines + 3) + headlines / 6))) {
                            // The adapter stores its view holder in the row's tag, and the
                            // holder's mData is the headline bound to that row.
                            Adapter_Special_Section.SpecialReportViewHolder vh = (Adapter_Special_Section.SpecialReportViewHolder) arg1.getTag();
                            CO_HeadlinesItem headline = vh.mData;
                            if (headline != null) {
                                CO_HeadlinesItem header;
                                int cnt = -1;

                                //check if we have this headline by the link and title
                                for (int i = 0; i < headlines; i++) {
                                    if (sectionFront.headlines.get(i).link.equals(headline.link) &&
                                            sectionFront.headlines.get(i).title.equals(headline.title)) {
                                        cnt = i;
                                        break;
                                    }
                                }

                                header = sectionFront.headlines.get(cnt);
                                Log.e("seiji", cnt + "_header: " + header.title);
                                // Each content type is accepted both plain and with the "polar_"
                                // prefix that ad items carry, so sponsored items open the same way
                                // as regular ones.
                                if (header.content_type.equals("video") || header.content_type.equals("polar_video")) {
                                    if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
                                        // The headline fields are copied into a media item, which
                                        // is passed whole as a Serializable extra to the video
                                        // activity.
                                        CO_MediaItem mediaItem = new CO_MediaItem();
                                        mediaItem.headline = header.title;
                                        mediaItem.summary = header.summary;
                                        mediaItem.time = header.time;
                                        mediaItem.link = header.link;
                                        mediaItem.content_type = header.content_type;
                                        mediaItem.shareLink = header.shareLink;
                                        mediaItem.duration = header.duration;

                                        ((MainActivity) getActivity()).hasOpenedNewActivity = true;
                                        Bundle enclosing = new Bundle();
                                        // The video section label is the title and subtitle joined
                                        // by a colon.
                                        enclosing.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
                                        enclosing.putSerializable("mediaItem", mediaItem);
                                        Intent play = new Intent(getActivity(), Activity_Video.class);
                                        play.putExtras(enclosing);
                                        getActivity().startActivity(play);
                                    } else {
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (header.content_type.equals("imagegallery") || header.content_type.equals("polar_imagegallery")) {
                                    downloadImages(header.link);
                                } else if (header.content_type.equals("weblink") || header.content_type.equals("polar_weblink") ||
                                        header.content_type.equals("quiz") || header.content_type.equals("polar_quiz") ||
                                        header.content_type.equals("poll") || header.content_type.equals("polar_poll") ||
                                        header.content_type.equals("webview") || header.content_type.equals("polar_webview") ||
                                        header.content_type.equals("webpage") || header.content_type.equals("polar_webpage")) {
                                    openWebView(header);
                                } else {
                                    ((MainActivity) getActivity()).downloadStoriesForArticles(cnt, sectionFront);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            checkPolar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests one native ad for the section, but only when online and only while _polarChecked is
     * false. The error callback and sortPolarItem both set that flag, so a section asks only once
     * until a refresh clears it. The ad unit id is the configured id with "{region}" replaced by
     * the application's region abbreviation.
     */
    private void checkPolar()
    {
        try {
            if (PS_HttpUtils.isNetworkAvailable(getActivity()) && !sectionFront._polarChecked) {
                String unitId = getActivity().getResources().getString(R.string.polar_dfp_id);
                unitId = unitId.replace("{region}", mApplication._regionAB);
                String adSize = getActivity().getResources().getString(R.string.polar_dfp_size);
                DFPAdUnit dfpAdInfo = new DFPAdUnit(unitId, adSize, null);

                NativeAdListener adListener = new NativeAdListener() {
                    @Override
                    public void onError(NativeAdError nativeAdError) {
                        // The listener can fire after the fragment has left its activity, so
                        // shared state is only touched while it is still attached.
                        if (getActivity() != null && isAdded()) {
                            Log.e("seiji", "NatievAdListnerError: " + nativeAdError.getCause());
                            // After a failed request the section is marked as checked so it is not
                            // retried. In shared mode the flag goes on the shared entry and the
                            // local reference is refreshed from it.
                            if (isSingle) {
                                sectionFront._polarChecked = true;
                            } else {
                                mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = true;
                                sectionFront = mApplication._sectionFronts.get(sectionFrontIndex);
                            }
                        }
                    }

                    @Override
                    public void onFill(NativeAd ad) {
                        sortPolarItem(ad);
                    }
                };

                // A request still in flight is cancelled so only the newest listener can merge an
                // item.
                if (mAdRequest != null)
                    mAdRequest.cancel();
                String publisherID = getActivity().getResources().getString(R.string.polar_propertyid);
                mAdRequest = new NativeAdRequest.Builder(getActivity(), publisherID, dfpAdInfo, dfpAdInfo.getClass().getSimpleName(), adListener).build();

                mAdRequest.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a filled native ad into a headline item and inserts it through
     * StaticUtils.getHeadlinesWithPolar. Custom fields "link" and "content_type" are read first,
     * with "feedUrl" and "contentType" as fallbacks when those are empty. The section is marked
     * checked whether or not an item is inserted.
     */
    private void sortPolarItem(NativeAd ad)
    {
        try {
            CO_HeadlinesItem polarItem = new CO_HeadlinesItem();
            polarItem.title = ad.getTitle();
            polarItem.summary = ad.getDescription();
            polarItem.link = ad.getCustomFields().getProperty("link", "");
            if(polarItem.link.equals(""))
                polarItem.link = ad.getCustomFields().getProperty("feedUrl", "");
            polarItem.content_type = ad.getCustomFields().getProperty("content_type", "");
            if(polarItem.content_type.equals(""))
                polarItem.content_type = ad.getCustomFields().getProperty("contentType", "");

            CO_Image image = new CO_Image();
            // Small and search images use a 258 by 128 thumbnail and the list image an 84 by 47
            // one. String concatenation turns the returned URI into text.
            image.imagePath_Small = "" + ad.getThumbnailImageUri(258L, 128L);
            image.imagePath_Search = "" +  ad.getThumbnailImageUri(258L, 128L);
            image.imagePath_List = "" +  ad.getThumbnailImageUri(84L, 47L);
            polarItem.image = image;

            Log.e("seiji", "sortPolarItem: " + image.imagePath_Small);

            // The sponsor logo URL is the configured base string followed by the logo's href and a
            // fixed 250 by 250 size query. A missing sponsor or logo object ends in the catch
            // below, so neither the item nor the checked flag is stored.
            JSONObject root = ad.getRawContent();
            JSONObject sponsor = root.optJSONObject("sponsor");
            JSONObject logo = sponsor.optJSONObject("logo");
            String picture = getResources().getString(R.string.polar_picture_url) + logo.optString("href");
            picture += "&w=250&h=250";
            polarItem.polarLabelPicture = picture;

            // An item without both a content type and a link cannot be opened by the click
            // handler, so it is dropped and only the checked flag is set.
            if (!polarItem.content_type.equals("") && !polarItem.link.equals("")) {
                if (isSingle) {
                    sectionFront.headlines = StaticUtils.getHeadlinesWithPolar(sectionFront.headlines, polarItem);
                    sectionFront._polarChecked = true;
                } else {
                    mApplication._sectionFronts.get(sectionFrontIndex).headlines = StaticUtils.getHeadlinesWithPolar(mApplication._sectionFronts.get(sectionFrontIndex).headlines, polarItem);
                    mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = true;
                    sectionFront = mApplication._sectionFronts.get(sectionFrontIndex);
                }
                // View.post queues the rebuild on the UI thread. The attachment check is repeated
                // there because the fragment may have been detached by the time the runnable runs.
                listview.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded() && getActivity() != null) {
                                String sectionName = sectionFront._title;
                                // A new adapter is built rather than the old one notified, and
                                // alerts are cleared again as at setup.
                                specialAdapt = new Adapter_Special_Section(getActivity(), sectionFront, sectionName);
                                specialAdapt.alerts = null;
                                listview.setAdapter(specialAdapt);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                if (isSingle) {
                    sectionFront._polarChecked = true;
                } else {
                    mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = true;
                    sectionFront = mApplication._sectionFronts.get(sectionFrontIndex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a photo album feed and opens the gallery with its images. Links and captions go into
     * two parallel lists, so index i of each belongs to the same image. The progress dialog is
     * dismissed in the success, failure and cancel callbacks alike.
     */
    private void downloadImages(String photoLink)
    {
        try {
            showUpdateDialog(getActivity().getString(R.string.Downloading));

            PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(getActivity());
            mediaFM.getMediaAlbumFeed(photoLink, new PSDMFeedManager.PSDMFeedListener() {

                @Override
                public void onSuccess(Object result) {
                    // Launching is skipped when the fragment has no activity, but the dialog is
                    // still dismissed below.
                    if (getActivity() != null) {
                        CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum) result;

                        ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;
                        ArrayList<String> picLinks = new ArrayList<String>();
                        ArrayList<String> picCaptions = new ArrayList<String>();

                        for (CO_ImageGalleryAlbumItem img : images) {
                            picLinks.add(img.image_path);
                            picCaptions.add(img.caption);
                        }

                        ((MainActivity) getActivity()).hasOpenedNewActivity = true;
                        Intent galleryIntent = new Intent(getActivity(), ImageGalleryV2.class);
                        galleryIntent.putStringArrayListExtra("PicLinks", picLinks);
                        galleryIntent.putStringArrayListExtra("PicCaps", picCaptions);
                        galleryIntent.putExtra("GalleryTitle", overLord.name);
                        galleryIntent.putExtra("ShareLink", overLord.shareLink);
                        galleryIntent.putExtra("omniData", (Serializable) overLord.omni);
                        getActivity().startActivity(galleryIntent);
                        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
                    }
                    if (_updateDialog != null)
                        _updateDialog.dismiss();
                }

                @Override
                public void onFailure(DownloaderException exception) {
                    if (getActivity() != null)
                        News12ErrorHandler.handleVolleyError(getActivity(), exception);
                    if (_updateDialog != null)
                        _updateDialog.dismiss();
                }

                @Override
                public void onCancelled() {
                    if (_updateDialog != null)
                        _updateDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain and prefixed "weblink" types open News12WebView with a fixed title extra. All other
     * types routed here open WebViewActivity, with a flag for polls or quizzes and the up-down
     * slide flag. Both start for result with REFRESH_KILL and use the same slide animation.
     */
    protected void openWebView(CO_HeadlinesItem article)
    {
        try {
            ((MainActivity) getActivity()).hasOpenedNewActivity = true;
            if(!article.content_type.equals("weblink") && !article.content_type.equals("polar_weblink")) {
                Intent webView = new Intent(getActivity(), WebViewActivity.class);
                webView.putExtra(getActivity().getString(R.string.URL_KEY), article.link);
                if (article.content_type.equals("poll") || article.content_type.equals("polar_poll"))
                    webView.putExtra("isPoll", true);
                else if (article.content_type.equals("quiz") || article.content_type.equals("polar_quiz"))
                    webView.putExtra("isQuiz", true);
                webView.putExtra("upDownSlide", true);
                getActivity().startActivityForResult(webView, REFRESH_KILL);
            } else {
                Intent webBrowser = new Intent(getActivity(), News12WebView.class);
                webBrowser.putExtra("webTitle", "News12");
                webBrowser.putExtra("URL", article.link);
                getActivity().startActivityForResult(webBrowser, REFRESH_KILL);
            }
            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the shared section entry at sectionFrontIndex. On success it hands the result to
     * updatedSection, and on failure or cancellation it only ends the pull animation. The URL
     * looked up here is only logged.
     */
    protected void onPulltoRefreshPulled(final PullToRefreshBase<ListView> refreshedView)
    {
        try {
            mApplication._region.toLowerCase(Locale.ENGLISH).replace(" ", "");
            String url = mApplication._sectionFrontURLs.get(sectionFrontIndex);

            Log.d("Philip", "URL is " + url + ", number of urls is " + mApplication._sectionFrontURLs.size());

            final CO_SectionFront currentFront = mApplication._sectionFronts.get(sectionFrontIndex);
            PSDMSectionFrontRefresh refresh = new PSDMSectionFrontRefresh();
            refresh.refreshSectionFront(currentFront, new PSDMFeedManager.PSDMFeedListener() {

                @Override
                public void onSuccess(Object result) {
                    // The list view itself is passed as the refresh view, so updatedSection ends
                    // the pull on the same widget.
                    updatedSection(listview, result);
                }

                @Override
                public void onFailure(DownloaderException exception) {
                    if (refreshedView != null)
                        refreshedView.onRefreshComplete();
                }

                @Override
                public void onCancelled() {
                    if (refreshedView != null)
                        refreshedView.onRefreshComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a refreshed section and ends the pull. In single mode the result replaces the local
     * copy. In shared mode its headlines, header and omni are copied into the shared entry, which
     * is stamped with the current UTC time and has _polarChecked cleared so the checkPolar call at
     * the end asks for a new ad. Alerts are then fetched, and every callback ends the pull.
     */
    private void updatedSection(final PullToRefreshBase<ListView> refreshedView, Object result)
    {
        try {
            if (getActivity() != null && isAdded()) {
                CO_SectionFront sf = (CO_SectionFront) result;

                if (isSingle)
                    sectionFront = sf;
                else {
                    mApplication._sectionFronts.get(sectionFrontIndex).headlines = sf.headlines;
                    mApplication._sectionFronts.get(sectionFrontIndex).header = sf.header;
                    mApplication._sectionFronts.get(sectionFrontIndex).omni = sf.omni;
                    // Clearing the flag is what allows a new ad request. Without it, a refreshed
                    // list would never regain its sponsored item.
                    mApplication._sectionFronts.get(sectionFrontIndex)._polarChecked = false;
                    mApplication._sectionFronts.get(sectionFrontIndex)._updatedTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                    sectionFront = mApplication._sectionFronts.get(sectionFrontIndex);
                }
                CO_Alerts alerts = mApplication._alertItems;
                new ArrayList<>(mApplication._navigationItems.subList(0, 2));
                //Update the adapter
                specialAdapt = new Adapter_Special_Section(getActivity(), this.sectionFront, sectionFront._title);
                listview.setAdapter(specialAdapt);
                updateLastUpdatedTime(this.sectionFront);

                PSDMFeedManager.getAlerts(getString(R.string.alerts_url), new PSDMFeedManager.PSDMFeedListener() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            // Fresh alerts replace the application's copy and are passed to the
                            // listener set by setPullToRefreshAlertListener, when one is set.
                            mApplication._alertItems = (CO_Alerts) result;
                            if (_pal != null) {
                                _pal.alertUpdated((CO_Alerts) result);
                            }
                        }
                        if (refreshedView != null)
                            refreshedView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(DownloaderException exception) {
                        exception.mException.printStackTrace();
                        if (getActivity() != null) {
                            News12ErrorHandler.handleVolleyError(getActivity(), exception);
                        }

                        if (refreshedView != null)
                            refreshedView.onRefreshComplete();
                    }

                    @Override
                    public void onCancelled() {
                        if (refreshedView != null)
                            refreshedView.onRefreshComplete();
                    }
                });
                // Runs straight away rather than after the alert request, so the ad and alert
                // requests overlap.
                checkPolar();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Ends the pull on any failure above so the spinner does not stay open.
            if (refreshedView != null)
                refreshedView.onRefreshComplete();
        }
    }

    /**
     * Updates the "last update" section
     */
    private void updateLastUpdatedTime(CO_SectionFront sectionFront)
    {
        try {
            // The pattern gives a two-digit month, an unpadded day and a 12-hour clock with an
            // AM/PM marker. The epoch milliseconds are formatted in the device's default locale
            // and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/d/yyyy hh:mm a", Locale.getDefault());

            //Set formatted time in listview
            Date date = new Date(sectionFront._updatedTime);
            String formatted = sdf.format(date);
            listview.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + formatted);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog with the given message
     *
     * @param message Text shown in popup
     */
    private void showUpdateDialog(String message)
    {
        // One dialog instance is reused, and later calls only change its message. It can be
        // cancelled by the user, but the empty listener leaves the download running, so its
        // callbacks will still dismiss it and may open the gallery.
        if (_updateDialog == null) {
            _updateDialog = new ProgressDialog(getActivity());
            _updateDialog.setCancelable(true);
            _updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        _updateDialog.setMessage(message);
        _updateDialog.show();
    }

    public void setPullToRefreshAlertListener(Fragment_ViewPager.PullAlertListener pal)
    {
        _pal = pal;
    }

    /**
     * Sets the alerts on the existing adapter and sets it on the list again so the rows are
     * rebuilt. It needs sortActivityCreated to have built the adapter first.
     */
    public void updateAlertObject(CO_Alerts alert)
    {
        this.specialAdapt.alerts = alert;
        listview.setAdapter(specialAdapt);
    }

    @Override
    public void onPause()
    {
        try{
            // Cancelling here stops ad callbacks from reaching a paused fragment. Nulling the
            // field also keeps onDestroy from cancelling the request a second time.
            if(mAdRequest != null) {
                mAdRequest.cancel();
                mAdRequest = null;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        try {
            if(specialAdapt != null) {
                // Lets the adapter release any ads it is still waiting on before the fragment goes
                // away.
                specialAdapt.removeWaitAds();
            }
            if (_updateDialog != null)
                _updateDialog.dismiss();
            if(mAdRequest != null) {
                mAdRequest.cancel();
                mAdRequest = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
