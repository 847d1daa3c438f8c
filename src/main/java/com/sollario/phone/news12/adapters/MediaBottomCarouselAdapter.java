/*
 * Splits a media list into carousel pages, each a grid of up to a set number of items. getCount
 * divides the list size by the page size and rounds up. instantiateItem builds each page and hands
 * a window of the same list to a MediaGridAdapter through setupGrid. itemsPerPage is shared state:
 * instantiateItem resets it and, for the final page, lowers it before setupGrid reads it, so
 * setupGrid depends on that order.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;

import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.sollario.phone.news12.components.Carousel;
import com.sollario.phone.news12.components.CarouselPagerAdapter;
import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class MediaBottomCarouselAdapter extends CarouselPagerAdapter{
	
	protected int itemsPerPage;
	/**
	 * Full page size. Unlike itemsPerPage it is never lowered for the last page, so it drives the
	 * page count and the page offsets.
	 */
	private int maxItems;
	protected ArrayList<CO_MediaItem> viewData; 
	protected Boolean isPhoto = false;
	protected Listeners.MediaSelectedListener mSL;
	protected Listeners.FavouriteSelectedListener _fSL;

	public MediaBottomCarouselAdapter(Context contexts, JSONArray masterData, ArrayList<CO_MediaItem> viewDatas, int itemspp, boolean isPhotos, Listeners.FavouriteSelectedListener fSL, Listeners.MediaSelectedListener mediaSL){
		super(contexts, masterData);

		this.itemsPerPage = itemspp;
		this.maxItems = itemspp;
		this.viewData = viewDatas;
		this.isPhoto = isPhotos;
		_fSL = fSL;
		mSL = mediaSL;

		// Asking for 6 per page with only 3 items lowers both limits to 3, which gives exactly one
		// page.
		if(itemspp > viewDatas.size()){
			this.itemsPerPage = viewDatas.size();
			this.maxItems = viewDatas.size();
		}
	}
	
	@Override
	public int getItemPosition(Object object){
	     // POSITION_NONE marks every page object as absent, so pages are built afresh rather than
	     // kept after setArray swaps the list.
	     return POSITION_NONE;
	}

	@Override
	public int getCount() {

		// Divides as doubles and rounds up: 10 items at 4 per page gives ceil(2.5) = 3 pages. An
		// empty list makes maxItems 0, and 0.0/0.0 is NaN, which casts to 0 pages.
		double pageCount = Math.ceil(Double.parseDouble(Integer.toString(viewData.size()))/Double.parseDouble(Integer.toString(maxItems)));
		return (int)pageCount;
	}
	
	/**
	 * Applies the same clamp as the constructor. Nothing here rebuilds pages that are already
	 * shown.
	 */
	public void setArray(ArrayList<CO_MediaItem> data, int items){
		this.viewData = data;
		itemsPerPage = items;
		this.maxItems = items;

		if(itemsPerPage > viewData.size()){
			this.itemsPerPage = viewData.size();
			this.maxItems = viewData.size();
		}
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((Carousel) container).removeView((FrameLayout)view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the FrameLayout itself, so an identity
		// check pairs a view with its page.
		return view == ((FrameLayout)object);
	}

	@Override
	public Object instantiateItem(View collection, int position)
	{
		FrameLayout container = new FrameLayout(context);
		
		try {
			container.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
			
			if(viewData.size() > 0){
				View ourLayout = LayoutInflater.from(context).inflate(R.layout.listitem_photos_bottomcarousel, null);
				container.addView(ourLayout);
				
				GridView MyGrid = (GridView) ourLayout.findViewById(R.id.photoGrid);
				
				int thisCount = 0;
				// Resets the page size, because an earlier call for the last page may have lowered
				// this shared field.
				itemsPerPage = maxItems;
				if(position != 0){
					// the last page only holds the remaining items
					if((itemsPerPage*position)+itemsPerPage > viewData.size()){
						// With 10 items at 4 per page, position 2 gives 8 + 4 > 10, so
						// itemsPerPage = 10 - 8 = 2 and thisCount = (4 - 2) * 2 = 4.
						itemsPerPage = (viewData.size()- (maxItems*position));
						thisCount = (maxItems - itemsPerPage)*position;
					}
				}
				setupGrid(MyGrid, position, thisCount); 
			}

	        ((Carousel) collection).addView(container, 0);
		}

		catch (Exception e) {
			// Failures are only printed. The container is still returned, possibly without its
			// grid or without having been added to the carousel.
			e.printStackTrace();
		}
		return container;
	}
	
	protected void setupGrid(GridView mygrid, int position, int thisCount){
		try{
			// The start index itemsPerPage*position + thisCount equals maxItems*position. For the
			// last-page example it is 2*2 + 4 = 8; on full pages thisCount is 0.
			MediaGridAdapter gridAdapter = new MediaGridAdapter(context, viewData, (itemsPerPage*position+thisCount), itemsPerPage, isPhoto, mSL, _fSL);
			mygrid.setAdapter(gridAdapter);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected void onMediaItemClicked(int position){
		CO_MediaItem item = viewData.get(position);
		mSL.MediaItemSelected(item);
	}
}
