/*
 * A serializable saved location with name, coordinates, id, nickname and two flags.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_LocationItem implements Serializable {
	private static final long serialVersionUID = 6352283476736818552L;
	public String name = "";
	/**
	 * lat and lon stay at -1 until set.
	 */
	public double lat = -1, lon = -1;
	public String id = "";
	public String nickname = "";
	public boolean isSelected = false;
	public boolean isCore = false;
	
	/**
	 * Joins all seven fields into one " & "-separated line, with the doubles in Double.toString
	 * form.
	 */
	public String printContentString() {
		String txt = "";
		
		txt += "Name: " + name;
		txt += " & Nickname: " + nickname;
		txt += " & Latitude: " + lat;
		txt += " & Longitude: " + lon;
		txt += " & Id: " + id;
		txt += " & isSelected: " + isSelected;
		txt += " & isCore: " + isCore;
		
		return txt;
	}
}
