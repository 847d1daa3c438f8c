/*
 * Hosts a two-step fragment flow in one container. An auth fragment is shown first, and when it
 * reports completion through its listener, loadUsersFeed swaps in a users-feed fragment. Both
 * fragments are held in static fields shared across instances of the activity; they are set in
 * onCreate or loadUsersFeed and cleared in onDestroy. The home action closes the activity, and
 * resume and pause forward foreground changes to comScore when a string resource enables it.
 */
package com.sollario.phone.news12.isend;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.comscore.analytics.comScore;
import com.sollario.instagramapi.interfaces.AuthCompleteListener;
import com.sollario.phone.news12.isend.instagram.AmNYAuthFragment;
import com.sollario.phone.news12.isend.instagram.AmNYUsersFeedFragment;
import com.sentinelbd.news12.R;

public class InstagramActivity extends FragmentActivity {

	/**
	 * Static, so it outlives a single activity instance until onDestroy nulls it; it is the
	 * fragment whose completion triggers loadUsersFeed.
	 */
	protected static AmNYAuthFragment authFragment;
	protected static AmNYUsersFeedFragment usersFeedFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instagram);
		
		// Only a fresh start adds the fragment, because on recreation the fragment manager
		// restores the container's fragment itself and adding again would stack a second one.
		if (savedInstanceState == null) {
			authFragment = new AmNYAuthFragment();
			authFragment.setAuthCompleteListener(new AuthCompleteListener() {
				
				@Override
				public void authComplete() {
					loadUsersFeed();
					
				}
			});
			getSupportFragmentManager().beginTransaction().add(R.id.instagram_container, authFragment).commit();
		} else if (getSupportFragmentManager().findFragmentById(R.id.instagram_container) instanceof AmNYAuthFragment) {
			// The restored auth fragment needs its completion listener again.
			authFragment = (AmNYAuthFragment) getSupportFragmentManager().findFragmentById(R.id.instagram_container);
			authFragment.setAuthCompleteListener(new AuthCompleteListener() {
				
				@Override
				public void authComplete() {
					loadUsersFeed();
					
				}
			});
		}
		
	}

	protected void loadUsersFeed()
	{

		try {
			
			usersFeedFragment = new AmNYUsersFeedFragment();
			// replace removes the auth fragment so only the feed remains in the container; any
			// exception is printed and the auth fragment stays visible.
			getSupportFragmentManager().beginTransaction().replace(R.id.instagram_container, usersFeedFragment).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {        
	    case android.R.id.home:
	    	finish();
	    	handled = true;
	        break;
	    default:
	        handled = super.onOptionsItemSelected(item);
	        break;
	    }
	    
	    return handled;
	}	
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The resource holds text, and parseBoolean is true only for "true" in any letter case, so
		// any other value turns tracking off.
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
			comScore.onEnterForeground();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
			comScore.onExitForeground();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Clearing the statics drops references to fragments tied to this activity, so a later
		// instance starts from null.
		authFragment = null;
		usersFeedFragment = null;
		super.onDestroy();
	}
	

}
