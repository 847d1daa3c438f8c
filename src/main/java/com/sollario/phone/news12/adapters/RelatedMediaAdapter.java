/*
 * Binds related media items (photo galleries and videos) into list rows showing image, headline,
 * section and time, and wires each row's tap and playlist button. Gallery rows fetch the album
 * feed through PSDMMediaFeedManager and open ImageGalleryV2 with parallel lists of image paths and
 * captions. Other rows open Activity_Video with the whole item, but only when the network is
 * available. The playlist button's state comes from matching the item's link against the photo or
 * video playlist lists given at construction. The context must be an Activity, since both tap
 * paths cast it.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.util.ArrayList;

public class RelatedMediaAdapter extends BaseAdapter {
	
	private Context _context;
	/**
	 * Row data; getCount and getItem index straight into this list, so it must not be null.
	 */
	private ArrayList<CO_MediaItem> _media;
	
	/**
	 * Both playlist lists are only read, to decide the button state; they are kept by reference,
	 * so caller changes show on the next getView.
	 */
	private ArrayList<CO_MediaItem> _photosPlaylistData;
	private ArrayList<CO_MediaItem> _videosPlaylistData;

	public RelatedMediaAdapter(Context context, ArrayList<CO_MediaItem> media, ArrayList<CO_MediaItem> photosPlaylistData, ArrayList<CO_MediaItem> videosPlaylistData){
		_context=context;
		_media=media;
		_photosPlaylistData = photosPlaylistData;
		_videosPlaylistData = videosPlaylistData;
		
	}
	
	@Override
	public int getCount() {
		return _media.size();
	}

	@Override
	public Object getItem(int position) {
		return _media.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids never distinguish rows.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//Create a view if its the 1st loaded
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached, because the
			// adapter view returns the row itself.
			convertView = (View) LayoutInflater.from(_context).inflate(R.layout.relmedia_item, parent, false);
        }

		//Get Views
		ImageView relImage=(ImageView) convertView.findViewById(R.id.article_relatedmedia_image);
		ImageView relPlaylist=(ImageView) convertView.findViewById(R.id.relatedimage_playlist);
		TextView relHeadline=(TextView) convertView.findViewById(R.id.article_relatedmedia_headline);
		TextView relSection=(TextView) convertView.findViewById(R.id.article_relatedmedia_section);
		TextView relDate=(TextView) convertView.findViewById(R.id.article_relatedmedia_date);
		ImageView relVideoImage=(ImageView) convertView.findViewById(R.id.relatedimage_playvideo);
		final CO_MediaItem med = _media.get(position);
		
		((News12Application) parent.getContext().getApplicationContext()).loadImage(relImage, med.image.imagePath);
		relHeadline.setText(med.headline);
		final String relLink=med.link;
		relSection.setText(med.sectionName);
		relDate.setText(med.time);
		
		// Only content_type "imagegallery" takes the gallery path; any other value is treated as a
		// video, and a null content_type throws.
		if(med.content_type.equals("imagegallery")){
			
			relVideoImage.setVisibility(View.GONE);
			
			onPlaylistBtnCheck(relPlaylist, "PHOTOS", med);
			
			// Listeners are set again on every bind because convertView is recycled; otherwise a
			// reused row would keep the previous item's action.
			convertView.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					downloadImages(relLink);
				}
			});			
		}
		else{
			
			relVideoImage.setVisibility(View.VISIBLE);
			
			onPlaylistBtnCheck(relPlaylist, "VIDEOS", med);
			
			convertView.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					if(PS_HttpUtils.isNetworkAvailable(_context)){
						((BaseActivity) _context).hasOpenedNewActivity = true;
						Intent intent=new Intent(_context,Activity_Video.class);
						Bundle newBundle = new Bundle();
						newBundle.putSerializable("mediaItem", med);
						intent.putExtras(newBundle);
						_context.startActivity(intent);
					}
					else{
						// Offline taps only show a short message and start nothing.
						Toast.makeText(_context, _context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
					}
				}
			});	 
		}
		
		return convertView;
	}
	
	/**
	 * Scans the whole playlist and keeps the index of the last link match, or -1 if there is none;
	 * for example, a match at index 1 of a three-item list gives 1, so the button shows as saved.
	 */
	private void onPlaylistBtnCheck(ImageView saveBtn, String type, Object obj) {
    	
    	int cnt1 = -1;
    	
    	try{
        	if (type.equals("PHOTOS")) {
				CO_MediaItem thisPhoto = (CO_MediaItem) obj;
				
	        	int listL1 = _photosPlaylistData.size();
	        	
	        	for (int i = 0; i < listL1; i++) {
	        		if (_photosPlaylistData.get(i).link.equals(thisPhoto.link)) {
	        			cnt1 = i;
	        		}
	        	}
			}
			else if (type.equals("VIDEOS")) {
				CO_MediaItem thisVideo =  (CO_MediaItem) obj;
				
	        	int listL1 = _videosPlaylistData.size();
	        	
	        	for (int i = 0; i < listL1; i++) {
	        		if (_videosPlaylistData.get(i).link.equals(thisVideo.link)) {
	        			cnt1 = i;
	        		}
	        	}
			}
        	
        	//If already saved in the Playlist
        	if (cnt1 != -1) {
        		saveBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
        		// A recycled button may still hold an older listener, but making it unclickable
        		// stops clicks reaching it.
        		saveBtn.setClickable(false);
        	} else {
        		saveBtn.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_playlist));
        		saveBtn.setClickable(true);
				// The listener reads the type and item from view tags, set just below, so one
				// recycled button always acts on the item from its latest bind.
				saveBtn.setOnClickListener(new View.OnClickListener() {
					
	        			@Override
	        			public void onClick(View v) {
	        				String type = (String) v.getTag(R.id.tag_type);
	        				
	        				if (type.equals("PHOTOS") || type.equals("VIDEOS")) {
	        					CO_MediaItem thisPhoto = (CO_MediaItem) v.getTag(R.id.tag_object);
	        					onFavouriteMediaSelected(thisPhoto, v);
	        				}
	        			}
	        		});
        		saveBtn.setTag(R.id.tag_type, type);
        		saveBtn.setTag(R.id.tag_object, obj);
        	}
        	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Saves the item through PlaylistSaveItems; a duration other than -1 marks a video, otherwise
	 * a photo album, which decides the tracking label and messages.
	 */
	public void onFavouriteMediaSelected(final CO_MediaItem mediaItem, final View v) {
		
		try{
			
			PlaylistSaveItems saveItem = new PlaylistSaveItems(_context, new PlaylistListeners.SavedItemsChecker()  {
        		
        		@Override
        		public void onItemSaveButtonClick() {
        			
					((ImageView) v).setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
					((ImageView) v).setClickable(false);
					
					if (mediaItem.duration != -1) {
						News12_TrackingHelper.PlaylistTracking(_context, mediaItem.headline, "video");
						
						Toast.makeText(_context, "Video Added to Favorites Successfully", Toast.LENGTH_SHORT).show();
					} else {
						News12_TrackingHelper.PlaylistTracking(_context, mediaItem.headline, "photo");
						
						Toast.makeText(_context, "Photo Ablum Added to Favorites Successfully", Toast.LENGTH_SHORT).show();
					}
        		}
        		
				@Override
				public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason) {
					String message = "";
					String type = "Photo Album";
					
					if (mediaItem.duration != -1) { type = "Video"; }
					
					// Reasons other than these two leave the message empty.
					switch(reason){
						case DATAEXISTS:
							message = type + " already in Favorites";
						break;	
						case PROCESSERROR:
							message = "An Error occured attempting to save this " + type + ".  Please try again later.";
						break;					
					}
					
					Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
				}
        	});			
			
			// The item must be set before execute, which starts the save.
			saveItem.setMediaItemToBeSaved(mediaItem);
			saveItem.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the album at photoLink, then opens the gallery screen from the result.
	 */
	private void downloadImages(String photoLink){
		
		try{
			
			PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(_context);
			mediaFM.getMediaAlbumFeed(photoLink, new PSDMFeedManager.PSDMFeedListener(){

				@Override
				public void onCancelled() {
					//do nothing
				}

				@Override
				public void onSuccess(Object result) {
					CO_ImageGalleryAlbum overLord=(CO_ImageGalleryAlbum) result;			
					ArrayList<CO_ImageGalleryAlbumItem> images = overLord.images;
					
					// An album without images shows a message instead of opening an empty gallery.
					if(images.size()>0){
						// Both lists are filled in the same loop, so index i of each belongs to
						// the same image.
						ArrayList<String> picLinks=new ArrayList<String>();
						ArrayList<String> picCaptions=new ArrayList<String>();
						for(CO_ImageGalleryAlbumItem img:images){
							picLinks.add(img.image_path);
							picCaptions.add(img.caption);
						}
						
						Intent intent = new Intent(_context,ImageGalleryV2.class);
						intent.putStringArrayListExtra("PicLinks", picLinks);
						intent.putStringArrayListExtra("PicCaps", picCaptions);
						intent.putExtra("GalleryTitle",overLord.name);
						intent.putExtra("ShareLink", overLord.shareLink);
						// The omni data is cast to Serializable, so it must implement that
						// interface or this throws.
						intent.putExtra("omniData", (Serializable) overLord.omni);
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
					}
					else{
						Toast.makeText(_context, R.string.image_gallery_empty, Toast.LENGTH_SHORT).show();
					}
				
				}

				@Override
				public void onFailure(DownloaderException exception) {
					// Errors are handed to the shared handler only while a context is still held.
					if(_context!=null){
						News12ErrorHandler.handleVolleyError(_context, exception);
					}
					
				}
				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
