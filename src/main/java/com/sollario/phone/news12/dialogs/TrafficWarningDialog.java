/*
 * Lets the user report a traffic incident in two steps on one view switcher. The caller sets
 * location, address and callback before showing; onCreate tags five tiles with type codes, and a
 * shared click handler switches to the second view and calls setupThankyou with the tapped type.
 * That step shows the chosen icon and time, records the picked road side, and on OK passes
 * location, type and side to the callback and dismisses. A background thread counts
 * mProgressStatus down every 150 ms and posts progress to the UI thread, dismissing at zero unless
 * a tap moves the value out of range.
 */
package com.sollario.phone.news12.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.inrix.sdk.IncidentsManager;
import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This dialog lets the user report a traffic incident.
 * 
 * @param context		Context
 * 
 * @method addCallback	Adds a callback to communicate back to the parent activity.
 * 
 * @method setIncidentAddress	Passed an address which is displayed at the bottom of the screen.
 * 
 */
public class TrafficWarningDialog extends Dialog
{
	//Communication variables
	private Listeners.IncidentReportCallback callback;
	
	private Context context;	
	private TextView timeAndPlace;
	
	//Record what roadside was selected by the user
	private IncidentsManager.RoadSide roadside = IncidentsManager.RoadSide.MY_SIDE;
	
	//To Display current time
	private SimpleDateFormat format;
	/**
	 * Holds the latest time text from format, in the device zone; setupThankyou recomputes it.
	 */
	private String utcTime;
	
	//Progressbar
	private ProgressBar pBar;
	/**
	 * volatile so the worker thread sees the 102 written by the pause tap on the UI thread; 1..100
	 * means running, 0 dismisses, 101 or more ends the loop.
	 */
	private volatile int mProgressStatus = 100;
	
	//Handler for thread control
	private Handler mHandler = new Handler();
	
	//Where did the incident take place
	private Location incident_location;
	/**
	 * Read when onCreate and setupThankyou build their text; if never set, string concatenation
	 * and formatting print null.
	 */
	private String address;
	
	//ViewSwitcher
	private ViewSwitcher viewSwitcher;
	
	//TextView
	private TextView tapToPause;

	public TrafficWarningDialog(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public TrafficWarningDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(true);

		//Formatting and styling the window
		getWindow().getAttributes().windowAnimations = R.style.Animations_DialogFade;		
		// requestFeature has to run before setContentView below.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// This edits the window's own attributes object, so the animation set above is kept.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		setContentView(R.layout.traffic_report_dialog);
			
		//Variable initialization
		viewSwitcher = (ViewSwitcher) findViewById(R.id.traffic_dialog_viewswitcher);
		
		//Onclick listener for popup icons
		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.d("Rowan", "Clicked on icon " + v.getTag());
				viewSwitcher.setDisplayedChild(1);
				// The tag is the type code set below, handed on to setupThankyou and finally to
				// the callback.
				setupThankyou((Integer)v.getTag());
			}
		};	
				
		//Live button setups; the tags are the incident types
		RelativeLayout police = (RelativeLayout) findViewById(R.id.report_police);
		police.setTag(6);
		police.setOnClickListener(listener);
		RelativeLayout accident = (RelativeLayout) findViewById(R.id.report_accident);
		accident.setTag(4);
		accident.setOnClickListener(listener);
		RelativeLayout hazard = (RelativeLayout) findViewById(R.id.report_hazard);
		hazard.setTag(8);
		hazard.setOnClickListener(listener);
		RelativeLayout construction = (RelativeLayout) findViewById(R.id.report_construction);
		construction.setTag(1);
		construction.setOnClickListener(listener);
		RelativeLayout wrongColor = (RelativeLayout) findViewById(R.id.report_wrong_color);
		wrongColor.setTag(3);
		wrongColor.setOnClickListener(listener);
		
		//Setting up time and date for this incident
		TimeZone tz = Calendar.getInstance().getTimeZone();
		
		// 12-hour clock with AM/PM in the device zone, e.g. 14:05 shows as 02:05 PM.
		format = new SimpleDateFormat("hh:mm aaa");
		format.setTimeZone(tz);
		utcTime = format.format(new Date(Calendar.getInstance().getTimeInMillis()));
		
		timeAndPlace = (TextView) findViewById(R.id.time_and_place);
		// address must be set before show(), since it is read only here and in setupThankyou.
		timeAndPlace.setText(utcTime + ", "+address);
	}
	
	/**
	 * Builds the second view for one type code; the cases match the tags set in onCreate.
	 */
	private void setupThankyou(final int type)
	{
		String str = "";
		Drawable icon = null;
		
		//Assigning the relevant icons.
		switch (type)
		{			
			case 1:
				icon = context.getResources().getDrawable(R.drawable.traffic_construction);
				str = "Construction";
				break;
			case 3:
				icon = context.getResources().getDrawable(R.drawable.traffic_congestion);
				str = "Color";
				break;
			case 4:
				icon = context.getResources().getDrawable(R.drawable.traffic_accident);
				str = "Accident";
				break;
			case 6:
				icon = context.getResources().getDrawable(R.drawable.traffic_police);
				str = "Police";
				break;
			case 8:
				icon = context.getResources().getDrawable(R.drawable.traffic_hazard);
				str = "Hazard";
				break;
		}
		
		//Styling and populating thank you dialog
		TextView iconText = (TextView) findViewById(R.id.thankyou_dialog_report_type);
		// The icon is rescaled to a 150 by 150 pixel bitmap so each type shows at the same size;
		// this needs the drawable to be a BitmapDrawable.
		Bitmap b = ((BitmapDrawable)icon).getBitmap();
		icon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(b, 150, 150, true));		
		
		iconText.setCompoundDrawablesWithIntrinsicBounds( null, icon, null, null);
		iconText.setText(str);
		TextView desc = (TextView) findViewById(R.id.thankyou_description);		
		// Time is taken again so the text shows when the type was picked, not when the dialog
		// opened.
		utcTime = format.format(new Date(Calendar.getInstance().getTimeInMillis()));
		String output = String.format("%s reported at %s on %s", str, utcTime, address);
		desc.setText(output);
		
		final ImageButton mySideButton = (ImageButton) findViewById(R.id.my_side_button);
		final ImageButton theirSideButton = (ImageButton) findViewById(R.id.other_side_button);
		
		View.OnClickListener listen = new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Any other id falls back to MY_SIDE, the value roadside starts with.
				int id = v.getId();
				if (id == R.id.my_side_button)
				{
					roadside = IncidentsManager.RoadSide.MY_SIDE;
					mySideButton.setSelected(true);
					theirSideButton.setSelected(false);
				}
				else if (id == R.id.other_side_button)
				{
					roadside = IncidentsManager.RoadSide.OTHER_SIDE;
					mySideButton.setSelected(false);
					theirSideButton.setSelected(true);
				}
				else
				{
					roadside = IncidentsManager.RoadSide.MY_SIDE;
					mySideButton.setSelected(true);
					theirSideButton.setSelected(false);
				}
			}
		};
		
		mySideButton.setOnClickListener(listen);
		theirSideButton.setOnClickListener(listen);
	
		Button OKButton = (Button) findViewById(R.id.OK_button);
		OKButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// callback must be set; the roadside sent is MY_SIDE unless the other-side button
				// was tapped.
				callback.reportIncident(incident_location, type, roadside);
				dismiss();
				Toast.makeText(context, "Thank you for reporting this incident.", Toast.LENGTH_SHORT).show();
			}
		});
					
		//Setting up progress handler, this closes the view after 15 seconds
		tapToPause = (TextView) findViewById(R.id.incident_tap_to_pause);
		pBar = (ProgressBar) findViewById(R.id.incident_dialog_progressbar);

		Runnable runner = new Runnable() {
			
			public void run() {

				// Runs off the UI thread: decrements under the dialog's lock, posts the progress
				// update and dismiss to the UI via mHandler, then sleeps 150 ms; it ends once a
				// pause sets 102 or the count reaches 0.
				while (mProgressStatus > 0 && mProgressStatus < 101)
				{
					synchronized (TrafficWarningDialog.this)
					{
						mProgressStatus = mProgressStatus - 1;
					}
					
					mHandler.post(new Runnable() 
					{
						public void run() 
						{
							// The posted task reads the field when it runs, so dismiss happens on
							// the UI thread once the value is 0.
							if (mProgressStatus==0)
								dismiss();
							pBar.setProgress(mProgressStatus);						
						}
					});
					try {
						Thread.sleep(150);
					} catch (Exception e) {e.printStackTrace();}					
				}
			}
		};
		
		new Thread(runner).start();
		
		//Pausing.
		LinearLayout dialogBox = (LinearLayout) findViewById(R.id.thankyou_dialog);
		dialogBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The empty-string tag makes only the first tap pause.
				if (v.getTag()==null)
				{
					// Locking on the dialog keeps this write from interleaving with the worker's
					// read-and-decrement, which could otherwise put the value back into range.
					synchronized (TrafficWarningDialog.this)
					{
						mProgressStatus = 102;
					}
					tapToPause.setVisibility(View.GONE);
					v.setTag("");
				}
			}
		});		
	}
	
	/**Where is this dialog at?
	 * 
	 * @param whereWereYou: The location of the dialog
	 * 
	 */
	public void setLocationWhenDialogOpened(Location whereWereYou)
	{
		incident_location = whereWereYou;
	}
	
	/**This is the human readable address.
	 * 
	 * @param address: The address shown in the dialog.
	 */
	public void setIncidentAddress(String address)
	{
		this.address = address;
	}
	
	/**
	 * 
	 * @param callback Adds a callback to communicate back to the parent activity.
	 */
	public void addCallback(Listeners.IncidentReportCallback callback)
	{
		this.callback = callback;
	}
}
