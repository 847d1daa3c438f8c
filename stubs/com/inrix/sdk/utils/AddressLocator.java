// Stand-in for the INRIX SDK AddressLocator: finds addresses by name, or the nearest to a point, in the stand-in's small gazetteer.
package com.inrix.sdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;

import com.inrix.sdk.InrixData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressLocator {

	/** A point further than this from every place has no address. */
	private static final double MAX_MILES = 10.0;

	private final Handler handler;
	private final AddressLocatorListCallback callback;

	public AddressLocator(Context context, AddressLocatorListCallback callback) {
		this.handler = new Handler(context.getMainLooper());
		this.callback = callback;
	}

	/** The place nearest the location, within ten miles. */
	public void getAddress(Location location) {
		List<String[]> places;
		try {
			places = InrixData.read("places.tsv");
		} catch (IOException e) {
			answer(null, true);
			return;
		}
		String[] nearest = null;
		double nearestMiles = MAX_MILES;
		for (String[] place : places) {
			double miles = InrixData.miles(location.getLatitude(), location.getLongitude(), Double.parseDouble(place[5]), Double.parseDouble(place[6]));
			if (miles <= nearestMiles) {
				nearest = place;
				nearestMiles = miles;
			}
		}
		List<Address> found = new ArrayList<Address>();
		if (nearest != null) {
			found.add(toAddress(nearest));
		}
		answer(found, false);
	}

	/** Up to maxResults places whose name or address holds every word of the query. */
	public void getLocations(String query, int maxResults) {
		List<String[]> places;
		try {
			places = InrixData.read("places.tsv");
		} catch (IOException e) {
			answer(null, true);
			return;
		}
		String[] words = query.toLowerCase(Locale.US).split("[^\\p{Alnum}]+");
		List<Address> found = new ArrayList<Address>();
		for (String[] place : places) {
			if (found.size() >= maxResults) {
				break;
			}
			String text = (place[0] + " " + place[1] + " " + place[2] + " " + place[3] + " " + place[4]).toLowerCase(Locale.US);
			boolean matches = false;
			for (String word : words) {
				if (word.isEmpty()) {
					continue;
				}
				matches = text.contains(word);
				if (!matches) {
					break;
				}
			}
			if (matches) {
				found.add(toAddress(place));
			}
		}
		answer(found, false);
	}

	/** places.tsv: name, street, city, state, zip, latitude, longitude. Lines: name, street (if any), "City, ST zip". */
	private static Address toAddress(String[] place) {
		Address address = new Address(Locale.US);
		int line = 0;
		address.setFeatureName(place[0]);
		address.setAddressLine(line++, place[0]);
		if (!place[1].isEmpty()) {
			address.setThoroughfare(place[1]);
			address.setAddressLine(line++, place[1]);
		}
		address.setAddressLine(line, place[2] + ", " + place[3] + " " + place[4]);
		address.setLocality(place[2]);
		address.setAdminArea(place[3]);
		address.setPostalCode(place[4]);
		address.setCountryName("United States");
		address.setCountryCode("US");
		address.setLatitude(Double.parseDouble(place[5]));
		address.setLongitude(Double.parseDouble(place[6]));
		return address;
	}

	private void answer(final List<Address> addresses, final boolean failed) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (failed) {
					callback.onGeocoderError();
				} else if (addresses.isEmpty()) {
					callback.onNoAddressFound();
				} else {
					callback.onAddressListFound(addresses);
				}
			}
		});
	}

	public interface AddressLocatorListCallback {
		void onAddressListFound(List<Address> addresses);

		void onNoAddressFound();

		void onNetworkError();

		void onGeocoderError();
	}
}
