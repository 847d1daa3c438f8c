/*
 * Turns JSON objects from the feeds into the omniture, image and media-item objects that the other
 * parsers in this package reuse. Each method returns null when given a null object, so callers can
 * pass an optJSONObject result straight in. parseMediaItem calls parseImage and parseOmniture for
 * its nested objects. A missing key in a nested omniture block therefore surfaces as a
 * JSONException from parseMediaItem itself.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.customobjects.CO_Image;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParsers
{
//    *********
//    OMNITURE
//    *********
    
    public CO_Omniture parseOmniture(JSONObject omniObject) throws JSONException
    {
        CO_Omniture omni;
        // All four keys below are required: getString throws JSONException when any one is absent,
        // and the exception reaches the caller instead of producing a partly filled object.
        if (omniObject == null)
        {
            omni = null;
        } else
        {
            omni = new CO_Omniture();
            omni._contentType = omniObject.getString("contentType");
            omni._hierarchy = omniObject.getString("hierarchy");
            omni._pageName = omniObject.getString("pageName");
            omni._contentTitle = omniObject.getString("contentTitle");
        }
        return omni;
    }
    
    public CO_Image parseImage(JSONObject imageObject)
    {
        CO_Image image;
        
        // Unlike the omniture parser, every key here is optional and falls back to an empty
        // string, so this method declares no JSONException.
        if (imageObject == null)
        {
            image = null;
        } else
        {
            image = new CO_Image();
            
            image.imagePath = imageObject.optString("image_path", "");
            image.imagePath_Small = imageObject.optString("image_path_small", "");
            image.imagePath_Large = imageObject.optString("image_path_large", "");
            image.imagePath_List = imageObject.optString("image_path_list", "");
            image.imagePath_Search = imageObject.optString("image_path_search", "");
            image.imagePath_139x78 = imageObject.optString("image_path_139x78", "");
        }
        
        return image;
    }
    
    public CO_MediaItem parseMediaItem(JSONObject videoObject) throws JSONException
    {
        CO_MediaItem video;
        
        if (videoObject == null)
        {
            video = null;
        } else
        {
            video = new CO_MediaItem();
            // Headline falls back to the title key, and is null only when both keys are absent.
            video.headline = videoObject.optString("headline", videoObject.optString("title", null));
            video.summary = videoObject.optString("summary", "");
            video.time = videoObject.optString("time", "");
            // The only required key here: a missing link throws and abandons the whole media item.
            video.link = videoObject.getString("link");
            video.shareLink = videoObject.optString("shareLink", "");
            video.lastUpdated = videoObject.optString("lastUpdated", null);
            video.sectionName = videoObject.optString("sectionName", "");
            // -1 marks a duration that is absent or not numeric.
            video.duration = videoObject.optInt("duration", -1);
            // Same two-key fallback as headline, trying the snake_case key before the camelCase
            // one.
            video.content_type = videoObject.optString("content_type", videoObject.optString("contentType", null));
            video.facebookCommentingId = videoObject.optString("facebookCommentingId", "");
            video.image = parseImage(videoObject.optJSONObject("image"));
            video.omni = parseOmniture(videoObject.optJSONObject("omniture"));
        }
        
        return video;
    }
}
