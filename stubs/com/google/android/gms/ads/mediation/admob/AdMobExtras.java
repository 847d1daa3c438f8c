// Stand-in for Google Mobile Ads: the extra targeting values of a request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	private final Bundle mExtras;

	public AdMobExtras(Bundle extras) {
		mExtras = extras;
	}
}
