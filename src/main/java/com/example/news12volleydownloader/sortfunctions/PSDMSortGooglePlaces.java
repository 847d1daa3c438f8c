/*
 * Converts a Google Places JSON response into a CO_GooglePlaces holding the status, the paging
 * token and a list of located places. parseGooglePlaces reads the status first and walks "results"
 * through parseArray only when the status is "OK". Any other status gives an empty list and a null
 * token. Malformed JSON, or an error while walking the results, reaches the caller as
 * FileNoGoodException.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_GooglePlace;
import com.example.news12volleydownloader.customobjects.CO_GooglePlaces;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortGooglePlaces
{
	public CO_GooglePlaces parseGooglePlaces(String jsonString) throws FileNoGoodException
	{
		JSONObject coreJSON;
		try
		{
			coreJSON = new JSONObject(jsonString);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
			throw new FileNoGoodException("could not parse google places string");
		}

		try
		{
			CO_GooglePlaces googlePlaces = new CO_GooglePlaces();

			// A response with no "status" gets this placeholder, which is not "OK", so it is
			// handled like an error status.
			googlePlaces.status = coreJSON.optString("status", "not found in json");
			if (googlePlaces.status.equals("OK"))
			{
				// Null when the response has no further page.
				googlePlaces.next_page_token = coreJSON.optString("next_page_token",
						null);
				googlePlaces.results = parseArray(coreJSON.optJSONArray("results"));
			}
			else
			{
				googlePlaces.next_page_token = null;
				googlePlaces.results = new ArrayList<CO_GooglePlace>();
			}

			return googlePlaces;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new FileNoGoodException("could not parse google places");
		}
	}

	private ArrayList<CO_GooglePlace> parseArray(JSONArray array)
			throws FileNoGoodException
	{
		ArrayList<CO_GooglePlace> places = new ArrayList<CO_GooglePlace>();

		// A null array, such as an "OK" response without "results", yields an empty list.
		if (array != null)
		{
			try
			{
				int resultCount = array.length();
				for (int i = 0; i < resultCount; i++)
				{
					JSONObject currentPlace = array.optJSONObject(i);

					if (currentPlace != null)
					{
						CO_GooglePlace newPlace = new CO_GooglePlace();

						newPlace.name = currentPlace.optString("name", "");
						newPlace.formattedAddress = currentPlace.optString("formatted_address", "");

						JSONObject geometry = currentPlace.optJSONObject("geometry");
						if (geometry == null)
							continue;

						JSONObject location = geometry.optJSONObject("location");
						if (location == null)
							continue;

						// optDouble returns NaN when the key is missing or not numeric, so a place
						// is kept only if both "lat" and "lng" are numbers. For example, a
						// location of {"lat": 40.7} alone is dropped, as are entries lacking
						// "geometry" or "location".
						Double lat = location.optDouble("lat");
						if (lat != null && !Double.isNaN(lat))
						{
							Double lon = location.optDouble("lng");
							if (lon != null && !Double.isNaN(lon))
							{
								newPlace.lat = lat;
								newPlace.lon = lon;
								places.add(newPlace);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// This runtime exception is caught by the catch in parseGooglePlaces and turned
				// into FileNoGoodException there.
				throw new ParseException("Could not parse Google Places results");
			}
		}

		return places;
	}
}
