/*
 * Serializable feature page data: a list of segments, a numbersandlinks link, a list of media
 * items and an omniture object.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_FeaturePage implements Serializable {
	private static final long serialVersionUID = -1484456431080679558L;
	public ArrayList<CO_FeatureSegment> segments;
	public String numbersandlinks_link;
	public ArrayList<CO_MediaItem> features;
	public CO_Omniture omniture;
}
