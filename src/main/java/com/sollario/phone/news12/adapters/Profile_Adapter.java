/*
 * Shows stored profile values as read-only rows, pairing the label at each position with the
 * stored value at the same index. The four values (first name, surname, zip code, email) are read
 * once from shared preferences in the constructor, so later changes show only in a new adapter.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.phone.news12.News12Application;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Profile_Adapter extends BaseAdapter
{

	private ArrayList<String> profileData = new ArrayList<String>();
	private String[] profileProperties;
	private Context context;
	
	/**
	 * Labels must come in the same order as the four reads below, and at most four of them; a
	 * missing preference reads as an empty string.
	 */
	public Profile_Adapter(Context context, String[] profileProperties)
	{
		try
		{
			this.context = context;
			this.profileProperties = profileProperties;
				
			SharedPreferences sPrefs = context.getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			profileData.add(sPrefs.getString(context.getString(R.string.pref_prev_firstname), ""));
		    profileData.add(sPrefs.getString(context.getString(R.string.pref_prev_surname), ""));
		    profileData.add(sPrefs.getString(context.getString(R.string.pref_prev_zipcode), ""));
		    profileData.add(sPrefs.getString(context.getString(R.string.pref_prev_email), ""));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() 
	{
		return profileProperties.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return profileProperties[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
			if(convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.profile_list_item, parent, false);
			}
			
			// Setup setting name and value
			TextView settingName = (TextView) convertView.findViewById(R.id.profile_setting_name);
			TextView settingValue = (TextView) convertView.findViewById(R.id.profile_setting_value);
			
			settingName.setText(profileProperties[position]);
			// A stored text of "null" shows as (not set); an empty string shows as a blank value.
			settingValue.setText(profileData.get(position).equals("null") ? "(not set)" : profileData.get(position));
			
			settingValue.setSelected(true);
			
			// Only above API 19 does each row after the first get the divider background; the
			// first row's background is cleared, which matters when a row view is reused.
			if(Build.VERSION.SDK_INT > 19)
			{
				if(position != 0)
					convertView.setBackgroundResource(R.drawable.grey_setting_divider);
				else
					convertView.setBackgroundResource(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Returning false for every position makes the rows non-clickable.
	 */
	public boolean isEnabled(int position) 
	{
        return false;
    }
}
