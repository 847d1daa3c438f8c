/*
 * Lists the device contacts' postal addresses, sorted by contact name, and reports the tapped one
 * to the listener. forChoosingEarthAddresses must run before the dialog is shown: it queries the
 * contacts provider, fills the contacts list and the row strings in the same loop, and installs a
 * ListView over those rows. A tap passes the CO_ContactData at the same position and leaves the
 * dialog open, while the cancel listener set in the constructor turns a back-out into a cancelled
 * call.
 */
package com.sollario.phone.news12.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lets the user pick a contact's detail. The listener decides when the dialog closes; backing out
 * reports cancelled.
 */
public class Dialog_ChooseContact extends Dialog {

	public interface ContactSelectedListener {
		void contactSelected(CO_ContactData selectedContact);
		void cancelled(Dialog ownerDialog);
	}

	public static class CO_ContactData {
		/** The chosen detail, for example a postal address. */
		public String data;
	}

	private ContactSelectedListener listener;
	/**
	 * Kept index-aligned with the adapter rows, so a tapped position maps straight to its contact.
	 */
	private ArrayList<CO_ContactData> contacts = new ArrayList<CO_ContactData>();

	public Dialog_ChooseContact(Context context) {
		super(context);
		// A cancel listener runs on back press or an outside tap but not on a plain dismiss(), so
		// a listener that closes the dialog itself gets no cancelled call.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.cancelled(Dialog_ChooseContact.this);
				}
			}
		});
	}

	public void setContactSelectedListener(ContactSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Lists every postal address in the contacts, as the contact's name over the address.
	 */
	public void forChoosingEarthAddresses() {
		setTitle("Choose a contact's address");
		ArrayList<String> rows = new ArrayList<String>();
		// Cleared so that a repeated call does not leave old contacts ahead of the new rows and
		// shift the positions.
		contacts.clear();
		Cursor cursor = null;
		try {
			// Projection index 0 is the display name and index 1 the formatted address, which the
			// getString calls below depend on.
			cursor = getContext().getContentResolver().query(StructuredPostal.CONTENT_URI,
					new String[] { StructuredPostal.DISPLAY_NAME, StructuredPostal.FORMATTED_ADDRESS }, null, null,
					StructuredPostal.DISPLAY_NAME + " ASC");
			// A null cursor leaves the list empty instead of failing.
			while (cursor != null && cursor.moveToNext()) {
				CO_ContactData contact = new CO_ContactData();
				contact.data = cursor.getString(1);
				contacts.add(contact);
				rows.add(cursor.getString(0) + "\n" + contact.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The position indexes contacts directly because contacts and rows were filled
					// together.
					listener.contactSelected(contacts.get(position));
				}
			}
		});
		setContentView(list);
	}
}
