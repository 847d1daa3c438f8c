/*
 * A serializable live feed entry with title, video URL, widget link, id and name strings, plus an
 * image and omni object.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_LiveFeedSection implements Serializable {
	private static final long serialVersionUID = 7246673978140688407L;
	public String title = "", video_url = "", widget_link = "", liveId = "",
			name = "", channelId = "";
	public CO_Image image;
	public CO_Omniture omni;
}
