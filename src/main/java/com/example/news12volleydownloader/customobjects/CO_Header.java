/*
 * A serializable header with one top story headline and a list of live feeds.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_Header implements Serializable {
	private static final long serialVersionUID = 4304451348658329062L;
	public CO_HeadlinesItem top_story;
	public ArrayList<CO_LiveFeed> live_feeds;
}
