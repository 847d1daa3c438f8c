/*
 * Turns a profile JSON string into a CO_ProfileItem from the "first name", "last name", "username"
 * and "zipcode" keys, the first two with spaces; optString leaves any missing key as an empty
 * string.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_ProfileItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortProfile {
	
	public PSDMSortProfile() {
	}
	
	public CO_ProfileItem parseProfileData(String coreData) throws FileNoGoodException {
		JSONObject coreJSON = null;
		try {
			coreJSON = new JSONObject(coreData);
			CO_ProfileItem p = new CO_ProfileItem();
			p._firstname = coreJSON.optString("first name");
			p._lastname = coreJSON.optString("last name");
			p._username = coreJSON.optString("username");
			p._zipcode = coreJSON.optString("zipcode");
			
			return p;
		}catch (JSONException ex) {
			ex.printStackTrace();
			// Malformed text reaches the caller as FileNoGoodException, never as an empty profile.
			throw new FileNoGoodException("Could not parse Profile Data");
		}
	}
}
