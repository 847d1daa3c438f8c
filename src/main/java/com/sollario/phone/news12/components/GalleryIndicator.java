/*
 * Shows which gallery item is current in one of two forms: a centred row of dots built by
 * setUp(count, ...), where setIndex turns one dot blue and the rest grey, or a ListView of
 * thumbnails and titles built by the other setUp around an IndicatorAdapter, whose row taps are
 * highlighted and passed to an IndicatorListener. graphicalLandscapeMode chooses which form
 * setIndex drives, so it has to match the setUp variant last used.
 */
package com.sollario.phone.news12.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class GalleryIndicator extends LinearLayout{
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();
	private int selectedIndex = 0;
	protected Context context;
	private IndicatorListener iListener;
	private ListView graphicalIndicator;
	private boolean graphicalLandscapeMode = false;
	
	/**
	 * Unlike the attribute constructor, this one skips init and leaves context null.
	 */
	public GalleryIndicator(Context context) {
		super(context);
	}
	public GalleryIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public void init() {
		setGravity(Gravity.CENTER);
	}
	
	/**
	 * Rebuilds the dots; for a count of 0 or 1 none are made, so the setIndex(0) call below fails
	 * its size check and changes nothing. Each dot is 30 x 30 px with 5 px padding.
	 */
	public void setUp(int count, Context mContext)
	{
		removeAllViews();
		dots.clear();
		selectedIndex = 0;
		
		if(count > 1)
		{
		for(int i = 0; i < count; i++)
		{
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.dot_grey);
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(30,30);
			iv.setLayoutParams(lp);
			iv.setPadding(5,5,5,5);
			dots.add(iv);
			addView(iv);
		} 
	}
		setIndex(selectedIndex);
	}
	
	/**
	 * Replaces any dots with a full-size list; a tapped row is highlighted in the adapter and its
	 * position is reported to iListen.
	 */
	public void setUp(ArrayList<String> thumbs, ArrayList<String> titles, Context mContext, IndicatorListener iListen, String storageDir)
	{
		iListener = iListen;
		removeAllViews();
		graphicalIndicator = new ListView(mContext);
		final IndicatorAdapter iAdapter = new IndicatorAdapter(mContext,thumbs,titles,storageDir);
		graphicalIndicator.setAdapter(iAdapter);
		
		graphicalIndicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		graphicalIndicator.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position,
					long id) {
				
				iAdapter.setSelectedItem(position);
				iListener.indicatorMoved(position);
				
			}
		});
		addView(graphicalIndicator);
	}
	
	/**
	 * In dot mode an index at or past the dot count is ignored; in list mode the list jumps and
	 * scrolls to the index and the adapter highlights it, with a failed adapter cast only logged.
	 */
	public void setIndex(int index)
	{
		if(!graphicalLandscapeMode)
		{
		if(index<dots.size())
		{
			dots.get(selectedIndex).setImageResource(R.drawable.dot_grey);
			dots.get(index).setImageResource(R.drawable.dot_blue);
			selectedIndex = index;
		}
		}
		else
		{
			graphicalIndicator.setSelection(index);
			graphicalIndicator.smoothScrollToPosition(index);
			try
			{
			((IndicatorAdapter)graphicalIndicator.getAdapter()).setSelectedItem(index);
			}catch(Exception e){Log.e(this.getClass().getSimpleName(),"Error - " + e);}
		}
	}
	
	public interface IndicatorListener
	{
		public void indicatorMoved(int index);
	}
	
	/**
	 * Set this together with the matching setUp variant, since setIndex in list mode reads
	 * graphicalIndicator.
	 */
	public void setGraphicalLandscapeMode(boolean graphical)
	{
		graphicalLandscapeMode = graphical;
	}
	
	public boolean isGraphicalLandscapeMode()
	{
		return graphicalLandscapeMode;
	}
}
