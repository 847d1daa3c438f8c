/*
 * Adapts a JSON array of channel objects to list rows. Each row shows the object's "name" and
 * carries its "channelId" string as the view tag, which click handlers read back instead of using
 * getItem or getItemId.
 */
package com.sollario.liveplayersdk.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.liveplayersdk.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListAdapterStrings extends BaseAdapter{
	protected JSONArray chosenArray;
	protected Context context;
	
	public ListAdapterStrings(Context _context,JSONArray _chosenArray){
		context = _context;
		chosenArray = _chosenArray;
	}
	
	@Override
	public int getCount() {
		// The row count follows the array length, so the array must be set before the list asks
		// for it.
		return chosenArray.length();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Recycled rows skip inflation, and the text and tag below are overwritten for the new
			// position.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitemarrow, null);
		}
		
		try {
			String title = chosenArray.getJSONObject(pos).getString("name");
			TextView tv = (TextView)convertView.findViewById(R.id.list_item_arrow_tv);
			tv.setText(title);
			convertView.setTag(chosenArray.getJSONObject(pos).getString("channelId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
