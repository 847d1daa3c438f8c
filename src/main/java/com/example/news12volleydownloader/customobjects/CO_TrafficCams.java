/*
 * Traffic cameras grouped under one direction, which stays null until set.
 */
package com.example.news12volleydownloader.customobjects;

import java.util.ArrayList;

public class CO_TrafficCams {
	public String direction = null;
	public ArrayList<CO_TrafficCam> cams;
}
