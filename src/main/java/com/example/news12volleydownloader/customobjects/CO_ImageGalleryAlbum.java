package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gallery album. category, date, shareLink and facebookCommentingId come from CO_StoryItem.
 */
public class CO_ImageGalleryAlbum extends CO_StoryItem implements Serializable {
	/**
	 * Generated number. Used to verify if this class lines up with whatever
	 * other class its being written to
	 */
	private static final long serialVersionUID = 4947868642912528127L;

	public String name = "";
	public String lastUpdated = "";
	public String description = "";

	public ArrayList<CO_ImageGalleryAlbumItem> images;

	/**
	 * Prints only the image count. A null images list throws NullPointerException.
	 */
	public String writeInfo() {
		String output = "";
		output += "category: " + category;
		output += " & date: " + date;
		output += " & name: " + name;
		output += " & lastUpdated: " + lastUpdated;
		output += " & shareLink: " + shareLink;
		output += " & facebookCommentingId: " + facebookCommentingId;
		output += " & images: " + images.size();
		return output;
	}
}
