/*
 * Shows a swipeable photo gallery built from two parallel string lists in the intent extras, with
 * an action bar offering back and refresh. setupActivityView sets the layout, and setupActivity
 * wires the action bar and fills the pager, which needs those views already in place.
 */
package com.sollario.phone.news12.activities;

import android.os.Bundle;

import com.comscore.analytics.comScore;
import com.sollario.phone.news12.adapters.PhotoGalleryAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.photos.CustomViewPager;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class PhotoGalleryActivity extends BaseActivity implements News12ActionBar.ActionBarListener{
	/**
	 * Hold the "PicLinks" and "PicCaps" extras passed to the adapter.
	 */
	private ArrayList<String> pl, pc;
	
	@Override
	public void setupActivity(Bundle savedInstanceState) {
		News12ActionBar _actionBar = (News12ActionBar)findViewById(R.id.photogallery_actionbar);
		_actionBar.initalise(this);
		_actionBar.setActionbarListener(this);	
		_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.REFRESHBUTTON);
		
		//load all content
		setUpComponents();
	}
	
	@Override
	public void setupActivityView() {
		setContentView(R.layout.photogallery);
	}

	private void setUpComponents(){
		// Any failure here, such as missing extras, is printed and leaves the pager with no
		// adapter.
		try{
			CustomViewPager gallery = (CustomViewPager)findViewById(R.id.photogallery_viewpager);
			pl = getIntent().getExtras().getStringArrayList("PicLinks");
			pc = getIntent().getExtras().getStringArrayList("PicCaps");
			PhotoGalleryAdapter gAdapter = new PhotoGalleryAdapter(this, pl, pc);
			gallery.setAdapter(gAdapter);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// comScore is told about foreground changes only when the resource flag reads "true".
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))comScore.onEnterForeground();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))comScore.onExitForeground();
	}


	@Override
	public void backButton() {
		this.finish();
		overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
	}

}
