package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

/**
 * Advert entry with the same story fields as CO_HeadlinesItem. Strings default to "" and duration
 * is -1 until set.
 */
public class CO_AdvertObject implements Serializable {
	private static final long serialVersionUID = -7061368084942550608L;

	/** Story identifiers */
	public String title = "";
	public String summary = "";
	public String time = "";
	public String link = "";
	public String shareLink = "";
	public String isend = "";

	/** Story data */
	public String sectionName = "";
	public String newsLabel = "";
	public String lastUpdated = "";
	public String text = "";
	public String id = "";
	public String pubDate = "";
	public String content_type = "";
	public String editorsPick = "";

	public String cssClass = "";

	/** Facebook Commens */
	public String facebookCommentingId = "";


	/** This is the media attached to this story prob an image or video */
	public CO_Image image;
	public CO_MediaItem video;
	
	public int duration = -1;
	/** headline */
	public String headline = "";
	
	/** Ominture variables */
	public CO_Omniture omni;
}
