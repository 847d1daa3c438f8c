/*
 * Abstract base for a pager adapter whose pages are backed by JSON arrays. viewData gives the page
 * count through getCount, and contentData is an optional second array kept for subclasses.
 * Subclasses must supply instantiateItem, destroyItem and isViewFromObject; the other lifecycle
 * hooks do nothing and saveState returns null. notifyDataSetChanged forwards to one observer
 * registered through the package-private setDataSetObserver, and does nothing until one is set.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONArray;

public abstract class CarouselPagerAdapter {
	
    /**
     * getItemPosition returns this by default, so pages keep their positions unless a subclass
     * overrides it.
     */
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;
    
    interface DataSetObserver {
        public void onDataSetChanged();
    }
    
    protected Context context;
    protected JSONArray viewData;
    /**
     * Null when the two-argument constructor is used.
     */
    protected JSONArray contentData;

    public CarouselPagerAdapter(Context context, JSONArray viewData) {
        this.context = context;
        this.viewData = viewData;
    }
    
    public CarouselPagerAdapter(Context context, JSONArray viewData, JSONArray contentData) {
        this.context = context;
        this.viewData = viewData;
        this.contentData = contentData;
    }
    
    protected Context getContext() {
    	return this.context;
    }
    
    protected void setContext(Context context) {
    	this.context = context;
    }
    
    protected JSONArray getViewData() {
    	return this.viewData;
    }
    
    protected void setViewData(JSONArray viewData) {
    	this.viewData = viewData;
    }
    
    protected JSONArray getContentData() {
    	return this.contentData;
    }
    
    protected void setContentData(JSONArray contentData) {
    	this.contentData = contentData;
    }
    
    public abstract Object instantiateItem(View container, int position);
    
    public abstract void destroyItem(View container, int position, Object object);

    public int getCount() {
        // Throws NullPointerException if viewData was set to null.
        return viewData.length();
    }
    
    public abstract boolean isViewFromObject(View view, Object object);
    
    public void startUpdate(View container) {}
    
    public void setPrimaryItem(View container, int position, Object object) {}
    
    public void finishUpdate(View container) {}
    
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {}
    
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        if (this.mObserver != null)
        	this.mObserver.onDataSetChanged();
    }
    
    /**
     * Holds a single observer; each setDataSetObserver call replaces the previous one.
     */
    private DataSetObserver mObserver;
    void setDataSetObserver(DataSetObserver observer) {
    	this.mObserver = observer;
    }
}
