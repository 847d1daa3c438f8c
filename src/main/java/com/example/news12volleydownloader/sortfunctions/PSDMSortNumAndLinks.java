/*
 * Builds a CO_NumbersAndLinks from either a JSON string or an already parsed object; the string
 * overload parses and then delegates to the object overload. Fields are read from a nested
 * "content" object when one exists, otherwise from the top level. The optional top-level
 * "omniture" object is handed to CommonParsers, and JSON errors become FileNoGoodException.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;

import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortNumAndLinks
{
	public CO_NumbersAndLinks parseNumLinks(String coreData)
			throws FileNoGoodException
	{
		JSONObject coreJSON;
		try
		{
			coreJSON = new JSONObject(coreData);
		}
		catch (JSONException e)
		{
			throw new FileNoGoodException("could not parse num and links to a json object");
		}

		return parseNumLinks(coreJSON);
	}

	public CO_NumbersAndLinks parseNumLinks(JSONObject coreJSON) throws FileNoGoodException
	{
		try
		{
			CommonParsers commonParser = new CommonParsers();

			CO_NumbersAndLinks finalObject = new CO_NumbersAndLinks();

			JSONObject innerJSON = coreJSON.optJSONObject("content");

			// Without a nested "content" object, the fields are read from the top level.
			if (innerJSON == null)
				innerJSON = coreJSON;

			if (innerJSON != null)
			{
				if (innerJSON.has("content"))
				{
					finalObject.content = innerJSON.getString("content");
				}

				if (innerJSON.has("link"))
				{
					finalObject.link = innerJSON.getString("link");
				}

				if (innerJSON.has("date"))
				{
					finalObject.date = innerJSON.getString("date");
				}

				// A non-empty "title" wins over "headline". {"title":"A","headline":"B"} gives
				// "A", while {"title":"","headline":"B"} gives "B".
				if (!innerJSON.optString("title", "").equals(""))
				{
					if (innerJSON.has("title"))
					{
						finalObject.headline = innerJSON.getString("title");

					}
				}
				else if (innerJSON.has("headline"))
				{
					finalObject.headline = innerJSON.getString("headline");
				}

				if (innerJSON.has("shareLink"))
				{
					finalObject.shareLink = innerJSON.getString("shareLink");
				}
			}

			if (coreJSON.has("omniture"))
			{
				// Always read from the outer object, even when the other fields came from the
				// nested "content".
				innerJSON = coreJSON.getJSONObject("omniture");
				finalObject.omniture = commonParser.parseOmniture(innerJSON);
			}

			return finalObject;
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
			throw new FileNoGoodException("could not parse num and links into object");
		}
	}
}
