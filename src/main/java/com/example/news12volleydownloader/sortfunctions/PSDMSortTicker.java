/*
 * Parses ticker JSON into CO_TickerItem objects, one per element of the required root "alerts"
 * array, keeping input order. A missing title, tag or link becomes an empty string. Malformed
 * text, a missing alerts array or a non-object element throws FileNoGoodException instead of
 * returning a partial list.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_TickerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortTicker {
	public PSDMSortTicker() {
	}
	
	public ArrayList<CO_TickerItem> parseTickerData(String coreData) throws FileNoGoodException {
		JSONObject coreJSON = null;
		try {
			coreJSON = new JSONObject(coreData);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse downloaded ticker result downloaded into JSON");
		}
		
		// Returned only after every alert has parsed; an empty alerts array yields an empty list.
		ArrayList<CO_TickerItem> tickers = new ArrayList<CO_TickerItem>();			
		JSONArray alerts;
		try {
			alerts = coreJSON.getJSONArray("alerts");
			int alertL = alerts.length();
			for (int i = 0; i < alertL; i++) {
				JSONObject alert = alerts.getJSONObject(i);
				CO_TickerItem alertObj = new CO_TickerItem();
				
				alertObj._title = alert.optString("title", "");
				alertObj._tag = alert.optString("tag", "");
				alertObj._link = alert.optString("link", "");
				
				tickers.add(alertObj);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse downloaded headline/content result downloaded into JSON");
		}
		
		return tickers;
	}
}
