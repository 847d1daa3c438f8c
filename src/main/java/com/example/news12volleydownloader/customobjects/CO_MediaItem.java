/*
 * Adds a headline and a duration to a serializable headlines item.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_MediaItem extends CO_HeadlinesItem implements Serializable {
	
	 private static final long serialVersionUID = -1846944009464493421L;
	
	public String headline = "";
	/**
	 * Stays -1 until a duration is set.
	 */
	public int duration = -1;
}
