/*
 * Serializable text record with link, date, headline, share link and content, plus a CO_Omniture
 * record that starts null.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_NumbersAndLinks implements Serializable {

	private static final long serialVersionUID = 964297495987148171L;
	
	public String link = "";
	public String date = "";
	public String headline = "";
	public String shareLink = ""; 
	public String content = "";
	
	public CO_Omniture omniture;
	
}
