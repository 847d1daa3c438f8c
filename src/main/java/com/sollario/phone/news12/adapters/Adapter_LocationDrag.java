package com.sollario.phone.news12.adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

/**
 * Adapter which allows for dragging list items within a ListView, also allows for saving a list item's nickname by binding an
 * EditText field to the item's view <br><br>
 * The getView method is overridden in order to make the items draggable/editable
 */

public class Adapter_LocationDrag extends BaseAdapter {
	
	/**
	 * newData must be called and mInflater set before the list is shown, since getCount and
	 * getView use them directly. Element 0 is always shown as the current location row.
	 */
	public ArrayList<CO_LocationItem> _savedLocationArray;
	public LayoutInflater mInflater;
	
	protected boolean isDraggable = false;
	
	public View.OnClickListener selectorClickListener;
	public View.OnClickListener itemClickListener;
	public boolean sectionsChanged = false;

	//List that will store the items selected using the 'click to remove' icons
	public ArrayList<CO_LocationItem> _addRemoveSelected = new ArrayList<CO_LocationItem>();
	
	// =================================================
	// Adapter methods -------------------------------
	// =================================================

	@Override
	public int getCount() {
		return _savedLocationArray.size();
	}

	@Override
	public Object getItem(int position) {
		return _savedLocationArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		try{
			
			//Inflate the View from listitem_weatherlocation.xml
			if(convertView == null) {
				// Inflated with no parent, so layout attributes on the root that depend on a
				// parent are not applied.
				convertView = mInflater.inflate(R.layout.listitem_weatherlocation, null, false);
			}	

			TextView location = (TextView) convertView.findViewById(R.id.list_item_weatherloc_locationtext);
			TextView setAsHome = (TextView) convertView.findViewById(R.id.list_item_weatherloc_setashome);							
			
			EditText nickName = (EditText) convertView.findViewById(R.id.dragHandle_nickname);
			nickName.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
			// The position comes from the view's tag, which is refreshed on each bind. Done and
			// Search save the nickname and consume the action; other actions are passed on.
			nickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						actionId == EditorInfo.IME_ACTION_DONE) {		
							
							int position = (Integer) v.getTag();
							
							saveNickname(((EditText) v).getText().toString(), position);

				            return true;
				        }
				        return false;
				}
			});
			
			nickName.setTag(position);
			
			//The line separating the item from the rest
			LinearLayout divider = (LinearLayout) convertView.findViewById(R.id.dragHandle_divider);
			
			//Image that contains the actual drag logic
			ImageView dragHandle = (ImageView) convertView.findViewById(R.id.dragHandle);
			
			//Icon that allows for the removal of individual list items instead of holding for dragging
			ImageView removeIcon = (ImageView) convertView.findViewById(R.id.list_item_weatherloc_removeicon);
			removeIcon.setOnClickListener(addRemoveClickListener);
			
			//Text that is displayed in removal mode taking place of the set as home text
			TextView delete = (TextView) convertView.findViewById(R.id.list_item_weatherloc_removebutton);
			delete.setOnClickListener(deleteClickListener);
			
			//First item in list is the 'use current location' button, handled separately from the rest
			if(position != 0) {
				
				// Only rows after the first carry item tags on the remove controls. Row 0 hides
				// them.
				CO_LocationItem currentItem = (CO_LocationItem)getItem(position);
				
				removeIcon.setTag(position);
				delete.setTag(position);
				
				//If we're in draggable mode
				if(isDraggable) {
					
					setAsHome.setVisibility(View.GONE);
			
					location.setText(currentItem.name);
					nickName.setText(currentItem.nickname);
					
					
					if(_addRemoveSelected.contains(currentItem)) {
				    	
						delete.setVisibility(View.VISIBLE);
						removeIcon.setVisibility(View.VISIBLE);
						nickName.setVisibility(View.GONE);
						divider.setVisibility(View.GONE);
						dragHandle.setVisibility(View.GONE);
					} else {
						
						delete.setVisibility(View.GONE);
						removeIcon.setVisibility(View.VISIBLE);
						nickName.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						dragHandle.setVisibility(View.VISIBLE);
					}
					
				} else { //Non-draggable mode
					
					// nickname must be non-null. An empty nickname means none is set, so the name
					// is shown.
					if(!currentItem.nickname.equals("")) {		
						location.setText(currentItem.nickname);
					} else {						
						location.setText(currentItem.name);
					}
					
					setAsHome.setVisibility(View.VISIBLE);
					
					removeIcon.setVisibility(View.GONE);
					delete.setVisibility(View.GONE);
					nickName.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					dragHandle.setVisibility(View.GONE);
				}
				
			} else { //First list item, handled separately from the rest			

				location.setText("Use Current Location");
				
				if(isDraggable) {
					setAsHome.setVisibility(View.GONE);
				} else {
					setAsHome.setVisibility(View.VISIBLE);
				}
				
				removeIcon.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				nickName.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				dragHandle.setVisibility(View.GONE);
			}
		
			// Both owner-supplied listeners read the row position from these tags.
			location.setTag(position);
			location.setOnClickListener(selectorClickListener);
			
			setAsHome.setTag(position);
			setAsHome.setOnClickListener(itemClickListener);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Handles setting the draggable state of the rows, causes the notifyDataSetChanged() method to be called
	 * 
	 * @param show - A boolean containing whether or not the visibility of the draggable elements of this adapter should be changed
	 */
	
	public void toggleDragVisibility(boolean show) {
		
		// Rebinding all rows applies the new mode to every visible item.
		isDraggable = show;
		notifyDataSetChanged();
	}
	
	/**
	 * Stores the newly entered nickname in the saved list in the specified position
	 * 
	 * @param nickname - A String containing the nickname that was just entered
	 * @param position - The position in the list containing the item being renamed
	 */
	
	private void saveNickname(String nickname, int position) {
		
		try{
			
			CO_LocationItem item = (CO_LocationItem) getItem(position);
			
			// Only the item object changes. The list is not refreshed and sectionsChanged is not
			// set.
			item.nickname = nickname;
			
		} catch (Exception e) { e.printStackTrace(); }
	}	
	
	/**
	 * Replaces the list of saved locations and refreshes the list view
	 * 
	 * @param newArray - The new list of locations
	 */
	
	public void newData(ArrayList<CO_LocationItem> newArray) {
		
		try{
			
			// The caller's list is held by reference, so deletions made here also change it.
			_savedLocationArray = newArray;
			notifyDataSetChanged();
			
		} catch (Exception e) { e.printStackTrace(); }
	}	
	
	protected View.OnClickListener deleteClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			try{
				
				// The item is removed by object from both the selection and the list.
				// sectionsChanged tells the owner the list was edited.
				int position = (Integer)v.getTag();
				CO_LocationItem item = (CO_LocationItem) getItem(position);
				
				_addRemoveSelected.remove(item);
				_savedLocationArray.remove(item);
				
				sectionsChanged = true;
				
			} catch (Exception ex) { ex.printStackTrace(); }
			
			// Called outside the try, so the list refreshes even when the removal fails.
			notifyDataSetChanged();
		}
	};
	
	protected View.OnClickListener addRemoveClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			try{
				
				int position = (Integer)v.getTag();
				
				CO_LocationItem item = (CO_LocationItem) getItem(position);
				
				// Tapping the remove icon toggles the item in and out of the selection.
				if(_addRemoveSelected.contains(item)) {
					_addRemoveSelected.remove(item);
				} else {
					_addRemoveSelected.add(item);
				}
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			notifyDataSetChanged();
			
		}
		
	};
}
