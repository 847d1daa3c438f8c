/*
 * Retained fragment holding an in-memory map from keys to objects, so objects can be passed
 * between fragments and kept through configuration changes. onCreate creates the map, so it must
 * run before saveData or getData. Each call logs its key.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

/**
 * Easy way of storing/retrieving objects across fragments that can also be 
 * silently be retrieved on orientation change.
 */
public class Fragment_Data extends BaseFragment {

	private HashMap<String, Object> _data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("DebugTag", "onCreate " + this);
		// With setRetainInstance(true), onCreate does not run again on rotation, so the entries
		// survive it.
		_data = new HashMap<String, Object>();
		setRetainInstance(true);
	}

	public void saveData(String key, Object data) {
		Log.e("DebugTag", "Storing " + key);
		// A repeated key replaces the earlier value; getData returns null for a key never stored.
		_data.put(key, data);
	}

	public Object getData(String key) {
		Log.e("DebugTag", "Get Data " + key);
		return _data.get(key);
	}

	public HashMap<String, Object> getAllData() {
		Log.e("DebugTag", "Get All Data");
		// Returns the live map, so a caller's changes show up in later getData calls.
		return _data;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("DebugTag", "onAttach " + this);
	}

	@Override
	public void onDestroy() {
		Log.e("DebugTag", "onDestroy " + this);
		super.onDestroy();
	}
}
