package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

/**
 * One image with several size-specific paths, all defaulting to "".
 */
public class CO_Image implements Serializable {
	/**
	 * Generated number. Used to verify if this class lines up with whatever
	 * other class its being written to
	 */
	private static final long serialVersionUID = -339710485615995304L;

	public String imagePath = "";
	public String caption = "";
	public String imagePath_Small = "";
	public String imagePath_Large = "";
	public String imagePath_List = "";
	public String imagePath_Search = "";
	public String thumbnail_image = "";
	public String imagePath_139x78 = "";
}
