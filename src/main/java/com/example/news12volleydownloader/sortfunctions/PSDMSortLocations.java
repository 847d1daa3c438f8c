/*
 * Extracts entries from JSON nested as results, then locations, then a "location" array, into a
 * list of CO_LocationItem. A missing level at any depth simply yields an empty list. Each field of
 * an entry is set only when its key exists.
 */
package com.example.news12volleydownloader.sortfunctions;

import android.content.Context;

import com.example.news12volleydownloader.customobjects.CO_LocationItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSDMSortLocations
{
	public PSDMSortLocations()
	{}

	public PSDMSortLocations(Context context)
	{
		_context = context;
	}


	private Context _context = null;

	public ArrayList<CO_LocationItem> parseLocationFromZip(String rawData)
	{
		ArrayList<CO_LocationItem> locationArray = new ArrayList<CO_LocationItem>();

		JSONObject coreData;
		try
		{
			coreData = new JSONObject(rawData);
			if (coreData.has("results"))
			{
				JSONObject results = coreData.getJSONObject("results");
				if (results.has("locations"))
				{
					JSONObject locations = results.getJSONObject("locations");
					if (locations.has("location"))
					{
						JSONArray locItem = locations.optJSONArray("location");
						int locationCount = locItem.length();

						for (int i = 0; i < locationCount; i++)
						{
							CO_LocationItem locationZipItem = new CO_LocationItem();

							JSONObject currentitem = locItem.getJSONObject(i);

							if (currentitem.has("name"))
							{
								locationZipItem.name = currentitem.optString("name");
							}

							if (currentitem.has("id"))
							{
								locationZipItem.id = currentitem.optString("id");
							}

							if (currentitem.has("lat"))
							{
								// getDouble also accepts numeric strings such as "40.7"; other
								// non-numeric values throw.
								locationZipItem.lat = currentitem.getDouble("lat");
							}

							if (currentitem.has("lon"))
							{
								locationZipItem.lon = currentitem.getDouble("lon");
							}

							locationArray.add(locationZipItem);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Errors are only logged, so the caller gets the entries built before the failure,
			// possibly none. For example, a non-numeric "lat" in the third entry returns just the
			// first two.
			e.printStackTrace();
		}

		return locationArray;
	}
}
