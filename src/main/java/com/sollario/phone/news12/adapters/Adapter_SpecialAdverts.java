/*
 * Builds the list adapter for special adverts. When there is more than one advert, a header row
 * with the section name takes position 0 and advert rows shift down by one; with zero or one
 * advert there is no header. getView binds a thumbnail, text and type icon for each advert row.
 * The click and share listeners come from the caller through public fields and are attached at
 * bind time, so rows bound before they are set get none. Each row carries its advert under the
 * R.id.currentadvert tag so advertOnClickListener can tell which advert was tapped.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_AdvertObject;
import com.example.news12volleydownloader.customobjects.CO_AdvertPage;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

/**
 * Adapter to display the list of special adverts <br><br>
 * This adapter will inflate and populate two different views depending on the position of 
 * the list item inside the ListView
 */

public class Adapter_SpecialAdverts extends BaseAdapter {
	
	private Context context;
	private String sectionName;
	private ArrayList<CO_AdvertObject> adverts; 
	private CO_AdvertPage advertPage;
	private CO_AdvertObject currentAdvert;
	public CO_Alerts alerts;
	private static final int REFRESH_KILL = 5891;
	
	/**
	 * Attached to every advert row; the bound advert is on the row under R.id.currentadvert.
	 */
	public View.OnClickListener advertOnClickListener;
	/**
	 * The same listener object is set on the share button of every advert row.
	 */
	public View.OnClickListener shareBtnClicked;
	
	// =================================================
	// Constructor ---------------------------------------
	// =================================================
	
	public Adapter_SpecialAdverts(Context context, CO_AdvertPage advertPage, String sectionName) {
		super();
		
		this.context = context;
		// Refers to the page's own list, so getCount reflects any later change to it.
		this.adverts = advertPage.advertList;
		this.advertPage = advertPage;
		this.sectionName = sectionName;
	}
	
	// =================================================
	// Adapter methods -------------------------------
	// =================================================
	
	@Override
	public int getCount() {
		// With more than one advert, the header takes a row of its own.
		return adverts.size() > 1 ? adverts.size() + 1 : adverts.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Takes a raw list index; getView subtracts one for rows below the header.
		return adverts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override   
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// Matches getCount: a header row exists only with more than one advert.
		if(adverts.size() > 1) {
			return position == 0 ? 1 : 0;
		} else {
			return 0;
		}
	}
	
	private class specialAdvertsViewHolder {
        public TextView _textView;
        public CO_AdvertObject _data;
        public ImageView mImageView;
        public ImageView mIcon;
        public ImageView mShareBtn;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		specialAdvertsViewHolder vh = new specialAdvertsViewHolder();
		if (convertView == null) {
			
			if(getItemViewType(position) == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_specialadverts, parent, false);
				
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.header_specialadvert, parent, false);
			}
		} else {
			vh = (specialAdvertsViewHolder) convertView.getTag();
		}
		if(getItemViewType(position) == 0) {
						
			// With 3 adverts the count is 4: position 1 maps to advert 0 and position 3 to advert
			// 2. With one advert there is no header, so position 0 maps to advert 0.
			if(position>0){
				currentAdvert = (CO_AdvertObject) getItem(position-1);
			} else {
				currentAdvert = (CO_AdvertObject) getItem(position);
			}
			vh.mImageView = (ImageView) convertView.findViewById(R.id.specialadvert_thumb);
			
			vh._textView = (TextView) convertView.findViewById(R.id.specialadvert_description);
			vh.mIcon = (ImageView) convertView.findViewById(R.id.specialadvert_icon);
			vh.mShareBtn = (ImageView) convertView.findViewById(R.id.specialadvert_sharebtn);
			
			vh.mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.feature_placeholder));
			
			if(currentAdvert.image != null) {
				String imageUrl = "";
				if(!currentAdvert.image.imagePath_Large.equals("")) {				
					imageUrl = currentAdvert.image.imagePath_Large;					
				} else if(!currentAdvert.image.imagePath_Small.equals("")) {
					imageUrl = currentAdvert.image.imagePath_Small;					
				} else if(!currentAdvert.image.imagePath_List.equals("")) {
					imageUrl = currentAdvert.image.imagePath_List;
				}
				if(!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
					imageUrl = "http://cdn.media-host.example".concat(imageUrl);	
				}
				
				((News12Application)parent.getContext().getApplicationContext()).loadImage(vh.mImageView, imageUrl);
			}
			
			// Weblinks show the title. Other types show the headline and fall back to the title
			// when it is null or empty. Only weblink, video and imagegallery get an icon.
			if(currentAdvert.content_type.equals("weblink")) {
				vh._textView.setText(currentAdvert.title);
				vh.mIcon.setImageResource(R.drawable.icon_bluecircle_weblink);
				vh.mIcon.setVisibility(View.VISIBLE);
			} else if(currentAdvert.content_type.equals("video")) {
				String text = currentAdvert.headline;
				if(text == null || text.equals("")){
					text = currentAdvert.title;
				}
				vh._textView.setText(text);
				vh.mIcon.setImageResource(R.drawable.icon_play_video);
				vh.mIcon.setVisibility(View.VISIBLE);
			} else if(currentAdvert.content_type.equals("imagegallery")) {
				String text = currentAdvert.headline;
				if(text == null || text.equals("")){
					text = currentAdvert.title;
				}
				vh._textView.setText(text);
				vh.mIcon.setImageResource(R.drawable.icon_bluecircle_photo);
				vh.mIcon.setVisibility(View.VISIBLE);
			} else {
				String text = currentAdvert.headline;
				if(text == null || text.equals("")){
					text = currentAdvert.title;
				}
				vh._textView.setText(text);
				vh.mIcon.setVisibility(View.GONE);
			}
			vh.mShareBtn.setOnClickListener(shareBtnClicked);
			
			if(StaticUtils.getScreenDensity((Activity) context).equals("DENSITY_XXHIGH"));
			
			vh._data = currentAdvert;
			
			convertView.setOnClickListener(advertOnClickListener);
			// Keyed tag, so it is kept alongside the holder set as the plain tag below.
			convertView.setTag(R.id.currentadvert, currentAdvert);
			
		} else {
			// Header row: only the section name is bound.
			vh._textView = (TextView) convertView.findViewById(R.id.specialadvertheader_title);
			vh._textView.setText(sectionName);		
		}
		
		convertView.setTag(vh);
		return convertView;
	}
}
