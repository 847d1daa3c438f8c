/*
 * Turns a section-front JSON string into a CO_SectionFront. The root "content" object supplies an
 * optional header, a subtitle, a widget link and the required "items" headline list; the root may
 * also carry omniture. The header holds a top story on tablets plus two live feeds. The
 * phone/tablet choice is fixed when the instance is built and steers both the header and
 * parseLiveArea. Any JSON failure surfaces as FileNoGoodException, so callers get either a
 * finished front or an exception. parseHeadline is public and also maps the tablet top story.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.PSDataManagerInterfaces;
import com.example.news12volleydownloader.customobjects.CO_Header;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_Image;
import com.example.news12volleydownloader.customobjects.CO_LiveFeed;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortSectionFront {
	
	/**
	 * Copied once from PSDMVolleyBoss.mAreYouTablet in the constructor; a later change to that
	 * static is not seen by an existing instance.
	 */
	private boolean mIsTablet;
	
	public PSDMSortSectionFront() {
		mIsTablet = PSDMVolleyBoss.mAreYouTablet;
	}
	
	/**
	 * Callback form: parses on the caller's thread and calls finished only on success; a parse
	 * failure throws before the listener is reached.
	 */
	public void parseSectionFront(String coreData, PSDataManagerInterfaces.PSDMHeadlinesListener headlineListener) throws FileNoGoodException {
		CO_SectionFront sectionFront = parseSectionFront(coreData);
		
		headlineListener.finished(sectionFront);
	}
	public CO_SectionFront parseSectionFront(String coreData) throws FileNoGoodException {
		
		CommonParsers commonParser = new CommonParsers();
		
		JSONObject coreJSON = null;
		try {
			// First stage: text that is not a JSON object is rejected here, before any field is
			// read.
			coreJSON = new JSONObject(coreData);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse downloaded headline/content result downloaded into JSON");
		}
		
		CO_SectionFront sectionFront = new CO_SectionFront();
		try {
		
			JSONObject content = coreJSON.getJSONObject("content");
			//sort header tabs to check for live feed content, then move along
			JSONObject headerJSON = content.optJSONObject("header_tabs");
			if (headerJSON != null) {
				CO_Header header = new CO_Header();

				if (mIsTablet) {
					JSONObject topStories = headerJSON.getJSONObject("top_stories");
					header.top_story = parseHeadline(topStories.getJSONObject("story"), commonParser);
					// A widget link from top_stories takes priority over content's widget_link,
					// because the later fallback only fills an empty field.
					if(topStories.has("widget_link")){
						sectionFront._widget_link = topStories.getString("widget_link");
					}
				}

				// Fixed order: index 0 holds the news_12_live feed and index 1
				// traffic_and_weather.
				header.live_feeds = new ArrayList<>();
				header.live_feeds.add(parseLiveArea(headerJSON.getJSONObject("news_12_live"), commonParser));
				header.live_feeds.add(parseLiveArea(headerJSON.getJSONObject("traffic_and_weather"), commonParser));
				sectionFront.header = header;
			}			
			//sort out headlines
			
			String subtitle = content.optString("title");
			// Fills the subtitle only when nothing earlier has set it.
			if (sectionFront._subTitle ==null ||sectionFront._subTitle.equals("") ) {
				sectionFront._subTitle = subtitle;
			}


			String widget = content.optString("widget_link");
			if (sectionFront._widget_link == null || sectionFront._widget_link.equals("")) {
				sectionFront._widget_link = widget;
			}



			ArrayList<CO_HeadlinesItem> headlines = new ArrayList<CO_HeadlinesItem>();			
			// items is required; a missing array fails the whole front rather than giving an empty
			// list.
			JSONArray itemsJSON = content.getJSONArray("items");
			int len = itemsJSON.length();
			for (int i = 0; i < len; i++) {
				JSONObject objItem = itemsJSON.getJSONObject(i);
				headlines.add(parseHeadline(objItem, commonParser));
			}
			sectionFront.headlines = headlines;

			
			//sort out omniture
			sectionFront.omni = commonParser.parseOmniture(coreJSON.optJSONObject("omniture"));			
		
			return sectionFront;



		}catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse downloaded headline/content result downloaded into JSON");
		}
	}
	
	/**
	 * Maps one headline object, copying each listed key only when present. title prefers "title"
	 * and falls back to "headline", then to "": {"headline":"A"} gives title "A". duration becomes
	 * -1 when the key is missing or cannot be read as a number. image is never left unset: an
	 * absent or non-object image becomes an empty CO_Image. video and omniture come from
	 * optJSONObject, so CommonParsers may receive null.
	 */
	public CO_HeadlinesItem parseHeadline(JSONObject obj, CommonParsers commonParser) throws JSONException {
		CO_HeadlinesItem headline = new CO_HeadlinesItem();
		if (obj.has("summary")) { headline.summary = obj.optString("summary", ""); }
		if (obj.has("time")) { headline.time = obj.optString("time", ""); }
		if (obj.has("id")) { headline.id = obj.optString("id", ""); }
		if (obj.has("pubDate")) { headline.pubDate = obj.optString("pubDate", ""); }
		if (obj.has("lastUpdated")) { headline.lastUpdated = obj.optString("lastUpdated", ""); }
		if (obj.has("newsLabel")) { headline.newsLabel = obj.optString("newsLabel", ""); }
		if (obj.has("sectionName")) { headline.sectionName = obj.optString("sectionName", ""); }
		if (obj.has("link")) { headline.link = obj.optString("link", ""); }
		if (obj.has("content_type")) { headline.content_type = obj.optString("content_type", ""); }
		if (obj.has("editorsPick")) { headline.editorsPick = obj.optString("editorsPick", ""); }
		if (obj.has("cssClass")) { headline.cssClass = obj.optString("cssClass", ""); }
		if (obj.has("shareLink")) { headline.shareLink = obj.optString("shareLink", ""); }
		if (obj.has("facebookCommentingId")) { headline.facebookCommentingId = obj.optString("facebookCommentingId", ""); }
		String title = obj.optString("title", null);
		if (title == null) {
			headline.title = obj.optString("headline", "");
		} else { 
			headline.title = title;
		}
		headline.duration = obj.optInt("duration", -1);
		
		JSONObject innerObject = obj.optJSONObject("image");
		if (innerObject != null) {
			headline.image = commonParser.parseImage(innerObject);
		} else {
			headline.image = new CO_Image();
		}
		headline.video = commonParser.parseMediaItem(obj.optJSONObject("video"));
		headline.omni = commonParser.parseOmniture(obj.optJSONObject("omniture"));
		
		
		return headline;
	}
	
	
	/**
	 * Builds one live feed named by tab_title. On tablets, each entry of the optional "sections"
	 * array becomes a section with title, video_url and widget_link, and a missing array gives an
	 * empty list. On phones the feed object itself becomes the single section: tab_title is reused
	 * as the section title and no widget link is read.
	 */
	private CO_LiveFeed parseLiveArea(JSONObject obj, CommonParsers commonParser) throws JSONException {
		CO_LiveFeed live = new CO_LiveFeed();
		live.liveFeedName = obj.optString("tab_title", "");
	
		JSONArray jsonSections;
		ArrayList<CO_LiveFeedSection> sections = new ArrayList<CO_LiveFeedSection>();
		if (mIsTablet) {
			jsonSections = obj.optJSONArray("sections");
			if(jsonSections != null) {
				int len = jsonSections.length();
				for (int i = 0; i < len; i++) {
					JSONObject objSection = jsonSections.getJSONObject(i);
					CO_LiveFeedSection section = new CO_LiveFeedSection();
					section.title = objSection.optString("title", "");
					section.video_url = objSection.optString("video_url", "");
					section.widget_link = objSection.optString("widget_link", "");
					
					section.omni = commonParser.parseOmniture(objSection.optJSONObject("omniture"));
					sections.add(section);
				}
			} 
		} else {
			CO_LiveFeedSection section = new CO_LiveFeedSection();
			section.title = obj.optString("tab_title", "");
			section.video_url = obj.optString("video_url", "");
			section.omni = commonParser.parseOmniture(obj.optJSONObject("omniture"));
			sections.add(section);
		}
		live.sections = sections;
		
		return live;
	}


}
