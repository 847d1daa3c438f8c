/*
 * Backs a list of saved traffic cameras: each row shows a thumbnail, the camera name and a delete
 * button. A thumbnail is loaded through the application object, or a placeholder is shown when the
 * camera has no image. The delete button's tag holds its row position, and one shared click
 * listener reads that tag back to hand the matching camera to the listener given at construction.
 * The adapter holds the caller's list itself, so changes to that list show up only after the
 * adapter is notified.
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

public class Adapter_Traffic_MyCameras extends BaseAdapter{

	public ArrayList<CO_TrafficCam> _myCameras;
	private MyCamera_DeleteListener _deleteListener;
	/**
	 * Created only when a delete listener is supplied; otherwise it stays null and delete buttons
	 * get no click handler.
	 */
	private View.OnClickListener _deleteBtnClick;

	public Adapter_Traffic_MyCameras(ArrayList<CO_TrafficCam> myCameras, MyCamera_DeleteListener deleteListener){
		this._myCameras = myCameras;
		
		_deleteListener = deleteListener;
		if(_deleteListener != null){
			_deleteBtnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the Integer row position set in getView, so this picks the camera
					// currently shown in that row.
					_deleteListener.deleteThisCamera(_myCameras.get((Integer)v.getTag()));
				}
			};
		}

	}

	@Override
	public int getCount() {
		return _myCameras.size();
	}

	@Override
	public Object getItem(int pos) {
		return _myCameras.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		CamListMyCamViewHolder vh;
		if(convertView == null){
			vh = new CamListMyCamViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_traffic_mycam, parent, false);
			vh.thumb = (ImageView)convertView.findViewById(R.id.traffic_camitem_thumb);
			vh.name = (TextView)convertView.findViewById(R.id.traffic_camitem_name);
			vh.deleteBtn = (ImageView)convertView.findViewById(R.id.delete_btn);
			// Set once at inflation because the same listener object serves every row; only the
			// button's tag changes per row.
			vh.deleteBtn.setOnClickListener(_deleteBtnClick);
			convertView.setTag(vh);
		}else{
			vh = (CamListMyCamViewHolder) convertView.getTag();
		}

		CO_TrafficCam cam = (CO_TrafficCam)getItem(pos);

		// An empty halfimage means the camera has no thumbnail; a null halfimage would throw here.
		if(!cam.halfimage.equals("")){
			((News12Application)parent.getContext().getApplicationContext()).loadImage(vh.thumb, cam.halfimage);
		}else{
			vh.thumb.setImageResource(R.drawable.placeholder_small);
		}

		vh.name.setText(cam.name);
		// Re-tagged on every bind because recycled rows move; a row first inflated for position 0
		// and reused for position 4 must delete camera 4.
		vh.deleteBtn.setTag(pos);

		return convertView;
	}

	public class CamListMyCamViewHolder{
		public ImageView thumb, deleteBtn;
		public TextView name;
	}

	public interface MyCamera_DeleteListener{

		public void deleteThisCamera(CO_TrafficCam deleteThis);

	}
}
