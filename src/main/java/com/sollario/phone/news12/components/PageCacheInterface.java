/*
 * Receives page HTML from JavaScript through processHTML and passes it to childInterface.savePage
 * whenever a child interface is set.
 */
package com.sollario.phone.news12.components;

import android.webkit.JavascriptInterface;

public class PageCacheInterface
{
	public CacheChildInterface childInterface;
	
	@JavascriptInterface
    public void processHTML(String html)
    {
    	if(childInterface != null)
    	{
    		childInterface.savePage(html);
    	}
    }
}
