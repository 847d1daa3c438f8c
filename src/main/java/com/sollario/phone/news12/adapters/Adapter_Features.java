/*
 * Builds the list adapter for a page of features, made of a header row, feature rows and advert
 * rows. The constructor copies the page's features into one list, with an empty item at index 0
 * for the header and a "squareAd" marker item after the fifth and tenth features. getItemViewType
 * maps each position to feature (0), header (1) or advert (2), and getView inflates and binds the
 * matching layout. Advert rows fill their container in a posted runnable. The ad views placed in
 * the two advert rows are kept in fields so that removeWaitAds can cancel their requests and
 * destroy them.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.customobjects.CO_FeaturePage;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

/**
 * Adapter to display the list of features <br><br>
 * This adapter will inflate and populate three different views: a header in the first position, feature items and adverts <br><br>
 * Adverts will be inserted after the 5th and 10th features if applicable
 */

public class Adapter_Features extends BaseAdapter {
	
	private Context context;
	private String sectionName;
	private CO_NumbersAndLinks numbersAndLinks;
	private CO_FeaturePage featurePage;
	/**
	 * Backing list for every row: index 0 is the header placeholder and "squareAd" items mark
	 * advert rows, so positions do not match indexes in featurePage.features.
	 */
	private ArrayList<CO_MediaItem> features; 
	/**
	 * Holds the item bound most recently by getView. The click listener only tests it for null;
	 * the item it opens comes from the clicked row's holder.
	 */
	private CO_MediaItem feat;
	/**
	 * Request code passed to startActivityForResult when the numbers-and-links web view is opened.
	 */
	private static final int REFRESH_KILL = 5891; 
	/**
	 * Ad views from the advert rows at positions 12 and 6 respectively, kept until removeWaitAds
	 * releases them.
	 */
	private PublisherAdView mSecAd1, mSecAd2;
	
	// =================================================
	// Constructor -----------------------------------
	// =================================================
	
	public Adapter_Features(Context context, CO_FeaturePage featurePage, String sectionName, CO_NumbersAndLinks numbersAndLinks) {
		super();
		
		this.context = context;
		this.featurePage = featurePage;
		this.sectionName = sectionName;
		this.numbersAndLinks = numbersAndLinks;
		
		// If featurePage or its feature list is null, the exception is printed and features is
		// left unset.
		try{
			
			// Empty first item stands in for the header row
			ArrayList<CO_MediaItem> tempArray = new ArrayList<CO_MediaItem>();
			tempArray.add(new CO_MediaItem());
			int size = featurePage.features.size();
			for(int i=0; i<size; i++) {
				tempArray.add(featurePage.features.get(i));
				
				// i counts features from 0, so markers go after the fifth and tenth. With 12
				// features the list holds 1 + 12 + 2 = 15 items, with adverts at positions 6 and
				// 12. With fewer than 5 features no advert is added.
				if(i==4 || i==9){         //AD CODE STARTS HERE
			        CO_MediaItem advertMedia = new CO_MediaItem();
			        advertMedia.content_type = "squareAd";
			        tempArray.add(advertMedia);
			    }
				
			}
			features = tempArray;
			
		} catch (Exception e) {e.printStackTrace();}
		
	}
	
	// =================================================
	// Adapter methods -------------------------------
	// =================================================
	
	@Override
	public int getCount() {
		return features.size();
	}
	
	@Override
	public Object getItem(int position) {
		return features.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override   
	public int getViewTypeCount() {
		// Must cover the three values getItemViewType returns (0, 1, 2) so that ListView recycles
		// rows only into views of the same layout.
		return 3; 
	}
	
	@Override
	public int getItemViewType(int position) {
				// When the list holds only the header item, position 0 is reported as type 1 and
				// bound as the header row.
				if(getCount() > 1)
			return position == 0 ? 1 : features.get(position).content_type.equals("squareAd") ? 2 : 0;
		else
			return 1;
		
	}
	
	/**
	 * Set as the row view's tag at the end of getView and read back when the row is recycled. Its
	 * view fields are looked up again on every bind.
	 */
	private class FeatureViewHolder {
        public ImageView _imageView;
        public TextView _textView;
        public TextView _textView2;
        public RelativeLayout mAdView;
        public CO_MediaItem _data;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new holder per call, replaced by the tagged one when a row is recycled. The advert
		// runnable below captures this new holder.
		FeatureViewHolder vh = new FeatureViewHolder();
		
		if (convertView == null) {
		
			if(getItemViewType(position) == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.feature_list_item, parent, false);
			} else if(getItemViewType(position) == 2){
				
		        convertView = LayoutInflater.from(context).inflate(R.layout.advert_medium_rectangle, parent, false);
				final FeatureViewHolder holder = vh;
		        final View contentView = convertView;
		        // Runs on the UI thread after getView returns. Any ad already in the container has
		        // its request removed and is destroyed before a new one is added, so each
		        // container keeps at most one ad.
		        convertView.post(new Runnable() {
		            @Override
		            public void run() {
		            	try{
		            		if(contentView != null) {	       
		            			holder.mAdView = (RelativeLayout) contentView.findViewById(R.id.cube_adview_container);
		            			if(holder.mAdView.getChildCount() > 0) {
		            				PublisherAdView advert = (PublisherAdView) holder.mAdView.getChildAt(0);	
		            				AdRequestManager.removeAdRequest(advert);
		            				advert.destroy();
		            			}
		            			
		                        AdRequestManager.putCubeIntoRelativeLayout(context, context.getString(R.string.dfpCommonTag), AdSize.MEDIUM_RECTANGLE, holder.mAdView);

		                        // Advert rows sit at positions 6 and 12. Position 12 passes the
		                        // first test and is stored in mSecAd1; position 6 falls through to
		                        // mSecAd2.
		                        if(position >= 9){
		                        	mSecAd1 = (PublisherAdView) holder.mAdView.getChildAt(0);
		                        } else if (position >= 4){
		                        	mSecAd2 = (PublisherAdView) holder.mAdView.getChildAt(0);
		                        }
		            		}
		            	} catch(Exception e){e.printStackTrace();}
		            }
		        });
				
				
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.features_header, parent, false);
			}
			
		} else {
			// ListView only passes back a view of the same type, so the tagged holder matches this
			// layout.
			vh = (FeatureViewHolder) convertView.getTag();
		}
		
		if(getItemViewType(position) == 0) {
						
			feat = (CO_MediaItem) getItem(position);
			vh._imageView = (ImageView) convertView.findViewById(R.id.feature_thumb);
			// Resets the thumbnail before the asynchronous load so a recycled row does not keep
			// the previous feature's image.
			vh._imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.feature_placeholder));
			if(feat.image != null) {
				((News12Application)parent.getContext().getApplicationContext()).loadImage(vh._imageView, feat.image.imagePath_Large);
			}
	
			vh._textView = (TextView) convertView.findViewById(R.id.feature_description);
			vh._textView.setText(feat.headline);
			
			if(StaticUtils.getScreenDensity((Activity) context).equals("DENSITY_XXHIGH"));
			
			vh._data = feat;		
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(feat != null) {
						
						if(PS_HttpUtils.isNetworkAvailable(context)) {
							((MainActivity)context).hasOpenedNewActivity = true;
							
							//Open new Activity
							Intent intent = new Intent(context, Activity_Video.class);
							Bundle newBundle = new Bundle();
							newBundle.putString("sectionName", sectionName);
							// Reads the holder tagged on the clicked row (set below), so each row
							// opens its own item and not the last one bound.
							newBundle.putSerializable("mediaItem", ((FeatureViewHolder)v.getTag())._data);
							intent.putExtras(newBundle);
							context.startActivity(intent);
							
						} else {
							Toast.makeText(context, context.getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
						}
						
					}
					
				}
			});
			
		} else if(getItemViewType(position) == 1) {
			vh._textView = (TextView) convertView.findViewById(R.id.features_section_name);
			vh._textView.setText(sectionName);
			
			vh._textView2 = (TextView) convertView.findViewById(R.id.features_numbers_links);
			
			// The link is shown only when the content is non-null and non-empty; otherwise it is
			// hidden.
			if(numbersAndLinks.content != null && !numbersAndLinks.content.equals("")) {
				vh._textView2.setText(context.getString(R.string.features_num_links));
				vh._textView2.setVisibility(View.VISIBLE);
				
				vh._textView2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Log.d("Alex", numbersAndLinks.content);
						((MainActivity)context).hasOpenedNewActivity = true;
						Intent intent = new Intent(context, News12WebView.class);
						intent.putExtra("webTitle", "Numbers and Links");
						intent.putExtra("DATA", numbersAndLinks.content);
						((Activity) context).startActivityForResult(intent, REFRESH_KILL);
					}
					
				});
				
			} else {
				vh._textView2.setVisibility(View.GONE);
				
				// With the link gone, the section name's width is switched to wrap_content.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh._textView.getLayoutParams();
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				vh._textView.setLayoutParams(lp);
			}
			
		}
		
		// Tags every row type, advert rows included, so recycling and the feature click handler
		// can find the holder.
		convertView.setTag(vh);
		return convertView;
	}
	
	/**
	 * Removes the ad requests and destroys the ad views if necessary
	 */
	public void removeWaitAds(){
		// Each field is set to null after it is destroyed, so a repeated call does nothing. A
		// field is only filled once its row's posted runnable has run.
		try{

			if(mSecAd1 != null) {	  
				AdRequestManager.removeAdRequest(mSecAd1);	  
				mSecAd1.destroy();
				mSecAd1 = null;
			}
			if(mSecAd2 != null) {	  
				AdRequestManager.removeAdRequest(mSecAd2);	  
				mSecAd2.destroy();
				mSecAd2 = null;
			}	
			
		} catch (Exception e) { e.printStackTrace(); }
	}
}
