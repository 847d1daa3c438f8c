/*
 * Traffic alerts plus feed details; the times and counts are held as strings, so callers must
 * parse them.
 */
package com.example.news12volleydownloader.customobjects;

import java.util.ArrayList;

public class CO_TrafficAlerts {

	public String date;
	public String currentTime;
	public String numRows;
	public String maxItems;
	public String count;
	public String eventsCount;
	public String eventsArrayCount;
	public String sortedEventsArrayCount;
	
	public ArrayList<CO_TrafficAlert> alerts;
	
	public CO_Omniture omni;
}
