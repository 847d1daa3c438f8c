// Stand-in for Polar MediaVoice: whether the SDK's logging is on.
package me.polar.mediavoice;

final class Log {

    private final boolean mEnabled;

    Log(final boolean enabled) {
        mEnabled = enabled;
    }

    boolean getEnabled() {
        return mEnabled;
    }
}
