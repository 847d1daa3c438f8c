// Stand-in for Google IMA: the SDK settings; the app sets none.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {

	ImaSdkSettings() {
	}
}
