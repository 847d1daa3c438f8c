/*
 * giveAddresses turns each address into one text row, in the same order, so a row's position
 * indexes the address list directly. It must be called before the dialog is shown.
 */
package com.sollario.phone.news12.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the addresses a lookup found; picking one closes the dialog and hands it to the listener.
 */
public class Dialog_Address_DidYouMean extends Dialog {

	public interface DidYouMeanListener {
		void selectedAddress(Address selectedAddress);
	}

	public Dialog_Address_DidYouMean(Context context) {
		super(context);
	}

	public void giveAddresses(Activity activity, final List<Address> addresses, final DidYouMeanListener listener) {
		ArrayList<String> rows = new ArrayList<String>();
		for (Address address : addresses) {
			rows.add(addressText(address));
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before notifying, so the listener may open other UI.
				dismiss();
				// Position matches the list, since rows were built in address order.
				listener.selectedAddress(addresses.get(position));
			}
		});
		setContentView(list);
	}

	/**
	 * The address lines joined with ", ", or the feature name when there are none.
	 */
	private String addressText(Address address) {
		String text = "";
		// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped; lines "1
		// Main St" and "Town" give "1 Main St, Town".
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			text += (i > 0 ? ", " : "") + address.getAddressLine(i);
		}
		// A null feature name becomes the text "null".
		return text.equals("") ? "" + address.getFeatureName() : text;
	}
}
