/*
 * An ImageView that fetches URL images through a DrawableManager and reports completion to an
 * optional LoadingListener. Only the constructor taking a manager and listener wires a listener.
 * The AttributeSet constructors build their own manager, and for them stopLoadingAnimation does
 * nothing.
 */
package com.sollario.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NormalImageView extends ImageView {

	public interface LoadingListener {
		void loadComplete();
	}
	
	private DrawableManager dManager;
	private LoadingListener loadingListener;
	
	
	public NormalImageView(Context context) {
        this(context, null);
    }

    public NormalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dManager=new DrawableManager(context);
    }
    
    public NormalImageView(Context context, DrawableManager drawMan, LoadingListener lListener) {
        super(context);
        this.dManager=drawMan;
        this.loadingListener=lListener;
    }
    
    /**
     * Forwards completion to the listener; without one it is a no-op.
     */
    public void stopLoadingAnimation() {
    		if(loadingListener!=null) {
    			loadingListener.loadComplete();
    		}
    }
    
    public void loadImage(String url, int sampleSize, boolean useCache) {
    		// A null or empty URL starts no fetch, so the listener is never notified for it.
    		if((url!=null) && (!url.equals(""))) {
    			dManager.fetchDrawableOnThread(url, this, sampleSize, useCache);
    		}
    }
    
	public void recycle() {
		// Resource id 0 clears both the background and the image drawable.
		super.setBackgroundResource(0);
		super.setImageResource(0);
	}
	
}
