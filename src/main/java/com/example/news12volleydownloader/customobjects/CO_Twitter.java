/*
 * Serializable Twitter page: user names, two item lists named top and left, and a CO_Omniture
 * record.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_Twitter implements Serializable {

	private static final long serialVersionUID = 5537357308479281561L;
	public CO_Omniture omni;
	public String[] users;
	public ArrayList<CO_TwitterItem> top;
	public ArrayList<CO_TwitterItem> left;
}
