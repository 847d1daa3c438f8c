/*
 * Binds a string list to rows of the settings or info screens, choosing one of three row layouts
 * for each position. getItemViewType and isEnabled together mark trailing footer rows as type 1
 * and disabled, and mark rows listed in switchTypes as type 2 with a checkbox. getView inflates
 * the layout for that type once per recycled view and keeps its child views in a
 * SimpleAdapterViewHolder tag. On every call it then fills the text, icon, preview and checkbox.
 * Checkbox state comes from the given Fragment_Settings, and changes go to one shared listener
 * that reads the row position from the box's tag.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.phone.news12.fragments.Fragment_Settings;
import com.sentinelbd.news12.R;

import java.util.Arrays;

public class SimpleAdapter extends BaseAdapter {
	
	Context context;
	String [] list;
	protected String chosenAlerts;
	/**
	 * 0 selects the info row layout and 1 the settings layouts.
	 */
	int listType;
	/**
	 * Drawable ids indexed by position, where 0 means no icon; a null array also changes which
	 * rows count as footers.
	 */
	int[] icons;
	/**
	 * Positions of switch rows; they must be sorted ascending because they are searched with
	 * Arrays.binarySearch.
	 */
	int[] switchTypes;
	/**
	 * Shown as preview text on position 1 only.
	 */
	private String chosenRegion;
	private Fragment_Settings _settings;
	private CompoundButton.OnCheckedChangeListener _tcListener;
	
	public SimpleAdapter(Context context, String [] data, int id, int[] icons){
		this.context = context;		
		this.list = data;
		this.listType = id;
		this.icons = icons;				
	}
	
	public SimpleAdapter(Context context, String [] data, int id, int[] icons, 
			String chosenRegion, String chosenAlerts, Fragment_Settings _settings, int[] switchTypes, CompoundButton.OnCheckedChangeListener tick){
		this.context = context;		
		this.list = data;
		this.listType = id;
		this.icons = icons;
		this.switchTypes = switchTypes;
		this.chosenRegion = chosenRegion;
		this.chosenAlerts = chosenAlerts;	
		this._settings = _settings;
		this._tcListener = tick;
	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount(){
		return 3;		
	}
	
	@Override
	public int getItemViewType(int position) {
		
		int returnType = 0;
		
		// With no icons the last two positions are footers, so for six items positions 4 and 5
		// return 1, and switchTypes is not consulted. With icons only the last position is a
		// footer, and positions in switchTypes return 2.
		if(icons == null){
			if(position == list.length - 1 || position == list.length - 2){
				returnType = 1;				
			}			
		}else if(position == list.length - 1){
			returnType = 1;
		}else if(Arrays.binarySearch(switchTypes, (int)position) > -1){
			returnType = 2;
		}
			
		return returnType;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Footer rows are not clickable; this uses the same position rule as getItemViewType.
		boolean enabled = true;
		
		if(icons == null){
			if(position == getCount() - 1 || position == getCount() - 2){
				enabled = false;
			}
		}else{
			if(position == getCount() - 1){
				enabled = false;
			}
		}					
		return enabled;
	}
	
	public class SimpleAdapterViewHolder{
		
		public TextView _textView;
		public TextView _textPreview;
		public ImageView _imageView;
		public CheckBox _checkBox;
		public ImageView _rightArrow;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		SimpleAdapterViewHolder vh;
		if(convertView == null){			

			vh = new SimpleAdapterViewHolder();
			
			if(listType == 0){
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.info_list_item, parent, false);
				vh._textView = (TextView) convertView.findViewById(R.id.info_list_item_text);	
				vh._imageView = null;
				vh._rightArrow = (ImageView)convertView.findViewById(R.id.settings_list_item_right_arrow);
			}else if(listType == 1){				
				
				if(getItemViewType(position) == 2){					
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(R.layout.settings_list_item_switch, parent, false);
					vh._textView = (TextView) convertView.findViewById(R.id.settings_list_item_switch_text);
					vh._imageView = (ImageView) convertView.findViewById(R.id.setting_list_item_switch_icon);		
					vh._checkBox = (CheckBox)convertView.findViewById(R.id.settings_region_listitem_checkbox);
				}else{
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(R.layout.settings_list_item, parent, false);
					vh._textView = (TextView) convertView.findViewById(R.id.settings_list_item_text);
					vh._imageView = (ImageView) convertView.findViewById(R.id.setting_list_item_icon);			
					vh._textPreview = (TextView)convertView.findViewById(R.id.settings_list_item_preview_text);		
					vh._rightArrow = (ImageView)convertView.findViewById(R.id.settings_list_item_right_arrow);
				}		
				
			}
			
			// Backgrounds are set only when a row is first inflated, so a recycled view keeps the
			// background chosen for the position it was built for.
			if(position == 0){
				convertView.setBackgroundResource(R.drawable.item_pressed_top);
			}else{
				convertView.setBackgroundResource(R.drawable.item_pressed_middle);		
			}
			
			if(setBottomBackground(position)){
				convertView.setBackgroundResource(R.drawable.item_pressed_bottom);
			}
			
			if(!isEnabled(position)){
				int currentapiVersion = Build.VERSION.SDK_INT;	
				// API 19 and below get the bottom item drawable through the older
				// setBackgroundDrawable, and newer versions get the grey divider.
				if (currentapiVersion <= 19){
					convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_pressed_bottom));	
				}else{
					convertView.setBackgroundResource(R.drawable.grey_setting_divider);	
				}			
			}					
		
		
			convertView.setTag(vh);
		}else{
			vh = (SimpleAdapterViewHolder) convertView.getTag();
		}
		
		// Footer rows get smaller text and lose their compound drawables and right arrow.
		if(getItemViewType(position) == 1){
			vh._textView.setTextSize(14f);
			vh._textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if(vh._rightArrow != null){
				vh._rightArrow.setImageDrawable(null);
			}			
		}
		
		if(icons != null){
			if(vh._imageView != null){
				if(icons[position] != 0){
					vh._imageView.setImageDrawable(context.getResources().getDrawable(icons[position]));
				}else{
					// A zero icon hides the image but keeps its space, because an INVISIBLE view
					// still takes part in layout.
					vh._imageView.setVisibility(View.INVISIBLE);
				}			
			}			
		}
		
		if(chosenRegion != null && vh._textPreview != null && position == 1){					
			vh._textPreview.setText(chosenRegion);	
		}else{
			// Other rows clear the preview so that a recycled view does not keep showing the
			// region text.
			if(vh._textPreview != null){
				vh._textPreview.setText("");
			}			
		}
			
		if(vh._checkBox != null){
			// The settings fragment sets the box's state first; the tag then carries the position
			// that the shared listener needs.
			_settings.checkIfCheckBoxTicked(vh._checkBox, position);
			vh._checkBox.setTag(position);
			vh._checkBox.setOnCheckedChangeListener(_tcListener);
		}

		vh._textView.setText((String)list[position]);
		
		return convertView;
	}
	
	/**
	 * Base rows never take the bottom background; subclasses can override this per position.
	 */
	protected boolean setBottomBackground(int position) {
		return false;
	}

}
