/*
 * Plays IMA SDK video ads in a VideoView and also drives the ad request that feeds it. init()
 * registers for completion, gets the SDK factory, releases any earlier AdsManager and calls
 * createAdsLoader(). That builds a request whose display container names this view as the player,
 * so the SDK later calls loadAd, playAd, pauseAd, resumeAd and stopAd. Those calls map onto
 * VideoView playback, and currentState decides which callback (onPlay, onResume, onPause, onEnded)
 * each registered SDK callback receives. Loaded, started, content-resume, completion and error
 * events reach the optional AdPlayerStateListener.
 */
package com.sollario.phone.news12.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.List;

public class AdPlayer extends VideoView implements VideoAdPlayer, MediaPlayer.OnCompletionListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    /**
     * The last playback transition, kept so start() can tell a fresh play from a resume.
     */
    private enum PlaybackState {
        STOPPED,
        PLAYING,
        PAUSED;
    }

    /**
     * Callbacks registered by the SDK through addCallback. Each one is told of every playback
     * transition, and adding the same callback twice makes it hear each event twice.
     */
    private final List<VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayerCallback>(1);

    /**
     * Starts STOPPED, so the first start() reports onPlay rather than onResume.
     */
    private PlaybackState currentState = PlaybackState.STOPPED;


    private Context context;
    /**
     * Read by getUiContainer() while buildAdsRequest() runs inside init(), so it must be assigned
     * before init() for the SDK to get an ad UI container.
     */
    public FrameLayout adUiContainer;
    protected AdDisplayContainer container;
    protected ImaSdkFactory sdkFactory;
    protected AdsLoader adsLoader;
    protected AdsManager adsManager;
    protected ViewGroup leaderboardCompanionView;
    /**
     * Used as the container of the 728x90 companion slot when the request is built, so any value
     * must be in place before init().
     */
    protected ViewGroup companionView;
    /**
     * Created lazily by getImaSdkSettings() and then reused.
     */
    protected ImaSdkSettings sdkSettings;


    /**
     * The context is kept because creating the loader and reading the ad tag resources both need
     * it.
     */
    public AdPlayer (Context context) { super(context); this.context = context;}

    public AdPlayer (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /*
        Initialise the view and request the ads
     */
    public void init() {
        // Without this registration onCompletion would not run, and callbacks would never receive
        // onEnded.
        setOnCompletionListener(this);
        // Returning false leaves touches unconsumed, so they fall through to the view's normal
        // handling.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        sdkFactory = ImaSdkFactory.getInstance();

        // Removes the listeners from any manager left by an earlier init(), so its events do not
        // reach this new request.
        destroyAdsManager();
        createAdsLoader();

    }

    /**
     *
     * @return Returns the UI container the ads are displayed in
     */
    public ViewGroup getUiContainer() {
        return adUiContainer;
    }

    @Override
    public void start() {
        // Playback starts first and the transition is reported afterwards. A start() while already
        // PLAYING takes the default branch and reports nothing, so repeated starts do not send
        // duplicate onPlay calls.
        super.start();


        switch (currentState) {
            case STOPPED:
                // Simulate as if startAd called
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onPlay();
                }
                break;
            case PAUSED:
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onResume();
                }
                break;
            default:
        }

        currentState = PlaybackState.PLAYING;
    }

    @Override
    public void pause() {
        // onPause is sent on every call, even when the state is already PAUSED.
        super.pause();

        for (VideoAdPlayerCallback callback : adCallbacks) {
            callback.onPause();
        }

        currentState = PlaybackState.PAUSED;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Resets the state, so the next start() reports onPlay to the SDK as for a fresh ad.
        currentState = PlaybackState.STOPPED;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The state is reset before onEnded goes out, so the next ad's start() reports onPlay.
        currentState = PlaybackState.STOPPED;
        for (VideoAdPlayerCallback callback : adCallbacks) {
            callback.onEnded();
        }
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        adCallbacks.add(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        adCallbacks.remove(callback);
    }

    @Override
    public void loadAd(String url) {
        // Only sets the source; playback waits until the SDK calls playAd().
        setVideoPath(url);
    }

    @Override
    public void playAd() {
        // playAd and resumeAd both route to start(), where currentState chooses onPlay or
        // onResume.
        start();
    }

    @Override
    public void pauseAd() {
        pause();
    }

    @Override
    public void resumeAd() {
        start();
    }

    @Override
    public void stopAd() {
        stopPlayback();
    }

    @Override
    public VideoProgressUpdate getProgress() {
        // A duration of zero or less means the media is not prepared, and the SDK is told the time
        // is not ready. For example, 12000 ms played of a 30000 ms ad reports 12000 of 30000.
        int duration = getDuration();
        if (duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(getCurrentPosition(), duration);
    }


    /**
     * The listeners are attached before requestAds, so neither the loaded callback nor an early
     * error is missed.
     */
    protected void createAdsLoader() {
        // Create an AdsLoader.
        adsLoader = sdkFactory.createAdsLoader(this.context, getImaSdkSettings());
        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
        // Request video ads.
        adsLoader.requestAds(buildAdsRequest());
    }

    //This *should* be called before you call requestAds(). This allows you to set any IMA SDK settings
    protected ImaSdkSettings getImaSdkSettings() {
        // Only the first call creates settings; later calls return the cached object.
        if (sdkSettings == null) {
            sdkSettings = sdkFactory.createImaSdkSettings();
        }
        return sdkSettings;
    }

    protected AdsRequest buildAdsRequest() {
        Log.e("Robin", "Building Ad Request");
        // We need an ad container to show the ads
        container = sdkFactory.createAdDisplayContainer();
        container.setPlayer(this);
        container.setAdContainer(getUiContainer());

        // Create the ads request
        AdsRequest request = this.sdkFactory.createAdsRequest();
        // set the tag
        request.setAdTagUrl(generateAdTag());

        //Companion ads
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
        CompanionAdSlot companionAdSlot = sdkFactory.createCompanionAdSlot();
        companionAdSlot.setContainer(companionView);

        // A single 728x90 companion slot is offered, shown in companionView.
        companionAdSlot.setSize(728, 90);
        companionAdSlots.add(companionAdSlot);
        container.setCompanionSlots(companionAdSlots);


        // Specify the ads container.
        request.setAdDisplayContainer(container);
        return request;
    }

    private String generateAdTag() {
        // The region-specific ad unit replaces the {ADUNIT} placeholder in the default video ad
        // tag template.
        String adUnit = AdRequestManager.getAdTagWithRegion(context, context.getString(R.string.advert_article_clippedvideo));
        String adTag  = context.getString(R.string.advert_default_videoad_tag).replace("{ADUNIT}", adUnit);

        Log.e("Robin", adTag);

        return adTag;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.e("Robin", "Ad Event: " + adEvent.getType());

        // These are the suggested event types to handle. For full list of all ad event
        // types, see the documentation for AdEvent.AdEventType.
        switch (adEvent.getType()) {
            // The listener hears of the load before adsManager.start() begins playback.
            case LOADED:
                // AdEventType.Loaded will fire when ads are ready to be played.
                // AdsManager.Start() begins ad playback. This method is ignored for VMAP or ad rules playlists, as the SDK will
                // automatically start executing the playlist.
                if (stateListener != null) stateListener.loadedAds();
                else Log.e("Robin", "Null Listener");

                adsManager.start();
                break;
            // Content resume is reported as the end of the ads. When ALL_ADS_COMPLETED also
            // arrives, the listener receives finishedAds a second time.
            case CONTENT_RESUME_REQUESTED:
                finishedAds();
                break;
            // After notifying, the manager is released and adsManager becomes null.
            case ALL_ADS_COMPLETED:
                finishedAds();
                destroyAdsManager();
                break;
            case STARTED:
                // This event is fired when an individual ad starts playing.
                if (stateListener != null) stateListener.startedAds();
                else Log.e("Robin", "Null Listener");
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.e("Robin", "Ads Manager Loaded!");

        // The listeners are added before init(), so events raised while the manager loads are
        // received.
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdEventListener(this);
        adsManager.addAdErrorListener(this);

        Log.e("Robin", "Calling init...");
        // Call init() on adsManager to load ads
        adsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e("Robin", "onAdError, error: " + adErrorEvent.getError().toString());

        Log.e("Robin", adErrorEvent.getError().getErrorCode() + "");


        // Every ad error ends the ad flow
        finishedAds();
    }

    private void destroyAdsManager() {
        // The null check lets this be called repeatedly, and it does nothing when no manager
        // exists.
        if (adsManager == null) return;
        adsManager.removeAdEventListener(this);
        adsManager.removeAdErrorListener(this);
        adsManager.destroy();
        adsManager = null;
    }

    /**
     * The single route by which the end of the ad flow is reported. When no listener is set, it is
     * only logged.
     */
    private void finishedAds() {
        Log.e("Robin", "Finished Ads");
        if (stateListener != null) stateListener.finishedAds();
        else Log.e("Robin", "Null Listener");
    }

    /********************************* LISTENERS *********************************/
    public interface AdPlayerStateListener {
        void finishedAds();
        void startedAds();
        void loadedAds();
    }
    /**
     * May be null; every notification checks it first.
     */
    private AdPlayerStateListener stateListener;
    public void setAdPlayerStateListener(AdPlayerStateListener listener) { stateListener = listener; }
}
