package com.sollario.phone.news12.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * Added to web views as "LocalStorage"; the injected script makes it the page's localStorage.
 * Items are kept in their own shared preferences, so they last across pages and launches.
 */
public class LocalStorageJavaScriptInterface {

	private SharedPreferences storage;

	public LocalStorageJavaScriptInterface(Context context) {
		storage = context.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
	}

	/**
	 * null when the key was never set, as in a browser.
	 */
	@JavascriptInterface
	public String getItem(String key) {
		return storage.getString(key, null);
	}

	@JavascriptInterface
	public void setItem(String key, String value) {
		storage.edit().putString(key, value).apply();
	}

	@JavascriptInterface
	public void removeItem(String key) {
		storage.edit().remove(key).apply();
	}

	@JavascriptInterface
	public void clear() {
		storage.edit().clear().apply();
	}
}
