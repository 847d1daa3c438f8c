/*
 * Carries a route destination's display name, address line, Android Address, and a contact string
 * with its text-or-email type, and can be passed through a Parcel. Only these five fields cross a
 * parcel, written by writeToParcel and read back by the Parcel constructor in the same order.
 * ignoreDistanceAway and routeStatus are not written, so they come back with their defaults.
 */
package com.sollario.phone.news12.traffic;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

public class RouteAddress implements Parcelable
{
	public String addressName = new String();
	public String addressLine = new String();
	public android.location.Address address;
	public String inrixContact = new String();
	public CONTACT_TYPE inrixType = CONTACT_TYPE.TEXT;
	public boolean ignoreDistanceAway = false;
	public ROUTE_STATUS routeStatus = ROUTE_STATUS.GRABBING_ROUTE;
	
	public enum ROUTE_STATUS
	{
		TOO_CLOSE, TOO_FAR, GRABBING_ROUTE, NO_ROUTES, LOCATION_UNKNOWN, FAILED_TO_DOWNLOAD, FINE;
	}
	
	/**
	 * Android uses this static creator to rebuild instances and arrays from a parcel.
	 */
	public static Parcelable.Creator<RouteAddress> CREATOR = new Parcelable.Creator<RouteAddress>()
	{
		@Override
		public RouteAddress createFromParcel(Parcel source)
		{
			return new RouteAddress(source);
		}

		@Override
		public RouteAddress[] newArray(int size)
		{
			return new RouteAddress[size];
		}
	};
	
	public enum CONTACT_TYPE
	{
		TEXT, 
		EMAIL;
	}
	
	public RouteAddress()
	{
	}
	
	public RouteAddress(Parcel in) 
	{
		addressName = in.readString();
		addressLine = in.readString();
		address = in.readParcelable(android.location.Address.class.getClassLoader());
		inrixContact = in.readString();
		
		try
		{
			// A null or unknown name makes valueOf throw, and the type then falls back to TEXT.
			inrixType = CONTACT_TYPE.valueOf(in.readString());
		}
		catch (Exception e)
		{
			//Something went wrong, reset to default
			e.printStackTrace();
			inrixType = CONTACT_TYPE.TEXT;
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(addressName);
		dest.writeString(addressLine);
		dest.writeParcelable(address, flags);
		dest.writeString(inrixContact);
		// Written by constant name so the reader can restore it with valueOf.
		dest.writeString(inrixType.toString());
	}
}
