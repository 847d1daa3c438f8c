// Stand-in for Google IMA: makes the stand-in loader, request, container, slot and settings.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public final class ImaSdkFactory {

	private static ImaSdkFactory sInstance;

	private ImaSdkFactory() {
	}

	public static synchronized ImaSdkFactory getInstance() {
		if (sInstance == null) {
			sInstance = new ImaSdkFactory();
		}
		return sInstance;
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	/**
	 * The context and settings go unused here, unlike Google IMA, which builds the loader with
	 * them.
	 */
	public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
		return new AdsLoader();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}

	public CompanionAdSlot createCompanionAdSlot() {
		return new CompanionAdSlot();
	}

	public ImaSdkSettings createImaSdkSettings() {
		return new ImaSdkSettings();
	}
}
