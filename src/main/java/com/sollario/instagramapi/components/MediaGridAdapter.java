/*
 * Backs a grid with a list of InstaGramPicture items: each cell is inflated from one layout, its
 * image is loaded from the picture's thumbnail URL through UrlImageViewHelper and its text shows
 * the caption. The list must be set through setPictures before the grid asks for a count, since
 * getCount reads it with no null check.
 */
package com.sollario.instagramapi.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.instagramapi.R;

import java.util.ArrayList;

public class MediaGridAdapter extends BaseAdapter {
	protected ArrayList<InstaGramPicture> pictures;
 
	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int iPosition) {
		return pictures.get(iPosition);
	}

	@Override
	public long getItemId(int iPosition) {
		// The position doubles as the id, so an id names a slot rather than a particular picture.
		return iPosition;
	}

	@Override
	public View getView(int iPosition, View convertView,ViewGroup parent) {
		try{
			// Inflate only when no recycled view is offered; a recycled cell is simply rebound
			// below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.instagram_griditem_picture, parent, false);
			}
			InstaGramPicture picture = (InstaGramPicture)getItem(iPosition);
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.instagram_gridItemPicture_imageView);
			UrlImageViewHelper.setUrlDrawable(imageView, picture.thumbnailUrl);
			
			TextView textView = (TextView) convertView.findViewById(R.id.instagram_gridItemPicture_textView);
			textView.setText(picture.text);
		}catch(Exception ex){
			// A failure while binding is only printed, and the view, possibly partly bound, is
			// still returned.
			ex.printStackTrace();
		}
		return convertView;
	}

	public ArrayList<InstaGramPicture> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<InstaGramPicture> pictures) {
		// The caller's list is kept by reference, not copied.
		this.pictures = pictures;
		this.notifyDataSetChanged();
	}
}
