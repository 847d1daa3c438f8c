package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

/**
 * Story fields kept as strings that default to "". The background downloader parses lastUpdated as
 * a long and uses link and content_type to decide what to queue.
 */
public class CO_HeadlinesItem implements Serializable {
	/**
	 * Generated number. Used to verify if this class lines up with whatever
	 * other class its being written to
	 */
	private static final long serialVersionUID = 7079310724724404991L;

	/** Story identifiers */
	public String id = "";
	public String title = "";
	public String summary = "";
	public String time = "";
	public String pubDate = "";
	public String lastUpdated = "";

	/** Story data */
	public String newsLabel = "";
	public String sectionName = "";
	public String link = "";
	public String content_type = "";
	public String editorsPick = "";

	public String cssClass = "";
	public String shareLink = "";

	public String facebookCommentingId = "";
	
	public String polarLabelPicture = "";
	
	// Breaking news
	public String alertUpdated = "";

	/** This is the media attached to this story prob an image or video */
	public CO_Image image;
	public CO_MediaItem video;

	/**
	 * -1 until a duration is set.
	 */
	public int duration = -1;

	/** Ominture variables */
	public CO_Omniture omni;
}
