/*
 * A places result list together with status and next_page_token strings.
 */
package com.example.news12volleydownloader.customobjects;

import java.util.ArrayList;

public class CO_GooglePlaces {
	public String status, next_page_token;
	public ArrayList<CO_GooglePlace> results;
}
