// Stand-in for Polar MediaVoice: a placement named by a DFP ad unit and size.
package me.polar.mediavoice;

import java.util.Map;

public final class DFPAdUnit extends NativeAdUnit {

    private final String mAdUnitID;
    private final String mSize;
    private final Map<String, String> mCustomTargeting;

    public DFPAdUnit(final String adUnitID, final String size, final Map<String, String> customTargeting) {
        mAdUnitID = adUnitID;
        mSize = size;
        mCustomTargeting = customTargeting;
    }

    @Override
    NativeAdUnit copy() {
        return new DFPAdUnit(mAdUnitID, mSize, mCustomTargeting);
    }

    @Override
    String analyticsID() {
        return mAdUnitID;
    }

    /** A DFP unit names no analytics levels, so the pixel leaves them out. */
    @Override
    String analyticsLevel1() {
        return null;
    }

    @Override
    String analyticsLevel2() {
        return null;
    }

    @Override
    public String toString() {
        return "DFP unit " + mAdUnitID + " (" + mSize + ")";
    }
}
