package com.sollario.phone.news12.traffic;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollario.phone.news12.traffic.RouteAddress.CONTACT_TYPE;
import com.sentinelbd.news12.R;

/**
 * Holds the input widgets of one built view, so each instance serves one live view at a time.
 */
public class View_AddInrixContact
{
	private EditText _inrixInput;
	private ImageView _crossBtn;
	private RadioGroup _radioGroup;
	private CONTACT_TYPE _contact_type = RouteAddress.CONTACT_TYPE.TEXT;
	
	/**
	 * Builds an Inrix View for input. See the layout file for the View.
	 * 
	 * @param context - of the View for building.
	 * @param currentContact - Currently set contact value. Treated as an empty string if null.
	 * @param currentType - Currently set contact type, null, if there was no previous contact
	 *  type. If currentType is null, then it will default to text.
	 * @param contactsClick - OnClickListener to open up the android select from contacts
	 *  intent.
	 * @return - Contact request entry View. Used for input from the user to send arrival
	 * notifications. NOTE: currentContact and currentType are used in the description of this
	 * return value to speak for valid arguments and sample/default return values. There is
	 * no object link to currentContact and currentType from the return argument.
	 */
	public View getInrixAddView( Context context, final String currentContact, 
			RouteAddress.CONTACT_TYPE currentType, View.OnClickListener contactsClick )
	{
		final View view = LayoutInflater.from(context).inflate(R.layout.routes_sendinrixarrival, null);
		
		String _currentContact 	= currentContact != null ? 
								  currentContact 	: 
								  "";
		CONTACT_TYPE _currentType 	= currentType == null ? 
								  CONTACT_TYPE.TEXT 	: 
								  currentType;
		// Fields are overwritten on each call, so the getters report the most recently built view.
		_contact_type = _currentType;
		
		_inrixInput 	= (EditText) view.findViewById(R.id.traffic_addroute_inrix_input);
		_crossBtn 		= (ImageView) view.findViewById(R.id.traffic_addroute_inrix_cross);			
		_radioGroup 	= (RadioGroup) view.findViewById(R.id.traffic_addroute_inrix_radiogroup);		
		
		// Text is set before the watcher is attached, so the initial contact does not trigger it.
		_inrixInput.setText(_currentContact);
		_inrixInput.setHint(_inrixInput.getContext().getString(R.string.traffic_address_inrix_hintphone));
		_inrixInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{		
				if(_inrixInput.getText().toString().equals(""))
					_crossBtn.setVisibility(View.GONE);
				else
					_crossBtn.setVisibility(View.VISIBLE);
			}
	        
		});
		
		TextView contactsTxt = (TextView) view.findViewById(R.id.traffic_addroute_inrix_fromcontacts);
		contactsTxt.setOnClickListener(contactsClick);
	
		// The clear button starts visible only when the initial contact is non-empty.
		_crossBtn.setVisibility(_currentContact.equals("") ? View.GONE : View.VISIBLE);		
		_crossBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				_inrixInput.setText("");
				_crossBtn.setVisibility(View.GONE);
			}
		});
		
		_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup group, int id) {
				try
				{
					if(id == R.id.traffic_addroute_inrix_radio1)
					{
						_inrixInput.setHint(_inrixInput.getContext().getString(R.string.traffic_address_inrix_hintphone));
						_contact_type = CONTACT_TYPE.TEXT;
					}
					else if(id == R.id.traffic_addroute_inrix_radio2)
					{
						_inrixInput.setHint(_inrixInput.getContext().getString(R.string.traffic_address_inrix_hintemail));
						_contact_type = CONTACT_TYPE.EMAIL;
					}
				} catch (Exception e){e.printStackTrace();}
			}});
        
		// Checking a radio button fires the listener registered above, which sets the hint and
		// _contact_type. Any type other than TEXT selects the second button, so the listener then
		// records EMAIL.
		_radioGroup.check(_currentType == CONTACT_TYPE.TEXT ? R.id.traffic_addroute_inrix_radio1 : R.id.traffic_addroute_inrix_radio2);
		
        return view;
	}
	
	/**
	 * @return - entered inrix contact by the user. Can be an phone number or email address.
	 * Will be an empty string if nothing has been entered. Can not be null.
	 */
	public String getInrixContact()
	{
		// Valid only after getInrixAddView has run; until then _inrixInput is null.
		return _inrixInput.getText().toString();
	}
	
	/**
	 * @return - the contact type. Defaults to text if none is explicitly selected.
	 */
	public CONTACT_TYPE getInrixContactType()
	{
		// Before getInrixAddView is called this is TEXT, from the field initializer.
		return _contact_type;
	}
}
