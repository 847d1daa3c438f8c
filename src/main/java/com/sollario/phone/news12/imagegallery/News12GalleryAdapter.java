/*
 * Turns each entry of the image list into a pager page. An empty string becomes an advert page: a
 * layout is inflated, and a Fragment_Interstitial is created and committed to the activity's
 * support fragment manager. Any other entry becomes a zoomable PhotoView loaded through the shared
 * Volley request queue. Pending downloads are kept in imageUrls, keyed by their response listener,
 * so a response can find its view, progress bar and URL, and then drop its entry. Taps on a photo
 * are forwarded to the single-tap listener set by the activity.
 */
package com.sollario.phone.news12.imagegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.news12volleydownloader.imagedownloader.CustomImageRequest;
import com.example.news12volleydownloader.imagedownloader.RequestQueueSingleton;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.fragments.Fragment_Interstitial;
import com.sollario.photos.CustomViewPager;
import com.sollario.photos.ImageGalleryAdapter;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class News12GalleryAdapter extends ImageGalleryAdapter {

    /**
     * One fragment per advert position; instantiating the same position again replaces the stored
     * entry.
     */
    public SparseArray<Fragment_Interstitial> interstitials = new SparseArray<>();
    /**
     * Each pending listener maps to {PhotoView, ProgressBar, URL}; the entry is removed on both
     * success and error.
     */
    public HashMap<Response.Listener<Bitmap>, Object[]> imageUrls = new HashMap<>();
    private SingleTapListener singleTapListener;

    public News12GalleryAdapter(Context context, ArrayList<String> images) {
        super(context, images);
    }

    public void setSingleTapListener(SingleTapListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view = null;
        if (images.get(position).equals("")) {
            // Inflated without a parent, then added to the pager at child index 0 like a photo
            // page.
            view = LayoutInflater.from(context).inflate(R.layout.listitem_interstitialad, null);

            String adUnitId = AdRequestManager.getAdTagWithRegion(context, context.getString(R.string.advert_photogallery_inti));
            Bundle args = new Bundle();
            args.putString("adUnitId", adUnitId);
            Fragment_Interstitial displayedfragment=Fragment_Interstitial.newInstance(args);
            interstitials.put(position, displayedfragment);
            // The context must be a FragmentActivity, or this cast throws ClassCastException.
            FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
            fm.beginTransaction().add(R.id.fragmentHolder_fragment, displayedfragment).commit();
            ((CustomViewPager) collection).addView(view, 0);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.image_gallery_adapter, null);
            try {
                String image = images.get(position);
                PhotoView imageView = (PhotoView) view.findViewById(R.id.imageGalleryImage);

                imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float v, float v2) {
                        // Checked because the tap listener is set after construction and may never
                        // be set.
                        if (singleTapListener != null) {
                            singleTapListener.tapped();
                        }
                    }
                });
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.imageGalleryProgressBar);
                Log.d("ImageGalleryAdapter", "image: " + image);
                if (image != null && !image.equals("")) {
                    loadImage(imageView, progressBar, image);
                    view.setTag(image);
                } else {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.black_pixel_placeholder));
                    progressBar.setVisibility(View.GONE);
                }
                Log.i("ImageGalleryAdapter", "Image Loading Process initially over");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((CustomViewPager) collection).addView(view, 0);
        }
        return view;
    }

    private void loadImage(final PhotoView imageView, final ProgressBar progressBar, final String imageUrl) {
        try {
            final Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap bitmap) {
                    // The listener looks itself up to recover the view, bar and URL it was
                    // registered with.
                    final Object[] packet = imageUrls.get(this);

                    PhotoView imageView = (PhotoView) packet[0];
                    final ProgressBar progressBar = (ProgressBar) packet[1];
                    final String imageUrl = (String) packet[2];

                    // The view tag holds the URL it last requested, so a response for an earlier
                    // URL on the same view is ignored instead of overwriting a newer image.
                    if (((String) imageView.getTag(R.id.imgdownload_id)).equals(imageUrl)) {

                        // Volley may deliver off the main thread, so the UI update is posted to
                        // the view in that case.
                        if (Looper.getMainLooper().equals(Looper.myLooper())) {
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                    imageUrls.remove(this);
                }
            };

            // Set before the request is queued, so the response check always finds the URL this
            // load requested.
            imageView.setTag(R.id.imgdownload_id, imageUrl);
            final Object[] packet = {imageView, progressBar, imageUrl};
            imageUrls.put(responseListener, packet);
            String dateFormat = context.getResources().getString(R.string.new12_volley_dateformat);

            CustomImageRequest request = new CustomImageRequest(imageUrl, responseListener, 0, 0, dateFormat,
                    null, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Morgan", "Error: " + error.getMessage());
                    imageUrls.remove(responseListener);
                    // The progress bar is hidden only if the view still wants this URL, and the
                    // change is posted so it runs on the view's thread.
                    if (imageUrl.equals(imageView.getTag(R.id.imgdownload_id))) {
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            RequestQueueSingleton.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
