/*
 * Serializable named entry holding a list of CO_UATag region and tag pairs; the list starts null.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_UAItem implements Serializable  {

	private static final long serialVersionUID = 582734690480341918L;

	public String name = "";
	public ArrayList<CO_UATag> tagList;
}
