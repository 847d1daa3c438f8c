/*
 * Lists editable routes from _routes, hiding the first _fixedItems entries: getCount subtracts
 * them, and getView shifts each list position by the same amount before populateView binds that
 * route. Each row gets drag controls, a toggle that shows or hides a clear button, and an address
 * box. Taps go to the two listeners passed in, which find the route through the index stored in
 * the view's tag. _routes must be assigned before the list asks for a count.
 */
package com.sollario.phone.news12.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.phone.news12.traffic.RouteAddress;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Adapter_Traffic_EditTraffic extends BaseAdapter{

	public ArrayList<RouteAddress> _routes;
	// Routes before this index are fixed entries and are left out of the list
	public int _fixedItems = 2;
	
	protected View.OnClickListener deleteClickListener,
									addressSelected,
									addRemoveClickListener;
	
	public Adapter_Traffic_EditTraffic(View.OnClickListener addressSelectListener, View.OnClickListener deleteBtn){
		addressSelected = addressSelectListener;
		deleteClickListener = deleteBtn;
		// Each toggle button's tag holds its clear button, so one listener serves every row by
		// flipping that button between VISIBLE and GONE.
		addRemoveClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					View clearBtn = (View) v.getTag();
					clearBtn.setVisibility(clearBtn.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_route_edit, parent, false);
		}
		
		// With two fixed items, list position 0 binds route 2, position 1 binds route 3, and so
		// on.
		populateView(convertView, pos+_fixedItems);
		
		return convertView;
	}

	@Override
	public int getCount() {
		// Five routes with two fixed items give three rows.
		return _routes.size() - _fixedItems;
	}

	@Override
	public Object getItem(int pos) {
		// Takes a raw route index, not a list position; populateView passes the already shifted
		// index.
		return _routes.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	public void populateView(View convertView, int index){
		try{
			RouteAddress route = (RouteAddress) getItem(index);
			View addressBox = convertView.findViewById(R.id.address_box);
			ImageView toggleClearBtn = (ImageView) convertView.findViewById(R.id.delete_btn);
			TextView nameTV = (TextView) convertView.findViewById(R.id.name);
			TextView addressTV = (TextView) convertView.findViewById(R.id.address);
			ImageView cheveron = (ImageView) convertView.findViewById(R.id.cheveron);
			ViewGroup dragControls = (ViewGroup) convertView.findViewById(R.id.drag_container);
			TextView clearBtn = (TextView) convertView.findViewById(R.id.clear_btn);
			
			addressBox.setOnClickListener(addressSelected);
			// The route index, not the list position, is tagged so addressSelected can read it
			// back.
			addressBox.setTag(index);
			
			nameTV.setText(route.addressName);
			
			// Set the btns
			if(index<_fixedItems){
				dragControls.setVisibility(View.GONE);
				
				// Is there an address?
				if(route.address!=null){
					clearBtn.setVisibility(View.GONE);
					clearBtn.setTag(index);
					clearBtn.setOnClickListener(deleteClickListener);
					
					toggleClearBtn.setVisibility(View.VISIBLE);
					toggleClearBtn.setOnClickListener(addRemoveClickListener);
					toggleClearBtn.setTag(clearBtn);
				}else{
					toggleClearBtn.setVisibility(View.GONE);
					toggleClearBtn.setOnClickListener(null);
					
					clearBtn.setVisibility(View.GONE);
				}
			}else{
				// Movable rows always show drag controls and the toggle, with the clear button
				// hidden until toggled; this also resets visibility left over from a recycled row.
				dragControls.setVisibility(View.VISIBLE);
				
				clearBtn.setVisibility(View.GONE);
				clearBtn.setTag(index);
				clearBtn.setOnClickListener(deleteClickListener);
				
				toggleClearBtn.setVisibility(View.VISIBLE);
				toggleClearBtn.setOnClickListener(addRemoveClickListener);
				toggleClearBtn.setTag(clearBtn);
			}
			
			if(route.address!=null){
				String address = "";
				int addressLength = route.address.getMaxAddressLineIndex();
				if(addressLength!=-1){
					for(int i=0; i<=addressLength; i++){
						address+= (i==0 ? "" : ",") + route.address.getAddressLine(i);
					}
				}
				
				addressTV.setText(address);
				cheveron.setVisibility(View.VISIBLE);
			}else{
				// Without an address the row prompts the user to locate one and hides the chevron.
				addressTV.setText(convertView.getContext().getString(R.string.traffic_route_tap_to_locate));
				cheveron.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
