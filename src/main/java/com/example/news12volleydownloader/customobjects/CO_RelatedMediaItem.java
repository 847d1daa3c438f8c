/*
 * Media item subclass that adds no fields but keeps its own serial version.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_RelatedMediaItem extends CO_MediaItem implements Serializable {
	
	 private static final long serialVersionUID = -5948549417318177694L;
	 public CO_RelatedMediaItem(){
		 super();
	 }
	
}
