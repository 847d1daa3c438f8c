/*
 * One traffic alert, with every value, coordinates included, kept as a string; no field starts
 * with a value.
 */
package com.example.news12volleydownloader.customobjects;

public class CO_TrafficAlert{
	public String id;
	public String vendorID;
	public String category;
	public String type;
	public String alertTime;
	public String zone;
	public String text;
	public String lat;
	public String lon;
	public String title;
	public String subtype;
	
	public CO_Omniture omni;
}
