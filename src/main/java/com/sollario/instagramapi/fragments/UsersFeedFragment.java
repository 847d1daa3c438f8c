/*
 * Loads a feed of pictures as soon as the fragment attaches, using the access token that
 * AuthFragment stored, and shows them in a grid. With a non-empty token it shows a progress dialog
 * and requests the feed URL through PS_HttpRetrieverV2. On success it parses the body with
 * ResponseParser and installs a new MediaGridAdapter. The dialog is dismissed on success, failure
 * or cancel. Without a token no request is made and the grid stays empty. Grid clicks look up the
 * picture in the same list and hand it to clickedPicture.
 */
package com.sollario.instagramapi.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV2;
import com.sollario.instagramapi.R;
import com.sollario.instagramapi.components.InstaGramPicture;
import com.sollario.instagramapi.components.MediaGridAdapter;
import com.sollario.instagramapi.components.ResponseParser;

import java.util.ArrayList;

public class UsersFeedFragment extends Fragment{
	protected GridView mediaGridView;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected ProgressDialog progressDialog;
	protected ArrayList<InstaGramPicture> userImages;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.fragment_usersfeed, container, false);
	    
	    mediaGridView = (GridView) rootView.findViewById(R.id.instagram_photoGridView);
	    itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// userImages is the list handed to the adapter, so the grid position indexes
					// it directly; a null list or bad index throws and is only printed.
					InstaGramPicture picture = userImages.get(position);
					if(picture != null){
						clickedPicture(picture);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
	    mediaGridView.setOnItemClickListener(itemClickListener);
	    
		return rootView;
	}
	
	/**
	 * Called when a picture in the grid is clicked; does nothing here, subclasses may handle it.
	 */
	protected void clickedPicture(InstaGramPicture picture) {
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView creates the grid, so parseUsersFeedResult depends on
		// the result arriving after the view exists.
		loadUsersFeed();
	}

	protected void loadUsersFeed() {
		String accessToken = getUserAccessToken();
		// An empty string is how getUserAccessToken reports a missing token, so no dialog or
		// request follows.
		if(!accessToken.equals("")){
			progressDialog = new ProgressDialog(this.getActivity());
			progressDialog.setMessage(getString(R.string.ig_loading));
			progressDialog.show();
			
			PS_HttpRetrieverV2 mostPopularImages = new PS_HttpRetrieverV2(this.getActivity(), getUsersFeedUrl(), new PS_HttpRetrieverV2.HttpRetrieverListenerV2(){
				@Override
				public void finished(String result) {
					// On success the dialog is dismissed inside parseUsersFeedResult rather than
					// here.
					parseUsersFeedResult(result);
				}
				@Override
				public void failed(DownloaderException e) {
					progressDialog.dismiss();
				}
				@Override
				public void cancelled() {
					progressDialog.dismiss();
				}
			});
			mostPopularImages.execute(new Object());
		}
	}

	protected String getUsersFeedUrl() {
		// Joins the root URL, the mostPopular string and the token in that order, with no
		// separator added.
		return getString(R.string.rootUrl) + getString(R.string.mostPopular) + getUserAccessToken();
	}

	protected void parseUsersFeedResult(String result) {
		ResponseParser parser = new ResponseParser();
		userImages = parser.parsePictures(result);
		// A null parse result leaves any previous adapter in place, but the dialog is still
		// dismissed.
		if(userImages != null){
			MediaGridAdapter adapter = new MediaGridAdapter();
			adapter.setPictures(userImages);
			mediaGridView.setAdapter(adapter);
		}
		progressDialog.dismiss();
	}

	protected String getUserAccessToken() {
		try{
			SharedPreferences usersPreferences = this.getActivity().getSharedPreferences(getString(R.string.igPrefsFileName),Context.MODE_PRIVATE);
			// Falls back to the empty string when the key is absent or when reading throws, for
			// example with no activity.
			if (usersPreferences.contains("accessToken")) {
				return usersPreferences.getString("accessToken", "");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "";
	}

}
