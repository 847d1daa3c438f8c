// Stand-in for Polar MediaVoice: hears the answer to a native ad request.
package me.polar.mediavoice;

public interface NativeAdListener {

    void onFill(NativeAd ad);

    void onError(NativeAdError error);
}
