/*
 * Supplies one carousel page per media item: a large image with a playlist button and, for videos,
 * a play icon. instantiateItem inflates the page and sets side margins by orientation.
 * checkPlaylistArchives, addPlayButton and downloadImage then bind it by position, before the page
 * is tagged and added to the carousel. The saved-playlist list is read once in the constructor and
 * matched by link to set each button. Page and button taps read the position back from view tags
 * and report to the media or favourite listener.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.components.Carousel;
import com.sollario.phone.news12.components.CarouselPagerAdapter;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.ScreenDimensions;
import com.sollario.phone.news12.widget.EndlessCarousel;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class MediaTopCarouselAdapter extends CarouselPagerAdapter {

	protected ArrayList<CO_MediaItem> _viewData; 
	protected String fileName = "Saved_";
	protected float _density;
	/**
	 * Read from "Saved_Photos" or "Saved_Videos" in the constructor. setViewData does not reload
	 * it.
	 */
	protected ArrayList<CO_MediaItem> _playlistData;
	protected Listeners.FavouriteSelectedListener _fSL;
	protected boolean isPhoto;
	protected Listeners.MediaSelectedListener mSL;

	public MediaTopCarouselAdapter(Context contexts, JSONArray masterData, ArrayList<CO_MediaItem> viewDatas, boolean isPhotos, Listeners.FavouriteSelectedListener fSL, Listeners.MediaSelectedListener mediaLS){
		super(contexts, masterData);

		_viewData = viewDatas;
		mSL = mediaLS;
		isPhoto = isPhotos;
		_fSL = fSL;
		
		_density = contexts.getResources().getDisplayMetrics().density;
		
		PlaylistGetItems getlist = new PlaylistGetItems(contexts);
        if(isPhotos){
        	_playlistData = getlist.getMediaItem(fileName+"Photos");
        } else{
        	_playlistData = getlist.getMediaItem(fileName+"Videos");
        }
	}

	/**
	 * Replaces only the list. getCount follows the new size, and pages already built keep their
	 * old bindings.
	 */
	public void setViewData(ArrayList<CO_MediaItem> viewDatas){
		_viewData = viewDatas;
	}
	
	@Override
	public int getCount() {
		// One page per item, so an empty list gives zero pages.
		return _viewData.size();
	}
	
	@Override
	public Object instantiateItem(View collection, int position){
		View container = null;
		
		try {
			// The inflated root is the page object. destroyItem and isViewFromObject cast it to
			// RelativeLayout, so the layout's root must be one.
			container = LayoutInflater.from(context).inflate(R.layout.listitem_photos_topcarousel, null);
			if(_viewData.size() > 0){
				// Carousel Item image
				ImageView iv = (ImageView)container.findViewById(R.id.photoItem_img);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
					// Each side margin is half of (portrait height - portrait width), times
					// density. With a 640 x 360 portrait and density 2.0, (640 - 360) / 2 = 140,
					// so 280 px per side and 560 px narrower overall.
					lp.leftMargin = (int) (((ScreenDimensions.portrait.height-ScreenDimensions.portrait.width)/2)*_density);
					lp.rightMargin = (int) (((ScreenDimensions.portrait.height-ScreenDimensions.portrait.width)/2)*_density);
				} else{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
					lp.leftMargin = 0;
					lp.rightMargin = 0;
				}
				
				// Binds the button, the play icon and the image before the tag is set and the view
				// is added.
				checkPlaylistArchives(position, container);
				addPlayButton(container);
				downloadImage(iv, position);

				container.setOnClickListener(new View.OnClickListener(){
					
		            @Override
		            public void onClick(View v){
						 int pos = (Integer) v.getTag();
						 onCarouselItemClicked(pos);
					}
				});
				
				// The click listener above reads this tag, so taps report the page's position in
				// _viewData.
				container.setTag( position);
				((EndlessCarousel) collection).addView(container, 0);
			} else{
				((EndlessCarousel) collection).addView(container, 0);
			}

	        
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null instead of a page view. No page is added if the failure
			// happens before addView.
			return null;
		}

		return container;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view){
		((Carousel) collection).removeView((RelativeLayout)view);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object){
		return view == ((RelativeLayout)object);
	}
	
	protected void checkPlaylistArchives(int position, View container){
		try {
			ImageButton button = (ImageButton) container.findViewById(R.id.photoItem_sharebtn);
			// Keeps the last saved item whose link matches. Any match turns the button into a
			// non-clickable blue icon.
			CO_MediaItem thisMedia = ((ArrayList<CO_MediaItem>) _viewData).get(position);
			int cnt1 = -1;
			int listL1 = _playlistData.size();
			for (int i = 0; i < listL1; i++) {
				if (_playlistData.get(i).link.equals(thisMedia.link)) {
					cnt1 = i;
				}
			}

			if (cnt1 != -1) {				
				button.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
				button.setClickable(false);
			} else {
				button.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_playlist));
				button.setClickable(true);
				button.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v){
						// pos is the page position from the button's tag.
						int pos = (Integer) v.getTag();
						 CO_MediaItem item = _viewData.get(pos);
						_fSL.FavouriteSelected(item.link, v);
					}
				});
				button.setTag(position);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void addPlayButton(View container){
		try {
			ImageView button = (ImageView) container.findViewById(R.id.photoItem_playbtn);
			// GONE removes the icon from layout for photos instead of only hiding it.
			if(isPhoto){
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void downloadImage(ImageView iv, int position){
		try {
			CO_MediaItem thisPhoto = _viewData.get(position);
		
			// With no image object, no drawable is set here and the view keeps what the layout
			// gives it.
			if(thisPhoto.image != null ){
				// Prefers the large path, then the search path. Unlike the grid, null paths are
				// checked before comparing with "".
				if(thisPhoto.image.imagePath_Large != null && (!thisPhoto.image.imagePath_Large.equals(""))){
					String thisImage = thisPhoto.image.imagePath_Large;
					//Pull Image from network
					iv.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
					((News12Application)context.getApplicationContext()).loadImage(iv, thisImage);
					iv.setTag(thisImage);
				} else if(thisPhoto.image.imagePath_Search != null && (!thisPhoto.image.imagePath_Search.equals(""))){
					String thisImage = thisPhoto.image.imagePath_Search;
					iv.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
					((News12Application)context.getApplicationContext()).loadImage(iv, thisImage);
				} else{
					iv.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_small));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void onCarouselItemClicked(int position){
		// position is the page index stored in the container's tag.
		mSL.MediaItemSelected(_viewData.get(position));
	}
}
