/*
 * Shows a user's Instagram feed through the library fragment and sends a tapped picture back to
 * the activity that launched it as its result. The feed request URL is built from string resources
 * plus the user's access token.
 */
package com.sollario.phone.news12.isend.instagram;

import android.app.Activity;
import android.content.Intent;

import com.sollario.instagramapi.components.InstaGramPicture;
import com.sollario.instagramapi.fragments.UsersFeedFragment;
import com.sentinelbd.news12.R;

/**
 * Shows the user's feed and returns the chosen picture to the calling activity.
 */
public class AmNYUsersFeedFragment extends UsersFeedFragment {

    public static final String CHOSEN_IMAGE = "chosenImage";

    @Override
    protected void clickedPicture(InstaGramPicture currImage) {
        try {
            Intent returnIntent = new Intent();
            // The picture travels as an extra under CHOSEN_IMAGE.
            returnIntent.putExtra(CHOSEN_IMAGE, currImage);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        } catch (Exception e) {
            // getActivity() returns null once the fragment is detached, so a late tap would throw
            // here and only be logged.
            e.printStackTrace();
        }
    }

    @Override
    protected String getUsersFeedUrl()
    {
        // The three parts are joined with no separator. The resources must therefore already hold
        // any slashes or the query key that the token follows.
        return getString(R.string.rootUrl) + getString(R.string.usersFeed) + getUserAccessToken();
    }


    @Override
    protected void parseUsersFeedResult(String result) {
       super.parseUsersFeedResult(result);
    }
}
