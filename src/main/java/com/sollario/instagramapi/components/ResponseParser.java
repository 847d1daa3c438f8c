/*
 * Turns a JSON response body into a list of pictures, keeping only entries of the data array whose
 * type is image and copying each one's id, three image URLs and caption text where present. It
 * returns null when data is missing, not an array or empty, or when anything throws. A non-empty
 * data array with no image entries yields an empty list instead.
 */
package com.sollario.instagramapi.components;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
	public ArrayList<InstaGramPicture> parsePictures(String inputString) {
		ArrayList<InstaGramPicture> list = null;
		try {
			JSONObject inputObject = new JSONObject(inputString);
			if (inputObject.has("data")){
				JSONArray dataArray = inputObject.optJSONArray("data");
				if(dataArray != null && dataArray.length() > 0){
					list = new ArrayList<InstaGramPicture>();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataObject = dataArray.optJSONObject(i);
						
						// Entries that are not objects, or whose type is anything other than
						// image, are skipped without affecting the rest.
						if(dataObject != null && dataObject.has("type") && dataObject.optString("type").equals("image")){
							InstaGramPicture picture = new InstaGramPicture();
							if(dataObject.has("id")){
								picture.id = dataObject.optString("id");
							}
							if(dataObject.has("images")){
								JSONObject images = dataObject.optJSONObject("images");
								if(images != null){
									if(images.has("low_resolution")){
										JSONObject lowResolution = images.optJSONObject("low_resolution");
										if(lowResolution != null && lowResolution.has("url")){
											// Unlike the thumbnail below, this uses getString, so
											// a failure here reaches the catch and discards the
											// whole list.
											picture.lowResolutionUrl = lowResolution.getString("url");
										}
									}
									if(images.has("standard_resolution")){
										JSONObject standardResolution = images.optJSONObject("standard_resolution");
										if(standardResolution != null && standardResolution.has("url")){
											picture.standardResolutionUrl = standardResolution.getString("url");
										}
									}
									if(images.has("thumbnail")){
										JSONObject thumbnail = images.optJSONObject("thumbnail");
										if(thumbnail != null && thumbnail.has("url")){
											picture.thumbnailUrl = thumbnail.optString("url");
										}
									}
								}
							}
							if(dataObject.has("caption")){
								JSONObject caption = dataObject.optJSONObject("caption");
								if(caption != null && caption.has("text")){
									picture.text = caption.optString("text");
								}
							}
							// A picture is added even if none of its fields were found, leaving
							// them null.
							list.add(picture);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Discards any partly built list, so callers see null rather than a truncated result.
			list = null;
		}

		return list;
	}

}
