/*
 * Wraps child views in a frame layout that tells one optional listener about each press and
 * release, while still passing every touch event through to the children.
 */
package com.sollario.phone.news12.traffic;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
 
    private OnTouchListener onTouchListener;
 
    public TouchableWrapper(Context context) {
        super(context);
    }
 
    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }
 
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onTouchListener == null) {
            return super.dispatchTouchEvent(event);
        }
 
        // getAction is compared whole, so a second finger's pointer events and ACTION_CANCEL call
        // neither method.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;
 
            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;
        }
 
        // The listener only observes, so children handle touches as usual.
        return super.dispatchTouchEvent(event);
    }
    
    public interface OnTouchListener {
        public void onTouch();
        public void onRelease();
    }
 
}
