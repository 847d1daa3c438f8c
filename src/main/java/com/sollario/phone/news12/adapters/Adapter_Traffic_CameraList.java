/*
 * Shows a list of traffic cameras, each with a thumbnail, a name and an optional favourite button.
 * Cameras whose webid appears in myCameras get a blue, non-clickable icon. For the rest, a shared
 * listener reads the row position from the button's tag, looks up the camera in useTheseCameras
 * and passes both to the Camera_AddListener given at construction.
 */
package com.sollario.phone.news12.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.sollario.phone.news12.News12Application;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Adapter_Traffic_CameraList extends BaseAdapter {

	public ArrayList<CO_TrafficCam> useTheseCameras;
	public ArrayList<CO_TrafficCam> myCameras;
	public boolean displayFavouriteBtn = true;
	
	private Camera_AddListener _listener;
	private View.OnClickListener _favClick;
	private ViewGroup.LayoutParams lp;
	
	public Adapter_Traffic_CameraList(ArrayList<CO_TrafficCam> cams, ArrayList<CO_TrafficCam> myCams, boolean displayFavBtn, Camera_AddListener listener){
		useTheseCameras = cams;
		myCameras = myCams;
		displayFavouriteBtn = displayFavBtn;
		_listener = listener;
		
		lp = new ViewGroup.LayoutParams(20, 20);
		
		// Without a listener no click handler is made, so non-favourite buttons stay clickable but
		// have no listener attached.
		if(_listener!=null){
			_favClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.addToFavorites((ImageView) v, useTheseCameras.get((Integer)v.getTag()));
				}
			};
		}
	}
	
	@Override
	public int getCount() {
		return useTheseCameras.size();
	}

	@Override
	public Object getItem(int pos) {
		return useTheseCameras.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup container) {
		try{
			CamListViewHolder vh;
			// Child views are found once per inflation and kept in the holder; recycled rows reuse
			// it.
			if(convertView==null){
				vh = new CamListViewHolder();
				convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.listitem_traffic_cam, container, false);
				vh.thumb = (ImageView) convertView.findViewById(R.id.traffic_camitem_thumb);
				vh.name = (TextView) convertView.findViewById(R.id.traffic_camitem_name);
				vh.favBtn = (ImageView) convertView.findViewById(R.id.traffic_camitem_favBtn);
				convertView.setTag(vh);
			}else{
				vh = (CamListViewHolder) convertView.getTag();
			}
			CO_TrafficCam cam = (CO_TrafficCam) getItem(pos);
			
			// An empty halfimage shows the small placeholder instead of loading from the network.
			if(!cam.halfimage.equals("")){
				((News12Application)container.getContext().getApplicationContext()).loadImage(vh.thumb, cam.halfimage);
			}else{
				vh.thumb.setImageResource(R.drawable.placeholder_small);
			}
			
			vh.name.setText(cam.name);
			
			// Position is stored on every bind because a recycled button would otherwise keep an
			// older row's position for the click listener.
			vh.favBtn.setTag(pos);
			if(displayFavouriteBtn){
				vh.favBtn.setVisibility(View.VISIBLE);
				if(checkIsFavourite(cam)){
					vh.favBtn.setClickable(false);
					vh.favBtn.setOnClickListener(null);
					vh.favBtn.setImageResource(R.drawable.icon_small_playlist_unpressed_blue);
				}else{
					vh.favBtn.setClickable(true);
					vh.favBtn.setOnClickListener(_favClick);
					vh.favBtn.setImageResource(R.drawable.icon_playlist);
				}
			}else{
				vh.favBtn.setVisibility(View.GONE);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	private class CamListViewHolder{
		public ImageView thumb;
		public TextView name;
		public ImageView favBtn;
	}
	
	/**
	 * Scans myCameras in order, comparing webid, and stops at the first match; an empty list gives
	 * false. The scan runs on every row bind.
	 */
	private boolean checkIsFavourite(CO_TrafficCam currentCam){
		boolean isFav = false;
		
		int camSize = myCameras.size();
		for(int i=0; i<camSize; i++){
			CO_TrafficCam cam = myCameras.get(i);
			if(cam.webid.equals(currentCam.webid)){
				isFav = true;
				break;
			}
		}
		
		return isFav;
	}
	
	/**
	 * Receives the tapped favourite button together with the camera shown in that row.
	 */
	public interface Camera_AddListener{
		public void addToFavorites(ImageView btn, CO_TrafficCam cam);
	}
}
