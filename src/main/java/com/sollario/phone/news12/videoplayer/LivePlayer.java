/*
 * Hosts a native video player on a SurfaceView inside a fragment, optionally playing adverts first
 * in an overlaid ad view and then the main media item. onCreateView reads the arguments and builds
 * the controls, and onActivityCreated loads preferences and attaches the ad view. surfaceCreated
 * then either builds a new player or adopts one handed over through giveVideoPlayer. The boxed
 * flags mPlayerReady and mHasAdverts act as a hand-off, so whichever finishes second, player setup
 * or the adverts, calls beginVideo. Zooming stores playback state, and for inline-to-fullscreen
 * also the player, in the application object so the next player screen can continue it. Play,
 * pause and stop also report to the tracking helper.
 */
package com.sollario.phone.news12.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.utils.Connectivity;
import com.sentinelbd.news12.R;
import com.visualon.OSMPBasePlayer.voOSBasePlayer;
import com.visualon.OSMPUtils.voLog;
import com.visualon.OSMPUtils.voOSType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One object takes four callback sources: surface lifecycle, player events, player requests and
 * the control bar.
 */
@SuppressWarnings("deprecation")
public class LivePlayer extends Fragment implements SurfaceHolder.Callback, voOSBasePlayer.onEventListener, voOSBasePlayer.onRequestListener, VideoControls.VideoControlsListener {

    //Media Player
    private voOSBasePlayer mPlayer = null;
    /**
     * Surface the main player renders into; resizeVideo changes its layout params to fit the
     * video.
     */
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private VideoControls mVideoControls;
    /**
     * Container passed to the ad view for its own on-screen UI.
     */
    private FrameLayout mAdUIContainer;
    private AdViewVideoView mAdVideoView;
    /**
     * Notified through mainVideoComplete when the player reports playback complete.
     */
    private Listeners.OnCompleteListener mVideoCompleteListener;

    /**
     * True between surfaceCreated and surfaceDestroyed; advertsHaveFinished checks it before
     * starting the video.
     */
    private boolean mSurfaceReady = false;
    /**
     * Boxed flag set at the end of createNewPlayer; advertsHaveFinished checks it before starting
     * the video.
     */
    private Boolean mPlayerReady = false;
    /**
     * True after a successful Open; playVideo opens first when false, and closeVideo resets it.
     */
    private boolean mPlayerOpened = false;
    /**
     * True while playback moves between inline and fullscreen; it stops surfaceDestroyed, onPause
     * and destroyLivePlayer from releasing or pausing the player being handed over.
     */
    private boolean mPerformingSizeChange = false;
    /**
     * From the "fromFragment" argument; when true, preferences are not read and a back press is
     * handled like a size change.
     */
    private boolean mWasOpenedByFragment = false;
    private boolean mAllowFullscreen = false;
    /**
     * Chooses between the activity and fragment layouts and whether saved videoState is restored.
     */
    private boolean mIsFullscreen = true;
    /**
     * beginVideo opens and seeks only on the first play; a failed Run sets it back to true.
     */
    private boolean mFirstTimePlay = true;
    /**
     * Starts from the autoplay preference or restored state; beginVideo runs the player only when
     * it is true, except right after adverts.
     */
    public boolean mIsPlaying = false;
    /**
     * True when the media duration is zero or negative; live items report the counted mLiveSeconds
     * instead of the player position.
     */
    private boolean mIsLiveVideo = false;
    /**
     * Set when a live feed object supplied the media item and forwarded to the ad view.
     */
    private boolean mLiveForAds = false;
    private boolean mCCEnabled = false;
    private boolean mCCAllowed = true;

    /**
     * Boxed flag that is also used as the lock object for the advert/player hand-off.
     */
    private Boolean mHasAdverts = true;
    /**
     * While true, pauseVideo and stopVideo skip tracking calls.
     */
    private boolean mAdvertsPlaying = false;
    private boolean mHasFading = false;
    private boolean mHasPrevImage = false;
    /**
     * When a preview image was shown, event 22 pauses playback once and clears this flag.
     */
    private boolean mPrevShown = false;
    private boolean mSavePosition = false;

    private boolean mUserWantsAP = true;
    private boolean mUserWantsCC = false;
    /**
     * surfaceIsCreated shows the mobile-network toast only when this is true.
     */
    private boolean checkNetwork = false;

    /**
     * Video frame size from event 15 or restored state; resizeVideo ignores a zero value.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Width:height pair such as 16:9, filled from event 14 or from aspectRatioSet.
     */
    private int m_nWidthOfAspectRatio = 0;
    private int m_nHeightOfAspectRatio = 0;
    private int mVideoAspectRatio = 0;
    /**
     * Incremented once per vc_requestDuration call while the duration is unknown, and reported as
     * the position for live tracking.
     */
    private int mLiveSeconds = 0;

    /**
     * -1 means unknown; for on-demand items initView stores the duration times 1000, e.g. 90
     * becomes 90000.
     */
    private int mFeedDuration = -1;
    /**
     * -1 means no seek; otherwise firstTimePlay moves to this position after opening.
     */
    private int mSeekTo = -1;

    private CO_MediaItem mMediaItem;
    protected String mVideoSection;

    /**
     * Request code used when the fullscreen activity is started from the inline fragment.
     */
    private static final int VIDEO_ZOOMCLOSED = 1982;

    /* Fragment Methods */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Rowan", "onCreateView");

        // isFullscreen is read before inflating because both the layout choice and
        // extractArguments' restore of videoState depend on it.
        Bundle args = getArguments();
        if (args != null) {
            mIsFullscreen = args.getBoolean("isFullscreen", true);
        }

        View fragment;

        if (mIsFullscreen) {
            fragment = inflater.inflate(R.layout.activity_videoplayer_ads, container, false);
        } else {
            fragment = inflater.inflate(R.layout.fragment_videoplayer_ads, container, false);
        }

        //init and set up videoview
        extractArguments();
        // Must run after extractArguments because it reads mMediaItem's duration.
        initView(fragment);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("Rowan", "Fragment onActivityCreated");

        wakeScreenUp();

        screenKeepOn();

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        // A player opened from another fragment keeps the handed-over playing and caption state
        // instead of the stored preferences.
        if (!mWasOpenedByFragment) {
            getUserPreferences();
        }
        // Applied after the preferences so a disallowed caption setting overrides the user's
        // choice.
        if (!mCCAllowed) {
            mUserWantsCC = false;
            mCCEnabled = false;
        }

        //setup advert player
        if (mHasAdverts) {
            // Marks adverts as running so pause and stop skip tracking until finishedAds.
            mAdvertsPlaying = true;
            mAdVideoView = new AdViewVideoView(getActivity());
            mAdVideoView.mIsLive = mLiveForAds;
            mAdVideoView.setUIContainer(mAdUIContainer);
            // The adverts start on their own only when the main video would also autoplay.
            mAdVideoView.setAutoPlay(mIsPlaying);
            mAdVideoView.setVideoControls(mVideoControls);
            // The ad surface is placed above the main video surface, and its transparent format
            // lets the video show where nothing is drawn.
            mAdVideoView.setZOrderMediaOverlay(true);
            mAdVideoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            // When the adverts end, control passes to advertsHaveFinished, which may start the
            // main video.
            mAdVideoView.setAdPlayerListener(new AdViewVideoView.AdPlayerListener() {
                @Override
                public void finishedAds() {
                    advertsHaveFinished();
                }
            });
            // handle the back press of the ad player ourselves
            mAdVideoView.setDoneButtonListener(new Listeners.BackPressedListener() {
                @Override
                public boolean backPressed() {
                    vc_doneBtnPressed();
                    // Returns false after running the same save-and-finish path as the Done
                    // button.
                    return false;
                }
            });

            // The ad view fills the advert container and is centred in it.
            RelativeLayout con = (RelativeLayout)getView().findViewById(R.id.advert_viewcontainer);
            RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fill.addRule(RelativeLayout.CENTER_IN_PARENT);
            con.addView(mAdVideoView, fill);
            mAdVideoView.init(this);
        } else {
            // With no adverts, any ad view still attached is taken out.
            removeAdverts();
        }
    }

    private void extractArguments() {
        Bundle args = getArguments();
        //get media object
        if (args != null) {
            // A full media item is preferred; a live feed object is converted into one only when
            // no media item was given.
            mMediaItem = (CO_MediaItem) getArguments().getSerializable("mediaItem");
            if (mMediaItem == null) {
                CO_LiveFeedSection liveObject = (CO_LiveFeedSection) getArguments().getSerializable("liveItem");
                if (liveObject != null) {
                    mLiveForAds = true;
                    makeMediaObjectOfLive(liveObject);
                }
            }
            // With nothing to play, adverts are turned off so they do not block the start path.
            if (mMediaItem == null) {
                Log.e("Rowan", "Video Player has nothing to play!");
                mHasAdverts = false;
            } else {
                // Any duration of zero or less counts as live, e.g. the -1 set by
                // makeMediaObjectOfLive.
                mIsLiveVideo = (mMediaItem.duration > 0) ? false : true;
                synchronized (mHasAdverts) {
                    mHasAdverts = args.getBoolean("hasAdverts", true);
                }
            }
            mWasOpenedByFragment = args.getBoolean("fromFragment", false);
            mAllowFullscreen = args.getBoolean("allowFullscreen", false);
            mVideoSection = args.getString("videoSection");
            mHasFading = args.getBoolean("hasFading");

            mHasPrevImage = args.getBoolean("hasPrevImage", false);
            if (mHasPrevImage) {
                mPrevShown = true;
            }
            // Saved playing state is restored only for the inline player; missing keys default to
            // playing, opened and zero size.
            if (!mIsFullscreen) {
                Bundle videoArgs = args.getBundle("videoState");
                if (videoArgs != null) {
                    mIsPlaying = videoArgs.getBoolean("isPlaying", true);
                    mCCEnabled = videoArgs.getBoolean("CCEnabled", false);
                    mPlayerOpened = videoArgs.getBoolean("mPlayerOpened", true);
                    mVideoWidth = videoArgs.getInt("mVideoWidth", 0);
                    mVideoHeight = videoArgs.getInt("mVideoHeight", 0);
                    mLiveSeconds = videoArgs.getInt("mLiveSeconds", 0);
                }
            }
            // These three values keep their field defaults unless the key is present.
            if (args.containsKey("seekTo")) {
                mSeekTo = args.getInt("seekTo");
            }
            if (args.containsKey("savePosition")) {
                mSavePosition = args.getBoolean("savePosition");
            }
            if (args.containsKey("allowedSubtitles")) {
                mCCAllowed = args.getBoolean("allowedSubtitles");
            }
        } else {
            Log.e("Rowan", "Video Player has no arguments!!");
        }
    }

    /**
     * Wires the surface callbacks, which drive player creation, and configures the control bar
     * from the extracted arguments.
     */
    private void initView(View view) {
        try {
            mSurfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
            mAdUIContainer = (FrameLayout) view.findViewById(R.id.advert_uicontainer);

            //set up the new surface
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
            //init and populate video controls
            mVideoControls = (VideoControls) view.findViewById(R.id.videoview_controls);

            // When the layout has no controls view, a new one is built and given the root view to
            // attach to.
            if (mVideoControls == null) {
                mVideoControls = new VideoControls(getActivity());
                mVideoControls.init(getActivity(), view, mIsFullscreen, mHasFading, mCCAllowed);
            } else {
                mVideoControls.init(getActivity(), null, mIsFullscreen, mHasFading, mCCAllowed);
            }
            // Title headers and system UI handling are used only in fullscreen.
            if (mIsFullscreen) {
                mVideoControls.populateHeaders(view, mMediaItem);
                mVideoControls.allowSystemUIControl();
            }

            mVideoControls.allowFullscreen(mAllowFullscreen);
            mVideoControls.enableFullscreen(mAllowFullscreen);
            mVideoControls.setVideoControlListener(this);

            // Live items keep the raw duration, such as -1; on-demand ones are converted to
            // milliseconds before being given to the controls.
            mFeedDuration = mMediaItem.duration;

            if (mIsLiveVideo) {
                mVideoControls.videoIsLive();
            } else {
                mFeedDuration = (int)(mMediaItem.duration*1000L);
                mVideoControls.setVideoDuration(mFeedDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNewPlayer() {
        // Config and library paths are built under the app's data directory, and the library path
        // is passed to Init.
        final String dir_cfg = "/data/data/" + getActivity().getPackageName() + "/";
        final String dir = "/data/data/" + getActivity().getPackageName() + "/lib/";

        final String capFile = dir_cfg + "cap.xml";

        mPlayer = new voOSBasePlayer();

        // Init returns 0 on success; any other code goes to onError, which shows it as a toast.
        int nRet = mPlayer.Init(getActivity(), dir, null, 0, 0, 0);

        if (nRet == 0) {
            voLog.v("Rowan", "MediaPlayer is created.");
            mPlayer.SetView(mSurfaceView);
            mPlayer.setEventListener(this);
            mPlayer.setRequestListener(this);

            // The player is given the full display size in pixels, not the surface size.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            mPlayer.SetDisplaySize(dm.widthPixels, dm.heightPixels);

            // Parameter ids and values are passed to the library unchanged; the capability file
            // path is one of them.
            mPlayer.SetParam(50331649, "voDRM");
            mPlayer.SetParam(50331650, "voGetDRMAPI");

            mPlayer.SetParam(8, 0);

            mPlayer.SetParam(50331660, capFile);

            mPlayer.SetParam(42, 1);

            Log.i("Marlo", "mUserWantsCC1: " + mUserWantsCC);

            // Applies the caption preference, which also updates the controls' caption button.
            if (mUserWantsCC) {
                enableCC();
            } else {
                disableCC();
            }

            // Readiness is set before checking adverts, so a later advertsHaveFinished sees the
            // player as ready.
            synchronized (mPlayerReady) {
                mPlayerReady = true;
            }
            Log.i("Rowan", "Player Ready");
            // Without pending adverts the video starts here; otherwise advertsHaveFinished starts
            // it.
            synchronized (mHasAdverts) {
                if (!mHasAdverts) {
                    beginVideo(false);
                }
            }

        } else {
            onError(mPlayer, nRet, 0);
        }
    }

    /**
     * Adopts a player passed in through giveVideoPlayer: it binds to this surface at the surface's
     * own size and routes events back to this fragment.
     */
    private void makeHomeToPlayer() {
        mPlayer.SetView(mSurfaceView);
        mPlayer.SetDisplaySize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        mPlayer.setEventListener(this);
        mPlayer.setRequestListener(this);
        mPlayer.SetParam(42, 1);
        // Pushes the current position so the seek bar matches the handed-over player.
        if (mFeedDuration != -1) {
            mVideoControls.videoPositionChange(mPlayer.GetPos());
        }
        // The inline player takes the state left by the fullscreen one and clears it so a later
        // instance does not reuse it.
        if (!mIsFullscreen) {
            News12Application app = (News12Application) getActivity().getApplication();
            Bundle maximisedState = app.mVideoState;
            if (maximisedState != null) {
                giveVideoState(maximisedState);
            }
            app.mVideoState = null;
        }

        if (mCCEnabled) {
            enableCC();
        } else {
            disableCC();
        }

        // Restores the layout for the known frame size; resizeVideo does nothing while the size is
        // still zero.
        resizeVideo(mVideoWidth, mVideoHeight);

        Log.i("Rowan", "Player Ready");
        synchronized (mHasAdverts) {
            if (!mHasAdverts) {
                beginVideo(false);
            }
        }
    }

    /**
     * Must be called before the surface is created so that surfaceIsCreated adopts this player
     * instead of building one.
     */
    public void giveVideoPlayer(voOSBasePlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    /**
     * Keys match those written by packup; a missing mFirstTimePlay defaults to false, so the
     * adopted player is not reopened.
     */
    public void giveVideoState(Bundle state) {
        mFirstTimePlay = state.getBoolean("mFirstTimePlay", false);
        mIsPlaying = state.getBoolean("isPlaying", true);
        mCCEnabled = state.getBoolean("CCEnabled", false);
        mPlayerOpened = state.getBoolean("mPlayerOpened", true);
        mVideoWidth = state.getInt("mVideoWidth", 0);
        mVideoHeight = state.getInt("mVideoHeight", 0);
        mLiveSeconds = state.getInt("mLiveSeconds", 0);
    }

    /**
     * Autoplay defaults to on and captions to off when no preference is stored.
     */
    public void getUserPreferences() {
        SharedPreferences sp = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName,
                Context.MODE_PRIVATE);
        mIsPlaying = sp.getBoolean(getString(R.string.pref_key_auto_play), true);

        mUserWantsCC = sp.getBoolean(getString(R.string.pref_key_captions), false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surface) {
        try {
            // A new surface means any inline/fullscreen move has finished, so normal pause and
            // teardown apply again.
            mPerformingSizeChange = false;
            Log.w("Rowan", "Surface Ready");
            if (mSurfaceHolder != null) {
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                mSurfaceReady = true;
                // Player creation waits for a ready surface, because the player is bound to
                // mSurfaceView.
                surfaceIsCreated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surface, int format, int width, int height) {
        try {
            if (mPlayer != null) {
                // Sends a fixed parameter to the player on every surface change.
                mPlayer.SetParam(4135, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
        try {
            mSurfaceReady = false;
            // During a size change the player keeps its view and the controls keep running,
            // because playback continues elsewhere.
            if (!mPerformingSizeChange) {
                if (mPlayer != null) {
                    mPlayer.SetView(null);
                }

                if (mVideoControls != null) {
                    mVideoControls.onOwnerPause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a player when none was handed over, otherwise adopts the given one, then shows the
     * connection warnings.
     */
    private void surfaceIsCreated() {
        if (mPlayer == null) {
            Log.w("Rowan", "You're making a new player");
            createNewPlayer();
        } else {
            Log.w("Rowan", "You're housing a player");
            makeHomeToPlayer();
        }

        if (checkNetwork) {
            checkNetwork();
        }
        popConnectionWarning();
    }

    /**
     * Three cases: right after adverts it always plays; on the first play it opens, seeks and runs
     * only if mIsPlaying; later it runs only if mIsPlaying. For example, with autoplay off the
     * first call opens the item but leaves it paused.
     */
    private void beginVideo(boolean fromAdvertComplete) {
        // The ad view is removed and the controls re-pointed at this fragment before the main
        // video starts.
        removeAdverts();
        takeControls();
        if (fromAdvertComplete) {
            playVideo();
        } else if (mFirstTimePlay) {
            if (mUserWantsAP) {
                firstTimePlay();
                if (mIsPlaying) {
                    playVideo();
                }
            }
        } else if (mIsPlaying) {
            playVideo();
        }
    }

    private void openVideo() {
        int nSourceFlag = 1;

        // Opens the media link with source flag 1; on failure mPlayerOpened stays false, so the
        // next playVideo tries again.
        int nRet = mPlayer.Open(mMediaItem.link, nSourceFlag, 0, 0, 0);
        if (nRet == 0) {
            mPlayerOpened = true;
            Log.v("Rowan", "MediaPlayer is Opened");
        } else {
            Log.e("Rowan", "MediaPlayer Open errored :" + nRet);
            onError(mPlayer, nRet, 0);
        }
    }

    /**
     * Opens the item, and if the player reports a positive duration while none is known from the
     * feed, switches to on-demand mode: a live item whose stream reports 120000 gets a seek bar
     * with that duration.
     */
    private void firstTimePlay() {
        openVideo();
        if (mPlayer.GetDuration() > 0 && mFeedDuration == -1) {
            mFeedDuration = mPlayer.GetDuration();
            mVideoControls.videoIsntLive(mMediaItem);
            mVideoControls.setVideoDuration(mFeedDuration);
            mVideoControls.videoPositionChange(mPlayer.GetPos());
            mIsLiveVideo = false;
        }
        // The requested start position is applied right after opening and mirrored on the seek
        // bar.
        if (mSeekTo > -1) {
            mPlayer.SetPos(mSeekTo);
            mVideoControls.videoPositionChange(mSeekTo);
        }

        onOmnitureSetup(); //instantiate everything to track the figures
    }

    private void playVideo() {
        try {
            // Opens lazily, so a closed or never-opened item is opened before Run.
            if (!mPlayerOpened) {
                firstTimePlay();
            }
            int nRet = mPlayer.Run();
            if (nRet == 0) {
                mIsPlaying = true;
                mFirstTimePlay = false;
                screenKeepOn();

                mVideoControls.videoPlaybackChanged(true);
                //omniture
                if (mPlayer != null && mMediaItem.omni != null) {
                    if (mIsLiveVideo) {
                        News12_TrackingHelper.PlayVideo(mMediaItem.omni._contentTitle, mLiveSeconds);
                    } else {
                        News12_TrackingHelper.PlayVideo(mMediaItem.omni._contentTitle, (int) (mPlayer.GetPos() / 1000L));
                    }
                }

                // Caption state is reapplied after each successful Run.
                if (mCCEnabled) {
                    enableCC();
                } else {
                    disableCC();
                }
            } else {
                // A failed Run sets the first-play flag again so the next attempt repeats the open
                // and seek.
                mFirstTimePlay = true;
                onError(mPlayer, nRet, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the player, drops the keep-screen-on flag and reports a stop to tracking, except
     * while adverts play; any exception is printed and swallowed.
     */
    public void pauseVideo() {
        try {
            mPlayer.Pause();
            mIsPlaying = false;
            mVideoControls.videoPlaybackChanged(false);
            screenAllowOff();

            //omniture
            if (!mAdvertsPlaying && mPlayer != null && mMediaItem != null && mMediaItem.omni != null) {
                if (mIsLiveVideo) {
                    News12_TrackingHelper.StopVideo(mMediaItem.omni._contentTitle, mLiveSeconds);
                } else {
                    News12_TrackingHelper.StopVideo(mMediaItem.omni._contentTitle, (int) (mPlayer.GetPos() / 1000L));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like pauseVideo but stops the player and reports an end event to tracking.
     */
    public void stopVideo() {
        try {
            mPlayer.Stop();
            mIsPlaying = false;
            mVideoControls.videoPlaybackChanged(false);
            screenAllowOff();

            //omniture
            if (!mAdvertsPlaying && mPlayer != null && mMediaItem != null && mMediaItem.omni != null) {
                if (mIsLiveVideo) {
                    News12_TrackingHelper.EndVideo(mMediaItem.omni._contentTitle, mLiveSeconds);
                } else {
                    News12_TrackingHelper.EndVideo(mMediaItem.omni._contentTitle, (int) (mPlayer.GetPos() / 1000L));
                }
            }

            if (mSavePosition) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing mPlayerOpened makes the next playVideo go through firstTimePlay and reopen the
     * link.
     */
    private void closeVideo() {
        try {
            mPlayer.Close();
            mIsPlaying = false;
            mPlayerOpened = false;
            mVideoControls.videoPlaybackChanged(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePlayback() {
        if (mIsPlaying) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Skipped entirely during a size change so that the player passed to the next screen stays
     * alive.
     */
    public void destroyLivePlayer() {
        Log.d("Rowan", "Destroying Live Player");
        //Keep the player in use, and controls in use
        if (!mPerformingSizeChange) {

            if (mPlayer != null) {
                disableCC();
            }

            screenAllowOff();

            // Stop, close and Uninit share one try, and the controls have their own, so a player
            // failure still lets the controls be torn down.
            try {
                stopVideo();
                closeVideo();
                mPlayer.Uninit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mVideoControls.unit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the controls' pause button so the controls' own state and the listener path
     * both update.
     */
    public void pausePlayer() {
        if (mVideoControls != null) {

            screenAllowOff();

            mVideoControls.pressPauseButtonForPause();
        }
    }

    /**
     * enableCC sends 0 and disableCC sends 1 for the same parameter id; each also updates
     * mCCEnabled and the caption button.
     */
    private void enableCC() {
        Log.d("Rowan", "Enable CC");
        mPlayer.SetParam(10496, 0);
        mCCEnabled = true;
        mVideoControls.videoCChanged(true);
    }

    private void disableCC() {
        Log.d("Rowan", "Disable CC");
        mPlayer.SetParam(10496, 1);
        mCCEnabled = false;
        mVideoControls.videoCChanged(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display size changes with orientation, so the surface is fitted again to the stored
        // frame size.
        resizeVideo(mVideoWidth, mVideoHeight);
        if (mVideoControls != null) {
            mVideoControls.moveComponentsForUI();
        }
    }

    /**
     * Fits the video inside the display while keeping its aspect ratio, then rounds the size down.
     * For a 1080x1920 display and a 1280x720 video, width leads: 1080 wide and 720*1080/1280 = 607
     * high, rounded down to 604.
     */
    private void resizeVideo(int width, int height) {
        try {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // Returns without touching the layout while the frame size is still unknown.
            if (width == 0 || height == 0)
                return;

            int nMaxDispW = dm.widthPixels;
            int nMaxDispH = dm.heightPixels;

            if (width != 0 && height != 0) {
                // Maximum width is rounded down to a multiple of 8 and height to an even number.
                nMaxDispW = (nMaxDispW & ~0x07);
                nMaxDispH = (nMaxDispH & ~0x01); // DIV_BY

                int nDispWidth;
                int nDispHeight;

                // Cross-multiplying compares aspect ratios without floating point; it is true when
                // the display is relatively wider than the video, e.g. 1920x1080 with 640x480
                // gives height 1080 and width 1440.
                if (nMaxDispW * height > width * nMaxDispH) {
                    // height first
                    nDispHeight = nMaxDispH;
                    nDispWidth = (width * nDispHeight / height);
                } else {
                    // width first
                    nDispWidth = nMaxDispW;
                    nDispHeight = (height * nDispWidth / width);
                }

                // Final width is a multiple of 8 and height a multiple of 4; the existing layout
                // params are changed in place and then reapplied.
                nDispWidth = (nDispWidth & ~0x07); // DIV_BY
                nDispHeight = (nDispHeight & ~0x03); // DIV_BY
                lp.width = nDispWidth;
                lp.height = nDispHeight;

            }

            Log.v("Rowan", "Screen width is " + dm.widthPixels + " and height is " + dm.heightPixels);
            Log.v("Rowan", "Surface view changed to width " + width + " and height " + height + " (" + lp.width + "," + lp.height + ")");
            mSurfaceView.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onRequest(int nID, int nParam1, int nParam2, Object obj) {
        // Every player request is answered with 0.
        return 0;
    }

    @Override
    public int onEvent(int nID, int nParam1, int nParam2, Object obj) {
        voLog.v("Tobin", "onEvent ID is " + nID + ", param1 is " + nParam1 + " , nParam2 is " + nParam2);
        // Events update size and aspect ratio, go to onError, signal completion or handle the
        // preview pause; any other id is ignored, and 0 is returned for all of them.
        switch (nID) {
            case -2113929202:
                voLog.v("Rowan", "OnEvent VOOSMP_SRC_CB_Download_Fail_Waiting_Recover, param is %d . ", nParam1);
                break;
            case 33554447:
                voLog.v("Rowan", "OnEvent VOOSMP_SRC_CB_Download_Fail_Recover_Success, param is %d . ", nParam1);
                break;
            case 33554443:
                voLog.v("Rowan", "OnEvent VOOSMP_SRC_CB_BA_Happened, param is %d . ", nParam1);
                break;
            case 15:
                // video frame size changed
                mVideoWidth = nParam1;
                mVideoHeight = nParam2;
                aspectRatioSet();
                resizeVideo(nParam1, nParam2);
                break;
            case 14:
                // aspect ratio changed
                mVideoAspectRatio = nParam1;
                m_nWidthOfAspectRatio = 0;
                m_nHeightOfAspectRatio = 0;

                // Values 1 to 4 map to fixed ratios; any other positive value holds width in its
                // high 16 bits and height in its low 16, so (21 << 16) | 9 gives 21:9.
                switch (nParam1) {
                    case 1:
                        m_nWidthOfAspectRatio = 1;
                        m_nHeightOfAspectRatio = 1;
                        break;
                    case 2:
                        m_nWidthOfAspectRatio = 4;
                        m_nHeightOfAspectRatio = 3;
                        break;
                    case 3:
                        m_nWidthOfAspectRatio = 16;
                        m_nHeightOfAspectRatio = 9;
                        break;
                    case 4:
                        m_nWidthOfAspectRatio = 2;
                        m_nHeightOfAspectRatio = 1;
                        break;
                    default:
                        if (nParam1 > 0) {
                            m_nWidthOfAspectRatio = nParam1 >> 16;
                            m_nHeightOfAspectRatio = 0xffff & nParam1;
                        }
                        break;
                }

                break;
            // These ids go to onError with the event id itself as the error code shown.
            case -2113929210:
            case -2113929209:
            case -2113929208:
            case -2113929207:
            case -2113929206:
            case -2113929203:
            case 33554444:
                onError(mPlayer, nID, 0);
                break;
            // This id is reported with error code 1.
            case -2147483636:
                onError(mPlayer, 1, 0);
                break;
            case 1:
                // playback complete
                mainVideoComplete();
                break;

            case 22:
                // The first time this event arrives after a preview image, playback is paused and
                // the player volume is set to the current music-stream volume.
                if (mPrevShown) {
                    mPrevShown = false;
                    pauseVideo();
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mPlayer.SetVolume(curVolume, curVolume);
                }
                break;

            default:
                break;
        }
        return 0;
    }

    /**
     * Reads the ratio code from the player; 0 clears the pair, and unlike event 14, codes above 4
     * leave the previous pair unchanged.
     */
    private void aspectRatioSet() {
        try {
            if (mPlayer != null) {
                mVideoAspectRatio = (Integer) mPlayer.GetParam(14);

                switch (mVideoAspectRatio) {
                    case 0:
                        m_nWidthOfAspectRatio = 0;
                        m_nHeightOfAspectRatio = 0;
                        break;
                    case 1:
                        m_nWidthOfAspectRatio = 1;
                        m_nHeightOfAspectRatio = 1;
                        break;
                    case 2:
                        m_nWidthOfAspectRatio = 4;
                        m_nHeightOfAspectRatio = 3;
                        break;
                    case 3:
                        m_nWidthOfAspectRatio = 16;
                        m_nHeightOfAspectRatio = 9;
                        break;
                    case 4:
                        m_nWidthOfAspectRatio = 2;
                        m_nHeightOfAspectRatio = 1;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* VideoControls Listeners */

    private void takeControls() {
        // Syncs the controls with this fragment's state, needed after the ad view used them or
        // after a player was adopted; the seek bar is enabled only for a positive duration.
        mVideoControls.setVideoControlListener(this);

        if (mFeedDuration > 0) {
            mVideoControls.enableSeekBar();
        } else {
            mVideoControls.disableSeekBar();
        }
        mVideoControls.videoPlaybackChanged(mIsPlaying);
        mVideoControls.allowFullscreen(mAllowFullscreen);
        mVideoControls.enableFullscreen(mAllowFullscreen);
        mVideoControls.videoMaximizeChange(mIsFullscreen);
        mVideoControls.videoCChanged(mCCEnabled);
    }

    @Override
    public void vc_playBtnPressed() {
        togglePlayback();
    }

    @Override
    public void vc_seekBarChanged(int newPosition) {
        Log.i("Rowan", "Seek Bar " + newPosition);
        // The position is passed to the player unchanged, in the same units as the duration given
        // to the controls.
        mPlayer.SetPos(newPosition);
    }

    @Override
    public void vc_ccBtnPressed() {
        if (mCCEnabled) {
            disableCC();
        } else {
            enableCC();
        }
    }

    @Override
    public void vc_zoomBtnPressed() {
        // Set first so that the pause, surface loss and destroy that follow do not stop the shared
        // player.
        mPerformingSizeChange = true;
        mVideoControls.minimisedCalled();
        // Inline: saves state and the player, then opens the fullscreen activity. Fullscreen:
        // saves only the state bundle and closes the activity.
        if (!mIsFullscreen) {
            mPlayer.SetParam(42, 0);
            packupAndMoveToActivity();
        } else {
            packup(true);
            getActivity().finish();
        }
    }

    @Override
    public void vc_requestDuration() {
        try {
            // With a known duration the seek bar follows the player; otherwise each call counts
            // one second of live viewing.
            if (mFeedDuration != -1) {
                mVideoControls.videoPositionChange(mPlayer.GetPos());
            } else {
                mLiveSeconds++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void vc_shareBtnPressed() {
        try {
            // Only on-demand items can be shared: playback pauses and the subject has {region}
            // replaced by the region abbreviation, with the headline appended.
            if (!mIsLiveVideo) {
                pauseVideo();
                String region = ((News12Application) getActivity().getApplication())._region;
                String regionAB = ((News12Application) getActivity().getApplication())._regionAB;
                NativeShareHijacker nSH = new NativeShareHijacker(getActivity(), mMediaItem.omni, region, regionAB);
                String subject = getString(R.string.share_subject).replace("{region}", ((News12Application) getActivity().getApplication())._regionAB);
                nSH.setupHijacker(subject + mMediaItem.headline, mMediaItem.shareLink);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void vc_doneBtnPressed() {
        try {
            // Saves state before finishing so the previous screen can restore it.
            onActivityBackPressed();
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Advert Methods */

    private void advertsHaveFinished() {
        removeAdverts();
        takeControls();
        synchronized (mHasAdverts) {
            mAdvertsPlaying = false;
            mHasAdverts = false;
            // Forced to playing so the video starts after adverts even when autoplay is off.
            mIsPlaying = true;
        }
        if (mSurfaceReady) {
            synchronized (mPlayerReady) {
                if (mPlayerReady) {
                    beginVideo(true);
                }
            }
        }
    }

    private void removeAdverts() {
        try {
            // Only detaches the ad view while it still has a parent, so repeated calls do nothing.
            if (mAdVideoView != null && mAdVideoView.getParent() != null) {
                mAdVideoView.removeMe();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Screen Handler Methods */

    private void wakeScreenUp() {
    }

    private void screenKeepOn() {
        // The activity can be gone during teardown, so the window flag is changed only while
        // attached.
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void screenAllowOff() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setOnVideoCompleteListener(Listeners.OnCompleteListener newEventListener) {
        mVideoCompleteListener = newEventListener;
    }

    public void showVideoControls(boolean withUI) {
        if (mVideoControls != null) {
            mVideoControls.showMenus(withUI);
        }
    }

    private void mainVideoComplete() {
        if (mVideoCompleteListener != null) {
            mVideoCompleteListener.videoComplete();
        }
    }

    /* News Callbacks */

    private void packup(boolean justState) {
        try {
            Bundle myState = new Bundle();
            myState.putBoolean("mFirstTimePlay", false);
            myState.putInt("mLiveSeconds", mLiveSeconds);
            myState.putBoolean("isPlaying", mIsPlaying);
            myState.putBoolean("CCEnabled", mCCEnabled);
            myState.putBoolean("mPlayerOpened", mPlayerOpened);
            myState.putInt("mVideoWidth", mVideoWidth);
            myState.putInt("mVideoHeight", mVideoHeight);

            News12Application app = (News12Application) getActivity().getApplication();
            app.mVideoState = myState;


            if (!justState) {
                app.mLivePlayer = mPlayer;
                app.mMediaItem = mMediaItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void packupAndMoveToActivity() {
        try {
            packup(false);
            Bundle activityProperties = new Bundle();
            // The fullscreen activity gets its own copy of the settings plus isFullscreen true,
            // and keeps playing through the player stored by packup.
            activityProperties.putBoolean("hasAdverts", mHasAdverts);
            activityProperties.putBoolean("allowFullscreen", mAllowFullscreen);
            activityProperties.putBoolean("isFullscreen", true);
            activityProperties.putBoolean("hasFading", mHasFading);
            activityProperties.putString("videoSection", mVideoSection);

            ((BaseActivity) getActivity()).hasOpenedNewActivity = true;
            Intent fullscreen = new Intent(getActivity(), Activity_Video.class);
            fullscreen.putExtra("openedByVideo", activityProperties);
            getActivity().startActivityForResult(fullscreen, VIDEO_ZOOMCLOSED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When opened from a fragment, going back counts as a size change so the shared player
     * survives; both paths save the state bundle.
     */
    public void onActivityBackPressed() {
        if (mWasOpenedByFragment) {
            mPerformingSizeChange = true;
            mVideoControls.minimisedCalled();
            packup(true);
        } else {
            packup(true);
        }
    }

    /* VideoNews Player Setup and Input */

    protected void onOmnitureSetup() {
        try {
            // Known durations use the item's duration and section, falling back to the item's
            // hierarchy; unknown ones use a fixed 600.0 and the hierarchy.
            if (mPlayer != null && mMediaItem != null && mMediaItem.omni != null) {
                if (mFeedDuration != -1) {
                    if (mVideoSection == null) {
                        mVideoSection = mMediaItem.omni._hierarchy;
                    }
                    News12_TrackingHelper.SetupVideo(mMediaItem.omni._contentTitle, mMediaItem.duration,
                            "News12AndroidPlayer", "internal", mVideoSection);
                } else {
                    News12_TrackingHelper.SetupVideo(mMediaItem.omni._contentTitle, 600.0, "News12AndroidPlayer",
                            "internal", mMediaItem.omni._hierarchy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-points the controls at the new activity when the fragment is reattached.
        if (mVideoControls != null) {
            mVideoControls.changeActivity(activity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("AppCore", "Video Fragment onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("AppCore", "Video Fragment onResume");
        if (mVideoControls != null) {
            mVideoControls.onOwnerResume();
        }

        // The comScore switch is a string resource parsed as a boolean, so only the text "true"
        // (any letter case) turns tracking on.
        if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
            comScore.onUxActive();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("AppCore", "Video Fragment onPause");
        if (mVideoControls != null) {
            mVideoControls.onOwnerPause();
        }
        // Adverts are paused on every pause; the main video is paused unless it is moving between
        // screens.
        if (mAdVideoView != null) {
            mAdVideoView.pnFragmentPaused();
            mAdVideoView.pauseAd();
        }
        if (!mPerformingSizeChange) {
            pauseVideo();
        }

        if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
            comScore.onUxInactive();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("AppCore", "Video Fragment onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("AppCore", "Video Fragment onDestroy");
        // Teardown is skipped inside destroyLivePlayer during a size change.
        destroyLivePlayer();
    }

    /**
     * Forwarded from the hosting activity and used only in fullscreen.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mIsFullscreen && mVideoControls != null) {
            mVideoControls.onWindowFocusChanged(hasFocus);
        }
    }

    // run after the player's Init function
    private void chooseCodec() {
        // Picks a decoder library name by Android release prefix; releases with no match skip
        // hardware decoding.
        final String apiName = "voGetIOMXDecAPI";
        String fileName = null;
        String ver = Build.VERSION.RELEASE;
        if (ver.startsWith("2.2")) {
            fileName = "voIOMXDec_fry";
        } else if (ver.startsWith("2.3")) {
            fileName = "voIOMXDec_gb";
        } else if (ver.startsWith("3.")) {
            fileName = "voIOMXDec_hc";
        } else if (ver.startsWith("4.")) {
            fileName = "voIOMXDec_ics";
        } else {
            fileName = null;
        }

        if (null == fileName) {
            Log.w("Rowan", "Device Android version is too low, don't run hardware decode and render!");
        } else {

            // Parameter ids are formed by OR-ing a base id with the H.264 coding type's ordinal.
            mPlayer.SetParam(0x190000 | voOSType.VOOSMP_VIDEO_CODINGTYPE.VOOSMP_VIDEO_CodingH264.ordinal(), fileName);
            mPlayer.SetParam(0x240000 | voOSType.VOOSMP_VIDEO_CODINGTYPE.VOOSMP_VIDEO_CodingH264.ordinal(), apiName);
            mPlayer.SetParam(22, 5);

            Log.i("Rowan", "Run hardware decode and render! Decode file name is " + fileName + ", api name is " + apiName);
        }
    }

    private void makeMediaObjectOfLive(CO_LiveFeedSection liveObject) {
        try {
            mMediaItem = new CO_MediaItem();
            mMediaItem.link = liveObject.video_url;
            mMediaItem.headline = liveObject.title;
            // A duration of -1 marks the item as live for extractArguments and initView.
            mMediaItem.duration = -1;
            mMediaItem.omni = liveObject.omni;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an asset into the app's data directory in 4 KB chunks; an existing file is
     * overwritten, and on an IOException the error is logged while both streams are still closed
     * in finally.
     */
    @SuppressLint("SdCardPath")
    public static void copyfile(Context context, String filename, String desName) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = context.getAssets().open(filename);

            File desFile = new File("/data/data/" + context.getPackageName() + "/" + desName);
            desFile.createNewFile();

            fos = new FileOutputStream(desFile);

            int c;
            byte[] buffer = new byte[4 * 1024];
            while ((c = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, c);
            }

            fos.flush();

            return;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Tobin", "Could not copy files");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Shows the code in hex, so 26 appears as "1a"; it always returns true.
     */
    public boolean onError(voOSBasePlayer mp, int what, int extra) {
        String errStr = "Sorry video could not be played \nError code is " + Integer.toHexString(what);
        Log.e("Rowan", errStr);
        Toast.makeText(getActivity(), errStr, Toast.LENGTH_LONG).show();
        return true;
    }

    private void checkNetwork() {
        try {
            ConnectivityManager conxM = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo active_network = conxM.getActiveNetworkInfo();
            // Warns only when a connected or connecting mobile network is active; it centres the
            // toast and its text.
            if (active_network != null && active_network.isConnectedOrConnecting()) {
                if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Toast toast = Toast.makeText(getActivity(),
                            "You may notice decreased performance on mobile networks, please switch to WiFi for best results", Toast.LENGTH_LONG);

                    // Centres the text by reaching into the toast's default view and taking its
                    // first child.
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView tv = (TextView) layout.getChildAt(0);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void popConnectionWarning() {
        // check if the connection is fast
        if (!Connectivity.isConnectedFast(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.connectivity_message), Toast.LENGTH_LONG).show();
        }
    }
}
