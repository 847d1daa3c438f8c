/*
 * Serializable weather map entry with category, name and flags for starred and selected.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_WeatherMapItem  implements Serializable {

	private static final long serialVersionUID = 5758860736230138238L;
	
	public String category = "";
	public String name = "";
	public boolean isStarred = false;
	public boolean isSeleted = false;
	
	/**
	 * Builds one labelled line from all four fields, printing the flags as true or false.
	 */
	public String printContentString(){
		String txt = "Category: " + category + " & Name: " + name + " & isStarred: " + isStarred + " & isSeleted: " + isSeleted;
		return txt;
	}
}
