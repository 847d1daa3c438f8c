/*
 * Supplies rows of a thumbnail image and a title for the list form of GalleryIndicator, loading
 * images through a DrawableManager that all rows share. Each position's row view is built once and
 * cached; later getView calls reuse it, refresh its text and image, and tint it when it is the
 * selected position. setSelectedItem changes that position and redraws the list.
 */
package com.sollario.phone.news12.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.photos.CustomGalleryView;
import com.sollario.photos.DrawableManager;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IndicatorAdapter extends BaseAdapter{

	private DrawableManager dManager;
	
	private ArrayList<String> thumbnails;
	private ArrayList<String> titles;
	private Context mParent;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedIndex = -1;
	private ArrayList<View> views;
	/**
	 * Maps a list position to the index of its cached row in views.
	 */
	private HashMap<Integer,Integer> mIdToPosition;
	
	public IndicatorAdapter(Context parent, DrawableManager dMan, ArrayList<String> thumbs, ArrayList<String> titleArray)
	{
		thumbnails = thumbs;
		titles = titleArray;
		mParent = parent;
		dManager = dMan;
		views = new ArrayList<View>();
		mIdToPosition = new HashMap<Integer, Integer>();

	}
	
	/**
	 * Same as the other constructor but creates its own DrawableManager from the context.
	 */
	public IndicatorAdapter(Context parent, ArrayList<String> thumbs, ArrayList<String> titleArray, String storageDir)
	{
		thumbnails = thumbs;
		titles = titleArray;
		mParent = parent;
		dManager = new DrawableManager(parent);
		views = new ArrayList<View>();
		mIdToPosition = new HashMap<Integer, Integer>();
		
	}
	
	@Override
	public int getCount() {
		
		// The count comes from titles, so thumbnails needs at least as many entries, since getView
		// reads the same position from both lists.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {

		// Only positions getView has already built have an entry in mIdToPosition.
		return views.get(mIdToPosition.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		
		if(position<titles.size()){
			boolean exists = mIdToPosition.containsKey(position);
			// A row is inflated once per position and kept in views; later calls reuse it.
			// convertView is not reused.
			if(exists)
			{
				v = views.get(mIdToPosition.get(position));
			}
			else
			{
			v = LayoutInflater.from(mParent).inflate(R.layout.indicator_item, null);
			
			CustomGalleryView iv = (CustomGalleryView) v.findViewById(R.id.indicatorItemImg);
			iv.setUp(mParent, dManager);
			iv.setBackgroundResource(R.drawable.imageborder);
			views.add(v);
			mIdToPosition.put(position, (views.size() - 1));
			}
			
			TextView tv = (TextView) v.findViewById(R.id.indicatorItemText);
			tv.setText(titles.get(position));
			
			// A thumbnail of exactly one space marks a missing image, and the small placeholder
			// drawable is loaded instead.
			if(!thumbnails.get(position).equals(" "))
			{
				((CustomGalleryView) v.findViewById(R.id.indicatorItemImg)).loadImage(thumbnails.get(position),1,true);
			}
			else
			{
				((CustomGalleryView) v.findViewById(R.id.indicatorItemImg)).loadImage(R.drawable.placeholder_small);
			}
			
			// The background is set on every call, so a reused row loses the highlight once
			// another row is selected.
			if(position == selectedIndex)
			{
				v.setBackgroundColor(Color.argb(255, 100, 168, 209));
			}
			else
			{
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		return v;
	}
	
	//Called from GalleryIndicator.java
	public void setSelectedItem(int position)
	{
		// notifyDataSetChanged makes the list call getView again, which moves the highlight to the
		// new position.
		selectedIndex = position;
		notifyDataSetChanged();
	}


}
