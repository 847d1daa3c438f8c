/*
 * Serializable search state: the term, the search type, one page of untyped results and paging
 * counts.
 */
package com.example.news12volleydownloader.customobjects;

import com.example.news12volleydownloader.PSDMDataSearch;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_Search implements Serializable {

	private static final long serialVersionUID = 5195117932804104794L;
	public PSDMDataSearch.SEARCH_TYPE searchType;
	public ArrayList<Object> results;
	public String searchTerm  = "";
	/**
	 * This count and the next two stay -1 until filled in.
	 */
	public int currentPage = -1;
	public int numPages = -1;
	public int resultCount = -1;
	public CO_Omniture omniture;
}
