/*
 * Plays IMA SDK pre-roll ads in a VideoView, mirrors the ad state onto a VideoControls bar and
 * reports the end of the ad flow to an AdPlayerListener. Callers set the UI container, controls,
 * listeners, autoplay and mIsLive, then call init(livePlayer), which builds and sends the ad
 * request. The SDK then drives playback through loadAd, playAd, pauseAd, resumeAd and stopAd. Each
 * transition updates currentState, notifies the SDK callbacks and refreshes the controls' play
 * state. Taken together, mIsFirstStart and mAllowAutoPlay can hold back the first ad until the
 * play button is pressed. pnFragmentPaused records a position that the next start() seeks back to.
 * Setup exceptions, ad errors and ALL_ADS_COMPLETED end the flow through finishedAds().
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

import com.google.ads.interactivemedia.v3.api.Ad;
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
import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class AdViewVideoView extends VideoView implements VideoAdPlayer, MediaPlayer.OnCompletionListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, VideoControls.VideoControlsListener {

    /**
     * The last playback transition, used by start() to choose onPlay or onResume and by
     * vc_playBtnPressed to toggle playback.
     */
    private enum PlaybackState 	{	STOPPED,
        PLAYING,
        PAUSED;
    }

    /**
     * SDK callbacks told of every playback transition; a duplicate add means duplicate
     * notifications.
     */
    private final List<VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayerCallback>(1);
    private PlaybackState currentState = PlaybackState.STOPPED;
    private Context context;


    /**
     * Read while buildAdsRequest() runs inside init(), so setUIContainer must be called first.
     */
    private FrameLayout adUiContainer;
    private VideoControls mVideoControls;
    /**
     * Reset to true on each init() and cleared once a LOADED or STARTED event arrives.
     */
    private boolean mHasFault = true;
    /**
     * Stays true until the first start(), and playAd() uses it to gate autoplay of the first ad.
     */
    private boolean mIsFirstStart = true;
    /**
     * When false, the SDK's first playAd() is ignored and the ad waits for the play button.
     */
    private boolean mAllowAutoPlay = true;
    private boolean mHasLoaded = false;
    private Listeners.BackPressedListener mDonePressed;
    /**
     * Receives closed-caption presses from the controls.
     */
    private LivePlayer livePlayer;
    private AdPlayerListener mAdListener;
    /**
     * Selects the live-stream ad unit in generateAdTag(), so it must be set before init().
     */
    public boolean mIsLive = false;


    protected AdsManager mAdsManager;
    protected AdDisplayContainer container;
    protected ImaSdkFactory sdkFactory;
    protected AdsLoader adsLoader;
    protected ViewGroup leaderboardCompanionView;
    protected ViewGroup companionView;
    protected ImaSdkSettings sdkSettings;


    public AdViewVideoView (Context context) { super(context); this.context = context;}

    public AdViewVideoView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setUIContainer(FrameLayout uiContainer) {
        adUiContainer = uiContainer;
    }


    /**
     * Puts the controls in ad mode: this view becomes their listener, fullscreen and seeking are
     * disabled, and the elapsed time resets to zero.
     */
    public void setVideoControls(VideoControls videoControls){
        mVideoControls = videoControls;
        mVideoControls.setVideoControlListener(this);
        mVideoControls.enableFullscreen(false);
        mVideoControls.disableSeekBar();
        mVideoControls.zeroTimeElapsed();
    }

    public void setAdPlayerListener(AdPlayerListener mAdListener) {
        this.mAdListener = mAdListener;
    }

    public void setAutoPlay(boolean mAutoPlay) {
        this.mAllowAutoPlay = mAutoPlay;
    }


    public void setDoneButtonListener(Listeners.BackPressedListener mDonePressed){
        this.mDonePressed = mDonePressed;
    }


    /*
        Initialise the view and request the ads
     */
    public void init(LivePlayer livePlayer) {
        this.livePlayer = livePlayer;
        setOnCompletionListener(this);
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        mHasFault = true;
        sdkFactory = ImaSdkFactory.getInstance();
        createAdsLoader();

    }

    /**
     *
     * @return Returns the UI container the ads are displayed in
     */
    private ViewGroup getUiContainer() {
        return adUiContainer;
    }

    @Override
    public void start() {
        // A position saved by pnFragmentPaused is applied once and then cleared. For example, a
        // pause at 7400 ms makes the next start seek to 7400, and mStartPos returns to 0.
        if (mStartPos != 0){
            Log.w(APP_TAG, "Seeking...");
            seekTo(mStartPos);
            mStartPos = 0;
        }
        super.start();
        // Cleared on any start, so every later playAd() plays without the autoplay check.
        mIsFirstStart = false;


        switch (currentState) {
            case STOPPED:
                // Simulate as if startAd called
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onPlay();
                }
                // The controls switch to their playing state only on a real transition; a start()
                // while already PLAYING changes nothing.
                if (mVideoControls != null) mVideoControls.videoPlaybackChanged(true);
                break;
            case PAUSED:
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onResume();
                }
                if (mVideoControls != null) mVideoControls.videoPlaybackChanged(true);
                break;
            default:
        }
        currentState = PlaybackState.PLAYING;

    }

    @Override
    public void pause() {
        super.pause();

        for (VideoAdPlayerCallback callback : adCallbacks) {
            callback.onPause();
        }

        currentState = PlaybackState.PAUSED;

        if (mVideoControls != null) mVideoControls.videoPlaybackChanged(false);
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Reset so that the next start() reports onPlay, as for a fresh ad.
        currentState = PlaybackState.STOPPED;

        if (mVideoControls != null) mVideoControls.videoPlaybackChanged(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The state is set to STOPPED before onEnded goes out, and the controls then show paused.
        currentState = PlaybackState.STOPPED;
        for (VideoAdPlayerCallback callback : adCallbacks) {
            callback.onEnded();
        }

        if (mVideoControls != null) mVideoControls.videoPlaybackChanged(false);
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
        // A new ad drops any saved resume position, so it starts from the beginning rather than
        // where the previous ad stopped.
        mStartPos = 0;

        setVideoPath(url);
        // Reads the current ad from the manager only to log whether it can be skipped.
        Ad currentAd = mAdsManager.getCurrentAd();
        Log.i(APP_TAG, "Is ad skippable: " + currentAd.isSkippable());

    }

    @Override
    public void playAd() {
        //Autoplay first ad, used to enforce non-autoplay
        if (mIsFirstStart){
            if (mAllowAutoPlay){
                mIsFirstStart = false;
                start();
            }
        } else start();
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
        int duration = getDuration();
        if (duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(getCurrentPosition(), duration);
    }


    protected void createAdsLoader() {

        // Any exception during setup ends the flow through finishedAds(), so the listener is not
        // left waiting for ads that never come.
        try{
            // Create an AdsLoader.
            adsLoader = sdkFactory.createAdsLoader(this.context, getImaSdkSettings());
            // Add listeners for when ads are loaded and for errors.
            adsLoader.addAdErrorListener(this);
            adsLoader.addAdsLoadedListener(this);
            // Request video ads.
            AdsRequest adreq = buildAdsRequest();

            // A null request means buildAdsRequest() caught an exception.
            if (adreq != null) adsLoader.requestAds(adreq);
            else {
                Log.e("Taro", "createAdsLoader");
                finishedAds();
            }
        } catch(Exception e){
            e.printStackTrace();
            finishedAds();
        }
    }

    //This *should* be called before you call requestAds(). This allows you to set any IMA SDK settings
    protected ImaSdkSettings getImaSdkSettings() {


        // If creation throws, the end of the flow is signalled here and null is returned, but
        // createAdsLoader() still continues with that null.
        try{
            if (sdkSettings == null) {
                sdkSettings = sdkFactory.createImaSdkSettings();
            }
        } catch(Exception e){
            e.printStackTrace();
            finishedAds();
        }
        return sdkSettings;
    }

    /**
     * Log tag shared by this class's log calls.
     */
    private final static String APP_TAG = "Robin";

    protected AdsRequest buildAdsRequest() {
        Log.d(APP_TAG, "Building Ad Request");

        try{


            // We need an ad container to show the ads
            this.container = this.sdkFactory.createAdDisplayContainer();
            this.container.setPlayer(this);
            this.container.setAdContainer(getUiContainer());

            // Create the ads request
            AdsRequest request = this.sdkFactory.createAdsRequest();
            // set the tag
            request.setAdTagUrl(generateAdTag());

            //Companion ads
            ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
            CompanionAdSlot companionAdSlot = this.sdkFactory.createCompanionAdSlot();
            companionAdSlot.setContainer(this.companionView);
            companionAdSlot.setSize(728, 90);
            companionAdSlots.add(companionAdSlot);
            this.container.setCompanionSlots(companionAdSlots);


            // Specify the ads container.
            request.setAdDisplayContainer(this.container);
            return request;

        } catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }

    private String generateAdTag() {
        String taggy = context.getString(R.string.advert_article_clippedvideo);
        // Live playback selects the live-stream ad unit resource in place of the clipped-video
        // one.
        if (mIsLive) taggy = context.getString(R.string.advert_article_clippedlivestream);

        // Each slash in the ad unit is escaped as %2F before it replaces {ADUNIT}; for example,
        // a/b/c becomes a%2Fb%2Fc.
        String adUnit = AdRequestManager.getAdTagWithRegion(context, taggy).replace("/", "%2F");
        String adTag  = context.getString(R.string.advert_default_videoad_tag).replace("{ADUNIT}", adUnit);
        Log.e("Robin", "preroll: " + adTag);
        return adTag;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // These are the suggested event types to handle. For full list of all ad event
        // types, see the documentation for AdEvent.AdEventType.
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.Loaded will fire when ads are ready to be played.
                // AdsManager.Start() begins ad playback. This method is ignored for VMAP or ad rules playlists, as the SDK will
                // automatically start executing the playlist.
                mHasFault = false;
                mAdsManager.start();
                break;
            // CONTENT_RESUME_REQUESTED does not end the flow here. Only ALL_ADS_COMPLETED,
            // ad errors and setup failures do.
            case ALL_ADS_COMPLETED:
                // The listener is notified first, then the manager's listeners are removed and it
                // is destroyed. After this, mAdsManager is null.
                finishedAds();
                mAdsManager.removeAdEventListener(this);
                mAdsManager.removeAdErrorListener(this);
                mAdsManager.destroy();
                mAdsManager = null;
                break;
            case STARTED:
                // This event is fired when an individual ad starts playing.
                mHasFault = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.d(APP_TAG, "Ads Manager Loaded!");

        // The listeners are added before init(), so events raised while the ads load are received.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        mAdsManager.addAdEventListener(this);
        mAdsManager.addAdErrorListener(this);

        Log.d(APP_TAG, "Calling AdsManager init...");
        // Call init() on adsManager to load ads
        mAdsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Only logged here, with the error text and then its numeric code.
        Log.e(APP_TAG, "onAdError, error: " + adErrorEvent.getError().toString());
        Log.e(APP_TAG, adErrorEvent.getError().getErrorCode() + "");
        // Every ad error ends the ad flow
        finishedAds();
    }

    /**
     * Detaches this view from its parent, which must be a ViewGroup for the cast to succeed.
     */
    public void removeMe(){
        ((ViewGroup)getParent()).removeView(this);
    }

    /**
     * Playback position in milliseconds, saved by pnFragmentPaused and consumed by the next
     * start().
     */
    private int mStartPos = 0;
    public void pnFragmentPaused(){
        // Captures the current position so that a later start() resumes there.
        mStartPos = this.getCurrentPosition();
    }

    private void finishedAds() {

        Log.i(APP_TAG, "Finished Ads");

        // The listener is optional; with none set, only the log line records the end.
        if (mAdListener != null) mAdListener.finishedAds();

    }

    @Override
    public void vc_playBtnPressed() {
        // Toggles by state: PLAYING pauses and PAUSED resumes. STOPPED enables autoplay first, so
        // the first-start gate in playAd() lets the ad start.
        if (currentState == PlaybackState.PLAYING){
            pauseAd();
        } else if (currentState == PlaybackState.PAUSED) {
            resumeAd();
        } else if (currentState == PlaybackState.STOPPED) {
            mAllowAutoPlay = true;
            playAd();
        }
    }

    @Override
    public void vc_shareBtnPressed() {

    }

    @Override
    public void vc_doneBtnPressed() {
        // setDoneButtonListener must have been called before the done button is pressed.
        mDonePressed.backPressed();
    }

    @Override
    public void vc_zoomBtnPressed() {

    }

    @Override
    public void vc_requestDuration() {

    }

    @Override
    public void vc_seekBarChanged(int newDurationElapsed) {

    }

    @Override
    public void vc_ccBtnPressed() {
        // Closed-caption presses go to the LivePlayer given to init(), if there is one.
        if (livePlayer != null) livePlayer.vc_ccBtnPressed();
    }


    /**
     * The single notification this view sends, when the ad flow ends through completion, an error
     * or a setup failure.
     */
    public interface AdPlayerListener{
        void finishedAds();
    }
}
