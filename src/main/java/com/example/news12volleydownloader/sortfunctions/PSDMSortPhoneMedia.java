/*
 * Turns a phone media-front JSON object into a CO_MediaFront made of four parts: media items from
 * "content", tabs from "tabs", optional live feeds from "live" and the page's omniture. Each
 * "content" entry goes to sortVideoItem when its "content_type" is "video", and to sortPhotoItem
 * otherwise. Both build a CO_MediaItem with one shared CommonParsers. Every method catches and
 * only logs its own exceptions, so results are filled as far as parsing got. A missing "content"
 * array, for instance, returns a front with no contents, tabs, live feeds or omniture.
 */
package com.example.news12volleydownloader.sortfunctions;

import android.content.Context;

import com.example.news12volleydownloader.customobjects.CO_LiveFeed;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_MediaTabs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSDMSortPhoneMedia
{
	private Context _context;

	public PSDMSortPhoneMedia(Context context)
	{
		_context = context;
	}

	public CO_MediaFront parsePhoneMediaData(JSONObject coreData)
	{
		CO_MediaFront mediaContent = new CO_MediaFront();

		try
		{
			CommonParsers commonParser = new CommonParsers();

			// Items are kept in the order they appear in the data; no
			// manual sorting by time stamp is done.
			ArrayList<CO_MediaItem> mediaItems = new ArrayList<CO_MediaItem>();

			// Required: without it, the loop, tabs, live feeds and omniture are all skipped.
			JSONArray contentRoot = coreData.getJSONArray("content");

			// If reading an entry throws here, later entries and the remaining sections are
			// skipped, but mediaContent stays without contents because the list is assigned only
			// after the loop.
			for (int i = 0; i < contentRoot.length(); i++)
			{
				JSONObject currentMedia = contentRoot.getJSONObject(i);

				CO_MediaItem headline;

				// Sort the video items and the photo items
				if (currentMedia.has("content_type")
						&& currentMedia.getString("content_type").equals("video"))
				{
					// Only an exact lowercase "video" under "content_type" selects this path. A
					// missing key or any other value, including one stored only under
					// "contentType", falls to the photo parser.
					headline = sortVideoItem(currentMedia, commonParser);
				}
				else
					// Sort all the photo items
					headline = sortPhotoItem(currentMedia, commonParser);

				mediaItems.add(headline);
			}

			mediaContent.contents = mediaItems;

			// Set the locations of each tab
			mediaContent.tabs = sortMediaTabs(coreData);

			// liveVideos stays unset when the key is absent.
			if (coreData.has("live"))
			{
				// If there is the extra "live" section, that needs to be
				// sorted too
				JSONArray rootLive = coreData.getJSONArray("live");
				mediaContent.liveVideos = sortLiveData(rootLive, commonParser);
			}

			// Local Omniture
			mediaContent.omni = commonParser.parseOmniture(coreData.getJSONObject("omniture"));
		}
		catch (Exception e)
		{
			// A missing "omniture" throws after contents, tabs and live feeds are already set, so
			// only omni is left out.
			e.printStackTrace();
		}
		return mediaContent;
	}

	// -----------------------------------------------------------------------------
	private CO_MediaItem sortPhotoItem(JSONObject currentMedia, CommonParsers commonParser)
	{
		CO_MediaItem headline = new CO_MediaItem();

		try
		{
			if (headline.headline == null)
			{
				headline.headline = currentMedia.optString("title", "");
				if (headline.headline.equals(""))
					headline.headline = currentMedia.optString("headline", "");
			}
			else
			{
				headline.headline = currentMedia.optString("title", "");
				if (headline.headline.equals(""))
					headline.headline = currentMedia.optString("headline", "");
			}

			if (currentMedia.has("summary"))
				headline.summary = currentMedia.optString("summary", "");
			if (currentMedia.has("time"))
				headline.time = currentMedia.optString("time", "");
			if (currentMedia.has("link"))
				headline.link = currentMedia.optString("link", "");
			if (currentMedia.has("shareLink"))
				headline.shareLink = currentMedia.optString("shareLink", "");
			if (currentMedia.has("sectionName"))
				headline.sectionName = currentMedia.optString("sectionName", "");

			// This assignment decides the stored headline: "headline" when present, else "title",
			// else an empty string. For {"title":"A","headline":"B"} the item ends with "B".
			headline.headline = currentMedia.optString("headline", null);
			if (headline.headline == null)
				headline.headline = currentMedia.optString("title", "");

			if (currentMedia.has("lastUpdated"))
				headline.lastUpdated = currentMedia.optString("lastUpdated");

			// The camelCase "contentType" takes priority when both spellings exist.
			if (currentMedia.has("contentType"))
				headline.content_type = currentMedia.optString("contentType");
			else if (currentMedia.has("content_type"))
				headline.content_type = currentMedia.optString("content_type");

			// The image is set only when "image" is a JSON object; any other value leaves it
			// unset.
			if (currentMedia.optJSONObject("image") != null)
			{
				JSONObject innerObject = currentMedia.optJSONObject("image");
				if (innerObject != null)
				{
					headline.image = commonParser.parseImage(innerObject);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return headline;
	}

	// -----------------------------------------------------------------------------
	private CO_MediaItem sortVideoItem(JSONObject currentMedia, CommonParsers commonParser)
	{
		CO_MediaItem videoItem = new CO_MediaItem();
		try
		{
			// Same order as the photo path: "headline" first, then "title", then an empty string.
			videoItem.headline = currentMedia.optString("headline", null);
			if (videoItem.headline == null)
				videoItem.headline = currentMedia.optString("title", "");

			if (currentMedia.has("summary"))
				videoItem.summary = currentMedia.optString("summary", "");
			if (currentMedia.has("time"))
				videoItem.time = currentMedia.optString("time", "");
			if (currentMedia.has("link"))
				videoItem.link = currentMedia.optString("link", "");
			if (currentMedia.has("shareLink"))
				videoItem.shareLink = currentMedia.optString("shareLink", "");
			if (currentMedia.has("sectionName"))
				videoItem.sectionName = currentMedia.optString("sectionName", "");

			// Only video items read the commenting id.
			if (currentMedia.has("facebookCommentingId"))
				videoItem.facebookCommentingId =
						currentMedia.optString("facebookCommentingId", "");

			if (currentMedia.has("lastUpdated"))
				videoItem.lastUpdated = currentMedia.optString("lastUpdated");

			if (currentMedia.has("contentType"))
				videoItem.content_type = currentMedia.optString("contentType");
			else if (currentMedia.has("content_type"))
				videoItem.content_type = currentMedia.optString("content_type");


			// Gets -1 when "duration" is missing or cannot be read as a number.
			videoItem.duration = currentMedia.optInt("duration", -1);

			//TODO: do we really need to check for null prior to calling these functions
			videoItem.image = commonParser.parseImage(currentMedia.optJSONObject("image"));
			// An exception from either parse is caught below, so the fields filled so far are
			// still returned.
			videoItem.omni = commonParser.parseOmniture(currentMedia.optJSONObject("omniture"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return videoItem;
	}

	// -----------------------------------------------------------------------------
	private ArrayList<CO_MediaTabs> sortMediaTabs(JSONObject coreData)
	{
		ArrayList<CO_MediaTabs> tabs = new ArrayList<CO_MediaTabs>();
		try
		{
			// Without "tabs" an empty list is returned; an error partway keeps the tabs already
			// added.
			JSONArray rootTabs = coreData.getJSONArray("tabs");
			for (int i = 0; i < rootTabs.length(); i++)
			{
				JSONObject currentTab = rootTabs.getJSONObject(i);
				CO_MediaTabs mediaTab = new CO_MediaTabs();
				// Title and link stay unset when their keys are missing, yet the tab is still
				// added.
				if (currentTab.has("title"))
					mediaTab.title = currentTab.optString("title", "");
				if (currentTab.has("link"))
					mediaTab.link = currentTab.optString("link", "");
				tabs.add(mediaTab);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return tabs;
	}

	// -----------------------------------------------------------------------------
	private ArrayList<CO_LiveFeed> sortLiveData(JSONArray rootLive, CommonParsers commonParser)
	{
		ArrayList<CO_LiveFeed> liveFeeds = new ArrayList<CO_LiveFeed>();

		try
		{
			for (int i = 0; i < rootLive.length(); i++)
			{
				JSONObject currentLive = rootLive.getJSONObject(i);

				CO_LiveFeed liveFeed = new CO_LiveFeed();
				ArrayList<CO_LiveFeedSection> liveChannel = new ArrayList<CO_LiveFeedSection>();


				// optString without a default returns an empty string for a missing key, so an
				// untitled feed gets an empty name rather than null.
				if (currentLive.optString("title") != null)
				{
					liveFeed.liveFeedName = currentLive.optString("title");
				}

				// Required per feed: if "channels" is missing, this feed and all later ones are
				// dropped, while earlier feeds are still returned.
				JSONArray contentRoot = currentLive.getJSONArray("channels");

				int channelCount = contentRoot.length();
				for (int j = 0; j < channelCount; j++)
				{
					JSONObject currentChannel = contentRoot.getJSONObject(j);
					CO_LiveFeedSection section = new CO_LiveFeedSection();
					if (currentChannel.has("name"))
					{
						section.name = currentChannel.optString("name", "");
					}
					if (currentChannel.has("channelId"))
					{
						section.channelId = currentChannel.optString("channelId", "");
					}
					if (currentChannel.has("liveId"))
					{
						section.liveId = currentChannel.optString("liveId", "");
					}

					// Image and omniture are parsed only when present as JSON objects, so a
					// channel without them keeps those fields unset.
					if (currentChannel.optJSONObject("image") != null)
					{
						JSONObject innerObject = currentChannel.optJSONObject("image");
						if (innerObject != null)
						{
							section.image = commonParser.parseImage(innerObject);
						}
					}

					if (currentChannel.optJSONObject("omniture") != null)
					{
						JSONObject innerObject = currentChannel.optJSONObject("omniture");
						if (innerObject != null)
						{
							section.omni = commonParser.parseOmniture(innerObject);
						}
					}

					// Each channel is added even when it has none of name, channelId or liveId.
					liveChannel.add(section);
				}

				liveFeed.sections = liveChannel;
				liveFeeds.add(liveFeed);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return liveFeeds;
	}
}
