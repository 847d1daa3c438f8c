// Stand-in for Polar MediaVoice: the tag part of an ad, naming the creative instance.
package me.polar.mediavoice;

import java.io.Serializable;

final class NativeAdTag implements Serializable {

    static final class Creative implements Serializable {
        private final String mInstance;

        Creative(final String instance) {
            mInstance = instance;
        }

        String getInstance() {
            return mInstance;
        }
    }

    private final Creative mCreative;

    NativeAdTag(final Creative creative) {
        mCreative = creative;
    }

    NativeAdTag(final NativeAdTag other) {
        mCreative = other.mCreative;
    }

    Creative getCreative() {
        return mCreative;
    }

    @Override
    public String toString() {
        return "creative " + mCreative.getInstance();
    }
}
