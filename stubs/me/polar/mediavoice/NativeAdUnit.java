// Stand-in for Polar MediaVoice: the placement an ad is asked for, as its pixels report it.
package me.polar.mediavoice;

import java.io.Serializable;

abstract class NativeAdUnit implements Serializable {

    abstract NativeAdUnit copy();

    abstract String analyticsID();

    abstract String analyticsLevel1();

    abstract String analyticsLevel2();
}
