/*
 * Builds CO_MediaFront video pages from JSON: carousels or a flat content list, navigation tabs,
 * live channel groups and tracking data. parseVideoData picks a layout from the device type of the
 * held Context. The tablet path fills both carousels by calling parseVideoItem for each entry.
 * parseMediaItems is a separate single-list variant that reads its items inline. Each of these
 * parsers catches exceptions itself and returns whatever it filled before the failure, so callers
 * must expect partly populated objects.
 */
package com.example.news12volleydownloader.sortfunctions;

import android.app.Activity;
import android.content.Context;

import com.example.news12volleydownloader.PSDMStaticUtils;
import com.example.news12volleydownloader.customobjects.CO_Image;
import com.example.news12volleydownloader.customobjects.CO_LiveFeed;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_MediaTabs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortVideos {
	
	/**
	 * Read only by parseVideoData to choose between phone and tablet. The no-argument constructor
	 * leaves it null.
	 */
	private Context _context;
	
	/**
	 * Carousel keys read in order by the tablet parser. Index 0 fills topContents and index 1
	 * fills bottomContents, so reordering them swaps the carousels.
	 */
	private String[] _carousels = {"top_carousel", "bottom_carousel"};
	
	
	public PSDMSortVideos(){}
	
	public PSDMSortVideos(Context context){
		_context = context;
	}
	
	
	public CO_MediaFront parseVideoData(JSONObject coreData) {
		CO_MediaFront photoContent = new CO_MediaFront();
		
		try {
			CommonParsers commonParser = new CommonParsers();
			// The cast requires the constructor's context to be an Activity. Any other Context
			// throws ClassCastException, which the catch below swallows, so an empty front is
			// returned.
			if (PSDMStaticUtils.isPhone((Activity) _context)) {
				sortPhoneVideos(coreData, photoContent, commonParser);
			} else {
				sortTabletVideos(coreData, photoContent, commonParser);
			}
			
			// Tracking is parsed after the content, so a missing "omniture" object loses only omni
			// and keeps the content already stored.
			photoContent.omni = commonParser.parseOmniture(coreData.getJSONObject("omniture"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoContent;
	}
	
	
	/**
	 * Fills the passed front in place, in this order: title, both carousels, tabs, then live
	 * feeds. One try covers every step, so if "tabs" is missing, for example, the carousels stay
	 * set while tabs and live videos are never assigned.
	 */
	private void sortTabletVideos(JSONObject coreData, CO_MediaFront videoContent, CommonParsers commonParser) {
		
		try {
			JSONObject rootObj = coreData.getJSONObject("content");
			videoContent.title = coreData.optString("title");
			
			for(int x=0; x<_carousels.length; x++){
				ArrayList<CO_MediaItem> videos = new ArrayList<CO_MediaItem>();
				JSONArray contentRoot = rootObj.getJSONArray(_carousels[x]);
				for(int i=0; i<contentRoot.length(); i++){
					JSONObject currentVideo = contentRoot.getJSONObject(i);
					videos.add(parseVideoItem(currentVideo, commonParser));
				}
				if(x==0){
					videoContent.topContents = videos;
				}else{
					videoContent.bottomContents = videos;
				}
			}
			
			// Tabs
			JSONArray rootTabs = coreData.getJSONArray("tabs");
			ArrayList<CO_MediaTabs> tabs = new ArrayList<CO_MediaTabs>();
			for(int i=0; i<rootTabs.length(); i++){
				JSONObject currentTab = rootTabs.getJSONObject(i);
				CO_MediaTabs photoTab = new CO_MediaTabs();
				
				// Title and link are assigned only when present, so absent keys leave the
				// CO_MediaTabs defaults in place.
				if(currentTab.has("title")){
					photoTab.title = currentTab.optString("title", "");
				}
				if(currentTab.has("link")){
					photoTab.link = currentTab.optString("link", "");
				}
				tabs.add(photoTab);
			}
			videoContent.tabs = tabs;
			
			// Live Feeds
			JSONArray rootLive = coreData.getJSONArray("live");
			ArrayList<CO_LiveFeed> liveFeeds = new ArrayList<CO_LiveFeed>();
			
			for(int i=0; i<rootLive.length(); i++){
				ArrayList<CO_LiveFeedSection> liveChannel = new ArrayList<CO_LiveFeedSection>();
				JSONObject currentLive = rootLive.getJSONObject(i);
				CO_LiveFeed liveFeed = new CO_LiveFeed();
				// optString without a fallback returns an empty string for a missing title, so the
				// feed name becomes "" rather than staying unset.
				if(currentLive.optString("title")!=null){
					liveFeed.liveFeedName = currentLive.optString("title");
				}
				JSONArray contentRoot = currentLive.getJSONArray("channels");
				int listL5 = contentRoot.length();
				for (int j = 0; j < listL5; j++) {
					JSONObject currentChannel = contentRoot.getJSONObject(j);
					CO_LiveFeedSection section = new CO_LiveFeedSection();
					if (currentChannel.has("name")) {
						section.name = currentChannel.optString("name", "");
					}
					if (currentChannel.has("channelId")) {
						section.channelId = currentChannel.optString("channelId", "");
					}
					if (currentChannel.has("liveId")) {
						section.liveId = currentChannel.optString("liveId", "");
					}
					// Image and tracking are optional per channel, and a missing or non-object
					// value is skipped without error.
					if (currentChannel.optJSONObject("image") != null) {
						JSONObject image = currentChannel.optJSONObject("image");
						if (image != null) {
							section.image = commonParser.parseImage(image);
						}
					}
					if (currentChannel.optJSONObject("omniture") != null) {
						JSONObject omniture = currentChannel.optJSONObject("omniture");
						if (omniture != null) {
							section.omni = commonParser.parseOmniture(omniture);
						}
					}
					liveChannel.add(section);
				}
				liveFeed.sections = liveChannel;
				liveFeeds.add(liveFeed);
			}
			videoContent.liveVideos = liveFeeds;
			
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void sortPhoneVideos(JSONObject coreData, CO_MediaFront photoContent, CommonParsers commonParser) {
		
	}
	
	
	/**
	 * Although it declares JSONException, it catches every exception and returns the item as
	 * filled so far. A missing "headline" falls back to "title" and then to an empty string.
	 * "contentType" takes precedence over "content_type". duration is -1 when the key is absent or
	 * not convertible to an int.
	 */
	public CO_MediaItem parseVideoItem(JSONObject coreJSON, CommonParsers commonParser) throws JSONException{
		CO_MediaItem mi = new CO_MediaItem();
		
		try{
			mi.headline = coreJSON.optString("headline", null);
			if(mi.headline==null){
				mi.headline = coreJSON.optString("title", "");
			}
			if(coreJSON.has("summary")){
				mi.summary = coreJSON.optString("summary");
			}
			if(coreJSON.has("time")){
				mi.time = coreJSON.optString("time");
			}
			if(coreJSON.has("link")){
				mi.link = coreJSON.optString("link");
			}
			if(coreJSON.has("shareLink")){
				mi.shareLink = coreJSON.optString("shareLink");
			}
			if(coreJSON.has("sectionName")){
				mi.sectionName = coreJSON.optString("sectionName");
			}
			if(coreJSON.has("facebookCommentingId")){
				mi.facebookCommentingId = coreJSON.optString("facebookCommentingId");
			}
			if(coreJSON.has("lastUpdated")){
				mi.lastUpdated = coreJSON.optString("lastUpdated");
			}
			if(coreJSON.has("contentType")){
				mi.content_type = coreJSON.optString("contentType");
			}else if(coreJSON.has("content_type")){
				mi.content_type = coreJSON.optString("content_type");
			}
			mi.duration = coreJSON.optInt("duration", -1);
			// Image and tracking are handed to CommonParsers even when absent, in which case
			// optJSONObject passes null.
			mi.image = commonParser.parseImage(coreJSON.optJSONObject("image"));
			mi.omni = commonParser.parseOmniture(coreJSON.optJSONObject("omniture"));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return mi;
	}
	
	
	/**
	 * Reads a flat "content" list instead of carousels, then tabs, live feeds and tracking, in
	 * that order and inside one try. The first required key that is missing or malformed ends the
	 * parse, and the front is returned with only the earlier parts set.
	 */
	public CO_MediaFront parseMediaItems(JSONObject coreJSON, CommonParsers commonParser) throws JSONException{
		CO_MediaFront mf = new CO_MediaFront();
		
		try{
			ArrayList<CO_MediaItem> miList = new ArrayList<CO_MediaItem>();
			JSONArray contentArray = coreJSON.getJSONArray("content");
			int l = contentArray.length();
			for(int i=0; i<l; i++){
				CO_MediaItem mi = new CO_MediaItem();
				JSONObject contentNode = contentArray.getJSONObject(i);
				mi.headline = contentNode.optString("headline", null);
				if(mi.headline==null){
					mi.headline = contentNode.optString("title", "");
				}
				// The snake_case key is used only when "contentType" is absent, and a missing type
				// ends up as an empty string. lastUpdated is not read on this path.
				mi.content_type = contentNode.optString("contentType", null);
				if(mi.content_type==null){
					mi.content_type = contentNode.optString("content_type", "");
				}
				if(contentNode.has("summary")){
					mi.summary = contentNode.optString("summary");
				}
				if(contentNode.has("time")){
					mi.time = contentNode.optString("time");
				}
				if(contentNode.has("link")){
					mi.link = contentNode.optString("link");
				}
				if(contentNode.has("shareLink")){
					mi.shareLink = contentNode.optString("shareLink");
				}
				if(contentNode.has("sectionName")){
					mi.sectionName = contentNode.optString("sectionName");
				}
				if(contentNode.has("facebookCommentingId")){
					mi.facebookCommentingId = contentNode.optString("facebookCommentingId");
				}
				mi.duration = contentNode.optInt("duration", -1);
				mi.image = commonParser.parseImage(contentNode.optJSONObject("image"));
				mi.omni = commonParser.parseOmniture(contentNode.optJSONObject("omniture"));
				miList.add(mi);
			}
			mf.contents = miList;
			
			JSONArray tabsArray = coreJSON.getJSONArray("tabs");
			l = tabsArray.length();
			ArrayList<CO_MediaTabs> mtList = new ArrayList<CO_MediaTabs>();
			for(int i=0; i<l; i++){
				CO_MediaTabs mt = new CO_MediaTabs();
				JSONObject tabNode = tabsArray.getJSONObject(i);
				// Unlike the tablet parser, this stores missing tab keys as null.
				mt.link = tabNode.optString("link", null);
				mt.title = tabNode.optString("title", null);
				mtList.add(mt);
			}
			mf.tabs=mtList;
			
			ArrayList<CO_LiveFeed> liveFeedList = new ArrayList<CO_LiveFeed>();
			new ArrayList<CO_LiveFeedSection>();
			
			JSONArray liveArray = coreJSON.getJSONArray("live");
			l = liveArray.length();
			for(int i=0; i<l; i++){
				CO_LiveFeed liveFeed = new CO_LiveFeed();
				ArrayList<CO_LiveFeedSection> lfSections = new ArrayList<CO_LiveFeedSection>();
				JSONObject liveNode = liveArray.getJSONObject(i);
				liveFeed.liveFeedName = liveNode.optString("title", null);
				JSONArray channels = liveNode.getJSONArray("channels");
				int l2 = channels.length();
				for(int j=0; j<l2; j++){
					CO_LiveFeedSection liveFeedSection = new CO_LiveFeedSection();
					JSONObject channelItem = channels.getJSONObject(j);
					liveFeedSection.name = channelItem.optString("name", "");
					liveFeedSection.channelId = channelItem.optString("channelId", "");
					liveFeedSection.liveId = channelItem.optString("liveId", "");
					// Each channel must have an "image" object, and only its "image_path_139x78"
					// value is kept. A channel without one stops the rest of the live section and
					// the tracking parse after it.
					JSONObject imageObject = channelItem.getJSONObject("image");
					CO_Image img = new CO_Image();
					img.imagePath_Small = imageObject.optString("image_path_139x78", null);
					liveFeedSection.image = img;
					lfSections.add(liveFeedSection);
				}
				liveFeed.sections = lfSections;
				liveFeedList.add(liveFeed);
			}
			mf.liveVideos = liveFeedList;
			
			mf.omni = commonParser.parseOmniture(coreJSON.optJSONObject("omniture"));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return mf;
	}
}
