/*
 * Shows a pop-up describing one traffic incident and lets the user act on it. A caller gets an
 * instance from Builder, chains the with* setters, then calls show(); onCreate styles the window,
 * fills the text and calls setupViews to pick and wire the buttons. A shared counter ticked every
 * 150 ms by checkCountdown dismisses the dialog at zero, and tapping the body or sharing moves the
 * counter out of range to pause it. Confirm, all-clear and delete report through the listener and
 * switch to the thank-you view, which restarts the countdown.
 */
package com.sollario.phone.news12.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.traffic.IncidentViewModel;
import com.sentinelbd.news12.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The constructor is private, so instances come only from Builder.create(); each with* setter
 * returns this for chaining, and all must run before show() because onCreate and setupViews read
 * the fields only once.
 */
public class TrafficIncidentDescriptionDialog extends Dialog {
	
	/**
	 * confirmBtn and clearBtn return whether the dialog should go on to the thank-you view;
	 * deleteBtn returns nothing because the thank-you view always follows a delete.
	 */
	public interface IncidentDialogListener {
		public boolean confirmBtn(IncidentViewModel incident);
		public boolean clearBtn(IncidentViewModel incident);
		public void deleteBtn(IncidentViewModel incident);
	};
	
	
	/**
	 * Holds only the context; create() returns a dialog with no content, which the caller then
	 * fills with the with* setters.
	 */
	public static class Builder {
		
		private Context context;
		public Builder(Context context) {
			this.context = context;
		}
		
		public TrafficIncidentDescriptionDialog create() {
			return new TrafficIncidentDescriptionDialog(context);
		}
	}
	
	/**
	 * The rounded-corner background is applied after super.show() on every show.
	 */
	@Override
	public void show() {
		super.show();
		this.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners));
	}
	
	//Content variables
	private String shortDesc;
	private String fullDesc;
	private String time;
	private Drawable icon;
	private IncidentViewModel incident;
	private LinearLayout dialogBox;
	private TextView tapToPause;
	
	//Progressbar
	private ProgressBar pBar;
	/**
	 * Countdown value: 1 to 100 means running, 0 means dismissed, and 101 or more (102 on pause)
	 * stops checkCountdown from ticking.
	 */
	private int mProgressStatus = 100;
	
	//Runnable
	private Handler mHandler = new Handler();
	
	//Dialog callback listener.
	private IncidentDialogListener listener;
	
	//ViewSwitcher
	private ViewSwitcher switcher;
	
	//Context of the dialog
	private Context context;
	
	/**
	 * No time zone is set here or on the HH:mm formatter below, so both use the device default
	 * zone and the clock digits pass through unchanged, e.g. T14:05:00Z gives 14:05.
	 */
	private SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
	private SimpleDateFormat _dateTimeFormat2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);	
			
	private TrafficIncidentDescriptionDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TrafficIncidentDescriptionDialog withFullDescription(String message) {
		fullDesc = message;
		return this;
	}
	
	public TrafficIncidentDescriptionDialog withIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}
	
	public TrafficIncidentDescriptionDialog withShortDescription(String message) {
		shortDesc = message;
		return this;
	}
	
	/**
	 * The relative text is computed here, so its minutes count up to when withTime is called, not
	 * to when the dialog appears.
	 */
	public TrafficIncidentDescriptionDialog withTime(String time) {
		
		this.time = processTime(time);
		return this;
	}
	
	public TrafficIncidentDescriptionDialog withListener(IncidentDialogListener listener) {
		this.listener = listener;
		return this;
	}
	
	public TrafficIncidentDescriptionDialog withIncident(IncidentViewModel model) {
		this.incident = model;
		return this;
	}
	
	/**
	 * Parses the timestamp as UTC (DateFormat.parse(String) ignores trailing text such as a Z) and
	 * turns its age into a phrase; if anything throws, the input string is returned unchanged.
	 */
	private String processTime(String timeToProcess)
	{		
		try
		{
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));     
			Date oldDate = df.parse(timeToProcess);
			Date now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
			
			long difference = now.getTime() - oldDate.getTime();
			// Integer division floors the age: 90000 ms gives 1, 3659999 ms gives 60.
			long newdifference = difference / 60000; // get minutes difference
			
			String output = String.format("oldDate: %s, now: %s, difference: %s, newdifference: %s", oldDate.toString(), now.toString(), difference, newdifference);
			
			Log.d("Rowan", output);
			
			// Exactly 60 minutes still gives Reported 60 minutes ago; only 61 and above use the
			// fixed phrase.
			if (newdifference > 60)
				timeToProcess = "Reported over 60 minutes ago";
			else
				timeToProcess = "Reported " + newdifference + " minutes ago";
		}
		catch (Exception e)
		{ e.printStackTrace(); }
		
		
		return timeToProcess;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		
		try
		{
			//Formatting and styling the window
			getWindow().getAttributes().windowAnimations= R.style.Animations_DialogFade;
					
			// requestFeature must come before setContentView, which is why the layout is set only
			// after the window setup.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.windowAnimations = R.style.Animations_DialogFade;
			// WRAP_CONTENT is -2, so this works out to -(-1 + 200) = -199 as the y offset.
			lp.y = -(lp.height / 2 + 200);
			getWindow().setAttributes(lp);
			setContentView(R.layout.traffic_incident_description);
			setupViews();
			// Starts the auto-dismiss countdown as soon as the dialog is built.
			checkCountdown();
		}
		catch (Exception e)
		{e.printStackTrace();}
		
		// A separate try means the text fields are still filled even when window setup or button
		// wiring threw.
		try {
			TextView shortDescription = (TextView) findViewById(R.id.incident_short_description);
			ImageView iconView = (ImageView) findViewById(R.id.incident_icon); 
			TextView fullDescription = (TextView) findViewById(R.id.incident_full_description);
			TextView lastReported = (TextView) findViewById(R.id.incident_last_reported);
			
			shortDescription.setText(shortDesc);
			iconView.setImageDrawable(icon);
			fullDescription.setText(fullDesc);
			lastReported.setText(time);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	//Start view setup
	private void setupViews()
	{
		try
		{
			dialogBox = (LinearLayout) findViewById(R.id.incident_dialog);
			
			final CheckBox checkbox = (CheckBox) findViewById(R.id.dropdown_button);
			tapToPause = (TextView) findViewById(R.id.incident_tap_to_pause); 
			checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					TextView fullDescription = (TextView) findViewById(R.id.incident_full_description);
					if (fullDescription!=null)
						fullDescription.setVisibility(isChecked?View.VISIBLE:View.GONE);
				}
			});
						
			pBar = (ProgressBar) findViewById(R.id.incident_dialog_progressbar);
			
			dialogBox.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The empty-string tag marks the dialog as paused, so only the first tap acts;
					// setupThankyou clears the tag so pausing works again.
					if (v.getTag()==null)
					{
						// 102 is above the 1..100 running range, so the next tick of
						// checkCountdown stops.
						mProgressStatus = 102;
						pBar.setProgress(mProgressStatus);
						tapToPause.setVisibility(View.GONE);
						v.setTag("");
					}
				}
			});
			
			Button confirm = (Button) findViewById(R.id.confirm_button);
			Button allClear = (Button) findViewById(R.id.all_clear_button);
			Button delete = (Button) findViewById(R.id.delete_button);
			Button share = (Button) findViewById(R.id.incident_share_button);
			
			// Own reports get only delete; other reports with isUgi get confirm and all-clear; the
			// rest get only the description toggle. INVISIBLE keeps the checkbox's space in the
			// layout where GONE would not.
			if (incident.isUserReported())
			{
				//TODO: Check if this is the right way to check for a user's own report. Id, p'raps? 
				confirm.setVisibility(View.GONE);
				allClear.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
				checkbox.setVisibility(View.INVISIBLE);
			}
			else
			{	
				if (incident.getIncident().isUgi())
				{
					confirm.setVisibility(View.VISIBLE);
					allClear.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					checkbox.setVisibility(View.INVISIBLE);
				}
				else
				{
					confirm.setVisibility(View.GONE);
					allClear.setVisibility(View.GONE);
					delete.setVisibility(View.GONE);
					checkbox.setVisibility(View.VISIBLE);
				}
			}
	
			switcher = (ViewSwitcher) findViewById(R.id.incident_desc_switcher);
			
			confirm.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					// listener must be set by now; a false return leaves the description view
					// showing.
					boolean allowed = listener.confirmBtn(incident);
					if (allowed)
					{
						setupThankyou();
					}
				}
			});
			
			allClear.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					boolean allowed = listener.clearBtn(incident);
					if (allowed)
					{
						setupThankyou();
					}
				}
			});
			
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					listener.deleteBtn(incident);
					// Delete moves to the thank-you view whatever the listener does.
					setupThankyou();
				}
			});
			
			share.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					// Sharing pauses the countdown the same way a tap does, so the dialog is not
					// dismissed while sharing.
					mProgressStatus = 102;
					pBar.setProgress(mProgressStatus);
					tapToPause.setVisibility(View.GONE);
					doShare();					
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Schedules one tick 150 ms ahead; each tick that finds the value in 1..100 decrements it and
	 * schedules the next, so from 100 the dialog closes after 100 ticks, about 15 seconds.
	 */
	public void checkCountdown()
	{
		try
		{
			mHandler.postDelayed(new Runnable() {
				
				public void run() {

					if (mProgressStatus > 0 && mProgressStatus < 101)
					{
						mProgressStatus = mProgressStatus - 1;
								
						if (mProgressStatus==0)
							dismiss();
						
						// The tick that reaches 0 still reposts, but that next tick sees 0 and the
						// chain ends.
						checkCountdown();					
						pBar.setProgress(mProgressStatus);	
					}
				}
			}, 150);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the second child of the switcher and restarts a full 100-step countdown with pausing
	 * re-enabled.
	 */
	public void setupThankyou()
	{
		switcher.setDisplayedChild(1);
		mProgressStatus = 100;
		tapToPause.setVisibility(View.VISIBLE);
		dialogBox.setTag(null);
		// Clearing pending ticks first keeps a single countdown chain; otherwise the old and new
		// chains would both decrement and halve the time.
		mHandler.removeCallbacksAndMessages(null);
		checkCountdown();
	}
		
	private void doShare()
	{	
		try
		{
			//Building onscreen items.
			String baseString = context.getResources().getString(R.string.traffic_incident_reportemail_contents);
		
			String incidentName = "";
			// Types 1, 4, 6 and 8 pick the construction, accident, police and hazard strings; any
			// other type leaves the name empty in the subject.
			switch (incident.getType())
			{
				case 1: incidentName = context.getString(R.string.traffic_construction); break;
				case 4: incidentName = context.getString(R.string.traffic_accident); break;
				case 6: incidentName = context.getString(R.string.traffic_police); break;
				case 8: incidentName = context.getString(R.string.traffic_hazard); break;
			}

			// A parse failure lands in the catch below and nothing is shared.
			Date date = _dateTimeFormat.parse(incident.getStartTime());			
			String time = _dateTimeFormat2.format(date);
	
			String subject = baseString.replace("{incident}", incidentName).replace("{time}", time);
			 
			String where = "";
			// Body text prefers the full description, then the short one, then empty.
			if (incident.getIncident().getFullDescription() == null)
			{
				if (incident.getIncident().getShortDescription() == null)
					where = "";
				else
					where = incident.getIncident().getShortDescription();
			}
			else
				where = incident.getIncident().getFullDescription();
				
			String url = "http://www.inrixtraffic.com/share?type=" + incident.getType() + "&id=" + incident.getId() + "&location=" + incident.getIncident().getLatitude() +
					","+incident.getIncident().getLongitude() + "&time=" + incident.getIncident().getStartTime();
		
			String region = "";
			String regionAB = "";
			// context must be a MainActivity whose application is News12Application; otherwise the
			// cast throws and sharing is skipped with only a stack trace.
			region = ((News12Application)((MainActivity) context).getApplication())._region;
			regionAB = ((News12Application)((MainActivity) context).getApplication())._regionAB;
			
			NativeShareHijacker nSH = new NativeShareHijacker((Activity) context, null, region, regionAB);
			// The final subject is share_subject with {region} filled by the region abbreviation,
			// followed by the incident subject built above.
			String preSub = getContext().getResources().getString(R.string.share_subject);
			preSub = preSub.replace("{region}", ((News12Application)((MainActivity) context).getApplication())._regionAB);
			nSH.isTraffic=true;
			nSH.setupTrafficHijacker(preSub + subject, where, url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//End view setup
}
