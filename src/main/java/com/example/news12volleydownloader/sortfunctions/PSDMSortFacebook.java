/*
 * Reads a Facebook feed into a list of title and link items plus a page omniture block. Items come
 * from the top array of the first element of the facebook array, in order. Only text that is not a
 * JSON object throws FileNoGoodException. Structural errors are logged and return the object with
 * whatever was filled before the error.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_Facebook;
import com.example.news12volleydownloader.customobjects.CO_FacebookItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortFacebook
{

    public CO_Facebook parseFacebookData(String coreData) throws FileNoGoodException
    {
        JSONObject coreJSON;
        try
        {
            coreJSON = new JSONObject(coreData);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
            throw new FileNoGoodException("Could not parse Facebook Feed");
        }
        
        CO_Facebook facebookObject = new CO_Facebook();
        try
        {
            // Expects the path facebook[0].top; any missing step throws and leaves both top and
            // omni unset.
            JSONArray positionArray = coreJSON.getJSONArray("facebook").getJSONObject(0).getJSONArray("top");
            CO_FacebookItem facebookItem;
            ArrayList<CO_FacebookItem> facebookList = new ArrayList<CO_FacebookItem>();
            JSONObject twit;
            for (int i = 0, posiL = positionArray.length(); i < posiL; i++)
            {
                facebookItem = new CO_FacebookItem();
                twit = positionArray.getJSONObject(i);
                // Missing titles or links become empty strings, so one sparse item does not abort
                // the list.
                facebookItem.title = twit.optString("title","");
                facebookItem.link = twit.optString("link","");
                facebookList.add(facebookItem);
            }
            facebookObject.top = facebookList;

            // Same four required keys as CommonParsers.parseOmniture, read inline. If omniture is
            // missing or incomplete, top is already set but omni stays unset.
            JSONObject omniCore = coreJSON.getJSONObject("omniture");
            CO_Omniture omniObj = new CO_Omniture();
            omniObj._contentType = omniCore.getString("contentType");
            omniObj._hierarchy = omniCore.getString("hierarchy");
            omniObj._pageName = omniCore.getString("pageName");
            omniObj._contentTitle = omniCore.getString("contentTitle");
            facebookObject.omni = omniObj;

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return facebookObject;
    }
}
