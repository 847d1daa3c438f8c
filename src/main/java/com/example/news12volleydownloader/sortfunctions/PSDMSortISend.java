/*
 * Parses a JSON string into a CO_iSend holding its upload URL and categories. Each field becomes
 * an empty string when its key is missing, and only unparsable JSON throws FileNoGoodException.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_iSend;

import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortISend
{
	public CO_iSend parseISendData(String coreData) throws FileNoGoodException
	{
		JSONObject coreJSON;
		try
		{
			coreJSON = new JSONObject(coreData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse downloaded isend json");
		}

		CO_iSend is = new CO_iSend();
		is.upload_url = coreJSON.optString("upload_url", "");
		is.categories = coreJSON.optString("categories", "");
		return is;
	}
}
