// Stand-in for the INRIX SDK: hands a request's answer to its listener on the main looper, unless cancelled first.
package com.inrix.sdk;

import android.os.Handler;
import android.os.Looper;

final class Delivery {

	private Delivery() {
	}

	static <T> ICancellable result(final IResponseListener<T> listener, final T data) {
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(data);
			}
		});
	}

	static ICancellable error(final IResponseListener<?> listener, final String message) {
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new Error(message));
			}
		});
	}

	private static ICancellable post(final Runnable delivery) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(delivery);
		return new ICancellable() {
			@Override
			public void cancel() {
				handler.removeCallbacks(delivery);
			}
		};
	}
}
