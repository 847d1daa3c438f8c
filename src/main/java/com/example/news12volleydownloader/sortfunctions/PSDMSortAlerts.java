/*
 * Parses three downloaded feeds: the alerts list, a selectedRegions value, and a list of named
 * push-alert tag groups. In parseAlertData each alert needs a type and a headline. Its content
 * block is parsed as a media item, a headline through PSDMSortSectionFront, or a generic title,
 * link and type item, and the alert type then picks one of four lists. Every method throws
 * FileNoGoodException for text that is not a JSON object. Only parseAlertData also throws it when
 * its alerts array cannot be read.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_AlertItem;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_GenericAlertItem;
import com.example.news12volleydownloader.customobjects.CO_UAItem;
import com.example.news12volleydownloader.customobjects.CO_UATag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortAlerts
{
    public CO_Alerts parseAlertData(String coreData) throws FileNoGoodException
    {
        JSONObject coreJSON;
        try
        {
            coreJSON = new JSONObject(coreData);
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new FileNoGoodException("Could not parse downloaded alerts result downloaded into JSON");
        }
        
        CO_Alerts allAlerts = new CO_Alerts();
        
        // One list per bucket. The bucket names do not match their targets one to one: wArray
        // holds national weather and becomes weatheralerts, while plain weather alerts go into
        // bArray with breaking news.
        ArrayList<CO_AlertItem> bArray = new ArrayList<CO_AlertItem>();
        ArrayList<CO_AlertItem> wArray = new ArrayList<CO_AlertItem>();
        ArrayList<CO_AlertItem> cArray = new ArrayList<CO_AlertItem>();
        ArrayList<CO_AlertItem> nArray = new ArrayList<CO_AlertItem>();
        
        try
        {
            // A missing or non-array alerts key is caught below and reported as
            // FileNoGoodException, not as an empty result.
            JSONArray alertArray = coreJSON.getJSONArray("alerts");
            PSDMSortSectionFront contentParser = new PSDMSortSectionFront();
            CommonParsers commonParser = new CommonParsers();
            for (int i = 0, len = alertArray.length(); i < len; i++)
            {
                // Read outside the per-alert try, so a non-object entry aborts the whole parse
                // with FileNoGoodException instead of skipping one alert.
                JSONObject alertObj = alertArray.getJSONObject(i);
                String alertType;
                try
                {
                    // Alerts without a type or headline, or with an empty type, are skipped
                    // silently.
                    if (!alertObj.has("type") || !alertObj.has("headline"))
                        continue;
                    alertType = alertObj.optString("type", null);
                    if (alertType == null || alertType.length() == 0)
                        continue;
                    
                    CO_AlertItem newAlert = new CO_AlertItem();
                    newAlert.headline = alertObj.optString("headline", "");
                    
                    JSONObject content = alertObj.optJSONObject("content");
                    if (content != null)
                    {
                        String content_type = content.optString("content_type", null);
                        if (content_type != null)
                        {
                            // Video content becomes a media item, which requires a link; a missing
                            // link throws and the per-alert catch drops the alert.
                            if (content_type.equals("video"))
                            {
                                newAlert.content = commonParser.parseMediaItem(content);
                            }
                            else
                            if (alertType.equals("breaking_news") || alertType.equals("news12Extra") ||
                                    alertType.equals("weather") || alertType.equals("traffic"))
                            {
                                // These four alert types hand their non-video content to the
                                // section-front headline parser. Any other type with a
                                // content_type falls through to the generic item.
                                newAlert.content = contentParser.parseHeadline(content, commonParser);
                            } else
                            {
                                // The generic item copies only the keys that exist, so absent ones
                                // keep their default values on CO_GenericAlertItem.
                                CO_GenericAlertItem gAlertItm = new CO_GenericAlertItem();
                                if (content.has("title"))
                                {
                                    gAlertItm.title = content.getString("title");
                                }
                                if(content.has("link"))
                                {
                                    gAlertItm.link = content.getString("link");
                                }
                                if(content.has("type"))
                                {
                                    gAlertItm.type = content.getString("type");
                                }
                                newAlert.content = gAlertItm;
                            }
                        } else
                        {
                            // Content without a content_type always becomes a generic item,
                            // whatever the alert type.
                            String content_National_type = content.optString("type", null);
                            
                            CO_GenericAlertItem gAlertItm = new CO_GenericAlertItem();
                            if (content.has("title"))
                            {
                                gAlertItm.title = content.getString("title");
                            }
                            if(content.has("link"))
                            {
                                gAlertItm.link = content.getString("link");
                            }
                            if(content.has("type"))
                            {
                                gAlertItm.type = content.getString("type");
                            }
                            newAlert.content = gAlertItm;
                        }
                    }

                    // An alert whose type matches none of these is fully parsed and then
                    // discarded.
                    if (alertType.equals("breaking_news") || alertType.equals("weather"))
                    {
                        bArray.add(newAlert);
                    } else
                    if (alertType.equals("school_closing"))
                    {
                        cArray.add(newAlert);
                    } else
                    if (alertType.equals("national_weather"))
                    {
                        wArray.add(newAlert);
                    } else
                    if (alertType.equals("news12Extra"))
                    {
                        nArray.add(newAlert);
                    }
                } catch (Exception e)
                {
                    // Per-alert failures are logged and skip that alert only; it is never added
                    // because the bucket add comes last.
                    e.printStackTrace();
                }
            }
            
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new FileNoGoodException("Could not parse downloaded alerts result downloaded into JSON");
        }
        
        // All four lists are always assigned, and may be empty, when the alerts array was
        // readable.
        allAlerts.breakingnews = bArray;
        allAlerts.weatheralerts = wArray;
        allAlerts.closings = cArray;
        allAlerts.news12Extra = nArray;
        return allAlerts;
    }
    
    /**
     * Returns the selectedRegions value as a string, or an empty string when the key is absent or
     * cannot be read.
     */
    public String ParsePushAlertData(String coreData) throws FileNoGoodException
    {
        String regions = "";
        JSONObject coreJSON;
        try
        {
            coreJSON = new JSONObject(coreData);
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new FileNoGoodException("Could not parse downloaded alerts result downloaded into JSON");
        }
        
        try
        {
            if (coreJSON.has("selectedRegions"))
            {
                regions = coreJSON.getString("selectedRegions");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return regions;
    }
    
    /**
     * Returns one CO_UAItem per pushAlerts entry, each with its tag list. A missing pushAlerts
     * array or a failure partway is logged, and the items collected so far are returned, possibly
     * none.
     */
    public ArrayList<CO_UAItem> ParseUrbanAirshipData(String coreData) throws FileNoGoodException
    {
        ArrayList<CO_UAItem> urbanAirshipList = new ArrayList<CO_UAItem>();
        JSONObject object;
        
        try
        {
            object = new JSONObject(coreData);
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new FileNoGoodException("Could not parse downloaded alerts result downloaded into JSON");
        }
        try
        {
            JSONArray pushAlerts = object.getJSONArray("pushAlerts");
            if (pushAlerts != null)
            {
                for (int i = 0, listL1 = pushAlerts.length(); i < listL1; i++)
                {
                    JSONObject jsonObj = pushAlerts.getJSONObject(i);
                    if (jsonObj != null)
                    {
                        CO_UAItem currentItem = new CO_UAItem();
                        currentItem.name = jsonObj.optString("name", "");
                        
                        ArrayList<CO_UATag> uaTags = new ArrayList<CO_UATag>();
                        
                        // Items without tags still get an empty list, so tagList is never null on
                        // this path.
                        if (jsonObj.has("tags"))
                        {
                            JSONArray tagList = jsonObj.getJSONArray("tags");
                            for (int j = 0, listL2 = tagList.length(); j < listL2; j++)
                            {
                                // A failure reading any tag skips the rest of the whole list,
                                // because the catch sits outside both loops.
                                JSONObject taggy = tagList.getJSONObject(j);
                                if (taggy != null)
                                {
                                    CO_UATag currentTag = new CO_UATag();
                                    currentTag.region = taggy.optString("region", "");
                                    currentTag.tag = taggy.optString("tag", "");
                                    uaTags.add(currentTag);
                                }
                            }
                        }
                        currentItem.tagList = uaTags;
                        urbanAirshipList.add(currentItem);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return urbanAirshipList;
    }
}
