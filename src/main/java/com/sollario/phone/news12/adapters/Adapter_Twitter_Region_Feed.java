/*
 * Lists Twitter accounts from a list of CO_TwitterItem, one row per item, showing the item, title
 * and description fields and a follow button. The caller supplies one click listener that every
 * follow button shares. Each button's tag is set to its row's title so that listener can tell
 * which account was pressed. An optional follows map decides whether each button is enabled or
 * dimmed and disabled. The map is keyed by the lowercase title with '@' and spaces removed.
 * setPersonFollows swaps the map without notifying the list, so rows already on screen keep their
 * look until getView runs for them again.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_TwitterItem;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_Twitter_Region_Feed extends BaseAdapter {

	/**
	 * Adapter for a Twitter Feed with a follow button on each item.
	 */

	private Context _context;
	private ArrayList<CO_TwitterItem> _data;
	private View.OnClickListener _followClickListener;
	/**
	 * Null when the three-argument constructor is used; a null or empty map leaves every follow
	 * button enabled.
	 */
	private HashMap<String, Boolean> personFollows;

	public Adapter_Twitter_Region_Feed(Context context, ArrayList<CO_TwitterItem> data, View.OnClickListener followClickListener) {
		this._context = context;
		this._data = data;
		this._followClickListener = followClickListener;
	}

	public Adapter_Twitter_Region_Feed(Context context, ArrayList<CO_TwitterItem> data, View.OnClickListener followClickListener, HashMap<String, Boolean> personFollows) {
		this(context, data, followClickListener);
		this.personFollows = personFollows;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_Twitter_Left vh;
		if (convertView == null) {
			// Inflated only when there is no recycled row; the holder stored as the tag keeps the
			// found views so recycled rows skip findViewById.
			convertView = LayoutInflater.from(_context).inflate(R.layout.twitter_left_item, parent, false);
			vh = new ViewHolder_Twitter_Left();
			vh._name = (TextView) convertView.findViewById(R.id.twitter_name);
			vh._username = (TextView) convertView.findViewById(R.id.twitter_username);
			vh._desc = (TextView) convertView.findViewById(R.id.twitter_desc);
			vh._follow = (ImageButton) convertView.findViewById(R.id.twitter_follow_button);
			vh._follow.setOnClickListener(this._followClickListener);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder_Twitter_Left) convertView.getTag();
		}
		CO_TwitterItem twit = (CO_TwitterItem) getItem(position);
		vh._name.setText(twit.item);
		vh._username.setText(twit.title);
		vh._desc.setText(twit.description);
		// The tag is the raw title, not the normalized map key, so the listener receives the text
		// exactly as shown in the row.
		vh._follow.setTag(twit.title);
		if (personFollows != null && personFollows.size() > 0) {
			// Example: the title "@News 12" becomes the key "news12"; a key missing from the map
			// counts as not followed.
			boolean f = (personFollows.get(twit.title.replace("@", "").replace(" ", "").toLowerCase()) != null)? personFollows.get(twit.title.replace("@", "").replace(" ", "").toLowerCase()) : false; 
			if (f) {
				vh._follow.setEnabled(false);
				// mutate() gives this button's drawable its own state, so the 0x77FFFFFF multiply
				// dims only this icon and not others that share the resource. Every branch sets
				// both the enabled flag and the filter because a recycled row may still carry the
				// previous row's state.
				vh._follow.getDrawable().mutate().setColorFilter(0x77FFFFFF, PorterDuff.Mode.MULTIPLY);
			} else {
				vh._follow.setEnabled(true);
				vh._follow.getDrawable().mutate().setColorFilter(null);
			}
		} else {
			vh._follow.setEnabled(true);
			vh._follow.getDrawable().mutate().setColorFilter(null);
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return this._data.get(position);
	}

	@Override
	public int getCount() {
		return this._data.size();
	}

	private class ViewHolder_Twitter_Left {
		TextView _name;
		TextView _desc;
		TextView _username;
		ImageButton _follow;
	}

	public HashMap<String, Boolean> getPersonFollows() {
		return personFollows;
	}

	public void setPersonFollows(HashMap<String, Boolean> personFollows) {
		this.personFollows = personFollows;
	}

}
