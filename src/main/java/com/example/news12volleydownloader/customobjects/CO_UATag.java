/*
 * Serializable pair of a region and a tag, both empty by default.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_UATag implements Serializable {

	private static final long serialVersionUID = -5043675028872932469L;
	
	public String region = "";
	public String tag = "";

}
