package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

/**
 * One gallery image. height and width are kept as strings, and position is -1 until set.
 */
public class CO_ImageGalleryAlbumItem extends CO_StoryItem implements
		Serializable {
	/**
	 * Generated number. Used to verify if this class lines up with whatever
	 * other class its being written to
	 */
	private static final long serialVersionUID = 5163399037949634716L;

	public String name = "";
	public String ugc_user = "";
	public String uploadTime = "";
	public String image_title = "";
	public String image_orientation = "";
	// width and height
	public String height = "";
	public String width = "";
	public String caption = "";
	public String image_path = "";
	public String sell = "";

	public int position = -1;
}
