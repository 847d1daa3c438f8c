/*
 * Serializable pair of a tab title and its link, both starting as empty strings.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_MediaTabs implements Serializable {

	private static final long serialVersionUID = -1744288075863689010L;

	public String title = "";
	public String link = "";
}
