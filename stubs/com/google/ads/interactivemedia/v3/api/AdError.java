// Stand-in for Google IMA: an ad error with its code.
package com.google.ads.interactivemedia.v3.api;

public final class AdError {

	public enum AdErrorCode {
		INTERNAL_ERROR,
		VAST_EMPTY_RESPONSE
	}

	private final AdErrorCode mErrorCode;
	private final String mMessage;

	AdError(AdErrorCode errorCode, String message) {
		mErrorCode = errorCode;
		mMessage = message;
	}

	public AdErrorCode getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "AdError [" + mErrorCode + "]: " + mMessage;
	}
}
