/*
 * Shows one section front's headlines in a pull-to-refresh list and sends taps on rows to video,
 * gallery, web or article screens. Setup in sortActivityCreated reads the section front from the
 * arguments, wires the refresh and click listeners, builds the adapter through
 * setupPulltoRefreshData and then asks checkPolar for one native ad. A filled ad is merged into
 * sectionFront.headlines and the adapter is rebuilt on the UI thread; the section front's
 * _polarChecked flag stops further ad requests once it is set. A successful pull refresh replaces
 * sectionFront with the downloaded front, reloads alerts into the shared application object,
 * notifies the PullAlertListener and runs the ad check again. The ad request is cancelled on pause
 * and destroy, and destroy also dismisses the gallery progress dialog.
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

public class Fragment_Single_Section extends BaseFragment
{
    AssetManager assMan;
    InputStream istr;
    /**
     * Replaced with a new adapter on each rebuild (setup, ad fill, refresh); updateAlertObject
     * writes new alerts into whichever instance is current.
     */
    public Adapter_Section_Front adapter;

    /**
     * The front being displayed, first taken from the "singleSection" argument and swapped for the
     * downloaded front after a successful refresh; an ad item is merged into its headlines list.
     */
    private CO_SectionFront sectionFront;
    /**
     * Assigned in sortActivityCreated; the refresh path sets adapters through this field, while
     * setupPulltoRefreshData looks the same view up again locally.
     */
    public PullToRefreshListView listview;
    /**
     * Set by setPullToRefreshAlertListener and told about new alerts after a pull refresh
     * downloads them.
     */
    private Fragment_ViewPager.PullAlertListener _pal;

    /**
     * At most one ad request is kept: checkPolar cancels the previous one before starting a new
     * one, and pause and destroy cancel and clear it.
     */
    protected NativeAdRequest mAdRequest = null;

    /**
     * Created on first use by showUpdateDialog and reused for later gallery downloads.
     */
    private ProgressDialog _updateDialog;

    /**
     * Stays 0 when the arguments carry no "section_front_index" key.
     */
    private int sectionFrontIndex;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_section_front, container, false);
    }

    @Override
    public void sortActivityCreated(Bundle savedInstanceState)
    {
        try
        {
            // getView() must already return the inflated layout, so this relies on
            // sortViewCreation having run first.
            listview = (PullToRefreshListView)getView().findViewById(R.id.section_front_list_view);
            // Without arguments, or without the "singleSection" key, sectionFront keeps whatever
            // value it already had.
            if(getArguments() != null)
            {
                sectionFrontIndex = 0;
                if(getArguments().containsKey("section_front_index"))
                    sectionFrontIndex = getArguments().getInt("section_front_index", 0);
                if(getArguments().containsKey("singleSection"))
                    sectionFront = (CO_SectionFront)getArguments().getSerializable("singleSection");
            }
            listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // Without a network connection a pull shows a toast, starts no refresh and ends the spinner.
                    if(PS_HttpUtils.isNetworkAvailable(getActivity()))
                        onPulltoRefreshPulled(refreshView);
                    else
                    {
                        Toast.makeText(getActivity(),getString(R.string.offline_refresh),Toast.LENGTH_SHORT).show();
                        refreshView.onRefreshComplete();
                    }
                }
            });
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3)
                {
                    // Counted on the current sectionFront, so the count includes a merged ad item
                    // once checkPolar has filled one.
                    int headlines = sectionFront.headlines.size();
                    // Positions 0 and 1 are never treated as headlines and taps there do nothing;
                    // the upper bound keeps the position within the adapter's rows.
                    if (position > 1 && position < adapter.getCount())
                    {
                        // Each headline row's view carries its view holder as the tag, and the
                        // holder holds the headline bound to that row.
                        Adapter_Section_Front.SectionFrontItemViewHolder holder = (Adapter_Section_Front.SectionFrontItemViewHolder) arg1.getTag();
                        CO_HeadlinesItem item = holder.mData;

                        if (item != null)
                        {
                            // Finds the row's index in sectionFront.headlines by matching both
                            // link and title, taking the first match; two stories sharing a link
                            // but with different titles resolve by title. The index is what
                            // downloadStoriesForArticles receives.
                            int cnt = -1;
                            for(int i = 0; i < headlines; i++)
                            {
                                if (sectionFront.headlines.get(i).link.equals(item.link))
                                {
                                    if (sectionFront.headlines.get(i).title.equals(item.title))
                                    {
                                        cnt = i;
                                        break;
                                    }
                                }
                            }
                            // Dispatch checks the plain content type on the list entry and the
                            // "polar_" type on the row's item: video opens the player,
                            // imagegallery downloads the album, the five web types weblink, quiz,
                            // poll, webview and webpage go to openWebView, and anything else opens
                            // the article reader at index cnt.
                            CO_HeadlinesItem header = sectionFront.headlines.get(cnt);
                            Log.e("seiji", cnt + "_header: " + header.title);
                            if ((header.content_type.equals("video")) || (item.content_type.equals("polar_video")))
                            {
                                if(PS_HttpUtils.isNetworkAvailable(getActivity()))
                                {
                                    // The player receives a CO_MediaItem built field by field from
                                    // the headline rather than the headline itself.
                                    CO_MediaItem video = new CO_MediaItem();
                                    video.headline = header.title;
                                    video.summary = header.summary;
                                    video.time = header.time;
                                    video.link = header.link;
                                    video.content_type  = header.content_type;
                                    video.shareLink = header.shareLink;
                                    video.duration = header.duration;

                                    ((MainActivity) getActivity()).hasOpenedNewActivity = true;

                                    Bundle newBundle = new Bundle();
                                    // Labels the video with title and subtitle joined by a colon,
                                    // e.g. "News" and "Local" give "News:Local".
                                    newBundle.putString("videoSection", sectionFront._title + ":" + sectionFront._subTitle);
                                    newBundle.putSerializable("mediaItem", video);

                                    Intent intent = new Intent(getActivity(), Activity_Video.class);
                                    intent.putExtras(newBundle);

                                    getActivity().startActivity(intent);
                                }
                                else
                                    Toast.makeText(getActivity(),getActivity().getString(R.string.offline_videos),Toast.LENGTH_SHORT).show();
                            }
                            else if ((header.content_type.equals("imagegallery")) || (item.content_type.equals("polar_imagegallery")))
                            {
                                // The album feed is fetched first; the gallery screen opens only
                                // from the download's success callback.
                                downloadImages(header.link);
                            }
                            else if ((header.content_type.equals("weblink")) || (item.content_type.equals("polar_weblink")) || (header.content_type.equals("quiz")) || (item.content_type.equals("polar_quiz")) || (header.content_type.equals("poll")) || (item.content_type.equals("polar_poll")) || (header.content_type.equals("webview")) || (item.content_type.equals("polar_webview")) || (header.content_type.equals("webpage")) || (item.content_type.equals("polar_webpage")))
                                openWebView(header);
                            else
                                ((MainActivity) getActivity()).downloadStoriesForArticles(cnt, sectionFront);
                        }
                    }
                }
            });

            // The adapter is built before the ad check, so the list shows its content while the ad
            // request is in flight.
            setupPulltoRefreshData();
            checkPolar();
        }
        catch(Exception ex)
        {
            // Any setup failure is only printed, leaving the list in whatever state it reached.
            ex.printStackTrace();
        }
    }

    private void checkPolar()
    {
        try
        {
            // Skips the request when offline or once this section front has been marked as
            // checked.
            if(PS_HttpUtils.isNetworkAvailable(getActivity()) && !sectionFront._polarChecked)
            {

                String polarId = getActivity().getResources().getString(R.string.polar_dfp_id);
                // The ad unit id resource contains a "{region}" placeholder that is filled with
                // the application's region abbreviation.
                polarId = polarId.replace("{region}",(mApplication._regionAB));
                String polarSize = getActivity().getResources().getString(R.string.polar_dfp_size);

                DFPAdUnit polarItem = new DFPAdUnit(polarId,polarSize,null);
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onError(NativeAdError nativeAdError) {
                        // The flag is only set while the fragment is still attached, so an error
                        // arriving after detach leaves the front unchecked and a later check can
                        // try again.
                        if(getActivity() != null && Fragment_Single_Section.this.isAdded())
                        {
                            Log.e("seiji", "NatievAdListnerError: " + nativeAdError.getCause());
                            sectionFront._polarChecked = true;
                        }
                    }

                    @Override
                    public void onFill(NativeAd nativeAd) {
                        sortPolarItem(nativeAd);
                    }
                };
                // Cancelling any earlier request keeps a stale fill from merging a second ad into
                // the headlines.
                if (mAdRequest != null) mAdRequest.cancel();
                String polarPropId = getActivity().getResources().getString(R.string.polar_propertyid);
                // The fourth builder argument is the ad unit's simple class name, "DFPAdUnit".
                mAdRequest = new NativeAdRequest.Builder(getActivity(), polarPropId,polarItem, polarItem.getClass().getSimpleName(),nativeAdListener).build();
                mAdRequest.start();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void sortPolarItem(NativeAd nativeAd)
    {
        try
        {
            CO_HeadlinesItem polarItem = new CO_HeadlinesItem();
            polarItem.title     = nativeAd.getTitle();
            polarItem.summary   = nativeAd.getDescription();
            // The link falls back to the "feedUrl" custom field when "link" is empty, and the
            // content type likewise falls back from "content_type" to "contentType".
            polarItem.link      = nativeAd.getCustomFields().getProperty("link","");
            if(polarItem.link.equals(""))
                polarItem.link      = nativeAd.getCustomFields().getProperty("feedUrl","");
            polarItem.content_type = nativeAd.getCustomFields().getProperty("content_type","");
            if(polarItem.content_type.equals(""))
                polarItem.content_type = nativeAd.getCustomFields().getProperty("contentType","");
            CO_Image image = new CO_Image();
            // Appending "" turns each thumbnail URI into a string; small and search images use
            // 258x128, the list image 84x47, and a null URI would become the text "null".
            image.imagePath_Small = nativeAd.getThumbnailImageUri(258,128)+"";
            image.imagePath_Search = nativeAd.getThumbnailImageUri(258,128)+"";
            image.imagePath_List = nativeAd.getThumbnailImageUri(84,47)+"";
            polarItem.image     = image;
            Log.e("seiji", "sortPolarItem: " + image.imagePath_Small);
            // The sponsor logo URL is the polar_picture_url resource, then the logo's href, then
            // "&w=250&h=250".
            JSONObject logoObject = nativeAd.getRawContent().optJSONObject("sponsor").optJSONObject("logo");
            String logoUrl =  getResources().getString(R.string.polar_picture_url)+logoObject.optString("href");
            logoUrl = logoUrl.concat("&w=250&h=250");
            polarItem.polarLabelPicture = logoUrl;

            // Only an ad with both a content type and a link is merged; otherwise the front is
            // still marked checked so the same ad is not requested again.
            if(!polarItem.content_type.equals("") && !polarItem.link.equals(""))
            {
                sectionFront.headlines = StaticUtils.getHeadlinesWithPolar(sectionFront.headlines, polarItem);
                sectionFront._polarChecked = true;
                // View.post runs the adapter rebuild on the UI thread through the list view's
                // handler.
                listview.post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            setupPulltoRefreshData();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
                sectionFront._polarChecked = true;
        }
        catch (Exception polEx)
        {
            polEx.printStackTrace();
        }
    }

    private void downloadImages(String photoLink)
    {
        try
        {
            // The dialog is shown before the request starts, and each of the three callbacks
            // dismisses it.
            showUpdateDialog(getActivity().getString(R.string.Downloading));
            PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(getActivity());
            mediaFM.getMediaAlbumFeed(photoLink, new PSDMFeedManager.PSDMFeedListener()
            {
                @Override
                public void onSuccess(Object result)
                {
                    // The gallery only opens if the fragment still has an activity; the dialog is
                    // dismissed either way.
                    if (getActivity() != null)
                    {
                        CO_ImageGalleryAlbum overLord = (CO_ImageGalleryAlbum) result;

                        ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;
                        ArrayList<String> picLinks = new ArrayList<String>();
                        ArrayList<String> picCaptions = new ArrayList<String>();
                        // Builds two parallel lists, so the caption at index i belongs to the
                        // picture at index i.
                        for (CO_ImageGalleryAlbumItem img : images)
                        {
                            picLinks.add(img.image_path);
                            picCaptions.add(img.caption);
                        }

                        ((MainActivity) getActivity()).hasOpenedNewActivity = true;

                        Intent intent = new Intent(getActivity(), ImageGalleryV2.class);
                        intent.putStringArrayListExtra("PicLinks", picLinks);
                        intent.putStringArrayListExtra("PicCaps", picCaptions);
                        intent.putExtra("GalleryTitle", overLord.name);
                        intent.putExtra("ShareLink", overLord.shareLink);
                        // The omni data is cast to Serializable because putExtra takes it through
                        // that overload.
                        intent.putExtra("omniData", (Serializable) overLord.omni);
                        getActivity().startActivity(intent);
                        // The transition must follow startActivity to apply to that launch.
                        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
                    }
                    if (_updateDialog != null)
                        _updateDialog.dismiss();
                }

                @Override
                public void onFailure(DownloaderException exception)
                {
                    if (getActivity() != null)
                        News12ErrorHandler.handleVolleyError(getActivity(), exception);
                    if (_updateDialog != null)
                        _updateDialog.dismiss();
                }

                @Override
                public void onCancelled()
                {
                    if (_updateDialog != null)
                        _updateDialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void openWebView(CO_HeadlinesItem item)
    {
        try
        {
            ((MainActivity) getActivity()).hasOpenedNewActivity = true;
            // Weblink types open News12WebView with a fixed "News12" title; every other web type
            // opens WebViewActivity, where polls and quizzes get an extra flag and webview and
            // webpage items get neither.
            if ((item.content_type.equals("weblink")) || (item.content_type.equals("polar_weblink")))
            {
                Intent webBrowser = new Intent(getActivity(), News12WebView.class);
                webBrowser.putExtra("webTitle", "News12");
                webBrowser.putExtra("URL", item.link);
                // Both screens start for a result with BaseFragment's REFRESH_KILL code, and the
                // host activity receives that result.
                getActivity().startActivityForResult(webBrowser, REFRESH_KILL);
            }
            else
            {
                Intent WebActivityIntent = new Intent(getActivity(), WebViewActivity.class);
                WebActivityIntent.putExtra(getActivity().getString(R.string.URL_KEY), item.link);
                if ((item.content_type.equals("poll")) || (item.content_type.equals("polar_poll")))
                    WebActivityIntent.putExtra("isPoll", true);
                else if ((item.content_type.equals("quiz")) || (item.content_type.equals("polar_quiz")))
                    WebActivityIntent.putExtra("isQuiz", true);
                WebActivityIntent.putExtra("upDownSlide", true);
                getActivity().startActivityForResult(WebActivityIntent, REFRESH_KILL);
            }
            // The slide transition applies to whichever screen was started above.
            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void updateLastUpdatedTime(CO_SectionFront sectionFront)
    {
        try
        {
            // Formats as two-digit month, unpadded day, four-digit year and a 12-hour clock with
            // AM/PM marker, in the device's locale and time zone.
            SimpleDateFormat curFormater = new SimpleDateFormat("MM/d/yyyy hh:mm a", Locale.getDefault());
            Date dateObj = new Date(sectionFront._updatedTime);
            String newDateStr = curFormater.format(dateObj);
            listview.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + newDateStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void setupPulltoRefreshData()
    {
        try
        {
            // An _updatedTime of -1 means no update time is known, and then the label is left as
            // it was.
            PullToRefreshListView listview = (PullToRefreshListView) getView().findViewById(R.id.section_front_list_view);

            //Display date
            if (sectionFront._updatedTime != -1)
                updateLastUpdatedTime(sectionFront);

            CO_Alerts alerts = mApplication._alertItems;
            // Passes only the first two navigation items; with fewer than two, subList throws and
            // the catch leaves the previous adapter in place.
            ArrayList<CO_NavigationItem> navItems = new ArrayList<CO_NavigationItem>(mApplication._navigationItems.subList(0, 2));
            adapter = new Adapter_Section_Front(getActivity(), sectionFront, alerts, navItems);
            listview.setAdapter(adapter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void onPulltoRefreshPulled(final PullToRefreshBase<ListView> listView)
    {
        try
        {
            // The URL is only logged; the refresh itself works from the section front object.
            String url = sectionFront._url;

            Log.d("Philip", "URL is " + url);
            CO_SectionFront currentFront = sectionFront;

            // A failed or cancelled refresh only stops the spinner and shows no error.
            PSDMSectionFrontRefresh refresh = new PSDMSectionFrontRefresh();
            refresh.refreshSectionFront(currentFront, new PSDMFeedManager.PSDMFeedListener()
            {
                @Override
                public void onSuccess(Object result)
                {
                    onSuccessfulRefreshAchieved(result, listView);
                }

                @Override
                public void onFailure(DownloaderException exception)
                {
                    if (listView != null)
                        listView.onRefreshComplete(); //Just dismiss refreshing, no need to display error!
                }

                @Override
                public void onCancelled()
                {
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void onSuccessfulRefreshAchieved(Object result, final PullToRefreshBase<ListView> listView)
    {
        try
        {
            // A result that arrives after the fragment is detached is dropped.
            if (!isAdded() || getActivity() == null)
                return;

            CO_SectionFront sf = (CO_SectionFront) result;
            CO_Alerts alerts = mApplication._alertItems;
            ArrayList<CO_NavigationItem> navItems = new ArrayList<CO_NavigationItem>(mApplication._navigationItems.subList(0, 2));

            adapter = new Adapter_Section_Front(getActivity(), sf, alerts, navItems);
            listview.setAdapter(adapter);

            //Set the updated time
            sf._updatedTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

            updateLastUpdatedTime(sf);
            // sectionFront is replaced only after the new adapter is set, so later taps index into
            // the downloaded headlines.
            sectionFront = sf;
            String alertUrl = getString(R.string.alerts_url);
            // The spinner ends in each callback of this alerts request, so it stays visible until
            // alerts have loaded, failed or been cancelled.
            PSDMFeedManager.getAlerts(alertUrl, new PSDMFeedManager.PSDMFeedListener() {
                @Override
                public void onSuccess(Object result)
                {
                    if (result != null)
                    {
                        // Alerts are stored on the shared application object, which later adapter
                        // builds read them from.
                        mApplication._alertItems = (CO_Alerts) result;
                        Log.e("Philip", "" + (_pal == null));
                        _pal.alertUpdated((CO_Alerts) result);
                    }
                    if (listView != null)
                        listView.onRefreshComplete();
                }

                @Override
                public void onFailure(DownloaderException exception)
                {
                    exception.mException.printStackTrace();
                    if (getActivity() != null)
                        News12ErrorHandler.handleVolleyError(getActivity(), exception);
                    if (listView != null)
                        listView.onRefreshComplete();
                }

                @Override
                public void onCancelled()
                {
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            });

            // The ad check starts right away and does not wait for the alerts request.
            checkPolar();
        }
        catch (Exception ex)
        {
            // Any failure while applying the result still ends the spinner.
            ex.printStackTrace();
            if (listView != null)
                listView.onRefreshComplete();
        }
    }

    private void showUpdateDialog(String text)
    {
        // Cancelling the dialog only hides it; the empty listener leaves the download running, and
        // its callbacks dismiss the dialog again.
        if (_updateDialog == null)
        {
            _updateDialog = new ProgressDialog(getActivity());

            _updateDialog.setCancelable(true);
            _updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        _updateDialog.setMessage(text);
        _updateDialog.show();
    }

    public void setPullToRefreshAlertListener(Fragment_ViewPager.PullAlertListener pal)
    {
        _pal = pal;
    }

    public void updateAlertObject(CO_Alerts alert)
    {
        // Requires an adapter to exist already; setting it again makes the list redraw with the
        // new alerts.
        adapter.alerts = alert;
        listview.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        try
        {
            // Cancels the pending ad on pause; a new request is only made by sortActivityCreated
            // or after a refresh.
            if(mAdRequest != null) {
                mAdRequest.cancel();
                mAdRequest = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        super.onPause();
    }

    @Override
    public void onDestroy() {
        try
        {
            // The adapter's cleanup runs before the dialog and ad request are released.
            if (adapter != null)
                adapter.removeWaitAds();
            if (_updateDialog != null)
                _updateDialog.dismiss();

            if(mAdRequest != null)
            {
                mAdRequest.cancel();
                mAdRequest = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onDestroy();
    }
}
