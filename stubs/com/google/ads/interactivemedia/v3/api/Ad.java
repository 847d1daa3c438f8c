// Stand-in for Google IMA: one ad of a loaded ads manager.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {

	boolean isSkippable();
}
