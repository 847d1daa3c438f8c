/*
 * Shows a plain untitled traffic message from the traffic_message_dialog layout, sized to its
 * content, without dimming, using the DialogFade animation style and closing on an outside touch.
 */
package com.sollario.phone.news12.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sentinelbd.news12.R;

public class Traffic_Message_Dialog extends Dialog {

	public Traffic_Message_Dialog(Context context) 
	{
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		
		//Formatting and styling the window
		getWindow().getAttributes().windowAnimations= R.style.Animations_DialogFade;
				
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// With height WRAP_CONTENT (-2) this gives a y offset of -(-1 + 200) = -199.
		lp.y = -(lp.height/2+200);
		getWindow().setAttributes(lp);
		setContentView(R.layout.traffic_message_dialog);
	}
}
