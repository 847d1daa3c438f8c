/*
 * Binds one carousel page's grid cells to a slice of a shared media list: itemsPerPage cells
 * starting at startPosition. Each cell gets a headline and a thumbnail sized by orientation and
 * density. Videos also get a play icon. A playlist button shows whether the item's link is in a
 * saved list read once in the constructor. Cell and button clicks read the absolute list index
 * back from the view tag, then pass the item to the media listener or its link to the favourite
 * listener.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class MediaGridAdapter extends BaseAdapter{

	private Context _context;
	/**
	 * Index in _viewData of this page's first cell. Grid positions are offsets from it.
	 */
	private int startPosition;
	protected ArrayList<CO_MediaItem> _viewData;
	protected String fileName = "Saved_";
	private float _density;
	/**
	 * Read from "Saved_Photos" or "Saved_Videos" depending on isPhotos. No other method reloads
	 * it, so each cell's saved state is checked against this list.
	 */
	protected ArrayList<CO_MediaItem> _playlistData;
	private int itemLayout;
	private Listeners.FavouriteSelectedListener _fSL;
	protected Listeners.MediaSelectedListener _mSL;
	private Boolean isPhoto;
	private int itemsPerPage;
	
	public MediaGridAdapter(Context context, ArrayList<CO_MediaItem> viewData, int i, int itemspp, Boolean isPhotos, Listeners.MediaSelectedListener mSL, Listeners.FavouriteSelectedListener fSL){
		_context = context;
		startPosition = i;
		_viewData = viewData;
		itemLayout = R.layout.listitem_mediagrid_item;
		Log.d("SAm","MediaGrid");
		itemsPerPage = itemspp;
		isPhoto = isPhotos;
		_mSL = mSL;
		_fSL = fSL;
		
		_density = _context.getResources().getDisplayMetrics().density; 
		
		PlaylistGetItems getlist = new PlaylistGetItems(context);
        if(isPhotos){
        	_playlistData = getlist.getMediaItem(fileName+"Photos");
        } else{
        	_playlistData = getlist.getMediaItem(fileName+"Videos");
        }
	}
	
	@Override
	public int getCount(){
		// Returns the page size passed in, not the list length, so the caller must pass a reduced
		// count for the last page.
		return itemsPerPage;
	}

	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Compares the page-relative position with the whole list size. A position at or past that
		// size yields a null view.
		if(position < _viewData.size()){
		
			// A view is inflated when none is recycled, or for a cell past the end so that it stays
			// blank. Every view is then bound to the item at its position.
			if (convertView == null || startPosition + position >= _viewData.size()) {
				convertView = LayoutInflater.from(_context).inflate(
						itemLayout, null);
			}
				try {
					// An index past the end throws here, and the catch leaves the freshly inflated
					// cell unbound.
					CO_MediaItem currentItem = _viewData.get(startPosition + position);
					// Video Label
					TextView tv = (TextView) convertView.findViewById(R.id.photoItem_txt);
					tv.setText(currentItem.headline);
					tv.setTextColor(_context.getResources().getColor(R.color.black));
					// Video Image
					ImageView iV = (ImageView) convertView.findViewById(R.id.photoItem_img);
					RelativeLayout.LayoutParams lllP = (RelativeLayout.LayoutParams) iV.getLayoutParams();
					// With density 2.0, landscape gives 200 x 115 dp = 400 x 230 px, and portrait
					// gives 452 x 260 px.
					if(_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						//115, 200
						lllP.height = (int) (115 * _density);
						lllP.width = (int) (200 * _density);
					} else{
						//130, 226
						lllP.height = (int) (130 * _density);
						lllP.width = (int) (226 * _density);
					}
					// Video Play Button
					ImageView playBtn = (ImageView) convertView.findViewById(R.id.photoItem_playbtn);
					if(isPhoto == true){
						playBtn.setVisibility(RelativeLayout.GONE);
					} else{
						playBtn.setVisibility(RelativeLayout.VISIBLE);
					}

					// Prefers the small path, then the search path, else the placeholder. Both
					// paths are compared with "", so an item with an image needs non-null paths
					// here.
					if(currentItem.image != null){
						if(!currentItem.image.imagePath_Small.equals("")){
							((News12Application)_context.getApplicationContext()).loadImage(iV, currentItem.image.imagePath_Small);
						} else if(!currentItem.image.imagePath_Search.equals("")){
							((News12Application)_context.getApplicationContext()).loadImage(iV, currentItem.image.imagePath_Search);
						} else{
							iV.setImageResource(R.drawable.placeholder_small);
						}
					} else {
						iV.setImageResource(R.drawable.placeholder_small);
					}
					
					// Button
					checkPlaylistArchives(position, convertView);
					
					// The listener reads the tag only when the cell is clicked, so it gets the
					// absolute index set below. A recycled view gets a new listener and tag on
					// each bind.
					convertView
							.setOnClickListener(new View.OnClickListener(){
							
					            @Override
					            public void onClick(View v){
								    int pos = (Integer) v.getTag();
								    onMediaItemClicked(pos);
								}
							});
					
					convertView.setTag(startPosition + position);

				} catch (Exception e) {
					e.printStackTrace();
				}
			view = convertView;
		}
		return view;
	}
	
	protected void checkPlaylistArchives(int position, View convertView){
		try {
			ImageButton favouriteBtn = (ImageButton) convertView.findViewById(R.id.photoItem_sharebtn);
			// Scans every saved item and keeps the last index whose link matches. Saved items must
			// have non-null links for equals to be called on them.
			CO_MediaItem thisMedia = ((ArrayList<CO_MediaItem>) _viewData).get(startPosition + position);
			int cnt1 = -1;
			int listL1 = _playlistData.size();
			for (int i = 0; i < listL1; i++) {
				if (_playlistData.get(i).link.equals(thisMedia.link)) {
					cnt1 = i;
				}
			}

			// Already saved: the blue icon is shown and the button is not clickable.
			if (cnt1 != -1) {
				favouriteBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
				favouriteBtn.setClickable(false);
			} else {
				favouriteBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_playlist));
				favouriteBtn.setClickable(true);
				favouriteBtn
						.setOnClickListener(new View.OnClickListener(){
					
							@Override
							public void onClick(View v){
							    int pos = (Integer) v.getTag();
							    // pos is the absolute index stored in the button's tag, so the
							    // item is taken from the full list.
							    _fSL.FavouriteSelected(_viewData.get(pos).link, v);
							}
						});
				favouriteBtn.setTag(startPosition+position);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * position is the absolute list index taken from a tag, not a grid position.
	 */
	protected void onMediaItemClicked(int position){
		CO_MediaItem item = _viewData.get(position);
		_mSL.MediaItemSelected(item);
	}
}
