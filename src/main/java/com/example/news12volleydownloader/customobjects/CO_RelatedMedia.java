/*
 * Serializable holder pairing a CO_Omniture record with a list of media items; both start null.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_RelatedMedia implements Serializable {
	
	 private static final long serialVersionUID = 6561805989339654122L;
	
	public CO_Omniture omniture;
	public ArrayList<CO_MediaItem> relatedMedia;
}
