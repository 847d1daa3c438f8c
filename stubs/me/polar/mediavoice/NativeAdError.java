// Stand-in for Polar MediaVoice: why a native ad request got no ad.
package me.polar.mediavoice;

public final class NativeAdError {

    public enum Cause {
        NO_FILL
    }

    private final Cause mCause;

    NativeAdError(final Cause cause) {
        mCause = cause;
    }

    public Cause getCause() {
        return mCause;
    }
}
