/*
 * Serializable navigation entry whose subsections are entries of the same type, so entries can
 * nest into a tree.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_NavigationItem implements Serializable {

	private static final long serialVersionUID = -8002197154147927470L;
	public String _title = "";
	public String _link = "";
	public String _type = "";
	public String _swipe = "";
	/**
	 * Null until a pager position is assigned.
	 */
	public Integer _viewPagerIndex = null;

	public CO_Omniture _omni = new CO_Omniture();
	public ArrayList<CO_NavigationItem> _subsections = new ArrayList<CO_NavigationItem>();

	@Override
	public String toString() {
		// Leaves out the subsections, the pager index and the CO_Omniture record.
		String txt = "title: " + _title + " & link: " + _link + " & type: " + _type + " & swipe: " + _swipe;

		return txt;
	}
}
