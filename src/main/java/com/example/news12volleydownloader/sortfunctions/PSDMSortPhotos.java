/*
 * Turns photo-section JSON into media objects. parsePhotoData builds a CO_MediaFront and passes
 * the payload to one of two layout parsers, chosen by PSDMStaticUtils.isPhone. The phone parser
 * reads a flat "content" array. The tablet parser reads a "content" object with two carousels plus
 * a top-level "tabs" array. parsePhotoData then adds the root omniture block. parsePhotoAlbumData
 * builds a CO_ImageGalleryAlbum from one album's "content" object and its image list. Each public
 * parse makes its own CommonParsers for image and omniture sub-objects, and errors are printed and
 * swallowed, so callers get an object back even when it is only partly filled.
 */
package com.example.news12volleydownloader.sortfunctions;

import android.app.Activity;
import android.content.Context;

import com.example.news12volleydownloader.PSDMStaticUtils;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_MediaTabs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortPhotos {

	/**
	 * Set only by the one-argument constructor. parsePhotoData casts it to Activity for the
	 * phone/tablet check, so a context that is not an Activity makes the cast fail; the catch
	 * there absorbs it and an empty front is returned.
	 */
	private Context _context;
	
	/**
	 * Order matters: sortTabletPhotos stores index 0 as topContents and every other index as
	 * bottomContents.
	 */
	private String[] _carousels = {"top_carousel", "bottom_carousel"};
	
	public PSDMSortPhotos() {
	}
	
	public PSDMSortPhotos(Context context) {
		this._context = context;
	}
	
	/**
	 * Omniture is read with getJSONObject after the layout parse. A missing "omniture" key
	 * therefore throws into the catch below, leaving omni unset but keeping what the layout step
	 * already stored. The same happens with any exception the layout step lets escape: the tablet
	 * parser only catches JSONException.
	 */
	public CO_MediaFront parsePhotoData(JSONObject coreData) {
		CO_MediaFront photoContent = new CO_MediaFront();
		try {
			CommonParsers commonParser = new CommonParsers();
			
			//sort photos
			if (PSDMStaticUtils.isPhone((Activity) _context)) {
				sortPhonePhotos(coreData, photoContent, commonParser);
			} else {
				sortTabletPhotos(coreData, photoContent, commonParser);
			}
			
			//sort omniture
			photoContent.omni = commonParser.parseOmniture(coreData.getJSONObject("omniture"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return photoContent;
	}
	
	/**
	 * Tablet layout: "content" must be an object holding both carousel arrays, and "tabs" must be
	 * a top-level array. The title is stored first, so it survives a later failure. A missing
	 * top_carousel aborts before bottom_carousel and tabs are read, because one JSONException
	 * catch wraps the whole method.
	 */
	private void sortTabletPhotos(JSONObject coreData, CO_MediaFront photoContent, CommonParsers commonParser) {
		try {
			//media front contents
			JSONObject rootObj = coreData.getJSONObject("content");
			photoContent.title = coreData.optString("title");
			ArrayList<CO_MediaItem> photos;
			JSONArray contentRoot;
			
			//carousel stuff
			for (int x = 0; x < _carousels.length; x++) {
				// A fresh list for each carousel, so top and bottom never share one list.
				photos = new ArrayList<CO_MediaItem>();
				contentRoot = rootObj.getJSONArray(_carousels[x]);
				
				for (int i = 0; i < contentRoot.length(); i++) {
					JSONObject currentPhoto = contentRoot.getJSONObject(i);
					photos.add(parsePhotoItem(currentPhoto, commonParser));
				}
				
				if (x == 0) {
					photoContent.topContents = photos;
				} else {
					photoContent.bottomContents = photos;
				}
			}
			
			//tab stuff
			JSONArray rootTabs = coreData.getJSONArray("tabs");
			ArrayList<CO_MediaTabs> tabs = new ArrayList<CO_MediaTabs>();
			for (int i = 0; i < rootTabs.length(); i++) {
				JSONObject currentTab = rootTabs.getJSONObject(i);
				CO_MediaTabs photoTab = new CO_MediaTabs();
				// Absent keys leave the tab's title or link untouched instead of writing an empty
				// string.
				if (currentTab.has("title")) {photoTab.title = currentTab.optString("title");}
				if (currentTab.has("link")) {photoTab.link = currentTab.optString("link");}
				tabs.add(photoTab);
			}
			photoContent.tabs = tabs;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Phone layout: here "content" is itself the photo array, unlike the tablet payload where it
	 * is an object. Entries are mapped inline rather than through parsePhotoItem, so lastUpdated,
	 * content type and omniture are not read for phone items.
	 */
	private void sortPhonePhotos(JSONObject coreData, CO_MediaFront photoContent, CommonParsers commonParser) {
		try {
			//sort phone photos
			ArrayList<CO_MediaItem> photos = new ArrayList<CO_MediaItem>();
			JSONArray contentRoot = coreData.getJSONArray("content");
			
			for (int i = 0; i < contentRoot.length(); i++) {
				JSONObject currentPhoto = contentRoot.getJSONObject(i);
				CO_MediaItem headline = new CO_MediaItem();
				if (currentPhoto.has("headline")) { headline.headline = currentPhoto.optString("headline");}
				// When the entry had no "headline" key and the field is still null, falls back to
				// "title" and then to an empty string.
				if(headline.headline == null){headline.headline = currentPhoto.optString("title", "");}
				if (currentPhoto.has("summary")) {headline.summary = currentPhoto.optString("summary");}
				if (currentPhoto.has("time")) {headline.time = currentPhoto.optString("time");}
				if (currentPhoto.has("link")) {headline.link = currentPhoto.optString("link");}
				if (currentPhoto.has("shareLink")) {headline.shareLink = currentPhoto.optString("shareLink");}
				
				// The image is parsed only when "image" is a JSON object; otherwise the item's
				// image field is left as constructed.
				if(currentPhoto.optJSONObject("image") != null){
					 JSONObject innerObject = currentPhoto.optJSONObject("image");
					 if(innerObject != null){ headline.image = commonParser.parseImage(innerObject);}
				}
				photos.add(headline);
			}	
			
			photoContent.contents = photos;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one gallery album from coreData's "content" object. Each text field is copied only
	 * when its key is present. The images list is assigned only when "images" is an array. As in
	 * parsePhotoData, any failure is printed and the partly filled album is returned; omniture is
	 * read last, so an earlier failure skips it.
	 */
	public CO_ImageGalleryAlbum parsePhotoAlbumData(JSONObject coreData) {
		CO_ImageGalleryAlbum album = new CO_ImageGalleryAlbum();
		try {
			CommonParsers commonParser = new CommonParsers();
			
			//sort image album
			JSONObject rootObj = coreData.getJSONObject("content");
			if (rootObj.has("category")) {album.category = rootObj.optString("category");}
			if (rootObj.has("date")) {album.date = rootObj.optString("date");}
			if (rootObj.has("name")) {album.name = rootObj.optString("name");}
			if (rootObj.has("description")) {album.description = rootObj.optString("description");}
			if (rootObj.has("lastUpdated")) {album.lastUpdated = rootObj.optString("lastUpdated");}
			if (rootObj.has("shareLink")) {album.shareLink = rootObj.optString("shareLink");}
			if (rootObj.has("facebookCommentingId")) {album.facebookCommentingId = rootObj.optString("facebookCommentingId");}
			if(rootObj.optJSONObject("image") != null) {
				JSONObject innerObject = rootObj.optJSONObject("image");
				if (innerObject != null) {album.image = commonParser.parseImage(innerObject);}
			}
			if(rootObj.optJSONArray("images") != null) {
				ArrayList<CO_ImageGalleryAlbumItem> albumItems = new ArrayList<CO_ImageGalleryAlbumItem>();
				JSONArray innerArray = rootObj.optJSONArray("images");
				int listL1 = innerArray.length();
				for(int i = 0; i < listL1; i ++){
					JSONObject currentImages = innerArray.getJSONObject(i);
					CO_ImageGalleryAlbumItem galleryItem = new CO_ImageGalleryAlbumItem();
					if(currentImages.has("name")){ galleryItem.name = currentImages.optString("name"); }
					if(currentImages.has("ugc_user")){ galleryItem.ugc_user = currentImages.optString("ugc_user"); }
					if(currentImages.has("uploadTime")){ galleryItem.uploadTime = currentImages.optString("uploadTime"); }
					if(currentImages.has("image_title")){ galleryItem.image_title = currentImages.optString("image_title"); }
					if(currentImages.has("image_orientation")){ galleryItem.image_orientation = currentImages.optString("image_orientation"); }
					if(currentImages.has("image_path")){ galleryItem.image_path = currentImages.optString("image_path"); }
					if(currentImages.has("width")){ galleryItem.width = currentImages.optString("width"); }
					if(currentImages.has("height")){ galleryItem.height = currentImages.optString("height"); }
					if(currentImages.has("sell")){ galleryItem.sell = currentImages.optString("sell");}
					if(currentImages.has("caption")){ galleryItem.caption = currentImages.optString("caption"); }
					// Positions are one-based: the element at index 2 is stored as position 3.
					galleryItem.position = i+1;
					
					albumItems.add(galleryItem);
				}
				album.images = albumItems;
			}
			
			//sort omniture
			album.omni = commonParser.parseOmniture(coreData.getJSONObject("omniture"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return album;
	}
	
	/**
	 * Maps one tablet carousel entry and is called once per element from sortTabletPhotos; a
	 * JSONException here aborts that caller's whole loop. headline is read with a null default so
	 * a missing key can be detected and replaced by "title" or "". contentType wins over
	 * content_type when both exist. image and omniture come from optJSONObject, so CommonParsers
	 * receives null when a key is absent or not an object.
	 */
	public CO_MediaItem parsePhotoItem(JSONObject coreJSON, CommonParsers commonParser) throws JSONException {
		CO_MediaItem mi = new CO_MediaItem();
		mi.headline = coreJSON.optString("headline",null);
		if(mi.headline == null){ mi.headline = coreJSON.optString("title", ""); }
		if (coreJSON.has("summary")) { mi.summary = coreJSON.optString("summary"); }
		if (coreJSON.has("time")) { mi.time = coreJSON.optString("time"); }
		if (coreJSON.has("link")) { mi.link = coreJSON.optString("link"); }
		if (coreJSON.has("shareLink")) { mi.shareLink = coreJSON.optString("shareLink"); }
		if (coreJSON.has("lastUpdated")) { mi.lastUpdated = coreJSON.optString("lastUpdated"); }
		if (coreJSON.has("contentType")) { mi.content_type = coreJSON.optString("contentType"); }
		else if (coreJSON.has("content_type")) { mi.content_type = coreJSON.optString("content_type"); }
		
		mi.image = commonParser.parseImage(coreJSON.optJSONObject("image"));
		mi.omni = commonParser.parseOmniture(coreJSON.optJSONObject("omniture"));
		
		return mi;
	}
}
