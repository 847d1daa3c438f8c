// Stand-in for Polar MediaVoice: a native ad request that answers no fill, on the main looper.
package me.polar.mediavoice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class NativeAdRequest {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NativeAdListener mListener;

    private final Runnable mNoFill = new Runnable() {
        @Override
        public void run() {
            mListener.onError(new NativeAdError(NativeAdError.Cause.NO_FILL));
        }
    };

    private NativeAdRequest(final NativeAdListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.post(mNoFill);
    }

    /** A cancelled request tells its listener nothing more. */
    public void cancel() {
        mHandler.removeCallbacks(mNoFill);
    }

    public static final class Builder {
        private final NativeAdListener mListener;

        public Builder(final Activity activity, final String propertyID, final DFPAdUnit unit,
                       final String label, final NativeAdListener listener) {
            mListener = listener;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(mListener);
        }
    }
}
