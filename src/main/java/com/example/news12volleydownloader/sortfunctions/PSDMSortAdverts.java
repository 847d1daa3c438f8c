/*
 * Builds an advert page from a downloaded JSON string. The item list can sit under several
 * layouts, tried in a fixed order: a root top_stories array, then content.items, then the top and
 * bottom carousels of content, and finally a root content array. Each item goes through
 * sortingAdvertObject, which picks its fields by content type and uses CommonParsers for the
 * nested image, video and omniture blocks. Only an unparseable string is reported as
 * FileNoGoodException. Any later failure is logged and returns whatever the page had collected by
 * then.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_AdvertObject;
import com.example.news12volleydownloader.customobjects.CO_AdvertPage;
import com.example.news12volleydownloader.customobjects.CO_Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortAdverts
{
    public CO_AdvertPage parseAdverts(String coreData) throws FileNoGoodException
    {
        // One CommonParsers instance is shared by the page and all of its items.
        CommonParsers commonParser = new CommonParsers();
        JSONObject coreJSON;
        try
        {
            coreJSON = new JSONObject(coreData);
        } catch (JSONException ex)
        {
            // Invalid JSON text is the only failure that reaches the caller; every later error is
            // swallowed below.
            ex.printStackTrace();
            throw new FileNoGoodException("could not parse features");
        }

        CO_AdvertPage advertPage = new CO_AdvertPage();
        JSONArray contentJSON = null;
        try
        {
            // optJSONArray returns null when the key is absent or not an array, which moves on to
            // the content-based layouts.
            contentJSON = coreJSON.optJSONArray("top_stories");
            if (contentJSON == null)
            {
                // When content is an array and not an object, optJSONObject gives null and the
                // else branch reads it as an array instead.
                JSONObject containers = coreJSON.optJSONObject("content");
                if (containers != null)
                {
                    if (containers.has("items"))
                    {
                        contentJSON = containers.getJSONArray("items");
                    } else
                    {
                        // Both carousel keys must exist: getJSONArray throws if either is missing,
                        // the outer catch swallows it, and advertList is then never assigned.
                        JSONArray topStuff = containers.getJSONArray("top_carousel");
                        JSONArray bottomStuff = containers.getJSONArray("bottom_carousel");

                        // Carousels are merged top first, then bottom. For example, 3 top items
                        // and 2 bottom items give a 5-item list in that order. If only one
                        // carousel has items, that array is used as is. If both are empty,
                        // contentJSON stays null and the list ends up empty.
                        if (topStuff != null && topStuff.length() > 0)
                        {
                            if (bottomStuff != null && bottomStuff.length() > 0)
                            {
                                contentJSON = new JSONArray();
                                for (int i = 0, lenL = topStuff.length(); i < lenL; i++)
                                {
                                    JSONObject json = topStuff.getJSONObject(i);
                                    if (json != null)
                                        contentJSON.put(json);
                                }
                                for (int i = 0, lenL = bottomStuff.length(); i < lenL; i++)
                                {
                                    JSONObject json = bottomStuff.getJSONObject(i);
                                    if (json != null)
                                        contentJSON.put(json);
                                }

                            } else
                            {
                                contentJSON = topStuff;
                            }
                        } else
                        {
                            if (bottomStuff != null && bottomStuff.length() > 0)
                            {
                                contentJSON = bottomStuff;
                            }
                        }
                    }
                } else
                {
                    // Reached when content is missing or is not an object; getJSONArray throws if
                    // content is not an array either.
                    contentJSON = coreJSON.getJSONArray("content");
                }
            }
            
            ArrayList<CO_AdvertObject> downloadedAdverts = new ArrayList<CO_AdvertObject>();
            // A null contentJSON (both carousels empty) still yields a page, with an empty advert
            // list.
            if (contentJSON != null)
            {
                for (int i = 0, sizeL = contentJSON.length(); i < sizeL; i++)
                {
                    // sortingAdvertObject catches its own exceptions, so a bad item is still
                    // added, partly filled, and does not stop the loop.
                    downloadedAdverts.add(sortingAdvertObject(contentJSON.getJSONObject(i), commonParser));
                }
            }
            // Set only after every item is parsed, so an exception while finding or reading the
            // array leaves advertList unassigned.
            advertPage.advertList = downloadedAdverts;
            if (coreJSON != null)
            {
                // isend and the page-level omniture are optional; a missing isend leaves iSend
                // untouched.
                if (coreJSON.has("isend"))
                {
                    advertPage.iSend = coreJSON.getString("isend");
                }
                JSONObject outerOmni = coreJSON.optJSONObject("omniture");
                if (outerOmni != null)
                    advertPage.omni = commonParser.parseOmniture(outerOmni);
            }
            
        } catch (Exception e)
        {
            // Any failure after the JSON parse, including missing carousel keys or a bad omniture
            // block, is logged here. The page is returned with whatever fields were set by then.
            e.printStackTrace();
        }
        
        return advertPage;
    }
    
    /**
     * Copies a different set of fields for each content type and then reads the nested image,
     * video and omniture blocks. It never throws: any exception is logged and the object comes
     * back with the fields assigned before the failure.
     */
    private CO_AdvertObject sortingAdvertObject(JSONObject jsonObj, CommonParsers commonParser)
    {
        CO_AdvertObject advertObject = new CO_AdvertObject();
        JSONObject innerObject;
        try
        {
            // Tries the camelCase key and then the content_Type spelling. With neither present the
            // type is an empty string, which lands in the final catch-all branch.
            String contentType = jsonObj.optString("contentType", null);
            if (contentType == null)
                contentType = jsonObj.optString("content_Type", "");
            
            // Image galleries keep only headline-level fields with a null default; they have no
            // section, duration or commenting id.
            if (contentType.equals("imagegallery"))
            {
                advertObject.headline = jsonObj.optString("headline", null);
                advertObject.summary = jsonObj.optString("summary", null);
                advertObject.time = jsonObj.optString("time", null);
                advertObject.link = jsonObj.optString("link", null);
                advertObject.content_type = contentType;
                advertObject.shareLink = jsonObj.optString("shareLink", null);
                advertObject.lastUpdated = jsonObj.optString("lastUpdated", null);
            } else
            if (contentType.equals("video"))
            {
                advertObject.headline = jsonObj.optString("headline", null);
                advertObject.summary = jsonObj.optString("summary", null);
                advertObject.time = jsonObj.optString("time", null);
                advertObject.link = jsonObj.optString("link",null);
                advertObject.content_type = contentType;
                advertObject.shareLink = jsonObj.optString("shareLink", null);
                advertObject.lastUpdated = jsonObj.optString("lastUpdated", null);
                advertObject.sectionName = jsonObj.optString("sectionName", null);
                advertObject.duration = jsonObj.optInt("duration", -1);
                advertObject.facebookCommentingId = jsonObj.optString("facebookCommentingId", null);
            } else
            if (contentType.equals("weblink"))
            {
                // Weblinks fill title instead of headline, and are the only branch that reads the
                // per-item isend and text fields.
                advertObject.summary = jsonObj.optString("summary", null);
                advertObject.time = jsonObj.optString("time", null);
                advertObject.link = jsonObj.optString("link", null);
                advertObject.shareLink = jsonObj.optString("shareLink", null);
                advertObject.isend = jsonObj.optString("isend", null);
                advertObject.sectionName = jsonObj.optString("sectionName", null);
                advertObject.newsLabel = jsonObj.optString("newsLabel", null);
                advertObject.lastUpdated = jsonObj.optString("lastUpdated", null);
                advertObject.content_type = contentType;
                advertObject.text = jsonObj.optString("text", "");
                // Title falls back to the headline key, and is null when both are absent.
                String title = jsonObj.optString("title", null);
                if (title == null)
                {
                    advertObject.title = jsonObj.optString("headline", null);
                } else
                {
                    advertObject.title = title;
                }

            } else
            {
                // Catch-all for every other type, including an empty one. Its content_type comes
                // from the snake_case key, not from the contentType value chosen above.
                advertObject.summary = jsonObj.optString("summary", null);
                advertObject.time = jsonObj.optString("time", null);
                advertObject.pubDate = jsonObj.optString("pubDate", null);
                advertObject.lastUpdated = jsonObj.optString("lastUpdated", null);
                advertObject.newsLabel = jsonObj.optString("newsLabel", null);
                advertObject.sectionName = jsonObj.optString("sectionName", null);
                advertObject.link = jsonObj.optString("link", null);
                advertObject.content_type = jsonObj.optString("content_type", null);
                advertObject.editorsPick = jsonObj.optString("editorsPick", null);
                advertObject.cssClass = jsonObj.optString("cssClass", null);
                advertObject.shareLink = jsonObj.optString("shareLink", null);
                advertObject.facebookCommentingId = jsonObj.optString("facebookCommentingId", null);
                // Here the headline fallback defaults to an empty string, unlike the weblink
                // branch, which defaults to null.
                String title = jsonObj.optString("title", null);
                if (title == null)
                {
                    advertObject.title = jsonObj.optString("headline", "");
                } else
                {
                    advertObject.title = title;
                }
                advertObject.duration = jsonObj.optInt("duration", -1);
            }

            innerObject = jsonObj.optJSONObject("image");
            // An item without an image object still gets an empty CO_Image, so image is never left
            // null on this path.
            if (innerObject != null)
                advertObject.image = commonParser.parseImage(innerObject);
            else
                advertObject.image = new CO_Image();
            // The video object is looked up twice; it is parsed only when present. A video without
            // a link throws, which skips the omniture step below.
            if (jsonObj.optJSONObject("video") != null)
                advertObject.video = commonParser.parseMediaItem(jsonObj.optJSONObject("video"));
            // parseOmniture returns null for a missing block, but throws if the block lacks any of
            // its four keys. The catch then leaves omni unset.
            advertObject.omni = commonParser.parseOmniture(jsonObj.optJSONObject("omniture"));
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return advertObject;
    }
}
