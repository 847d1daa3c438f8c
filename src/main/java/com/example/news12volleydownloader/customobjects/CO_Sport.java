/*
 * One sport's name with its list of games; neither field starts with a value.
 */
package com.example.news12volleydownloader.customobjects;

import java.util.ArrayList;

public class CO_Sport {
	
	public String name;
	public ArrayList<CO_Game> games;
}
