/*
 * Shows the places from a business search as a tappable list and returns the chosen CO_GooglePlace
 * to a listener supplied by the caller. giveAddresses builds one row per place in list order, so a
 * tapped position indexes places directly, and it must run before show() because it sets the title
 * and content.
 */
package com.sollario.phone.news12.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.news12volleydownloader.customobjects.CO_GooglePlace;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

/**
 * Lists the places a business search found, each as its name over its address; picking one closes
 * the dialog and hands it to the listener.
 */
public class Dialog_GooglePlace_DidYouMean extends Dialog {

	public interface DidYouMeanListener_GooglePlace {
		void selectedAddress(CO_GooglePlace selectedAddress);
	}

	public Dialog_GooglePlace_DidYouMean(Context context) {
		super(context);
	}

	/**
	 * places must not change after this call, because the click handler reads it by position; an
	 * empty list gives an empty dialog.
	 */
	public void giveAddresses(Activity activity, final ArrayList<CO_GooglePlace> places, final DidYouMeanListener_GooglePlace listener) {
		setTitle(R.string.traffic_address_didyoumean);
		ArrayList<String> rows = new ArrayList<String>();
		for (CO_GooglePlace place : places) {
			rows.add(place.name + "\n" + place.formattedAddress);
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed first, so the listener always runs with it already
				// closed.
				dismiss();
				listener.selectedAddress(places.get(position));
			}
		});
		setContentView(list);
	}
}
