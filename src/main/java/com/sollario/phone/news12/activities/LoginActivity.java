/*
 * Drives a multi-step sign-in in which a view flipper moves from the credential screen (child 0)
 * or the carrier registration screen (child 1) to a region picker (child 2) and then an alert
 * picker (child 3). A successful doLogin hands off to successfulLogin. That method stores the
 * account in per-user shared preferences and starts two independent requests: the location reply
 * updates serialized weather files, and the profile reply chains into a push-tag request and then
 * checkAlerts. Users who have not finished the flow before pass through saveRegionData and
 * saveAlertData; others go straight to loginComplete, which stores credentials and login time and
 * finishes. Most later steps read News12Application.mSharedPreferencesName, which successfulLogin
 * must set first.
 */
package com.sollario.phone.news12.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMFeedManager.PSDMFeedListener;
import com.example.news12volleydownloader.PSDMLogin.PSDMLoginListener;
import com.example.news12volleydownloader.PSDMRegister;
import com.example.news12volleydownloader.PSDMRegister.PSDMRegisterListener;
import com.example.news12volleydownloader.PSDMRegister.REGISTER_RESPONSE;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.example.news12volleydownloader.customobjects.CO_LoginObject;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_ProfileItem;
import com.example.news12volleydownloader.customobjects.CO_UAItem;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.adapters.AlertListAdapter;
import com.sollario.phone.news12.adapters.RegionListAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ActionBar.ActionBarComponents;
import com.sollario.phone.news12.components.News12ActionBar.ActionBarListener;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.widget.News12ClickableSpan;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {
	/**
	 * alertsAlert is shown when Next is pressed on the region screen with no region checked.
	 * regionsAlert asks for confirmation when no alert box is checked, and its Yes button still
	 * calls saveAlertData with the empty selection.
	 */
	private AlertDialog.Builder alertsAlert, regionsAlert;
	/**
	 * Region names from region_names; the same index order is used for region_abbrev,
	 * region_identifers and both list adapters.
	 */
	private String[] regions;
	private ProgressDialog spinnerDialog;
	private News12Application _application;
	private DialogInterface.OnClickListener onClickOK;
	private AlertListAdapter alertAdapter;
	private RegionListAdapter regionAdapter;
	/**
	 * Children are addressed by index: 0 login, 1 registration/carrier, 2 region picker, 3 alert
	 * picker. next, back and onBackPressed all switch on these numbers.
	 */
	private ViewFlipper viewFlipper;
	private Context context;
	private static final String KEY_WEATHERLOCATIONS = "weather_locations";
	private static final String KEY_REGIONLOCATION = "region_location";
	/**
	 * Index into regions of the user's region; it stays -1 until a login sets a home region or
	 * saveRegionData stores a pick.
	 */
	private int _currentRegionIndex = -1;
	private String email, pass;
	/**
	 * Set when the login's home region differs from the region held before login. It forces
	 * saveRegionData to re-store the region even when the user keeps the same selection.
	 */
	private boolean newHomeRegion = false;
	private News12ActionBar _actionBar;
	private CO_Omniture _omniData;
	private EditText emailView, passView1, passView2;
	/**
	 * Focus state of the three registration fields, kept by the listener wired in getAccess;
	 * redoScrollView only scrolls while one of them is true.
	 */
	private boolean regEmail = false, regPass1 = false, regPass2 = false;
	/**
	 * Set after redoScrollView scrolls once, so repeated layout passes while the keyboard stays
	 * open do not scroll again; the layout listener clears it once the keyboard closes.
	 */
	private boolean wasFocused = false;
	/**
	 * Height of the registration scroll view measured in getAccess; -1 means not yet measured and
	 * keeps redoScrollView from acting.
	 */
	private int scrollVOrignalHeight = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// All setup sits in one try block, so an exception part way through leaves the later
		// dialogs, tracking and layout listener unset, and is only printed.
		try {
			onClickOK = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};

			context = this;

			_application = (News12Application) getApplicationContext();
			
			_actionBar = (News12ActionBar)findViewById(R.id.action_bar);
			_actionBar.initalise(LoginActivity.this);
			_actionBar.chooseMenuButtons(ActionBarComponents.NONE, ActionBarComponents.NONE);
			
			spinnerDialog = new ProgressDialog(this);
			spinnerDialog.setMessage(getString(R.string.login_loggingin));
			spinnerDialog.setCanceledOnTouchOutside(false);
			// The spinner can be cancelled with back but not by touching outside it; each login
			// and register outcome other than success dismisses it.
			spinnerDialog.setCancelable(true);

			// Setup data for regions
			regions = getResources().getStringArray(R.array.region_names);

			findViewById(R.id.menu_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.weather_readout).setVisibility(View.INVISIBLE);
			findViewById(R.id.weather_button).setVisibility(View.INVISIBLE);

			viewFlipper = (ViewFlipper) findViewById(R.id.login_flipper);

			View currentView = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
			int[] IDs = { R.id.login_forgot_optimum, R.id.login_terms };
			boolean[] shouldShow = { true, false };

			// Links are only built when the displayed child holds login_forgot_optimum. Following
			// shouldShow, the forgot link opens in an external app (true) and the terms link opens
			// in SimpleWVActivity (false).
			if (currentView.findViewById(R.id.login_forgot_optimum) != null) {
				for (int i = 0; i < IDs.length; i++) {
					TextView textView = (TextView) currentView.findViewById(IDs[i]);
					String text = textView.getText().toString();

					textView.setText(spanify(text, textView.getTag(), shouldShow[i]));
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}

			// Create alert boxes for missing region and alert selections
			alertsAlert = new AlertDialog.Builder(this);
			alertsAlert.setMessage("Please select a region");
			alertsAlert.setCancelable(false);
			alertsAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			regionsAlert = new AlertDialog.Builder(this);
			regionsAlert.setMessage("Are you sure you don't want to receive alerts?");
			regionsAlert.setCancelable(false);
			regionsAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					saveAlertData();
				}
			});
			regionsAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			// Omniture data
			_omniData = new CO_Omniture();
			_omniData._contentTitle = "login main page";
			_omniData._contentType = "login";
			_omniData._hierarchy = "androidphone:news 12:services:login";
			_omniData._pageName = "androidphone - login main page - news 12:services:login - login";

			onOmnitureCheck(_omniData);
			
			final View activityRootVideo = findViewById(R.id.loginactivity_core);
			activityRootVideo.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener(){
				@Override
			   public void onGlobalLayout(){
			      try {
					 // Root view height minus content height: for example, a root of 1920 and
					 // content of 1100 give 820, which is above 100 and is read as the soft
					 // keyboard being open.
					 int heightDiff = activityRootVideo.getRootView().getHeight() - activityRootVideo.getHeight();
					 
					 // A large height difference means the soft keyboard is open
					 if (heightDiff > 100) { 
						 redoScrollView();
					 } else if (wasFocused) {
						 wasFocused = false;
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			   }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns text whose links are wrapped in "||" markers into a SpannableString with the markers
	 * removed. The tag holds the target URLs separated by "||", used in the order the links
	 * appear. Trace for "A ||x|| B ||y||": the first link opens at 2 and closes at 5, giving span
	 * 2–3 on "A x B y". The second opens at 10 and closes at 13; with offsets now 4 and 6 this
	 * gives span 6–7, which covers y.
	 */
	private SpannableString spanify(String source, Object tag, final boolean shouldShow) {
		String[] URLs = ((String) tag).split("\\|\\|");
		String sourceMinusDelimiters = source.replace("||", "");
		SpannableString spannable = new SpannableString(sourceMinusDelimiters);

		int start, end;
		StringBuilder build = new StringBuilder(source);

		end = 0;

		int startOffset = 0;
		int endOffset = 2;
		int numberOfTimes = 0;

		int blue = getResources().getColor(R.color.blue_sectionextra);

		// end holds the position of the previous closing marker, so searching from end + 2 steps
		// past it. On the first pass this skips indexes 0 and 1, so the text must not start with a
		// marker.
		while(build.indexOf("||", end) != -1) {	
			start = build.indexOf("||", end + 2);

			if (start == -1) {
				break;
			}

			end = build.indexOf("||", start + 2);

			final Intent clickIntent;

			// With shouldShow true the URL goes to whatever app handles ACTION_VIEW. With false it
			// opens in SimpleWVActivity with an empty title and the in-app flag, and the click
			// adds a slide animation.
			if (shouldShow) {
				Uri uri = Uri.parse(URLs[numberOfTimes]);
				clickIntent = new Intent(Intent.ACTION_VIEW, uri);
			} else {
				clickIntent = new Intent(this, SimpleWVActivity.class);
				clickIntent.putExtra(getString(R.string.URL_KEY), URLs[numberOfTimes]);
				clickIntent.putExtra("webTitle", "");
				clickIntent.putExtra("openInBrowser", false);
			}

			News12ClickableSpan click = new News12ClickableSpan() {
				public void onClick(View widget) {
					if (shouldShow) {
						startActivity(clickIntent);
					} else {
						startActivity(clickIntent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			};

			click.mLinkColour = blue;

			// The start moves back four characters for every earlier link's removed markers. The
			// end also subtracts the two characters of the current opening marker.
			spannable.setSpan(click, start - startOffset, end - endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			startOffset += 4;
			endOffset += 4;
			numberOfTimes++;
		}

		return spannable;
	}

	/**
	 * Builds a new adapter on each call and passes _currentRegionIndex into it; back from the
	 * alert screen calls this again before returning to the region list.
	 */
	private void showRegions() {
		try {
			// Setup region list view
			ListView regionList = (ListView)findViewById(R.id.location_listview_news);

			regionAdapter = new RegionListAdapter(this, regions, _currentRegionIndex);
			regionList.setAdapter(regionAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// #region Button presses
	// ################################################################################################
	// ################################################################################################
	// ################################################################################################
	/**
	 * Performs a login with either the main or the carrier credentials
	 * 
	 * @param v
	 *            The view that was clicked, used to determine which one was
	 *            clicked on
	 */
	public void doLogin(View v) {
		try {
			// Get views
			EditText userField, passField;
			final boolean isFromCarrier;

			// The clicked button decides which fields are read. login_loginbtn uses the main
			// fields with isFromCarrier false; register_loginbtn uses the carrier fields with
			// isFromCarrier true. Values are trimmed and kept in email and pass for loginComplete.
			int viewId = v.getId();

			if (viewId == R.id.login_loginbtn) {
				userField = (EditText) findViewById(R.id.login_username);
				passField = (EditText) findViewById(R.id.login_password);

				email = userField.getText().toString().trim();
				pass = passField.getText().toString().trim();

				isFromCarrier = false;
			} else if (viewId == R.id.register_loginbtn) {
				userField = (EditText) findViewById(R.id.register_carrierusername);
				passField = (EditText) findViewById(R.id.register_carrierpassword);

				email = userField.getText().toString().trim();
				pass = passField.getText().toString().trim();

				isFromCarrier = true;
			} else {
				// Any other view reads no fields, so email and pass keep the values from an
				// earlier call.
				isFromCarrier = false;
			}

			// Check if username and password has been entered
			if (email.length() == 0 || pass.length() == 0) {
				String noLoginMessage = "";

				String missingEmail = getString(R.string.missing_email);

				if (viewId == R.id.register_loginbtn) {
					missingEmail = getString(R.string.missing_email2);
				}

				if (email.length() == 0) {
					noLoginMessage = missingEmail;
				}

				noLoginMessage += noLoginMessage.equals("") ? getString(R.string.missing_password) : " " + getString(R.string.missing_email_password);

				Toast.makeText(this, noLoginMessage, Toast.LENGTH_LONG).show();
				return;
			}

			if (spinnerDialog != null) {
				spinnerDialog.setMessage(getString(R.string.login_loggingin));
				spinnerDialog.show();
			}

			// Every outcome except success dismisses the spinner. On success it stays up through
			// the follow-up requests until checkAlerts, or a failed push-tag request, dismisses
			// it.
			_application.logIn(email, pass, new PSDMLoginListener() {

				@Override
				public void onLoginSuccess(String response, CO_LoginObject loginObject) {
					successfulLogin(response, loginObject, isFromCarrier);
				}

				@Override
				public void onLoginFailure(String message) {
					if (spinnerDialog != null) {
						spinnerDialog.dismiss();
					}
					
					createSimpleDialog("Login Error", message);
				}

				@Override
				public void onConnectionFailure(DownloaderException ex) {
					if (spinnerDialog != null) {
						spinnerDialog.dismiss();
					}
					volleyErrorHandler(ex, null);
				}

				@Override
				public void onCanceled() {
					if (spinnerDialog != null) {
						spinnerDialog.dismiss();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * First writes the user id to the base preferences. It then sets
	 * News12Application.mSharedPreferencesName to the base name, a colon and the user id (base
	 * name N and user 42 give "N:42"), so every later read and write in this flow goes to per-user
	 * preferences. Finally it starts the location and profile requests.
	 */
	private void successfulLogin(String response, CO_LoginObject loginObject, final boolean isFromCarrier) {
		String zipCode = "";
		
		try {
		SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// save userId for futher preference needs. if user change then keep separate default savings
		editor.putString(getString(R.string.pref_prev_userid), loginObject._userID);
		editor.commit();
		
		News12Application.mSharedPreferencesName = getString(R.string.shared_pref_name) + ":" + loginObject._userID;
		
		sp = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
		editor = sp.edit();

		editor.putString(getString(R.string.pref_prev_username), loginObject._username);
		editor.putString(getString(R.string.pref_prev_pass), loginObject._password);
		editor.putString(getString(R.string.pref_prev_zipcode), loginObject._zipCode);
		editor.putString(getString(R.string.pref_prev_accesslvl), loginObject._accessLevel);
		editor.putString(getString(R.string.pref_prev_userid), loginObject._userID);
		
		// The home value is used only when it is not "0", empty, "none" or "null". Otherwise no
		// region is set from the login, and zipCode stays empty unless the access-level override
		// below applies.
		if (!loginObject._news12Home.equals("0") && !loginObject._news12Home.equals("") && !loginObject._news12Home.equals("none") && !loginObject._news12Home.equals(null) && !loginObject._news12Home.equals("null")) {
			editor.putString(getString(R.string.pref_prev_news12home), loginObject._news12Home);
			
			// Save region and update region abbreviation
			String oldRegion = _application._region;
			
			// setPersonalRegion returns a region index. It is committed at once under
			// pref_default_region and also becomes _currentRegionIndex, which the region picker
			// receives.
			int regionCtn = _application.setPersonalRegion(loginObject._news12Home);
			sp.edit().putInt(getString(R.string.pref_default_region), regionCtn).commit();
			
			_currentRegionIndex = regionCtn;
			
			_application.setupRegionAbbreviation();
			
			String[] regionList = getResources().getStringArray(R.array.region_names);
			String newRegion = regionList[regionCtn];
		
			// Comparing the region_names entry with the region held before login flags a changed
			// home region for saveRegionData.
			if (!oldRegion.equals(newRegion)) {
				newHomeRegion = true;
			}
		
			zipCode = _application.setupRegionZipCode();
		}

		editor.putString(getString(R.string.pref_prev_news12weather), loginObject._news12Weather);

		// Check if in traffic list set them to true (in case the 
		// strings.xml array in thee release is different from previous)
		String[] traffic = getResources().getStringArray(R.array.traffic_settings);

		for (String s : traffic) {
			// Each traffic setting name becomes a key with spaces turned into underscores and
			// lower-cased, so "Main Street" gives "traffic_main_street". Only missing keys are set
			// to true, so existing choices are kept.
			String prefix = "traffic_" + s.replace(' ', '_').toLowerCase(Locale.ENGLISH);

			if (!sp.contains(prefix)) {
				editor.putBoolean(prefix, true);
			}
		}

		// Auto-play defaults to on only when the key is absent.
		if (!sp.contains(getResources().getString(R.string.pref_key_auto_play))) {
			editor.putBoolean(getResources().getString(R.string.pref_key_auto_play), true);
		}

		editor.commit();
		
		// This line gets it so if the accesslevel is Optimum it tries it's stored zip code and if that doesn't work it defaults to the region code
		if (loginObject._accessLevel.equals("Optimum") || loginObject._accessLevel.equalsIgnoreCase("compaccount")) {
			zipCode = loginObject._zipCode;
		}
		
		if (!loginObject._optLoginName.equals("")) {
			News12_TrackingHelper.setOptimumID(loginObject._optLoginName);
		}
		
		if (!loginObject._userID.equals("")) {
			News12_TrackingHelper.setUserID(loginObject._userID);
		}
		
		if (!loginObject._zipCode.equals("")) {
			News12_TrackingHelper.setZipCode(loginObject._zipCode);
		}
		
		if (!loginObject._accessLevel.equals("")) {
			News12_TrackingHelper.setUserAccessLvl(loginObject._accessLevel.toLowerCase(Locale.ENGLISH));
		}
		
		News12_TrackingHelper.LoginTracking(LoginActivity.this, "login");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Getting user's location
		try {
			// Only null or the literal "null" falls back to the region's zip code; an empty string
			// is passed on unchanged.
			if (zipCode == null || zipCode.equalsIgnoreCase("null")) {
				zipCode = _application.setupRegionZipCode();
			}
			
			// This request and the profile request below are not chained, so their callbacks may
			// arrive in either order.
			PSDMFeedManager.getLocationFromZipCode(zipCode, new PSDMFeedListener() {

				@Override
				public void onSuccess(Object result) {
					onLocationDownloaded(result);
				}

				@Override
				public void onFailure(DownloaderException exception) {
					volleyErrorHandler(exception, null);
				}

				@Override
				public void onCancelled() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Get the user's profile
		try {
			PSDMFeedManager.getProfileFeed(loginObject._username, new PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					try {
						onProfileDownloaded(result, isFromCarrier);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(DownloaderException exception) {
					volleyErrorHandler(exception, null);
				}

				@Override
				public void onCancelled() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void onLocationDownloaded(Object result) {
		try {
			int cnt;

			// Put into core file
			ArrayList<CO_LocationItem> locs = (ArrayList<CO_LocationItem>) result;
			CO_LocationItem currentZip;

			// Get current core home
			CO_LocationItem homeLocation = null;
			File homeWeatherFile = getFileStreamPath(KEY_REGIONLOCATION + "_" + News12Application.mSharedPreferencesName + ".bodge");

			if (homeWeatherFile.exists()) {
				FileInputStream fis = this.openFileInput(KEY_REGIONLOCATION + "_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					homeLocation = (CO_LocationItem) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}

			// Get weather list
			ArrayList<CO_LocationItem> savedLocations = new ArrayList<CO_LocationItem>();
			File weatherLocFiles = getFileStreamPath(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge");

			if (weatherLocFiles.exists()) {
				FileInputStream fis = this.openFileInput(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					savedLocations = (ArrayList<CO_LocationItem>) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}

			cnt = -1;

			currentZip = locs.get(0);
			currentZip.isCore = true;

			// cnt ends as the index of the last matching saved entry. The home-id pass runs only
			// when the stored home differs from the new location, and the second pass overwrites
			// cnt whenever an entry matches the new id or is flagged core.
			int savedCount = savedLocations.size();

			if (homeLocation != null) {
				if (!homeLocation.id.equals(currentZip.id)) {
					for (int i = 0; i < savedCount; i++) {
						if (savedLocations.get(i).id.equals(homeLocation.id)) {
							cnt = i;
						} else if (savedLocations.get(i).isCore) {
							cnt = i;
						}
					}
				}
			}

			for (int i = 0; i < savedCount; i++) {
				if (savedLocations.get(i).id.equals(currentZip.id)) {
					cnt = i;
				} else if (savedLocations.get(i).isCore) {
					cnt = i;
				}
			}

			// Example: saved [A core and selected, B] with new C gives cnt 0, so the list becomes
			// [C selected, B]. With no match, a single entry is replaced, several entries get C
			// inserted first, and an empty list gets C as its only, selected entry.
			if (cnt != -1) {
				if (savedLocations.get(cnt).isSelected) currentZip.isSelected = true;
				savedLocations.set(cnt, currentZip);
			} else if (savedLocations.size() > 0) {
				if (savedLocations.size() == 1) {
					if (savedLocations.get(0).isSelected) currentZip.isSelected = true;
					savedLocations.set(0, currentZip);
				} else {
					savedLocations.add(0, currentZip);
				}
			} else {
				currentZip.isSelected = true;
				savedLocations.add(0, currentZip);
			}

			FileOutputStream fos = openFileOutput(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge", Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(savedLocations);
				os.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A separate try, so writing the region file is still attempted if the list step failed.
		// Each core item overwrites the same file, so the last core item in the reply is kept;
		// item 0 was flagged core above.
		try {
			ArrayList<CO_LocationItem> locs = (ArrayList<CO_LocationItem>) result;
			CO_LocationItem currentZip;
			
			for (int j = 0, size = locs.size(); j < size; j++) {
				currentZip = locs.get(j);

				if (currentZip.isCore) {
					FileOutputStream fos = openFileOutput(KEY_REGIONLOCATION + "_" + News12Application.mSharedPreferencesName + ".bodge", Context.MODE_PRIVATE);
					try {
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(currentZip);
						os.close();
					} finally {
						fos.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onProfileDownloaded(Object result, final boolean isFromCarrier) {
		// Saves the profile's names and zip code, overwriting the zip stored from the login
		// object. It then requests push tags from the urbanairshipurl resource and hands the tag
		// list to the application before checkAlerts runs.
		try {
			CO_ProfileItem _profileItem = (CO_ProfileItem) result;
	
			SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editPrefs = sPrefs.edit();
	
			editPrefs.putString(getString(R.string.pref_prev_username), _profileItem._username);
			editPrefs.putString(getString(R.string.pref_prev_surname), _profileItem._lastname);
			editPrefs.putString(getString(R.string.pref_prev_zipcode), _profileItem._zipcode);
			editPrefs.putString(getString(R.string.pref_prev_firstname), _profileItem._firstname);
			editPrefs.commit();
	
			String url = getString(R.string.urbanairshipurl);
	
			PSDMFeedManager.getUrbanAirshipAlerts(url, new PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					try {
						_application.mUrbanTags = (ArrayList<CO_UAItem>) result;

						checkAlerts(result, isFromCarrier);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onFailure(DownloaderException exception) {
					if (spinnerDialog != null) spinnerDialog.dismiss();
					volleyErrorHandler(exception, null);
				}
	
				@Override
				public void onCancelled() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void checkAlerts(Object result, boolean isFromCarrier) {
		// Resets alert state before the picker: every alert checkbox starts unchecked and the
		// application's previous alert string becomes "". A carrier login also resets the action
		// bar. If this user finished the flow before (pref_completed_login_before, set by
		// requestPush), loginComplete ends the activity; otherwise the region list is built and
		// the flipper moves to child 2.
		try {
			SharedPreferences sp = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();

			String[] abbreviations = getResources().getStringArray(R.array.region_abbrev);
			String[] regList = getResources().getStringArray(R.array.region_names);
			String savedBreakingNewsUA;
			ArrayList<Boolean> checkedAlertBoxes = new ArrayList<Boolean>();
			
			abbreviations[abbreviations.length - 1] = "WS";
			savedBreakingNewsUA = "";
	
			// One false entry per region, so the alert list starts with nothing checked.
			for (String s : regions) {
				checkedAlertBoxes.add(false);
			}
	
			_application._prevAlerts = savedBreakingNewsUA;
	
			for (int i = 0, size = abbreviations.length; i < size; i++) {
				String name = regList[i].replace(" ", "_").toUpperCase(Locale.ENGLISH);
				editor.remove(getString(R.string.pref_alert_prefix) + name);
			}
	
			ListView pushList = (ListView) findViewById(R.id.location_listview_push);
			
			alertAdapter = new AlertListAdapter(this, regions, checkedAlertBoxes);
			pushList.setAdapter(alertAdapter);
			
			if (isFromCarrier) {
				if (_actionBar != null) {
					_actionBar.chooseMenuButtons(ActionBarComponents.NONE, ActionBarComponents.NONE);
					_actionBar.setActionbarListener(null);
				}
			}
			
			if (spinnerDialog != null) spinnerDialog.dismiss();
			
			if (sp.getBoolean(getString(R.string.pref_completed_login_before), false)) {
				loginComplete();
			} else {
				showRegions();
				// Omniture data
				_omniData = new CO_Omniture();
				_omniData._contentTitle = "login region selector";
				_omniData._contentType = "login";
				_omniData._hierarchy = "androidphone:news 12:services:login";
				_omniData._pageName = "androidphone - login region selector - news 12:services:login - login";
				
				onOmnitureCheck(_omniData);
				
				flip(2, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// #endregion
	// #region ViewFlipper
	// ################################################################################################
	// ################################################################################################
	// ################################################################################################
	/**
	 * Choses which view to flip to using given ID
	 * 
	 * @param which
	 *            If -1 is provided then the flipper will come back to last
	 *            view.If set to anything 0+ then the flipper will flip
	 *            to that particular view.
	 * @param goForwards
	 *            Whether to use the forwards or backwards animation
	 */
	public void flip(int which, boolean goForwards) {
		// The keyboard is hidden only when the flipper has a window token. The animations are set
		// before the change so that they apply to it. -1 calls showPrevious instead of moving to a
		// fixed index.
		try {
			if (viewFlipper != null) {
				if (viewFlipper.getWindowToken() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewFlipper.getWindowToken(), 0);
				}
				
				if (goForwards) {
					viewFlipper.setOutAnimation(this, R.anim.out_to_left);
					viewFlipper.setInAnimation(this, R.anim.in_from_right);
				} else {
					viewFlipper.setOutAnimation(this, R.anim.out_to_right);
					viewFlipper.setInAnimation(this, R.anim.in_from_left);
				}
	
				if (which != -1) {
					viewFlipper.setDisplayedChild(which);
				} else {
					viewFlipper.showPrevious();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// #endregion
	// #region Lifecycle and New data
	// ################################################################################################
	// ################################################################################################
	// ################################################################################################
	/**
	 * Saves the region data to preferences. New news12home from login will be set to region if user doesn't have a news12home set
	 * @return Wether or not a region has been selected.
	 */
	private boolean saveRegionData() {
		// Get selected region else default
		ArrayList<CheckBox> boxes = regionAdapter.getCheckedBoxes();
		int selectedIndex = -1;

		// The first checked box wins, and its tag holds the region index. Returning false when
		// none is checked makes next show the "Please select a region" dialog.
		for (int i = 0, size = boxes.size(); i < size; i++) {
			CheckBox b = boxes.get(i);

			if (b.isChecked()) {
				selectedIndex = (Integer) b.getTag();
				break;
			}
		}

		if (selectedIndex == -1) return false;

		// Preferences, the server update and the feed client restart only happen when the pick
		// differs from _currentRegionIndex or the login brought a new home region. Otherwise only
		// the alert list and tracking below are refreshed.
		if (selectedIndex != _currentRegionIndex || newHomeRegion) {
			// Set original region index to highlight button
			_currentRegionIndex = selectedIndex;

			// Store region
			_application._region = getResources().getStringArray(R.array.region_names)[selectedIndex];
			_application.setupRegionAbbreviation();

			SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editPrefs = sPrefs.edit();

			editPrefs.putInt(getString(R.string.pref_default_region), selectedIndex);

			// news12home is written from region_identifers only when none is stored, so a home
			// saved from the login is kept.
			if (sPrefs.getString(getString(R.string.pref_prev_news12home), null) == null) {
				int region = getResources().getIntArray(R.array.region_identifers)[selectedIndex];
				editPrefs.putString(getString(R.string.pref_prev_news12home), region + "");
			}

			editPrefs.commit();

			String accessLvl = sPrefs.getString(getString(R.string.pref_prev_accesslvl), "");

			// Don't change the location feed for Optimum
			if (!accessLvl.equals("Optimum")) {
				PSDMFeedManager.getLocationFromZipCode(_application.setupRegionZipCode(), new PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						onLocationDownloaded(result);
					}

					@Override
					public void onFailure(DownloaderException exception) {
						volleyErrorHandler(exception, null);
					}

					@Override
					public void onCancelled() {
					}
				});
			}

			// In the URL template, {region} becomes the region name lower-cased with spaces
			// removed ("Region A" gives "regiona"), {loginregion} the numeric identifier at the
			// same index, and {userid} the stored user id.
			String url = getString(R.string.downloadurls_settings_updateregion).replace("{region}", _application._region.toLowerCase(Locale.ENGLISH).replace(" ", ""));
			int[] regionIds = getResources().getIntArray(R.array.region_identifers);
			String userId = sPrefs.getString(getString(R.string.pref_prev_userid), "");

			PSDMFeedManager.updateUserAccountRegion(url.replace("{loginregion}", regionIds[selectedIndex] + "").replace("{userid}", userId), new PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject response = new JSONObject(result.toString());
						Log.e("devlog", "updateUserAccountRegion: " + response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(DownloaderException exception) {
					volleyErrorHandler(exception, null);
				}

				@Override
				public void onCancelled() {
				}
			});

			// The feed client is restarted with the region in the same lower-case, space-free
			// form, so later requests use the new region.
			PSDMVolleyBoss.uninitalize();
			PSDMVolleyBoss.initalize(this.getApplicationContext(), StaticUtils.getUserAgentString(this), _application._region.toLowerCase(Locale.ENGLISH).replace(" ", ""), false);
			
		}

		// Only the current region is pre-checked: index 2 of five regions gives [false, false,
		// true, false, false].
		ArrayList<Boolean> checkedAlertBoxes = new ArrayList<Boolean>();
		int regionCount = regions.length;
		
		for (int i = 0; i < regionCount; i++) {
			if (i == _currentRegionIndex) {
				checkedAlertBoxes.add(true);
			} else {
				checkedAlertBoxes.add(false);
			}
		}
		
		ListView pushList = (ListView) findViewById(R.id.location_listview_push);
		alertAdapter = new AlertListAdapter(this, regions, checkedAlertBoxes);
		pushList.setAdapter(alertAdapter);

		News12_TrackingHelper.setRegion(_application._region.toLowerCase(Locale.ENGLISH));
		News12_TrackingHelper.SiteRegionChangeTracking(this, _application._region.toLowerCase(Locale.ENGLISH));

		return true;
	}

	private void saveAlertData() {
		try {
			SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editPrefs = sPrefs.edit();
			
			// Builds a comma-separated tag string from the checked alert boxes, pairing box i with
			// regions[i]. Boxes for "Region A" and "Region B" give
			// "breakingnews_regiona,breakingnews_regionb"; with none checked it stays "none".
			ArrayList<String> mUserTags = new ArrayList<String>();
			String regionSelected = "none";
	
			String[] abbreviations = getResources().getStringArray(R.array.region_abbrev);
			String[] regList = getResources().getStringArray(R.array.region_names);
	
			// add breaking news for regions
			ArrayList<CheckBox> boxes = new ArrayList<CheckBox>(Arrays.asList(alertAdapter.getCheckedBoxes()));
			
			for (int i = 0, size = boxes.size(); i < size; i++) {
				String regionPrefix = regions[i];
				regionPrefix = regionPrefix.replace(" ", "").toLowerCase(Locale.ENGLISH);
				
				CheckBox b = null;
				boolean checked = ((b = boxes.get(i)) != null) ? b.isChecked() : false;
	
				if (checked) {
					if (regionSelected.equals("none")) {
						regionSelected = "breakingnews_" + regionPrefix;
					} else {
						regionSelected = regionSelected + ",breakingnews_" + regionPrefix;
					}
				}
			}
	
			if (_application._prevAlerts != null && !_application._prevAlerts.equals(regionSelected)) {
			}
	
			// Push settings change only while UAirship reports it is flying. Either way the flow
			// is then marked complete and the activity finishes.
			if (UAirship.isFlying()) {
				if (!regionSelected.equals("none")) {
					editPrefs.putString("urbanairshipalerts", regionSelected);
					editPrefs.putString("pushActivated", "1");
					editPrefs.commit();
	
					StringTokenizer stringtokenizer = new StringTokenizer(regionSelected, ",");
	
					while (stringtokenizer.hasMoreElements()) {
						mUserTags.add(stringtokenizer.nextToken());
					}
	
					// #region Register after truning on
					UAirship.shared().getPushManager().setPushEnabled(true);
					UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
					UAirship.shared().getPushManager().setChannelTagRegistrationEnabled(true);
	
					// The alias joins the stored username and the device model with "_"; a missing
					// username yields "null_" followed by the model.
					String alias = sPrefs.getString(getString(R.string.pref_prev_username), null) + "_" + android.os.Build.MODEL;
					UAirship.shared().getPushManager().setAlias(alias);
	
					Set<String> tags = new HashSet<String>();
					// The existing channel tags are kept and the new breakingnews tags are added,
					// so nothing is removed from the tag set here.
					tags = UAirship.shared().getPushManager().getTags();
	
					for (String tag : mUserTags) {
						tags.add(tag);
					}
	
					UAirship.shared().getPushManager().setTags(tags);
					// #endregion Register after truning on
				} else {
					// #region Unregister push
					UAirship.shared().getPushManager().setPushEnabled(false);
					UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
					UAirship.shared().getPushManager().setChannelTagRegistrationEnabled(false);
	
					UAirship.shared().getPushManager().setAlias(null);
	
					editPrefs.putString("pushActivated", "0");
					editPrefs.commit();
					// #endregion Unregister push
				}
			}
	
			requestPush();
			loginComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same method as saveAlertData(). Does same checks but this isn't used to store data
	 * 
	 * @return TRUE if there is a selected button
	 */
	private boolean startSavingAlert() {
		ArrayList<CheckBox> boxes = new ArrayList<CheckBox>(Arrays.asList(alertAdapter.getCheckedBoxes()));

		// Null entries are skipped; the method returns true at the first checked box.
		for (CheckBox b : boxes) {
			if (b != null && b.isChecked()) {
				return true;
			}
		}

		return false;
	}
	
	protected void requestPush() {
		// Mark the login flow as completed once
		SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editPrefs = sPrefs.edit();
		
		// checkAlerts reads this flag on this user's next login to skip the region and alert
		// screens.
		editPrefs.putBoolean(getString(R.string.pref_completed_login_before), true);
		editPrefs.commit();
	}

	protected void loginComplete() {
		Log.i("devtrace", "login complete");
		SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editPrefs = sPrefs.edit();
		// Credentials go to the per-user preferences. The login time goes to the base preferences
		// named by shared_pref_name, so it is not kept per user.
		editPrefs.putString(getString(R.string.pref_prev_email), email);
		editPrefs.putString(getString(R.string.pref_prev_pass), pass);
		editPrefs.commit();
		
		// Store the login time
		SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		long currentTime = System.currentTimeMillis();
		editor.putLong(getString(R.string.pref_user_login_date), currentTime);
		editor.commit();

		finish();
	}

	// #endregion
	// #region Buttons
	// ################################################################################################
	// ################################################################################################
	// ################################################################################################
	/**
	 * Handles button clicks and chooses behaviour based on what screen has been
	 * activated. Upon the next screen, goes to alerts if the screen is region and goes to complete the login
	 * if the current screen is alerts
	 * 
	 * @param v
	 */
	public void next(View v) {
		// The displayed child picks the action: 1 registers, 2 saves the region and moves to
		// alerts, 3 saves alerts, and 0 does nothing.
		int current = viewFlipper.getDisplayedChild();

		switch (current) {
		case 1: // Register
			doRegister();
			break;
		case 2: // Location
			if (saveRegionData()) {
				// Omniture data
				_omniData = new CO_Omniture();
				_omniData._contentTitle = "login alerts selector page";
				_omniData._contentType = "login";
				_omniData._hierarchy = "androidphone:news 12:services:login";
				_omniData._pageName = "androidphone - login alerts selector page - news 12:services:login - login";
				
				onOmnitureCheck(_omniData);
				
				goToAlerts(current);
			} else {
				alertsAlert.create().show();
			}
			
			break;
		case 3: // Alerts
			alertsData();
			break;
		default:
			break;
		}
	}
	/**
	 * Goes to alerts if next has been pressed on the regions screen
	 */
	protected void goToAlerts(int current ) {
		// Moves to the next child, so the region screen (2) leads to alerts (3).
		flip(current + 1, true);
	}

	protected void alertsData() {
		// With no alert box checked the confirmation dialog appears, and its Yes button calls
		// saveAlertData anyway.
		if (startSavingAlert()) {
			saveAlertData();
		} else {
			regionsAlert.create().show();
		}
	}

	/**
	 * Handles back button clicks and flips the view flipper back
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Omniture data
		int current = viewFlipper.getDisplayedChild();
		
		// Children 1 and 2 both return to 0 and report the login main page. Child 3 rebuilds the
		// region list before returning to 2. Child 0 does nothing.
		switch (current) {
		case 1:
			_omniData = new CO_Omniture();
			_omniData._contentTitle = "login main page";
			_omniData._contentType = "login";
			_omniData._hierarchy = "androidphone:news 12:services:login";
			_omniData._pageName = "androidphone - login main page - news 12:services:login - login";
			
			onOmnitureCheck(_omniData);
			flip(0, false);
			break;
		case 2:
			_omniData = new CO_Omniture();
			_omniData._contentTitle = "login main page";
			_omniData._contentType = "login";
			_omniData._hierarchy = "androidphone:news 12:services:login";
			_omniData._pageName = "androidphone - login main page - news 12:services:login - login";
			
			onOmnitureCheck(_omniData);
			flip(0, false);
			break;
		case 3:
			_omniData = new CO_Omniture();
			_omniData._contentTitle = "login region selector";
			_omniData._contentType = "login";
			_omniData._hierarchy = "androidphone:news 12:services:login";
			_omniData._pageName = "androidphone - login region selector - news 12:services:login - login";
			
			onOmnitureCheck(_omniData);
			
			showRegions();
			flip(current - 1, false);
			break;
		default:
			break;
		}
	}
	// #endregion
	// #region doRegister
	// ################################################################################################
	// ################################################################################################
	// ################################################################################################
	private void doRegister() {
		try {
			// The email is trimmed and written back into the field. The passwords are checked
			// untrimmed: any space is rejected first, then the two must match. Length and email
			// format are left to the PSDMRegister reply.
			String email = emailView.getText().toString().trim();
			emailView.setText(email);
	
			// Check email isn't empty
			if (email.length() == 0) {
				createSimpleDialog("Invalid Email", "Please enter an email address");
				return;
			}
	
			// Check password and confirmpassword match
			String pass1 = passView1.getText().toString();
			String pass2 = passView2.getText().toString();
			
			// Check if passwords contain spaces
			if (pass1.contains(" ") || pass2.contains(" ")) {
				createSimpleDialog("Invalid Password", "Your password should not contain spaces. Please try again.");
				return;
			}
	
			if (!pass1.equals(pass2)) {
				createSimpleDialog("Invalid Password", "Passwords don\ufffdt match. Please try again.");
				return;
			}
	
			if (spinnerDialog != null) {
				spinnerDialog.setMessage(getString(R.string.login_registering));
				spinnerDialog.show();
			}
	
			PSDMRegister admin = new PSDMRegister();
			final Context activity = this;
			admin.requestRegister(email, pass1, new PSDMRegisterListener() {
				@Override
				public void onRegisterSuccess() {
					if (spinnerDialog != null) {
						spinnerDialog.dismiss();
					}
	
					createSimpleDialog("Validate Your Account", "You will shortly receive an email with instructions on how to validate your account.");
					// On success the fields are cleared and the user stays on the registration
					// screen.
					clearFields();
				}
	
				@Override
				public void onRegisterFailure(REGISTER_RESPONSE issue, String message) {
					if (spinnerDialog != null) {
						spinnerDialog.dismiss();
					}
	
					// Only the four listed issues show a dialog; any other value just dismisses
					// the spinner.
					switch (issue) {
					case EMAIL_INVALID:
						createSimpleDialog("Invalid Email", "Email address must be in a valid format.");
						break;
					case EMAIL_WRONG_DOMAIN:
						createSimpleDialog("Invalid Email", ((Activity)activity).getResources().getString(R.string.register_email_invalid_domain));
						break;
					case FAIL_RESPONSE:
						createSimpleDialog("Invalid Details", message);
						break;
					case PASSWORD_INVALID_LENGTH:
						createSimpleDialog("Invalid Password", "Your password must be at least 4 characters. Please try again.");
						break;
					default:
						break;
					}
				}
	
				@Override
				public void onConnectionFailure(DownloaderException ex) {
					if (spinnerDialog != null) {
						spinnerDialog.dismiss();
					}
					volleyErrorHandler(ex, null);
				}
	
				@Override
				public void onCanceled() {
					if (spinnerDialog != null) {
						spinnerDialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearFields() {
		try {
			// Clears both carrier login fields and the three registration fields. emailView,
			// passView1 and passView2 are only assigned in getAccess.
			EditText carrierUsername = (EditText) findViewById(R.id.register_carrierusername);
			EditText carrierPassword = (EditText) findViewById(R.id.register_carrierpassword);
	
			carrierUsername.setText("");
			carrierPassword.setText("");
	
			emailView.setText("");
			passView1.setText("");
			passView2.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// #endregion
	// #region Register carrier actions
	// ################################################################################################
	// ################################################################################################
	// ################################################################################################
	/**
	 * Changes the view to preapre the carrier login view. Displays correct text
	 * based on the carrier selected
	 * 
	 * @param view
	 */
	public void getAccess(View view) {
		try {
			// Moves to child 1 and empties the main login fields so their text is not left behind.
			flip(1, true);
	
			EditText userField = (EditText) findViewById(R.id.login_username);
	
			if (userField != null) {
				userField.setText("");
			}
	
			EditText passField = (EditText) findViewById(R.id.login_password);
	
			if (passField != null) {
				passField.setText("");
			}
	
			ScrollView scrollView = (ScrollView) findViewById(R.id.register_scrollview);
			
			// One listener is shared by the three registration fields. Any view that is neither
			// the username nor the password field counts as the confirm field.
			OnFocusChangeListener focusChanged = new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						if (v.getId() == R.id.register_comcast_username) {
							regEmail = hasFocus;
						} else if( v.getId() == R.id.register_comcast_password) {
							regPass1 = hasFocus;
						} else { //Confirm pass
							regPass2 = hasFocus;
						}
					
				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Measured now, before the keyboard appears, as the baseline redoScrollView compares
			// against.
			scrollVOrignalHeight = scrollView.getMeasuredHeight();
				
			scrollView.scrollTo(0, 0);
			
			emailView = (EditText)findViewById(R.id.register_comcast_username);
			emailView.setOnFocusChangeListener(focusChanged);
			passView1 = (EditText)findViewById(R.id.register_comcast_password);
			passView1.setOnFocusChangeListener(focusChanged);
			passView2 = (EditText)findViewById(R.id.register_password_confirm);
			passView2.setOnFocusChangeListener(focusChanged);
			
	
			int logo_xfinity = R.drawable.logo_xfinity;
	
			String emailHint = getResources().getString(R.string.login_email_hint);
			ImageView titleLogo = (ImageView) viewFlipper.getChildAt(1).findViewById(R.id.register_nonoptlogo);
			titleLogo.setVisibility(View.VISIBLE);
	
			ImageView titleLogo2 = (ImageView) viewFlipper.getChildAt(1).findViewById(R.id.register_nonoptlogo2);
			titleLogo2.setVisibility(View.GONE);
	
			ImageView registerLogo = (ImageView) viewFlipper.getChildAt(1).findViewById(R.id.register_register_nonoptlogo);
			registerLogo.setVisibility(View.VISIBLE);
	
			ImageView registerLogo2 = (ImageView) viewFlipper.getChildAt(1).findViewById(R.id.register_register_nonoptlogo2);
			registerLogo2.setVisibility(View.GONE);
	
			int viewId = view.getId();
			String omniCTitle = "login xfinity";
			
			// The clicked button picks the brand for the {BRAND} placeholder in login_email_hint,
			// the tracking title and the logos. Service Electric hides the first logo pair and
			// shows the second. An unmatched view keeps the "login xfinity" title and the hint
			// text unchanged.
			if (viewId == R.id.login_dialog_access_xfinity) {
				emailHint = emailHint.replace("{BRAND}", "Comcast");
				omniCTitle = "login xfinity";
				int logoResource = R.drawable.logo_xfinity; 
				titleLogo.setImageResource(logoResource);
				registerLogo.setImageResource(logoResource);
			} else if (viewId == R.id.login_dialog_access_timewc) {
				emailHint = emailHint.replace("{BRAND}", "Time Warner");
				omniCTitle = "login time warner";
				int logoResource = R.drawable.logo_timewarner; 
				titleLogo.setImageResource(logoResource);
				registerLogo.setImageResource(logoResource);
			} else if (viewId == R.id.login_dialog_access_servicee) {
				emailHint = emailHint.replace("{BRAND}", "Service Electric");
				omniCTitle = "login service electric";
				titleLogo.setVisibility(View.GONE);
				registerLogo.setVisibility(View.GONE);
				titleLogo2.setVisibility(View.VISIBLE);
				registerLogo2.setVisibility(View.VISIBLE);
			}
			
			EditText carrierUsername = (EditText) findViewById(R.id.register_carrierusername);
			carrierUsername.setHint(emailHint);
			carrierUsername.requestFocus();
			
			EditText carrierPassword = (EditText) findViewById(R.id.register_carrierpassword);
			carrierPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
			emailView.setHint(emailHint);
	
			TextView textView = (TextView) viewFlipper.getChildAt(1).findViewById(R.id.register_forgot_news12);
			String text = textView.getText().toString();
			// Links are built only while the markers are still present, so a later visit skips
			// text whose markers spanify already removed.
			if (text.contains("||")) {
				textView.setText(spanify(text, textView.getTag(), true));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
	
			textView = (TextView) viewFlipper.getChildAt(1).findViewById(R.id.register_comcast_terms);
			text = textView.getText().toString();
	
			if (text.contains("||")) {
				textView.setText(spanify(text, textView.getTag(), false));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			if (_actionBar != null) {
				_actionBar.chooseMenuButtons(ActionBarComponents.BACKBUTTON, ActionBarComponents.NONE);
				// The action bar's back button resets the bar, clears the fields and calls back,
				// which returns from child 1 to child 0.
				_actionBar.setActionbarListener(new ActionBarListener() {
					
					@Override
					public void backButton() {
						if (_actionBar != null) {
							_actionBar.chooseMenuButtons(ActionBarComponents.NONE, ActionBarComponents.NONE);
							_actionBar.setActionbarListener(null);
						}
						
						clearFields();
						back(viewFlipper);
					}
				});
			}
			
			// Omniture data
			_omniData = new CO_Omniture();
			_omniData._contentTitle = omniCTitle;
			_omniData._contentType = "login";
			_omniData._hierarchy = "androidphone:news 12:services:login";
			_omniData._pageName = "androidphone - " + omniCTitle + " - news 12:services:login - login";
			
			onOmnitureCheck(_omniData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// #endregion
	// #region Misc
	// ################################################################################################
	// ################################################################################################
	// ################################################################################################
	@Override
	public void onBackPressed() {
		// Check if the viewflipper has been started else it'll crash (null)
		if (viewFlipper != null) {
			// On child 1 or 3, back steps the flipper back, and child 1 also resets the bar and
			// clears the fields. On 0 or 2, or before the flipper exists, the home screen is
			// opened and this activity is not finished.
			if (viewFlipper.getDisplayedChild() == 3 || viewFlipper.getDisplayedChild() == 1) {
				if (viewFlipper.getDisplayedChild() == 1) {
					if (_actionBar != null) {
						if (_actionBar != null) {
							_actionBar.chooseMenuButtons(ActionBarComponents.NONE, ActionBarComponents.NONE);
							_actionBar.setActionbarListener(null);
						}
						
			        	clearFields();
			        }
				}
	
				back(viewFlipper);
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
			    intent.addCategory(Intent.CATEGORY_HOME);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_HOME);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		}
	}
	
	protected void onOmnitureCheck(CO_Omniture omni) {
		// Null data is ignored, and tracking errors are printed without interrupting the flow.
		if (omni != null) {
			try {
				News12_TrackingHelper.pageTracking(this, false, omni);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void volleyErrorHandler(DownloaderException ex, DialogInterface.OnClickListener errorClick) {
		try {
			// Handles the error without a click listener, since every caller in this class passes
			// null.
			News12ErrorHandler.handleVolleyError(LoginActivity.this, ex, errorClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createSimpleDialog(String title, String message) {
		// The OK button dismisses through onClickOK, which onCreate assigns before anything else.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNeutralButton("OK", onClickOK).create().show();
	}
	// #endregion
	
	@Override
	protected void onResume() {
		super.onResume();
		// comScore foreground tracking runs only when comscore_usecomscore parses as "true",
		// ignoring case; onPause applies the same check.
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
			comScore.onEnterForeground();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
			comScore.onExitForeground();
		}
	}
	
	private void redoScrollView() {
		try {
			final ScrollView scroller = (ScrollView) findViewById(R.id.register_scrollview);
			TextView view = (TextView) findViewById(R.id.register_register_text1);
			
			final int newScrollVHeight;
			int scrollVHDiff;
			
			// Scrolls only after getAccess measured the view, while a registration field has
			// focus, and once per keyboard opening.
			if (scrollVOrignalHeight != -1 && (regEmail || regPass1 || regPass2) && !wasFocused) {
				newScrollVHeight = scroller.getHeight();
				
				if (newScrollVHeight != 0 && newScrollVHeight != -1) {
					// The shrink in height stands for the space the keyboard took: an original
					// 1200 and a current 700 give 500, so the view scrolls to the email field's
					// bottom plus 500.
					scrollVHDiff = (scrollVOrignalHeight - newScrollVHeight);
					
					// Posting delays the scroll until the current layout pass finishes, so it uses
					// the resized view.
					scroller.post(new Runnable() {
				        @Override
						public void run() {
				        	try {
				        		if (scroller != null) {
				        			// Scroll past the email field by the height the keyboard took away
				        			scroller.scrollTo(0, emailView.getBottom() + scrollVHDiff);
				        			wasFocused = true;
				        		}
							} catch (Exception e) {
								e.printStackTrace();
							}
				        }
				    });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
