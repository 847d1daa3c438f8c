/*
 * Serializable story record: text fields, related media references, an attached video, an image
 * and a CO_Omniture record.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_StoryItem implements Serializable {
	private static final long serialVersionUID = -5523071387797460612L;
	public String id = "";
	public String headline = "";
	public String date = "";
	public String byline = "";
	/**
	 * These two start as null, not empty, so check for null before use.
	 */
	public String relatedMedia = null;
	public String relatedGallery = null;
	public CO_MediaItem related_video;
	public String facebookCommentingId = "";
	public String numbersAndLinks = "";
	public String content_type = "";
	public String category = "";
	public String shareLink = "";
	public String content = "";
	/**
	 * Stays -1 until a duration is set.
	 */
	public int duration = -1;
	public String polarLabelPicture = "";

	public CO_Omniture omni;
	public CO_Image image;

}
