// Stand-in for the INRIX SDK ICancellable: a request whose answer has not been delivered yet can be cancelled.
package com.inrix.sdk;

public interface ICancellable {

	void cancel();
}
