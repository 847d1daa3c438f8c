package com.sollario.phone.news12.components;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONArray;

/**
 * Base class providing the adapter to populate pages inside of a
 * carousel pager.
 */
public abstract class CarouselPagerAdapter {
    /**
     * Holds one observer; setting another replaces it.
     */
    private DataSetObserver mObserver;
    protected Context context;
	/**
	 * viewData sets the page count. contentData stays null when the two-argument constructor is
	 * used.
	 */
	protected JSONArray viewData;
	protected JSONArray contentData;
	
    /**
     * Both sentinels are negative, so they cannot clash with a real position, which is 0 or more.
     */
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    /**
     * viewData must not be null, because getCount calls length() on it.
     */
    public CarouselPagerAdapter(Context context, JSONArray viewData){
    	this.context = context;
    	this.viewData = viewData;
    }
    
    public CarouselPagerAdapter(Context context, JSONArray viewData, JSONArray contentData){
    	this.context = context;
    	this.viewData = viewData;
    	this.contentData = contentData;
    }
    
    protected Context getContext() {
		return context;
	}

	protected void setContext(Context context) {
		this.context = context;
	}
	
	protected JSONArray getViewData() {
		return viewData;
	}

	/**
	 * Setters do not notify; call notifyDataSetChanged after changing data.
	 */
	protected void setViewData(JSONArray viewData) {
		this.viewData = viewData;
	}

	protected JSONArray getContentData() {
		return contentData;
	}

	protected void setContentData(JSONArray contentData) {
		this.contentData = contentData;
	}

	/**
     * Return the number of views available.
     */
    public int getCount(){
    	// The count follows viewData only, whatever contentData holds.
    	return viewData.length();
    }
    
    /**
     * Called when a change in the shown pages is going to start being made.
     * 
     * @param container
     *            The containing View which is displaying this adapter's page views.
     */
    public void startUpdate(View container) {
    }

    /**
     * Create the pages that will be shown inside of the specified View.
     * 
     * @param container
     *            The containing View in which the page will be shown.
     * @param position
     *            The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    public abstract Object instantiateItem(View container, int position);
    
    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(View)}.
     * 
     * @param container
     *            The containing View from which the page will be removed.
     * @param position
     *            The page position to be removed.
     * @param object
     *            The same object that was returned by
     *            {@link #instantiateItem(View, int)}.
     */
    public abstract void destroyItem(View container, int position, Object object);

    /**
     * Called to inform the adapter of which item is currently considered to
     * be the "primary", that is the one show to the user as the current page.
     * 
     * @param container
     *            The containing View from which the page will be removed.
     * @param position
     *            The page position that is now the primary.
     * @param object
     *            The same object that was returned by
     *            {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItem(View container, int position, Object object) {
    }

    /**
     * Called when the a change in the shown pages has been completed.  At this
     * point you must ensure that all of the pages you have created and installed
     * are fully added to the container.
     * 
     * @param container
     *            The containing View which is displaying this adapter's page views.
     */
    public void finishUpdate(View container) {
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(View, int)}.
     * 
     * @param view
     *            Page View to check for association with <code>object</code>
     * @param object
     *            Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Called when the host container is about to temporarily detach and save
     * the state of any currently active Views.
     * 
     * @return Returns an arbitrary object representing the adapter state
     * to be restored in restoreState.
     */
    public Parcelable saveState() {
        // null means nothing to restore; the default restoreState ignores its argument.
        return null;
    }

    /**
     * Called when the state of this adapter must be restored into the
     * container.
     * 
     * @param state
     *            The parcelable state produced in saveState.
     * @param loader
     *            A ClassLoader from the container's application context
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Return the positional location of the specified item.  It may be
     * POSITION_UNCHANGED for unchanged, POSITION_NONE for no longer existing,
     * or the new position of the item.
     *
     * @param object
     *            Object representing an item, as returned by
     *            {@link #instantiateItem(View, int)}.
     *
     * @return Current position of the item
     */
    public int getItemPosition(Object object) {
        // By default every item is reported unchanged, whatever the data now holds. Subclasses
        // whose data can shrink or reorder must override this.
        return POSITION_UNCHANGED;
    }

    /**
     * Notifies the registered observer that the data set has changed.
     * 
     */
    public void notifyDataSetChanged() {
        // Does nothing until an observer has been set.
        if (mObserver != null) {
            mObserver.onDataSetChanged();
        }
    }

    /**
     * Set an observer for listening to when the adapter's data set changes.
     *
     * @param observer
     *            Observer to listen for changes in the adapter's data set
     */
    void setDataSetObserver(DataSetObserver observer) {
        // Package-private, so only this package can attach an observer; null detaches it.
        mObserver = observer;
    }

    /**
     * Listens for changes to the adapter's data set.
     */
    interface DataSetObserver {
        /**
         * Called when the data set associated with the adapter changes.
         */
        void onDataSetChanged();
    }
}
