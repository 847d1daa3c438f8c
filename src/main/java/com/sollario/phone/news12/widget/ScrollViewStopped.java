/*
 * A horizontal scroll view that detects when scrolling has ended by polling. startScrollerTask
 * records scrollX, and every 100 ms the task compares it with the current scrollX. For example,
 * readings of 300 then 300 call the listener once and end the poll, while 300 then 280 store 280
 * and check again. Polling starts only through startScrollerTask.
 */
package com.sollario.phone.news12.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScrollViewStopped extends HorizontalScrollView {

	private int initialPosition;
	private int newCheck = 100;
	private static final String TAG = "MyScrollView";

	public interface onScrollStoppedListner{
		void onScrollStopped();
	}

	private onScrollStoppedListner onScrollstoppedListner;


	public ScrollViewStopped(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStoppedListener(onScrollStoppedListner listener){
		onScrollstoppedListner = listener;
	}

	private Runnable scrollerTask = new Runnable() {

		@Override
		public void run() {

			int newPosition = getScrollX();
			if(initialPosition - newPosition == 0){//has stopped

				// With no listener set, polling still ends silently here.
				if(onScrollstoppedListner!=null){

					onScrollstoppedListner.onScrollStopped();
				}
			}else{
				initialPosition = getScrollX();
				ScrollViewStopped.this.postDelayed(scrollerTask, newCheck);
			}
		}
	};

	public void startScrollerTask(){

		initialPosition = getScrollX();
		ScrollViewStopped.this.postDelayed(scrollerTask, newCheck);
	}
}
