/*
 * A two-child ViewSwitcher that shows a loading view at index 0 until an image is ready, then the
 * image view at index 1. The image view is a plain NormalImageView, which loadZoomableImage can
 * swap once for a zoomable CustomImageView. URL loads go through that view and the
 * DrawableManager. The shared lListener flips the switcher to the image when loading completes.
 * Visibility callbacks recycle the image when hidden and reload it from the remembered URL or
 * resource id when shown. Both constructors set setup, so setUp only resets unless setup was
 * false.
 */
package com.sollario.photos;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.sollario.photos.pinchzoom.EdgeTouchListener;

public class CustomGalleryView extends ViewSwitcher {

	private ProgressBar loadingSpinner;
	/**
	 * Null on the first addLoadingSpinner call, when it is taken from the new spinner; on any
	 * later call that drawable is reused and restarted.
	 */
	private Drawable progressDrawable;
	private NormalImageView imageView;
	private CustomImageView customImageView;
	private DrawableManager dManager;
	/**
	 * -1 means no resource image; loadImage(int) records the id so updateVisibility can apply it
	 * again.
	 */
	private int resourceId=-1;
	private boolean setup=false;
	/**
	 * Together with sampleSize and useCache, remembered so updateVisibility can repeat the load;
	 * null means the view is showing a resource instead.
	 */
	private String url;
	private int sampleSize;
	private boolean useCache;
	
	/**
	 * Given to whichever image view is built, so either one switches the display from the loading
	 * view (0) to the image (1) when its load finishes.
	 */
	private NormalImageView.LoadingListener lListener = new NormalImageView.LoadingListener() {

		@Override
		public void loadComplete() {
			setDisplayedChild(1);
		}
	};
	
	/**
	 * Order matters: the loading view must sit at index 0 before addImageView inserts at index 1,
	 * and dManager must be set before the image view is built with it.
	 */
	public CustomGalleryView(Context context, DrawableManager drawMan) {
		super(context);
		addLoadingSpinner();
		this.dManager=drawMan;
		addImageView();
		setup=true;		
	}
	
	public CustomGalleryView(Context context, AttributeSet attrib) {
		super(context, attrib);
		addLoadingSpinner();
		this.dManager=new DrawableManager(context);
		addImageView();
		setup=true;
	}
	
	public void loadImage(String url, int sampleSize, boolean useCache) {
		loadImage(url, sampleSize, useCache,false);
	}
	
	public void loadImage(String url, int sampleSize, boolean useCache, boolean useAsync) {
		if(useAsync) {
			// The task is prepared but never executed.
			AsynkLoading AImageLoading=new AsynkLoading();
			AImageLoading.sampleSize=sampleSize;
			AImageLoading.url=url;
			AImageLoading.useCache=useCache;
		} else {
			// Parameters are stored before the visibility check, so a load skipped while the
			// window is hidden still runs later from updateVisibility.
			this.url=url;
			this.sampleSize=sampleSize;
			this.useCache=useCache;
			if(getWindowVisibility()==View.VISIBLE) {
				if(customImageView==null) {
					imageView.loadImage(url, sampleSize, useCache);
				} else {
					customImageView.loadImage(url, sampleSize, useCache);
				}
			}
		}
	}

	private class AsynkLoading extends AsyncTask<String, Void, String> {
		private String url;
		private int sampleSize;
		private boolean useCache;

		@Override
		protected String doInBackground(String... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(getWindowVisibility()==View.VISIBLE) {
				if(customImageView==null) {
					imageView.loadImage(url, sampleSize, useCache);
				} else {
					customImageView.loadImage(url, sampleSize, useCache);
				}
			}
		}
	}
	
	/**
	 * On the first call the plain view at index 1 is replaced and imageView is nulled, so every
	 * later branch on customImageView targets the zoomable view. The loading view is shown until
	 * the listener fires.
	 */
	public void loadZoomableImage(String url, int sampleSize, boolean useCache) {
		if(customImageView==null) {
			removeView(imageView);
			imageView=null;
			addCustomImageView();
		}
		setDisplayedChild(0);	
		loadImage(url, sampleSize, useCache);
	}
	
	/**
	 * Shows the image at once with no loading phase. With -1 nothing is set, but child 1 is still
	 * shown and the URL is cleared. An OutOfMemoryError from a large resource is logged, and the
	 * previous image stays.
	 */
	public void loadImage(int resource) { 
		if(resource!=-1) {
			try {
				if(customImageView==null) {
					imageView.setImageResource(resource);
				} else {
					customImageView.setImageResource(resource);
				}	
			} catch(OutOfMemoryError OoM) {
				OoM.printStackTrace();
			}
		}
		
		setDisplayedChild(1);
		
		this.resourceId=resource;
		// Clearing the URL makes updateVisibility reapply resourceId rather than refetch the old
		// URL.
		this.url=null;
	}
	
	public void setUp(Context context, DrawableManager drawMan) {
		if(!setup) {
			addLoadingSpinner();
			this.dManager=drawMan;
			addImageView();
			setup=true;
		} else {
			reset();
		}
	}
	
	/**
	 * Same as setUp above, but the loading view is a full-size image from customLoadingImage
	 * instead of a spinner.
	 */
	public void setUp(Context context, DrawableManager drawMan, int customLoadingImage) {
		if(!setup) {
			addCustomLoadingView(customLoadingImage);
			this.dManager=drawMan;
			addImageView();
			setup=true;
		} else {
			reset();
		}
	}
	
	public boolean getStatus() {
		return setup;
	}
	
	private void addLoadingSpinner() {
		loadingSpinner=new ProgressBar(getContext());
		loadingSpinner.setIndeterminate(true);
		if(progressDrawable==null) {
			progressDrawable=loadingSpinner.getIndeterminateDrawable();
		} else {
			loadingSpinner.setIndeterminateDrawable(progressDrawable);
			if (progressDrawable instanceof AnimationDrawable) {
		        ((AnimationDrawable) progressDrawable).start();
		    }
		}
	    // The spinner is sized to the drawable's intrinsic size, e.g. a 48 by 48 drawable gives a
	    // centred 48 by 48 spinner.
	    FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(progressDrawable.getIntrinsicWidth(), progressDrawable.getIntrinsicHeight());
	    lp.gravity=Gravity.CENTER;
	    addView(loadingSpinner, 0, lp); 
	}
	
	private void addImageView() {
		imageView=new NormalImageView(getContext(), dManager, lListener);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    lp.gravity=Gravity.CENTER;
	    // Index 1 requires a child already at index 0, so the loading view has to be added first.
	    addView(imageView, 1, lp);
	}
	
	private void addCustomImageView() {
		customImageView=new CustomImageView(getContext(), dManager, lListener);
		customImageView.setScaleType(ScaleType.CENTER_CROP);
		customImageView.setZoomable();
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    lp.gravity=Gravity.CENTER;
	    addView(customImageView, 1, lp);
	}
	
	private void addCustomLoadingView(int customLoadingImage) {
		// Local view that shadows the imageView field; the loading image is drawn as a stretched
		// background.
		ImageView imageView=new ImageView(getContext());
		imageView.setScaleType(ScaleType.FIT_XY);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    lp.gravity=Gravity.CENTER;
	    imageView.setBackgroundResource(customLoadingImage);
	    addView(imageView, 0, lp);
	}
	
	public void setScaleType(ScaleType scaleType) {
		if(customImageView==null) {
			imageView.setScaleType(scaleType);
		} else {
			customImageView.setScaleType(scaleType);
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		// Returns to the loading view after the superclass reset.
		setDisplayedChild(0);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateVisibility(visibility);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		updateVisibility(visibility);
	}
	
	/**
	 * Called by both visibility callbacks. When hidden, the bitmap is released through recycle.
	 * When visible, a remembered URL is loaded again, with exceptions only logged; otherwise a
	 * remembered resource id is applied.
	 */
	private void updateVisibility(int visibility) {
		if(visibility!=View.VISIBLE) {
			if(imageView!=null) {
				recycle();
			}
		} else {
			if(url!=null) {
				try {
					loadImage(url, sampleSize, useCache);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if(resourceId!=-1){
				if(customImageView==null) {
					imageView.setImageResource(resourceId);
				} else {
					customImageView.setImageResource(resourceId);
				}
			}
		}
	}
	
	public void setAdjustViewBounds(boolean b) {
		if(customImageView==null) {
			imageView.setAdjustViewBounds(b);
		} else {
			customImageView.setAdjustViewBounds(b);
		}
	}
	
	public void recycle() {
		if(customImageView==null) {
			imageView.recycle();
		} else {
			customImageView.recycle();
		}
	}
	
	/**
	 * Has no effect until loadZoomableImage has created the zoomable view.
	 */
	public void setEdgeDetector(EdgeTouchListener edgeListener) {
		if(customImageView!=null) {
			customImageView.setEdgeListener(edgeListener);
		}
	}
	
	public void setImageBackgroundColor(int colour)
	{
		if(customImageView==null) {
			imageView.setBackgroundColor(colour);
		} else {
			customImageView.setBackgroundColor(colour);
		}
	}
	
	public void setErrorImage(int errorImage) {
		// Set on the DrawableManager, so it affects every view built with the same manager.
		dManager.setNullImage(getContext().getResources().getDrawable(errorImage));
	}
	
	 /**
     * 
     * @return The image object
     */
    public NormalImageView getImageView() {
    		return imageView;
    }
	
    /**
     * 
     * @return The customImage object
     */
    public CustomImageView getCustomImageView() {
    		return customImageView;
    }

}
