/*
 * A serializable record of a download start time and three integer position indexes.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_BackgroundState implements Serializable{
	private static final long serialVersionUID = 1312341151L;
	public long downloadStartDate;
	public int rootIndex;
	public int subIndex, headIndex;
}
