/*
 * Scores page: title, date, CO_Omniture record and a list of sports; not Serializable.
 */
package com.example.news12volleydownloader.customobjects;

import java.util.ArrayList;

public class CO_Scores {

	public String title;
	public ArrayList<CO_Sport> sports;
	public String date;

	public CO_Omniture omni;
}
