/*
 * Converts the Twitter feed JSON into a CO_Twitter holding the "top" and "left" item lists, a name
 * array built from "left", and tracking data. Parsing is all-or-nothing: a syntax error or any
 * missing required key throws FileNoGoodException, and no partial object is returned.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_Twitter;
import com.example.news12volleydownloader.customobjects.CO_TwitterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortTwitter {

	public CO_Twitter parseTwitterData(String twitterFeed) throws FileNoGoodException {
		JSONObject coreJSON;
		try {
			coreJSON = new JSONObject(twitterFeed);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse Twitter Feed");
		}
		CO_Twitter twitterObject = new CO_Twitter();
		try {
			JSONObject jTwitObj = coreJSON.getJSONObject("twitter");
	
			// "top" and "left" under "twitter" are both required arrays. Each element becomes an
			// item whose five fields default to empty strings.
			JSONArray positionArray = jTwitObj.getJSONArray("top");
			ArrayList<CO_TwitterItem> twitterList = new ArrayList<CO_TwitterItem>();
			int posiL = positionArray.length();
			for (int i = 0; i < posiL; i++) {
				CO_TwitterItem twitterItem = new CO_TwitterItem();
				JSONObject twit = positionArray.getJSONObject(i);
				twitterItem.title = twit.optString("title", "");
				twitterItem.link = twit.optString("link", "");
				twitterItem.description = twit.optString("description", "");
				twitterItem.type = twit.optString("type", "");
				twitterItem.item = twit.optString("item", "");
				twitterList.add(twitterItem);
			}
			twitterObject.top = twitterList;
			
			JSONArray positionArray1 = jTwitObj.getJSONArray("left");
			ArrayList<CO_TwitterItem> twitterList1 = new ArrayList<CO_TwitterItem>();
			int posiL1 = positionArray1.length();
			// users runs parallel to left: users[i] is the title of left item i, so a
			// three-element "left" array gives a three-name array in the same order.
			String[] twitterUsers = new String[posiL1];
			for (int i = 0; i < posiL1; i++) {
				CO_TwitterItem twitterItem = new CO_TwitterItem();
				JSONObject twit = positionArray1.getJSONObject(i);
				twitterItem.title = twit.optString("title", "");
				twitterItem.link = twit.optString("link", "");
				twitterItem.description = twit.optString("description", "");
				twitterItem.type = twit.optString("type", "");
				twitterItem.item = twit.optString("item", "");
				twitterList1.add(twitterItem);
				twitterUsers[i] = twitterItem.title;
			}
			twitterObject.left = twitterList1;
			twitterObject.users = twitterUsers;
			
			// Tracking data is read from the root, not from "twitter". It uses getString, so each
			// of the four keys must be present or the whole parse fails.
			JSONObject omniCore = coreJSON.getJSONObject("omniture");
			CO_Omniture omniObj = new CO_Omniture();
			omniObj._contentType = omniCore.getString("contentType");
			omniObj._hierarchy = omniCore.getString("hierarchy");
			omniObj._pageName = omniCore.getString("pageName");
			omniObj._contentTitle = omniCore.getString("contentTitle");
			twitterObject.omni = omniObj;
			return twitterObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse Twitter Feed");
		}
	}
	
}
