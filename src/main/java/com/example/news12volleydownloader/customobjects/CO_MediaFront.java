/*
 * A serializable media front: title, update time (-1 until set), three media item lists, tabs,
 * live videos and an omni object.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_MediaFront implements Serializable {
	private static final long serialVersionUID = -118299524371178466L;
	public String title = "";
	public long _updatedTime = -1;
	public ArrayList<CO_MediaItem> topContents, bottomContents, contents;
	public ArrayList<CO_MediaTabs> tabs;
	public ArrayList<CO_LiveFeed> liveVideos;
	public CO_Omniture omni;
}
