// Stand-in for the VisualOn OSMP engine (native player and renderer): it decodes and draws nothing, keeps a playback clock for the opened URL and reports its events on the main looper.
package com.visualon.OSMPBasePlayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import com.visualon.OSMPUtils.voOSType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class voOSBasePlayer {

	public interface onEventListener {
		int onEvent(int nID, int nParam1, int nParam2, Object obj);
	}

	public interface onRequestListener {
		int onRequest(int nID, int nParam1, int nParam2, Object obj);
	}

	private static final String TAG = "voOSBasePlayer";
	/** Length of an on-demand source. An HLS playlist (.m3u8) is taken as a live stream, which has none. */
	private static final int CLIP_DURATION = 60000;
	private static final int TICK = 500;
	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 360;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, Object> mParams = new HashMap<Integer, Object>();
	private onEventListener mEventListener;
	private onRequestListener mRequestListener;

	private String mSource;
	private int mDuration;
	private int mPos;
	private boolean mStarted;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mPos += TICK;
			if (mDuration > 0 && mPos >= mDuration) {
				mPos = mDuration;
				post(voOSType.VOOSMP_CB_PlayComplete, 0, 0);
			} else {
				mHandler.postDelayed(this, TICK);
			}
		}
	};

	public int Init(Context context, String libPath, Object initParam, int nFlag, int nParam1, int nParam2) {
		return voOSType.VOOSMP_ERR_None;
	}

	public int Uninit() {
		Close();
		mEventListener = null;
		mRequestListener = null;
		return voOSType.VOOSMP_ERR_None;
	}

	public void setEventListener(onEventListener listener) {
		mEventListener = listener;
	}

	public void setRequestListener(onRequestListener listener) {
		mRequestListener = listener;
	}

	/** Nothing is drawn, so the view and its size are not kept. */
	public int SetView(SurfaceView view) {
		return voOSType.VOOSMP_ERR_None;
	}

	public int SetDisplaySize(int width, int height) {
		return voOSType.VOOSMP_ERR_None;
	}

	public int SetVolume(float left, float right) {
		return voOSType.VOOSMP_ERR_None;
	}

	public int SetParam(int nID, Object value) {
		mParams.put(nID, value);
		return voOSType.VOOSMP_ERR_None;
	}

	public Object GetParam(int nID) {
		if (nID == voOSType.VOOSMP_PID_VIDEO_ASPECT_RATIO) {
			return mStarted ? voOSType.VOOSMP_RATIO_169 : 0;
		}
		return mParams.get(nID);
	}

	/** Opens the source and starts buffering; Run plays it. */
	public int Open(String url, int nFlag, int nSourceType, int nParam1, int nParam2) {
		if (url == null || url.length() == 0) {
			return voOSType.VOOSMP_ERR_Pointer;
		}
		Close();
		String path = Uri.parse(url).getPath();
		boolean live = path != null && path.toLowerCase(Locale.US).endsWith(".m3u8");
		mSource = url;
		mDuration = live ? 0 : CLIP_DURATION;
		Log.i(TAG, "Open " + url + (live ? " (live)" : ""));
		post(voOSType.VOOSMP_CB_VideoStartBuff, 0, 0);
		return voOSType.VOOSMP_ERR_None;
	}

	/** The first Run after Open reports the end of buffering, the frame and the first frame shown; each Run moves the position on every 500 ms. */
	public int Run() {
		if (mSource == null) {
			return voOSType.VOOSMP_ERR_Status;
		}
		if (!mStarted) {
			mStarted = true;
			post(voOSType.VOOSMP_CB_BufferStatus, 100, 0);
			post(voOSType.VOOSMP_CB_VideoStopBuff, 0, 0);
			post(voOSType.VOOSMP_CB_VideoAspectRatio, voOSType.VOOSMP_RATIO_169, 0);
			post(voOSType.VOOSMP_CB_VideoSizeChanged, FRAME_WIDTH, FRAME_HEIGHT);
			post(voOSType.VOOSMP_CB_VideoRenderStart, 0, 0);
		}
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, TICK);
		return voOSType.VOOSMP_ERR_None;
	}

	public int Pause() {
		mHandler.removeCallbacks(mTick);
		return voOSType.VOOSMP_ERR_None;
	}

	/** Stops the clock; the position is kept until Close. */
	public int Stop() {
		mHandler.removeCallbacks(mTick);
		return voOSType.VOOSMP_ERR_None;
	}

	/** Drops the source and any event not yet delivered. */
	public int Close() {
		mHandler.removeCallbacksAndMessages(null);
		mSource = null;
		mDuration = 0;
		mPos = 0;
		mStarted = false;
		return voOSType.VOOSMP_ERR_None;
	}

	public int GetPos() {
		return mPos;
	}

	/** In milliseconds; 0 for a live stream or when nothing is open. */
	public int GetDuration() {
		return mDuration;
	}

	public int SetPos(int pos) {
		if (mSource == null) {
			return voOSType.VOOSMP_ERR_Status;
		}
		mPos = Math.max(0, mDuration > 0 ? Math.min(pos, mDuration) : pos);
		return voOSType.VOOSMP_ERR_None;
	}

	private void post(final int nID, final int nParam1, final int nParam2) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mEventListener != null) {
					mEventListener.onEvent(nID, nParam1, nParam2, null);
				}
			}
		});
	}
}
