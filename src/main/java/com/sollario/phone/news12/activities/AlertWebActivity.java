/*
 * Shows a single web page, such as a closings or alert page or a Facebook comments page, inside a
 * WebView with a loading dialog and an action bar, and keeps a copy of the page for offline
 * viewing. setupActivity works out closingURL from the launch intent, sets up the WebView, then
 * calls loadUrl followed by saveHTMLPage. When the device is online the page loads live and is
 * fetched again in the background to refresh PageCacheManager's copy. When offline, loadCachedPage
 * serves the cached copy or an older file-based copy, or shows an offline page and sets isError.
 * saveHTMLPage reads isError and does not cache while it is set.
 */
package com.sollario.phone.news12.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.PageCacheManager;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class AlertWebActivity extends BaseActivity implements News12ActionBar.ActionBarListener, News12ActionBar.ActionBarContextButtonListener
{
    /**
     * Shared cache owned by the application object, used both to serve offline pages and to store
     * fetched HTML.
     */
    private PageCacheManager pageCacheManager;
    /**
     * Shown at the start of setup and dismissed when a page finishes loading, when the user
     * cancels it, or when a non-web URL makes the activity finish.
     */
    private ProgressDialog loadingDialog;
    protected String cacheDir;
    private WebView webView;
    /**
     * Set to true whenever an offline or failed load falls back to an offline page. saveHTMLPage
     * will not cache while this is true.
     */
    private boolean isError;
    /**
     * The page this screen shows. contextButton also reads it to choose the share subject.
     */
    private String closingURL;
    /**
     * Becomes true once a Facebook login.php page has finished loading, so a later login_success
     * page can be skipped with goBack.
     */
    private boolean isFBLoggedIn = false;

    @SuppressLint("NewApi")
    @Override
    public void setupActivity(Bundle savedInstanceState)
    {
        try
        {
            //  Setup the News12 Application
            News12Application _application = (News12Application)getApplicationContext();
            pageCacheManager = _application.pageCacheManager;
            cacheDir = _application.getCacheDir().getAbsolutePath();

            isError = false;

            //  Get the ActionBar Layout
            News12ActionBar _actionBar = (News12ActionBar)findViewById(R.id.action_bar);
            _actionBar.setActionbarListener(this);
            _actionBar.setActionBarContextButtonListener(this);
            _actionBar.initalise(this);

            //  Setup the loading indicator
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    dialog.dismiss();

                }
            });
            loadingDialog.show();

            //  Pick the URL and action bar buttons from the launch arguments
            final Bundle bun = getIntent().getBundleExtra("args");
            // Three launch cases: args holding "web_link", args holding "facebook_comment_id", or
            // no args, where the URL comes from the intent's data URI.
            if(bun != null && !bun.containsKey("facebook_comment_id"))
            {
                closingURL = bun.getString("web_link");
                changeLogo();
                // Closings pages get a share button; every other web_link page gets the weather
                // alerts button instead.
                if(closingURL.contains("closings.regional-news.example"))
                {
                    _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.SHAREBUTTON);
                }
                else
                {
                    _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.WEATHERALERTS);
                }
            }
            else if(bun != null && bun.containsKey("facebook_comment_id"))
            {
                changeLogo();
                _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);

                String commentsID = bun.getString("facebook_comment_id");
                // The comment id is URL-encoded before it is appended, so characters such as
                // spaces or '&' cannot break the query.
                closingURL = getString(R.string.facebook_comments_url) + Uri.encode(commentsID);
            }
            else
            {
                _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.WEATHERALERTS);

                closingURL = getIntent().getDataString();
                closingURL = closingURL.replace("com.sollario.phone.news12://", "http://");
                closingURL = closingURL.replace("com.sollario.phone.news12s://", "https://");

                // Anything that is still not http or https after the rewrite, such as a file: or
                // javascript: URL, closes the screen before a WebView is ever configured.
                if (!isWebScheme(closingURL))
                {
                    loadingDialog.dismiss();
                    finish();
                    return;
                }
            }

            Log.e("webdebug", "url: "+closingURL);
            //  Configure the WebView
            webView = (WebView) findViewById(R.id.alert_view);
            // JavaScript must stay enabled, because onPageFinished resizes images by loading a
            // javascript: URL.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAppCachePath(cacheDir);

            // This setter only exists from API 16, hence the version guard.
            if(Build.VERSION.SDK_INT>=16)
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            // When offline, the WebView is limited to resources it already has cached instead of
            // trying the network.
            if (PS_HttpUtils.isNetworkAvailable(this))
            {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            else
            {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }

            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    //  Once logged in to Facebook, skip back over the login success page
                    if(url.startsWith("https://m.facebook.com/plugins/login_success.php") && isFBLoggedIn)
                    {
                        view.goBack();
                    }
                    else
                    {
                        if(url.startsWith("https://m.facebook.com/login.php?") && !isFBLoggedIn)
                            isFBLoggedIn = true;


                        super.onPageFinished(view, url);
                        loadingDialog.dismiss();

                        // Sets every img to the window's width with auto height, and sizes the
                        // #container and #container_wrapper elements to the window width by
                        // 395/622 of it. For a 622px window that gives 622 by 395 px. The script
                        // assumes both elements exist on the page.
                        String javascript = "javascript:var imgs=document.getElementsByTagName(\"img\");var windowWidth=window.innerWidth;var width=395/622*windowWidth;var container=document.getElementById(\"container\");var wrapper=document.getElementById(\"container_wrapper\");for(i=0;i<imgs.length;i++){imgs[i].width=windowWidth;imgs[i].style.height=\"auto\"}container.width=windowWidth;container.height=width;wrapper.style.width=windowWidth+\"px\";wrapper.style.height=width+\"px\";";
                        view.loadUrl(javascript);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (url != null && url.regionMatches(true, 0, "file:", 0, 5))
                    {
                        return true;
                    }
                    view.loadUrl(url);
                    return false;
                }
            });

            // Loading comes first, so any isError set by an offline fallback is already known when
            // saveHTMLPage decides whether to cache.
            loadUrl(this, webView, closingURL);
            saveHTMLPage(webView, closingURL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setupActivityView()
    {
        setContentView(R.layout.activity_breaking_news);
    }

    /**
     * True only for http or https schemes, compared without regard to case. A null URL, or one
     * with no scheme, gives false.
     */
    private static boolean isWebScheme(String url)
    {
        if (url == null)
            return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * A page counts as cached if PageCacheManager has it, or if an older-format file named
     * "news12webview_" plus the normalized URL exists under pageCache. Any exception is printed
     * and gives false.
     */
    protected boolean isPageCached(String url)
    {
        boolean cached = true;
        try
        {
            if (pageCacheManager.pageCached(url))
            {
                return cached;
            }
            else
            {
                // For Backwards compatibility if the page is cached with the old methods
                String fileName = cacheDir+"/pageCache/news12webview_"+StaticUtils.normalizeUrl(url);
                File cachedPage = new File(fileName);
                if (cachedPage.exists())
                {
                    return cached;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return false;

    }

    /**
     * Starts a background fetch for a page that is not cached yet, or for one whose MD5-named
     * cache file is at least a minute old.
     */
    protected void saveHTMLPage(WebView wb, final String url)
    {
        try
        {
            //  Only cache when online and the page loaded without error,
            //  so the cache is not overwritten with an error response
            if (PS_HttpUtils.isNetworkAvailable(this) && !isError)
            {
                //  Cache the page if it is not cached yet
                if (!isPageCached(url))
                {
                    cachReliableWebView(url,wb);
                }
                else // Recache if older than 1 minute
                {
                    long current = System.currentTimeMillis();
                    // The age check only looks at the MD5-named file. If a page is known only
                    // through PageCacheManager or the older file name, and that file is absent, no
                    // refetch happens.
                    String fileName = cacheDir+"/pageCache/"+StaticUtils.makeMd5(url);
                    File cachedPage = new File(fileName);
                    if (cachedPage.exists())
                    {
                        long modDate = cachedPage.lastModified();
                        // Ages are in milliseconds. A file modified 90,000 ms ago passes the
                        // 60,000 ms threshold and is refetched; one modified 30,000 ms ago is left
                        // alone.
                        if ( (current-modDate) >= (60 * 1000))
                        {
                            cachReliableWebView(url,wb);
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Downloads the URL's raw bytes on a new thread straight into pageCache/<md5 of url> with
     * commons-io. Failures are only printed.
     */
    private void cacheDodgyWebView(final String url)
    {
        try
        {
            new Thread(new Runnable()
            {
                public void run() 
                {
                    try
                    {
                        String m2fileName = cacheDir+"/pageCache/"+StaticUtils.makeMd5(url);
                        File cachedPage = new File(m2fileName);
                        FileUtils.copyURLToFile(new URL(url), cachedPage);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void cachReliableWebView(final String url, WebView wb)
    {
        try
        {
            PSDMFeedManager.getWebViewCacheData(url, new PSDMFeedManager.PSDMFeedListener()
            {
                @Override
                public void onSuccess(Object results)
                {
                    try
                    {
                        String result = (String) results;
                        // A null or empty result is not saved, so an empty response cannot replace
                        // an existing cached copy.
                        if (result != null && !result.equals(""))
                        {
                            String baseUrl = "http://longisland.regional-news.example";

                            // The base URL saved with the HTML, against which its relative links
                            // are presumably resolved offline, depends on whether this is a
                            // closings page.
                            if (url.contains("closings.regional-news"))
                                baseUrl = "http://closings.regional-news.example";

                            pageCacheManager.saveHtmlPage(url, result, baseUrl);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Failures and cancellations are ignored, so any older cached copy stays in place.
                @Override
                public void onFailure(DownloaderException exception)
                {

                }

                @Override
                public void onCancelled()
                {

                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the background first, so the layout behind the WebView shows until content draws.
     * Then it picks a live or cached load based on network availability at this moment.
     */
    protected void loadUrl(final Context context, final WebView wb, final String url)
    {
        try
        {
            wb.setBackgroundColor(Color.TRANSPARENT);

            if (PS_HttpUtils.isNetworkAvailable(this))
            {
                Log.d("webdebug", "url: "+url);
                wb.loadUrl(url);
            }
            else
            {
                // offline viewing/searching
                loadCachedPage(context, wb, url);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
 
    protected void loadCachedPage(final Context context, final WebView wb, final String url)
    {
        try
        {
            // PageCacheManager pages are loaded with the pageCache directory as their base URL.
            String path = cacheDir + "/pageCache";
            if (pageCacheManager.pageCached(url))
            {
                String htmlCOntent = pageCacheManager.loadHtmlPage(url, false);
                wb.loadDataWithBaseURL(path, htmlCOntent, "text/html", "utf-8", null);
            }
            else
            {
                // The older file-format cache is only read on API 11 through 18, where it is
                // loaded as a web archive. Other versions go straight to PageCacheManager.
                if (Build.VERSION.SDK_INT < 19  && Build.VERSION.SDK_INT > 10)
                {
                    // For Backwards compatibility if the page is cached with the old methods
                    String fileName = path + "/news12webview_"+StaticUtils.normalizeUrl(url);
                    File cachedPage = new File(fileName);
                    if (cachedPage.exists())
                    {
                        try
                        {
                            String archiveString = StaticUtils.loadStringFromStream(
                                    new FileInputStream(cachedPage), 1024);

                            // A null read counts as a failed load: the offline page is shown and
                            // isError is set.
                            if (archiveString != null)
                            {
                                wb.loadDataWithBaseURL(cacheDir, archiveString,
                                        "application/x-webarchive-xml", "UTF-8", null);
                            }
                            else
                            {
                                wb.loadDataWithBaseURL("file:///android_asset/",
                                        getString(R.string.offline_page), "text/html", "utf-8", null);
                                isError = true;
                            }
                        }
                        catch(FileNotFoundException ex)
                        {
                            ex.printStackTrace();
                            wb.loadDataWithBaseURL("file:///android_asset/",
                                    context.getString(R.string.offline_page), "text/html", "utf-8", null);
                            isError = true;
                        }
                    }
                    else
                    {
                        wb.loadDataWithBaseURL("file:///android_asset/",
                                context.getString(R.string.offline_page), "text/html", "utf-8", null);
                        isError = true;
                    }
                }
                else
                {
                    try
                    {
                        String html_string = pageCacheManager.loadHtmlPage(url, false);
                        wb.loadDataWithBaseURL(path, html_string, "text/html", "utf-8", null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        wb.loadDataWithBaseURL("file:///android_asset/", getString(R.string.offline_page), "text/html", "utf-8", null);
                        isError = true;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Any other failure shows a different string resource, offline_page_errored, rather
            // than offline_page.
            wb.loadDataWithBaseURL("file:///android_asset/", context.getString(R.string.offline_page_errored), "text/html", "utf-8", null);
            isError = true;
        }
    }

    @Override
    public void backButton()
    {
        finish();
        // Must follow finish() so that the closing activity leaves with the slide-out animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // webView stays null if setupActivity returned early or threw before assigning it, so the
        // lifecycle calls to it are wrapped.
        try
        {
            webView.onResume();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // comScore is only notified when this string resource parses as "true", case ignored; any
        // other value turns tracking off.
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
            comScore.onEnterForeground();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            webView.onPause();
            if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
                comScore.onExitForeground();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            webView.onPause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void contextButton(View v)
    {
        int viewId = v.getId();
        if ( viewId ==  R.id.share_button)
        {
            NativeShareHijacker nSH = new NativeShareHijacker(this, null, mApplication._region, mApplication._regionAB);
            // The share subject is built from a template by substituting the region abbreviation
            // for "{region}", then adding a label chosen by whether closingURL is a closings page.
            String subject = getString(R.string.share_subject).replace("{region}", mApplication._regionAB);
            if(closingURL.contains("closings.regional-news.example"))
                nSH.setupHijacker(subject+"School Closings", closingURL);
            else
                nSH.setupHijacker(subject+"Weather Alert", closingURL);
        }
        else if ( viewId ==  R.id.facebook_webview_reload)
        {
            webView.reload();
        }

    }

    /**
     * Picks the action bar logo by the region abbreviation's position in the alphabetically sorted
     * region_abbrev array. An abbreviation not in the array gives indexOf -1, which falls to the
     * default logo.
     */
    private void changeLogo()
    {

        ImageView _actionBarLogo = (ImageView)findViewById(R.id.actionbar_image);

        String regionAbbrev = mApplication._regionAB;
        List<String> abbrevs = Arrays.asList(getResources().getStringArray(R.array.region_abbrev));
        // Sorting here means the case numbers below follow alphabetical order, not the order in
        // the resource.
        Collections.sort(abbrevs);
        int regionID = abbrevs.indexOf(regionAbbrev);

        switch (regionID)
        {
            case 0: //Brooklyn
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_brooklyn));
                break;
            case 1: //The Bronx
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_bronx));
                break;
            case 2: //Connecticut
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_connecticut));
                break;
            case 3: //Hudson Valley
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_hudsonvalley));
                break;
            case 4: //Long Island
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_longisland));
                break;
            case 5: //New Jersey
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_newjersey));
                break;
            case 6: //Westchester
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_westchester));
                break;
            default: //Default to News 12 logo if something goes wrong
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.news12_logo));
                break;
        }
    }


}
