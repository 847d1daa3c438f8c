/*
 * Builds a story from article JSON and a related-media list from a separate related-media payload.
 * The string overload only parses the text and then hands over to the JSONObject overload. Story
 * fields come from a nested content object when one exists, otherwise from the root. Nested image,
 * video and omniture blocks go through CommonParsers. A malformed story body yields null, while a
 * malformed related-media body throws FileNoGoodException.
 */
package com.example.news12volleydownloader.sortfunctions;

import android.util.Log;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_RelatedMedia;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortArticle
{
    public CO_StoryItem parseArticleData(String coreData, String shareLink) throws FileNoGoodException
    {
        JSONObject coreJSON;
        try
        {
            coreJSON = new JSONObject(coreData);
        } catch (JSONException e)
        {
            // Unlike the other parse failures here, this one is not logged before throwing.
            throw new FileNoGoodException("Could not parse story string into json");
        }

        return parseArticleData(coreJSON,shareLink);
    }
    
    /**
     * Never throws for bad story content: a JSONException from any nested block makes it return
     * null instead.
     */
    public CO_StoryItem parseArticleData(JSONObject coreJSON, String shareLink) throws FileNoGoodException
    {
        CommonParsers commonParser = new CommonParsers();

        CO_StoryItem story = new CO_StoryItem();

        JSONObject content;
        try
        {
            // Accepts both wrapped ({content: {...}}) and bare story objects; the wrapper must be
            // an object, or getJSONObject throws and the method returns null.
            if (coreJSON.has("content"))
                content = coreJSON.getJSONObject("content");
            else
                content = coreJSON;

            story.id = content.optString("id", "");
            story.headline = content.optString("headline", "");
            // Stories without a content_type are treated as articles.
            story.content_type = content.optString("content_type", "article");
            story.byline = content.optString("byline", "");
            story.content = content.optString("content", "");
            story.date = content.optString("date", "");
            story.category = content.optString("category", "");
            // A non-empty shareLink argument overrides the one in the JSON. Null or an empty
            // string falls back to the JSON value, which defaults to empty.
            if(shareLink != null && !shareLink.equals(""))
            {
                story.shareLink = shareLink;
            } else
            {
                story.shareLink = content.optString("shareLink", "");
            }
            story.relatedMedia = content.optString("relatedMedia", null);
            if(content.has("facebookCommentingId"))
            {
                story.facebookCommentingId = content.getString("facebookCommentingId");
            }

            story.numbersAndLinks = content.optString("numbers_and_links", null);
            story.duration = content.optInt("duration", -1);
            JSONObject innerObject;
            innerObject = content.optJSONObject("image");
            // Without an image object, story.image keeps its default value instead of getting an
            // empty CO_Image.
            if (innerObject != null)
                story.image = commonParser.parseImage(innerObject);

            innerObject = content.optJSONObject("related-gallery");
            if (innerObject != null)
                story.relatedGallery = innerObject.optString("link", null);
            
            // parseMediaItem returns null when there is no related-video, but a related video
            // without a link throws and the whole story becomes null.
            story.related_video = commonParser.parseMediaItem(content.optJSONObject("related-video"));
            // Omniture is taken from content first and then from the root, so bare stories and
            // wrapped stories both find it. A block missing any of its four keys throws and makes
            // the story null.
            if (content.has("omniture"))
            {
                story.omni = commonParser.parseOmniture(content.optJSONObject("omniture"));
            } else
                story.omni = commonParser.parseOmniture(coreJSON.optJSONObject("omniture"));
            return story;
        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs content.relatedMedia as an array and a root omniture object with all four keys. Any
     * missing piece, or any related item without a link, becomes FileNoGoodException.
     */
    public CO_RelatedMedia parseRelatedMedia(String coreData) throws FileNoGoodException
    {
        JSONObject coreJSON;
        try
        {
            coreJSON = new JSONObject(coreData);
        } catch (JSONException e)
        {
            Log.e("DevLog", "could not parse related media");
            throw new FileNoGoodException("Could not parse related media string into json");
        }

        try
        {
            CO_RelatedMedia rm = new CO_RelatedMedia();

            CommonParsers commonParser = new CommonParsers();

            JSONObject content = coreJSON.getJSONObject("content");

            JSONArray rArrayJson = content.getJSONArray("relatedMedia");
            int size = rArrayJson.length();

            // An empty array leaves relatedMedia unassigned, not set to an empty list.
            if (size != 0)
            {
                JSONObject rj;
                ArrayList<CO_MediaItem> rArray = new ArrayList<CO_MediaItem>();
                for (int i = 0; i < size; i++)
                {
                    rj = rArrayJson.getJSONObject(i);
                    CO_MediaItem newRelated = commonParser.parseMediaItem(rj);
                    rArray.add(newRelated);
                }
                rm.relatedMedia = rArray;
            }

            JSONObject omnJSON = coreJSON.getJSONObject("omniture");
            rm.omniture = commonParser.parseOmniture(omnJSON);

            return rm;
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new FileNoGoodException("Could not parse related media into object");
        }
    }
}
