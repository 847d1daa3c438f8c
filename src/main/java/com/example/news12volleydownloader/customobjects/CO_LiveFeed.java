/*
 * A serializable named live feed holding a list of CO_LiveFeedSection entries, with the name empty
 * by default.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_LiveFeed implements Serializable {
	private static final long serialVersionUID = 4519422933327509486L;
	public String liveFeedName = "";
	public ArrayList<CO_LiveFeedSection> sections;

}
