/*
 * Serializable section page: title, links, type, a header and its list of headline items.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_SectionFront implements Serializable {

	private static final long serialVersionUID = 1275815625741942654L;
	public String _title = "";
	public String _subTitle = "";
	public String _url = "";
	public String _widget_link ="";
	public String _type = "";
	public boolean _polarChecked = false;
	/**
	 * Stays -1 until an update time is recorded.
	 */
	public long _updatedTime = -1;
	public CO_Header header;
	public ArrayList<CO_HeadlinesItem> headlines = new ArrayList<CO_HeadlinesItem>();

	/**
	 * Created at construction, so a new instance has a non-null record.
	 */
	public CO_Omniture omni = new CO_Omniture();
}
