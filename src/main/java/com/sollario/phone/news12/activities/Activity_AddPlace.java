/*
 * Lets the user build or edit a saved route place (a RouteAddress) and returns it to the caller as
 * an activity result. A ViewFlipper holds three screens. Child 0 lists the place options. Child 1
 * is one text form reused for the name, the business search and a typed address. Child 2 is a
 * share-contact view that is added on demand and removed when done. Address choices pass through
 * an AddressLocator or a Google Places query, then a did-you-mean dialog, then addressSelected,
 * which updates _modifiedAddress and the summary on screen. Opened with the openinrix extra, the
 * activity goes straight to the share view and returns only a contact and its type.
 */
package com.sollario.phone.news12.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMFeedManager.PSDMFeedListener;
import com.example.news12volleydownloader.customobjects.CO_GooglePlace;
import com.example.news12volleydownloader.customobjects.CO_GooglePlaces;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.inrix.sdk.utils.AddressLocator;
import com.inrix.sdk.utils.AddressLocator.AddressLocatorListCallback;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ActionBar.ActionBarComponents;
import com.sollario.phone.news12.dialogs.Dialog_Address_DidYouMean;
import com.sollario.phone.news12.dialogs.Dialog_Address_DidYouMean.DidYouMeanListener;
import com.sollario.phone.news12.dialogs.Dialog_ChooseContact;
import com.sollario.phone.news12.dialogs.Dialog_ChooseContact.CO_ContactData;
import com.sollario.phone.news12.dialogs.Dialog_GooglePlace_DidYouMean;
import com.sollario.phone.news12.dialogs.Dialog_GooglePlace_DidYouMean.DidYouMeanListener_GooglePlace;
import com.sollario.phone.news12.traffic.RouteAddress;
import com.sollario.phone.news12.traffic.View_AddInrixContact;
import com.sentinelbd.news12.R;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the action bar for both the context button and the general callbacks. The
 * results it sets are RESULT_OK, RESULT_CANCELED, and 33 for the map hand-off.
 */
public class Activity_AddPlace extends BaseActivity implements News12ActionBar.ActionBarListener, News12ActionBar.ActionBarContextButtonListener
{
	private News12ActionBar _actionBar;
	/**
	 * Child 0 is the option list, 1 is the text form and 2 is the share view inserted by
	 * showInrixView. contextButton and backButton switch on the displayed index, so this order
	 * must hold.
	 */
	private ViewFlipper _viewFlipper;

	/**
	 * Non-null only while a share view sits at flipper index 2. The paths in optionInrix,
	 * optionChooseContact and backButton that remove index 2 also clear this field.
	 */
	private View_AddInrixContact _inrixContactView;

	private EditText _inputBox;
	private TextView _inputTitle;

	private TextView _displayName;
	private TextView _displayAddress;
	private TextView _displayInrixContact;

	/**
	 * Working copy of the place being edited. It comes from the existingAddress extra or is
	 * created empty, each option updates it, and it is returned under modifiedAddress on Save.
	 */
	private RouteAddress _modifiedAddress;

	private AddressLocator _addressLocator;
	private ProgressDialog _progressDialog;

	public interface UserInputListener {
		void inputSaved(String userInputText);
	}
	/**
	 * Callback for the current use of the text form. showTextInput replaces it on each call, and
	 * contextButton passes it the box text while child 1 is showing.
	 */
	private UserInputListener _userInputListener;

	public interface InrixContactListener {
		void inrixContactSave(String userInputText, RouteAddress.CONTACT_TYPE contactType);
	}
	/**
	 * Callback for the open share view. contextButton passes it the view's contact text and type
	 * while child 2 is showing.
	 */
	private InrixContactListener _inrixInputListener;

	/**
	 * Read from the canEditName extra, which defaults to true. It hides the name row when false
	 * and is also sent back with result 33 alongside the place.
	 */
	private boolean _canEditName;

	/**
	 * Device position from the yourLocation extra, and may be null. When it is null,
	 * current-location is refused with a toast and the business search uses the default
	 * coordinates from resources.
	 */
	private Location _yourLocation;

	/**
	 * Listener of the most recent address lookup. The AddressLocator callback built in
	 * setupActivity reads it when results arrive, so a newer lookup replaces an older one's
	 * listener.
	 */
	private Dialog_Address_DidYouMean.DidYouMeanListener _didYouMeanListener;

	private PublisherAdView _advert;
	private FrameLayout _advertContainer;

	private CO_Omniture mOmniData;

	/**
	 * True when opened with openinrix. Done then returns the contact directly, and back on the
	 * form or the share view cancels instead of returning to the options.
	 */
	private boolean _straightToInrix = false;

	/**
	 * Chooses between the edit and plain route page names tracked in finish.
	 */
	private boolean mFromEdit;
    /**
     * Set just before the map hand-off finishes the activity, so that finish skips its page
     * tracking.
     */
    private boolean mLookingForLocation;
	/**
	 * Keeps the isSubWindow argument across the runtime permission prompt, so
	 * onRequestPermissionsResult opens the chooser the same way.
	 */
	private boolean mIsSubWindow = false;

	public Activity_AddPlace()
	{
	}

	@Override
	public void setupActivityView()
	{
		setContentView(R.layout.activity_addplace);
	}

	/**
	 * Reads the launch extras and wires the screen. The extras are openinrix, yourLocation,
	 * canEditName and canEditAddress (both default true), fromEdit, fromPickFromMap and
	 * existingAddress.
	 */
	@Override
	public void setupActivity(Bundle savedInstanceState)
	{
		try
		{
			Intent intent = getIntent();
			if(intent == null)
			{
				finish();
			}

			_viewFlipper = (ViewFlipper)findViewById(R.id.traffic_addroute_viewflipper);

			setupActionBar();

			// In share-only mode the early return skips the place widgets, the locator, tracking
			// and the advert.
			if(intent.getBooleanExtra("openinrix", false))
			{
				_straightToInrix = true;

				skipToInrix();
				
				return;
			}

			actionbar_for_newplace();

			_displayAddress = (TextView)findViewById(R.id.traffic_addroute_chosenAddress);

			_displayName = (TextView)findViewById(R.id.traffic_addroute_inputtedname);

			_displayInrixContact = (TextView)findViewById(R.id.traffic_addroute_sendinrixtimename);

			_inputTitle = (TextView)findViewById(R.id.traffic_addroute_input_desc);

			_inputBox = (EditText)findViewById(R.id.traffic_addroute_input);

			_yourLocation = intent.getParcelableExtra("yourLocation");

			// The three error callbacks dismiss the progress dialog shown by grabAddressFromInrix.
			// A non-null address list also dismisses it and opens the did-you-mean dialog wired to
			// whichever listener the last lookup stored.
			_addressLocator = new AddressLocator(this, new AddressLocatorListCallback() {

				@Override
				public void onNetworkError() {
					hideProgressDialog();
				}

				@Override
				public void onNoAddressFound() {
					hideProgressDialog();
				}

				@Override
				public void onGeocoderError() {
					hideProgressDialog();
				}

				@Override
				public void onAddressListFound(List<Address> addresses) {
					Log.d("Morgan", "Downloading addresses...");
					if (addresses != null) {
						int count = addresses.size();
						Log.d("Morgan", "Downloaded Addresses. Count: " + count);
						hideProgressDialog();
						displayDidYouMeanAddresses((List<Address>) addresses, _didYouMeanListener);
					}
				}
			});

			// One listener serves every option row, and optionSelected dispatches on the clicked
			// view's id.
			View.OnClickListener optionSelected = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					optionSelected(v);
				}};

			_canEditName = intent.getBooleanExtra("canEditName", true);
			boolean canEditAddress = intent.getBooleanExtra("canEditAddress", true);

			mFromEdit = intent.getBooleanExtra("fromEdit", false);
            mLookingForLocation = false;

			boolean fromPickFromMap = intent.getBooleanExtra("fromPickFromMap", false);

			// Editing starts from the caller's RouteAddress when one is given, otherwise from a
			// new one. Either way the later field reads have an object to work on.
			_modifiedAddress = intent.getParcelableExtra("existingAddress");
			if(_modifiedAddress == null)
			{
				_modifiedAddress = new RouteAddress();
			}

			// Only an existing address is rendered here; for a new place the address line stays as
			// laid out.
			if(_modifiedAddress.address != null)
			{
				displayChosenAddress();
			}

			// When the name is locked, its row is hidden entirely, so optionRouteName cannot be
			// reached.
			ViewGroup option = (ViewGroup)findViewById(R.id.traffic_addroute_nameoption);
			if(_canEditName)
			{
				_displayName.setText(_modifiedAddress.addressName);
				option.setOnClickListener(optionSelected);
			}
			else
			{
				option.setVisibility(View.GONE);
			}

			ViewGroup addressOptions = (ViewGroup)findViewById(R.id.traffic_addroute_address_options);
			if(canEditAddress)
			{
				addressOptions.setVisibility(View.VISIBLE);
				findViewById(R.id.traffic_addroute_curlocation).setOnClickListener(optionSelected);
				findViewById(R.id.traffic_addroute_choosecontacts).setOnClickListener(optionSelected);
				findViewById(R.id.traffic_addroute_businesssearch).setOnClickListener(optionSelected);
				findViewById(R.id.traffic_addroute_choosemap).setOnClickListener(optionSelected);
				findViewById(R.id.traffic_addroute_address).setOnClickListener(optionSelected);
			}
			else
			{
				addressOptions.setVisibility(View.GONE);
			}

			findViewById(R.id.traffic_addroute_sendinrixoption).setOnClickListener(optionSelected);
			// Shows the share contact the place already had. The share row is clickable whatever
			// the edit flags say.
			saveAndDisplayInrixContact(_modifiedAddress.inrixContact, _modifiedAddress.inrixType);


			//############ START OMNITURE
			mOmniData = new CO_Omniture();
			// Locale.ENGLISH keeps the lowercased region text the same under any device locale.
			// The page name ends in "route - add" here; finish later rewrites it to the edit or
			// plain route page.
			mOmniData._contentTitle = "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories";
			mOmniData._contentType = "route";
			mOmniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":traffic:route";
			mOmniData._pageName = "androidPhone - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + ":traffic - route - add";


			//Omniture
			if (fromPickFromMap == false)
			{
				// Returning from the map pick skips this add-page hit.
				onOmnitureCheck(mOmniData);
			}
			//############ END OMNITURE

			//Advert
			_advertContainer = (FrameLayout)findViewById(R.id.dfp_ad);
			_advertContainer.removeAllViews();

			// The ad unit id is built by AdRequestManager from the common DFP tag resource. The
			// banner is loaded, attached to the container and resumed here, and later paused and
			// resumed with the activity.
			String adUnitId = AdRequestManager.getAdTagWithRegion(this, getString(R.string.dfpCommonTag));

			_advert = AdRequestManager.getAdvert(this, adUnitId, AdSize.BANNER);
			AdRequestManager.setListenerAndLoadAd(_advert, this);

			//Advert setup
			Log.d("Taylor","Ad Unit ID: "+adUnitId);
			_advertContainer.addView(_advert);

			if (_advertContainer != null)
			{
				_advertContainer.setVisibility(View.VISIBLE);
			}

			if (_advert != null)
			{
				_advert.resume();
			}
		}
		catch(Exception ex)
		{
			// Any failure during setup is only printed. The activity stays open with whatever had
			// been wired before the failure.
			ex.printStackTrace();
		}
	}

	/**
	 * Maps each option row id to its handler. Ids not listed are ignored.
	 */
	private void optionSelected(View v)
	{
		int viewId = v.getId();
		if(viewId == R.id.traffic_addroute_nameoption)
		{
			optionRouteName();
		}
		else if(viewId == R.id.traffic_addroute_curlocation)
		{
			optionCurrentLocation();
		}
		else if(viewId == R.id.traffic_addroute_choosecontacts)
		{
			onOpenContact(false);
		}
		else if(viewId == R.id.traffic_addroute_businesssearch)
		{
			optionBusinessSearch();
		}
		else if(viewId == R.id.traffic_addroute_choosemap)
		{
			optionChooseOnMap();
		}
		else if(viewId == R.id.traffic_addroute_address)
		{
			optionAddress();
		}
		else if(viewId == R.id.traffic_addroute_sendinrixoption)
		{
			optionInrix();
		}
	}

	private void optionRouteName()
	{
		// Opens the single-line form prefilled with the current name. On Done the text is stored
		// as given, even if blank, and the options screen returns.
		showTextInput(getString(R.string.traffic_address_entername), getString(R.string.traffic_address_entername_hint), _modifiedAddress.addressName, true, new UserInputListener(){
			@Override
			public void inputSaved(String userInputText) {
				hideKeyboard();
				_modifiedAddress.addressName = userInputText;
				_displayName.setText(_modifiedAddress.addressName);
				goBackToPlaceOptions();
			}}, "Place Name");
	}

	private void optionCurrentLocation()
	{
		// Without a known device position no lookup starts. Otherwise the position is
		// reverse-geocoded and the chosen match becomes the address, while the options screen
		// stays showing.
		if(_yourLocation == null)
		{
			makeToast(getString(R.string.traffic_route_location_unknown), Toast.LENGTH_SHORT);
		}
		else
		{
			grabAddressFromInrix(_yourLocation, new DidYouMeanListener(){
				@Override
				public void selectedAddress(Address selectedAddress) {
					if(selectedAddress != null)
					{
						addressSelected(selectedAddress);
					}
				}});
		}
	}

	private void onOpenContact(boolean isSubWindow) {

		// Runtime permission checks apply only above LOLLIPOP_MR1, that is API 23 and later. Older
		// versions hold READ_CONTACTS from install and go straight to the chooser.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

			if (ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				{

					// The permission checked and requested here is READ_CONTACTS, which gates
					// the contact chooser.
					mIsSubWindow = isSubWindow;

					//Check if we did already prompt the user with a dialog
					if (ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(), Manifest.permission.READ_CONTACTS) && !mPermissionsAlertDisplayed) {

						{
							//Display a dialog
							displayReasoning("Contacts", new String[]{Manifest.permission.READ_CONTACTS}, 34);
						}
					}
					else
					{
						//Ask for permission
						ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 34);
					}

				}
			} else {
				optionChooseContact(isSubWindow);

			}
		} else {

			optionChooseContact(isSubWindow);
		}

	}

	private void optionChooseContact(final boolean isSubWindow)
	{
		try
		{
			// The chosen contact's data string is used as address text; when it is null the
			// chooser stays open. Otherwise the chooser closes and the text is geocoded. A true
			// isSubWindow means the call came from the share view's contacts button, so after a
			// match is picked that view is closed and removed from index 2.
			final Dialog_ChooseContact chooseCon = new Dialog_ChooseContact(this);
			chooseCon.forChoosingEarthAddresses();
			chooseCon.setContactSelectedListener(new Dialog_ChooseContact.ContactSelectedListener(){
				@Override
				public void contactSelected(CO_ContactData selectedContact) {
					String address = selectedContact.data;
					if(address != null)
					{
						chooseCon.dismiss();
						grabAddressFromInrix(address, new DidYouMeanListener(){
							@Override
							public void selectedAddress(Address selectedAddress) {
								if(selectedAddress != null)
								{
									addressSelected(selectedAddress);

									if (isSubWindow)
									{
										goBackToPlaceOptions();
										_viewFlipper.removeViewAt(2);
										_inrixContactView = null;
									}
								}
							}});
					}
				}
				@Override
				public void cancelled(Dialog ownerDialog) {
					ownerDialog.dismiss();
				}});
			chooseCon.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void optionBusinessSearch()
	{
		// The business search starts with an empty single-line form. The entered text goes
		// straight to businessEntered, including blank text.
		showTextInput(getString(R.string.traffic_address_enterbusiness), getString(R.string.traffic_address_enterbusiness_hint), "", true, new UserInputListener(){
			@Override
			public void inputSaved(String userInputText) {
				businessEntered(userInputText);
			}
		}, "Search");
	}

	private void optionChooseOnMap()
	{
		// The place so far and the name flag go back under existingData and canEditName with
		// result code 33 rather than RESULT_OK.
		Intent existingData = new Intent();
		existingData.putExtra("existingData", _modifiedAddress);
		existingData.putExtra("canEditName", _canEditName);
		setResult(33, existingData);

		mLookingForLocation = true;

		finish();
	}

	private void optionAddress()
	{
		// A typed address uses the multi-line form. Blank text keeps the form showing and starts
		// no lookup; otherwise the chosen match becomes the address and the options screen
		// returns.
		showTextInput(getString(R.string.traffic_address_enteraddress), getString(R.string.traffic_address_enteraddress_hint), "", false, new UserInputListener(){
			@Override
			public void inputSaved(String userInputText) {
				if(!userInputText.trim().equals(""))
				{
					grabAddressFromInrix(userInputText, new DidYouMeanListener(){
						@Override
						public void selectedAddress(Address selectedAddress) {
							if(selectedAddress != null)
							{
								addressSelected(selectedAddress);
								goBackToPlaceOptions();
							}
						}});
				}
			}}, "Address");
	}

	private void optionInrix()
	{
		// The share view's contacts button goes through the permission check with isSubWindow
		// true.
		View.OnClickListener contactsClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				onOpenContact(true);
			}};
		// On Done the contact is stored trimmed with its type, and the options screen returns. The
		// share view is then removed from index 2, so the next open inserts a fresh one.
		showInrixView(new InrixContactListener()
		{
			@Override
			public void inrixContactSave(String contactData, RouteAddress.CONTACT_TYPE contactType) 
			{
				hideKeyboard();
				saveAndDisplayInrixContact(contactData, contactType);
				goBackToPlaceOptions();

				_viewFlipper.removeViewAt(2);
				_inrixContactView = null;
			}}, contactsClick, "Share");
	}

	private void skipToInrix()
	{
		// The share view is built from a new RouteAddress's contact fields rather than from any
		// passed-in place. On Done the contact text and the type's toString go back under contact
		// and type with RESULT_OK.
		_modifiedAddress = new RouteAddress();

		View.OnClickListener contactsClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOpenContact(true);
			}};

		showInrixView(new InrixContactListener(){
			@Override
			public void inrixContactSave(String userInputText, RouteAddress.CONTACT_TYPE contactType) {
				Intent result = new Intent();
				result.putExtra("contact", userInputText);
				result.putExtra("type", contactType.toString());
				setResult(RESULT_OK, result);
				finish();
			}}, contactsClick, "Share");
	}

	/**
	 * Each call adds a new view at index 2 and shows it. The paths that leave the share view
	 * remove it again to keep the flipper at three children.
	 */
	private void showInrixView(InrixContactListener listener, View.OnClickListener contactsClick, String actionTitle)
	{
		_inrixInputListener = listener;

		_inrixContactView = new View_AddInrixContact();
		_viewFlipper.addView(_inrixContactView.getInrixAddView(this, _modifiedAddress.inrixContact, _modifiedAddress.inrixType, contactsClick), 2);
		_viewFlipper.setDisplayedChild(2);

		actionbar_for_text_or_inrix(actionTitle);
	}
	
	/**
	 * Reconfigures the one shared form for each use. Single-line mode allows 1 line and no minimum
	 * height. Multi-line mode allows 6 lines with a 200 pixel minimum height, and the text is
	 * top-left aligned in both.
	 */
	private void showTextInput(String title, String hint, String inputtedText, boolean singleLine, UserInputListener listener, String actionTitle)
	{
		_inputTitle.setText(title);

		_inputBox.setText(inputtedText);
		_inputBox.setHint(hint);

		_inputBox.setMaxLines(singleLine ? 1 : 6);

		_inputBox.setMinHeight(singleLine == true ? 0 : 200);

		_inputBox.setGravity(Gravity.TOP | Gravity.LEFT);

		_inputBox.setOnKeyListener(new OnKeyListener()
		{                                           
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter on key-down is swallowed once the box already shows 6 or more lines. At 5
				// lines Enter passes through and adds the sixth; at 6 it returns true and nothing
				// is inserted.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					if (((EditText) v).getLineCount() >= 6)
						return true;
				}

				return false;
			}
		});

		_userInputListener = listener;

		actionbar_for_text_or_inrix(actionTitle);
		
		_viewFlipper.setDisplayedChild(1);
	}

	/**
	 * Hides the soft keyboard for the focused view. With nothing focused the call throws, and the
	 * exception is only printed.
	 */
	private void hideKeyboard()
	{
		try
		{
			InputMethodManager inputManager = (InputMethodManager) Activity_AddPlace.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(Activity_AddPlace.this.getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Registers this activity as the action bar's context-button listener and as its general
	 * listener.
	 */
	private void setupActionBar()
	{
		_actionBar = (News12ActionBar) findViewById(R.id.action_bar);

		_actionBar.initalise(this);

		_actionBar.setActionBarContextButtonListener(this);

		_actionBar.setActionbarListener(this);

	}

	/**
	 * Cancel/Done layout with the given title text shown in place of the image, used for the form
	 * and the share view.
	 */
	private void actionbar_for_text_or_inrix(String title)
	{
		_actionBar.chooseMenuButtons(ActionBarComponents.LEFTTEXT, ActionBarComponents.RIGHTTEXT);
		
		_actionBar.setLeftButtonText(getString(R.string.Cancel));
		_actionBar.setRightButtonText(getString(R.string.Done));
		
		_actionBar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
		_actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.VISIBLE);
		((TextView)_actionBar.findViewById(R.id.actionbar_alt_text)).setText(title);
	}

	/**
	 * Cancel/Save layout titled New Place, used for the options screen.
	 */
	private void actionbar_for_newplace()
	{
		_actionBar.chooseMenuButtons(ActionBarComponents.LEFTTEXT, ActionBarComponents.RIGHTTEXT);
		_actionBar.setLeftButtonText(getString(R.string.Cancel));
		_actionBar.setRightButtonText(getString(R.string.Save));
		
		_actionBar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
		_actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.VISIBLE);
		((TextView)_actionBar.findViewById(R.id.actionbar_alt_text)).setText("New Place");
	}

	/**
	 * Acts on the screen showing. On the options screen it saves and closes if a place can be
	 * returned, otherwise it shows the nothing-inputted alert. On the form or the share view it
	 * hands the current input to the stored listener, which decides where to go next.
	 */
	@Override
	public void contextButton(View viewClicked) 
	{
		switch(_viewFlipper.getDisplayedChild())
		{
		case 0:
			if(verifyAndGiveModifiedAddress())
			{
				finish();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.traffic_address_nothinginputted));
				builder.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}});
				builder.create().show();
			}
			break;
		case 1:
			//form
			if(_userInputListener != null)
			{
				_userInputListener.inputSaved(_inputBox.getText().toString());
			}
			break;
		case 2:
			//inrix
			if(_inrixInputListener != null && _inrixContactView != null)
			{
				_inrixInputListener.inrixContactSave(_inrixContactView.getInrixContact(), _inrixContactView.getInrixContactType());
			}
			break;
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * On the form or the share view, back returns to the options, except in share-only mode, where
	 * it cancels and closes. Leaving the share view also removes it from index 2. On the options
	 * screen the default branch cancels and closes.
	 */
	@Override
	public void backButton() 
	{
		int viewing = _viewFlipper.getDisplayedChild();

		switch(viewing)
		{
		case 1:
			if(!_straightToInrix)
			{
				goBackToPlaceOptions();
			}
			else
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		case 2:
			//inrix back
			if(!_straightToInrix)
			{
				goBackToPlaceOptions();
				_viewFlipper.removeViewAt(2);
				_inrixContactView = null;
			}
			else
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * Every close passes through here, including the paths that set a result first. It logs the
	 * exit page hit unless the map hand-off set mLookingForLocation. Tracking errors are printed
	 * and never block super.finish.
	 */
	@Override
	public void finish()
	{
		try
		{
			if(!mLookingForLocation)
			{
				if(mFromEdit)
				{
					mOmniData._pageName = "androidPhone - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + ":traffic - route - edit";
				}
				else
				{
					mOmniData._pageName = "androidPhone - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + ":traffic - route";
				}

				onOmnitureCheck(mOmniData);
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		super.finish();
	}

	/**
	 * Reverse-geocodes a position. The result arrives through the locator callback from
	 * setupActivity, which shows the did-you-mean list and passes the pick to responseListener. A
	 * null location does nothing.
	 */
	private void grabAddressFromInrix(Location location, DidYouMeanListener responseListener)
	{
		if(location != null)
		{
			_didYouMeanListener = responseListener;
			showProgressDialog(getString(R.string.traffic_address_gettingaddress));
			_addressLocator.getAddress(location);
		}
	}

	/**
	 * Blank strings start no lookup and show no progress dialog, nor does a contact picked in the
	 * share view that the activity was opened straight into, which has no address locator.
	 */
	private void grabAddressFromInrix(String addressStr, DidYouMeanListener responseListener)
	{
		if(!addressStr.trim().equals("") && _addressLocator != null)
		{
			_didYouMeanListener = responseListener;
			showProgressDialog(getString(R.string.traffic_address_gettingaddress));
			_addressLocator.getLocations(addressStr, 10);
		}
	}

	/**
	 * The dialog reports the chosen Address to the listener, and the handlers above ignore a null
	 * pick.
	 */
	private void displayDidYouMeanAddresses(List<Address> addresses, DidYouMeanListener addressSelectedListener)
	{
		Dialog_Address_DidYouMean dialog = new Dialog_Address_DidYouMean(this);
		dialog.setTitle(getString(R.string.traffic_address_didyoumean));
		dialog.giveAddresses(this, addresses, addressSelectedListener);
		dialog.show();
	}

	/**
	 * Every address source ends here. The line text is rebuilt, stored in addressLine and shown.
	 */
	private void addressSelected(Address selectedAddress)
	{
		_modifiedAddress.address = selectedAddress;
		displayChosenAddress();
	}

	private void displayChosenAddress()
	{
		String address = generateStringFromAddress();
		_modifiedAddress.addressLine = address;
		_displayAddress.setText(address);
	}

	private String generateStringFromAddress()
	{
		Address newAddress = _modifiedAddress.address;
		String address = "";
		if(newAddress !=null)
		{
			address = newAddress.getAddressLine(0);
			
			if(newAddress.getAddressLine(1) != null)
			{
				address += ", " + newAddress.getAddressLine(1);
			}
			if(newAddress.getAddressLine(2) != null)
			{
				address += ", " + newAddress.getAddressLine(2);
			}
			
			if (newAddress.getCountryName() != null)
				address += ", "+newAddress.getCountryName();
			
			if(newAddress.getPostalCode() != null)
			{
				address += ", " + newAddress.getPostalCode();
			}
		}
		return address;
	}

	/**
	 * Stores the contact trimmed on the place but shows it as given. The type is stored unchanged.
	 */
	private void saveAndDisplayInrixContact(String inrixContact, RouteAddress.CONTACT_TYPE inrixContactType)
	{
		_modifiedAddress.inrixContact = inrixContact.trim();
		_modifiedAddress.inrixType = inrixContactType;
		_displayInrixContact.setText(inrixContact);
	}

	/**
	 * Fills the Places URL template from resources and fetches it asynchronously. Success goes to
	 * businessResponse, failure shows the general business error, and cancellation does nothing.
	 * Errors while building the URL are only printed.
	 */
	private void businessEntered(String input)
	{
		try
		{
			hideKeyboard();
			String queryURL = getString(R.string.google_placesurl);
			queryURL = queryURL.replace("{key}", getString(R.string.google_places_apikey));
			queryURL = queryURL.replace("{query}", URLEncoder.encode(input, "UTF-8"));
			// {lat} and {lon} take the device position when it is known, otherwise the default
			// coordinates from resources. The search text goes into {query} URL-encoded.
			if(_yourLocation != null)
			{
				queryURL = queryURL.replace("{lat}", ""+_yourLocation.getLatitude());
				queryURL = queryURL.replace("{lon}", ""+_yourLocation.getLongitude());
			}
			else
			{
				queryURL = queryURL.replace("{lat}", getString(R.string.traffic_googleplaces_defaultlat));
				queryURL = queryURL.replace("{lon}", getString(R.string.traffic_googleplaces_defaultlng));
			}
			queryURL = queryURL.replace("{radius}", getString(R.string.traffic_googleplaces_radius));

			PSDMFeedManager.getGooglePlaces(queryURL, new PSDMFeedListener(){
				@Override
				public void onSuccess(Object results) {
					businessResponse(results);
				}

				@Override
				public void onFailure(DownloaderException exception) {
					Log.e("Morgan", "getGooglePlaces: " + exception);

					businessErrorHandler(getString(R.string.Error_Title), getString(R.string.traffic_error_businessgeneral));
				}

				@Override
				public void onCancelled() {}});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void businessResponse(Object googlePlacesObject)
	{
		try
		{
			CO_GooglePlaces googlePlaces = (CO_GooglePlaces)googlePlacesObject;
			if(googlePlaces.status.equals("OK"))
			{
				Dialog_GooglePlace_DidYouMean dialog = new Dialog_GooglePlace_DidYouMean(this);
				dialog.giveAddresses(this, googlePlaces.results, new DidYouMeanListener_GooglePlace(){@Override
					public void selectedAddress(CO_GooglePlace selectedAddress) {
					if(selectedAddress != null)
					{
						try
						{
							Address address = new Address(Locale.US);
							address.setFeatureName(selectedAddress.name);
							address.setAddressLine(0, selectedAddress.formattedAddress);
							address.setLatitude(selectedAddress.lat);
							address.setLongitude(selectedAddress.lon);
							addressSelected(address);
							goBackToPlaceOptions();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			else
			{
				if(googlePlaces.status.equals("ZERO_RESULTS"))
				{
					businessErrorHandler(getString(R.string.Error_Title_noresults), getString(R.string.traffic_error_businessnoresults));
				}
				else
				{
					businessErrorHandler(getString(R.string.Error_Title), getString(R.string.traffic_error_businessgeneral));
				}
				Log.e("Morgan", "Bad Status: " + googlePlaces.status);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}	

	private void businessErrorHandler(String errorTitle, String errorBody)
	{
		try
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(errorTitle);
			dialog.setMessage(errorBody);
			dialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			dialog.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true and sets RESULT_OK with the place under modifiedAddress when it has a name or
	 * one can be taken from its address lines. With no name and no address it returns false. If
	 * the address gives only a null or blank name, the name becomes "no name" and false is
	 * returned, so contextButton shows the alert; on the next Save that text counts as a name.
	 */
	private boolean verifyAndGiveModifiedAddress()
	{
		//verify
		if(_modifiedAddress.addressName.equals(""))
		{
			if(_modifiedAddress.address != null)
			{
				_modifiedAddress.addressName = getNameFromAddress();

				if(_modifiedAddress.addressName == null)
				{
					_modifiedAddress.addressName = "no name";
					return false;
				}
				else if(_modifiedAddress.addressName.trim().equals(""))
				{
					_modifiedAddress.addressName = "no name";
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		//give
		Intent result = new Intent();
		result.putExtra("modifiedAddress", _modifiedAddress);
		setResult(RESULT_OK, result);

		return true;
	}

	private String getNameFromAddress()
	{
		String name = null;

		Address address = _modifiedAddress.address;
		for(int i = 0; i < 6; i++)
		{
			name = address.getAddressLine(i);
			if(name != null)
			{
				if(!name.trim().equals(""))
				{
					return name;
				}
			}
		}

		return name;
	}

	/**
	 * Shows the options screen and restores its Cancel/Save bar. This is the only place child 0 is
	 * selected, so the bar always matches that screen.
	 */
	private void goBackToPlaceOptions()
	{
		_viewFlipper.setDisplayedChild(0);
		actionbar_for_newplace();
	}

	/**
	 * Each lookup creates a new dialog, and only the latest is kept in _progressDialog.
	 * hideProgressDialog clears the field, so a second hide does nothing.
	 */
	private void showProgressDialog(String message)
	{
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(message);
		_progressDialog.show();
	}

	private void hideProgressDialog()
	{
		if(_progressDialog != null)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	/**
	 * Posts the toast to the UI thread using the application context, so it can be called from any
	 * thread.
	 */
	private void makeToast(final String text, final int duration)
	{
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try
				{
					android.widget.Toast.makeText(getApplicationContext(), text, duration).show();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}});
	}

	//############ START OMNITURE
	protected void onOmnitureCheck(CO_Omniture omniData)
	{
		// A null data object sends nothing. Tracking failures are printed and never reach the
		// caller.
		if (omniData != null) {
			try {
				News12_TrackingHelper.pageTracking(this, true, omniData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
//############ END OMNITURE

	@Override
	protected void onResume() {
		// Resumes the banner. When the comscore_usecomscore resource reads true (case ignored,
		// anything else counts as off), it also tells comScore the app is in the foreground;
		// onPause undoes both.
		super.onResume();

		// ComScore

		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
			comScore.onEnterForeground();
		}

		if(_advert!=null){
			_advert.resume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// ComScore

		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
			comScore.onExitForeground();
		}

		if(_advert!=null){
			_advert.pause();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The banner is detached from AdRequestManager and destroyed, and the container is
		// emptied, before super.onDestroy. Both fields are nulled, so the pause and resume checks
		// skip them.
		if (_advert != null) {
			AdRequestManager.removeAdRequest(_advert);
			_advert.destroy();
			_advert = null;
		}
		if (_advertContainer != null) {
			_advertContainer.removeAllViews();
			_advertContainer = null;
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 34 is handled. On a grant the chooser opens with the isSubWindow value
		// saved before the prompt; a denial leaves the screen as it was.
		switch (requestCode)
		{
			// Same request code as used in onOpenContact
			case 34:
			{
				try {
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						optionChooseContact(mIsSubWindow);

					}
					return;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

		}
	}
}
