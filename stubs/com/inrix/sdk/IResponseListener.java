// Stand-in for the INRIX SDK: the common shape of its request listeners, answered on the main looper.
package com.inrix.sdk;

public interface IResponseListener<T> {

	void onResult(T data);

	void onError(Error error);
}
