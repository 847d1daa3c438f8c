/*
 * Fills grid cells for either media items or live feed sections, depending on which constructor
 * built the adapter. The media constructor sets mediaItems and leaves liveSections null, and the
 * live constructor does the reverse. getCount, getItem and getView test mediaItems for null to
 * pick the branch. Each cell shows a thumbnail loaded through the application's loadImage, a
 * caption and a badge, and stores its position as an Integer tag so shared click listeners can
 * find the item. For media cells, onPlaylistBtnCheck compares the item's link against the caller's
 * playlist lists to show the save button either as already saved or as clickable.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sentinelbd.news12.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Photo_Video_Adapter extends BaseAdapter {
    Context mContext;
    ArrayList<CO_MediaItem> mediaItems;
    private ArrayList<CO_LiveFeedSection> liveSections;
    ArrayList<String> picLinks;
    ArrayList<CO_ImageGalleryAlbumItem> images;

    /**
     * These lists are read on every media getView, so items the caller adds to them change the
     * save button on the next redraw.
     */
    public ArrayList<CO_MediaItem> _photosPlaylistData;
    public ArrayList<CO_MediaItem> _videosPlaylistData;
    public ArrayList<CO_HeadlinesItem> _articlesPlaylistData;


    /**
     * One listener per kind is shared by all cells; the Integer position tag set in getView tells
     * it which cell was tapped.
     */
    private View.OnClickListener videoItemClicked;
    private View.OnClickListener liveItemClicked;
    private View.OnClickListener photoItemClicked;
    private View.OnClickListener saveItemClicked;

    public HashMap<Response.Listener<Bitmap>, Object[]> imageUrls;

    /**
     * Uses vidItems.contents as the item list and leaves liveSections null, so the media branch
     * runs everywhere.
     */
    public Photo_Video_Adapter(Context context, CO_MediaFront vidItems, ArrayList<CO_HeadlinesItem> articlesPlaylistData, ArrayList<CO_MediaItem> photosPlaylistData,
                               ArrayList<CO_MediaItem> videosPlaylistData, View.OnClickListener onVidClick,
                               View.OnClickListener onPhoClick, View.OnClickListener onSaveClick){
        mContext = context;
        mediaItems = vidItems.contents;
        _articlesPlaylistData = articlesPlaylistData;
        _photosPlaylistData = photosPlaylistData;
        _videosPlaylistData = videosPlaylistData;
        videoItemClicked = onVidClick;
        photoItemClicked = onPhoClick;
        saveItemClicked = onSaveClick;
        imageUrls = new HashMap<>();
    }

    /**
     * Leaves mediaItems and the playlist lists null; only the live branch runs, and that branch
     * hides the save button without calling onPlaylistBtnCheck.
     */
    public Photo_Video_Adapter(Context context, ArrayList<CO_LiveFeedSection> liveSections, View.OnClickListener onLiveClick){
        mContext = context;
        this.liveSections = liveSections;
        liveItemClicked = onLiveClick;
        imageUrls = new HashMap<>();
    }

    /**
     * The media list takes priority when set; otherwise the live list must be non-null.
     */
    @Override public int getCount() {return mediaItems != null ? mediaItems.size() : liveSections.size();}

    @Override
    public Object getItem(int position) {
        return mediaItems != null ? (Serializable)mediaItems.get(position) : (Serializable)liveSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the inflation is reused for recycled cells; the child views are looked up again on
        // each call.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_video_grid_item, parent, false);
        }

        ImageView _thumb = (ImageView)convertView.findViewById(R.id.photos_videos_grid_item_thumb);
        ImageView _play = (ImageView)convertView.findViewById(R.id.photos_videos_grid_item_play);
        ImageView _save = (ImageView)convertView.findViewById(R.id.photos_videos_grid_item_save);
        TextView _caption = (TextView)convertView.findViewById(R.id.photos_videos_grid_item_text);

        if(mediaItems != null){
            CO_MediaItem currentItem = mediaItems.get(position);

            // A null or empty small path shows the logo. Otherwise the placeholder is set before
            // loadImage is called, so a recycled cell drops its previous picture.
            if(currentItem.image.imagePath_Small != null){
                if(!currentItem.image.imagePath_Small.equals("")){
                    _thumb.setImageResource(R.drawable.feature_placeholder);
                    ((News12Application)mContext.getApplicationContext()).loadImage(_thumb, currentItem.image.imagePath_Small);
                }
                else{
                    _thumb.setImageResource(R.drawable.news12_logo);
                }
            }
            else{
                _thumb.setImageResource(R.drawable.news12_logo);
            }

            _caption.setText(currentItem.headline);

            if(StaticUtils.getScreenDensity((Activity)mContext).equals("DENSITY_XXHIGH")){
            }

            // For example, "polar_video" gets the play icon and the VIDEOS check, and "photolist"
            // hides the badge and gets the STORIES check. Any other type, such as "photo", gets
            // the photo badge and the PHOTOS check.
            if(currentItem.content_type.equals("video") || currentItem.content_type.equals("polar_video")){
                _play.setVisibility(View.VISIBLE);
                _play.setImageResource(R.drawable.icon_play_video);
                onPlaylistBtnCheck(_save, "VIDEOS", currentItem);
            }
            else if(currentItem.content_type.equals("photolist") || currentItem.content_type.equals("polar_photolist")){
                _play.setVisibility(View.GONE);
                onPlaylistBtnCheck(_save, "STORIES", currentItem);
            }
            else{
                _play.setVisibility(View.VISIBLE);
                _play.setImageResource(R.drawable.icon_bluecircle_photo);
                onPlaylistBtnCheck(_save, "PHOTOS", currentItem);
            }
            // Only the exact type "video" goes to videoItemClicked; "polar_video" cells show the
            // play icon but use photoItemClicked.
            if(currentItem.content_type.equals("video"))
            {
                convertView.setTag(Integer.valueOf(position));
                convertView.setOnClickListener(videoItemClicked);
            }
            else
            {
                convertView.setTag(Integer.valueOf(position));
                convertView.setOnClickListener(photoItemClicked);
            }
        }
        else if(liveSections != null){
            CO_LiveFeedSection currentLive = liveSections.get(position);

            // Live cells use the 139x78 image path, and an empty path falls back to the logo.
            if(currentLive.image != null){
                if(!currentLive.image.imagePath_139x78.equals("")){
                    _thumb.setImageResource(R.drawable.feature_placeholder);
                    ((News12Application)mContext.getApplicationContext()).loadImage(_thumb, currentLive.image.imagePath_139x78);
                }
                else{
                    _thumb.setImageResource(R.drawable.news12_logo);
                }
            }
            else{
                _thumb.setImageResource(R.drawable.news12_logo);
            }
            _caption.setText(liveSections.get(position).name);
            if(StaticUtils.getScreenDensity((Activity)mContext).equals("DENSITY_XXHIGH")){
            }
            // Live cells always show the play badge and hide the save button, so no playlist check
            // is done for them.
            _play.setVisibility(View.VISIBLE);
            _save.setVisibility(View.GONE);
            convertView.setOnClickListener(liveItemClicked);
            convertView.setTag(Integer.valueOf(position));
        }

        return convertView;
    }

    // Shows whether the item is already in its playlist; otherwise makes the save button clickable
    private void onPlaylistBtnCheck(ImageView saveBtn, String type, Object obj){
        try{
            // cnt1 stays -1 unless some playlist entry's link equals the item's link; the loops
            // keep the last matching index, but only -1 versus a match is used.
            int listL1, cnt1 = -1;
            if(type.equals("STORIES")){
                CO_HeadlinesItem thisArticle = (CO_HeadlinesItem)obj;
                listL1 = _articlesPlaylistData.size();
                if(thisArticle != null){
                    for(int i=0;i<listL1;i++){
                        if(_articlesPlaylistData.get(i).link.equals(thisArticle.link)){
                            cnt1 = i;
                        }
                    }
                }
            }
            else if(type.equals("PHOTOS")){
                CO_MediaItem thisPhoto = (CO_MediaItem)obj;
                listL1 = _photosPlaylistData.size();
                for(int i=0;i<listL1;i++){
                    if(_photosPlaylistData.get(i).link.equals(thisPhoto.link)){
                        cnt1 = i;
                    }
                }
            }
            else if(type.equals("VIDEOS")){
                CO_MediaItem thisVideo = (CO_MediaItem)obj;
                listL1 = _videosPlaylistData.size();
                for(int i=0;i<listL1;i++){
                    if(_videosPlaylistData.get(i).link.equals(thisVideo.link)){
                        cnt1 = i;
                    }
                }
            }
            // For a saved item, setClickable(false) blocks taps even if the button still holds
            // saveItemClicked from an earlier item shown in this recycled cell.
            if(cnt1 != -1){
                saveBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_small_playlist_unpressed_blue));
                saveBtn.setClickable(false);
            }
            else{
                // The type string and the item are stored under resource-id tags so
                // saveItemClicked can tell which playlist and which item the tap belongs to.
                saveBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_playlist));
                saveBtn.setClickable(true);
                saveBtn.setOnClickListener(saveItemClicked);
                saveBtn.setTag(R.id.tag_type, type);//type
                saveBtn.setTag(R.id.tag_object, obj);//object
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
