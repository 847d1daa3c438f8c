/*
 * A serializable alert with title, link and type strings that default to empty.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_GenericAlertItem implements Serializable {
	private static final long serialVersionUID = 8278158505856187476L;
	public String title = "";
	public String link = "";
	public String type = "";

	/**
	 * Builds one "Title: … & Link: … & Type: …" line, and unset fields print blank.
	 */
	public String printContentString() {
		String txt = "";
		txt += "Title: " + title + " & Link: " + link + " & Type: " + type;
		return txt;
	}
}
