/*
 * A serializable segment with link, title, image path and segment id strings.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_FeatureSegment implements Serializable {
	private static final long serialVersionUID = 7893042865930761473L;
	public String link, title, imagePath, segmentId;
}
