/*
 * Serializable ticker entry with a tag, title and link, all empty by default.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_TickerItem implements Serializable {

	private static final long serialVersionUID = -8473371197462956445L;
	public String _tag = "";
	public String _title = "";
	public String _link = "";
}
