/*
 * Turns a feature-page JSON string into a CO_FeaturePage, which requires a top-level "content"
 * object and a top-level "omniture" object. From "content" it builds one media list with the
 * optional "latest" entry first, followed by every "items" entry in order. It also collects
 * optional segments and the numbers-and-links link. Any JSON error is logged and rethrown as
 * FileNoGoodException, including a missing required key, so callers get either a fully filled page
 * or an exception.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_FeaturePage;
import com.example.news12volleydownloader.customobjects.CO_FeatureSegment;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortFeature
{
	public CO_FeaturePage parseFeatures(String coreData) throws FileNoGoodException
	{
		CommonParsers commonParser = new CommonParsers();
		JSONObject coreJSON;
		try
		{
			coreJSON = new JSONObject(coreData);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
			throw new FileNoGoodException("could not parse features");
		}

		JSONObject contentJSON;
		CO_FeaturePage featureObject = new CO_FeaturePage();
		try
		{
			contentJSON = coreJSON.getJSONObject("content");

			// Stays null when the key is absent, so callers can tell a missing link from an empty
			// one.
			featureObject.numbersandlinks_link = contentJSON.optString("numbers_and_links", null);

			ArrayList<CO_MediaItem> features = new ArrayList<CO_MediaItem>();

			JSONObject topJSON = contentJSON.optJSONObject("latest");
			if (topJSON != null)
			{
				features.add(commonParser.parseMediaItem(topJSON));
			}

			// Required: if "items" is missing or is not an array, the whole parse fails with
			// FileNoGoodException.
			JSONArray coreItems = contentJSON.getJSONArray("items");
			int len = coreItems.length();
			for (int i = 0; i < len; i++)
			{
				JSONObject featureItem = coreItems.getJSONObject(i);
				features.add(commonParser.parseMediaItem(featureItem));
			}

			featureObject.features = features;

			// Now we parse segments.
			JSONArray segmentsJSON = contentJSON.optJSONArray("segments");
			if (segmentsJSON != null)
			{
				ArrayList<CO_FeatureSegment> segments = new ArrayList<CO_FeatureSegment>();

				int segLen = segmentsJSON.length();
				for (int i = 0; i < segLen; i++)
				{
					JSONObject segmentObj = segmentsJSON.getJSONObject(i);
					CO_FeatureSegment segment = new CO_FeatureSegment();

					segment.segmentId = segmentObj.optString("segmentId", null);
					segment.title = segmentObj.optString("title", "");
					// With no default argument, optString yields an empty string when "link" is
					// missing.
					segment.link = segmentObj.optString("link");

					JSONObject imgObj = segmentObj.optJSONObject("image");
					if (imgObj != null)
					{
						// The path string is kept as given; when "image" is not an object,
						// imagePath is left unset.
						segment.imagePath = imgObj.optString("image_path_list", "");
					}

					segments.add(segment);
				}

				featureObject.segments = segments;
			}

			// Read from the top-level object, not from "content", and required like "items".
			JSONObject outerOmni = coreJSON.getJSONObject("omniture");
			featureObject.omniture = commonParser.parseOmniture(outerOmni);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
			throw new FileNoGoodException("could not parse features");
		}

		return featureObject;
	}
}
