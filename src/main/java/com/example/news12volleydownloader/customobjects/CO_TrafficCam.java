/*
 * Traffic camera record whose twenty-one string fields can move by Java serialization or inside an
 * Android Parcel. writeToParcel writes the fields in declaration order, and the protected Parcel
 * constructor reads them back in that same order; CREATOR calls that constructor when Android
 * rebuilds a camera. Adding, removing or moving a field means changing both lists the same way, or
 * values land in the wrong fields.
 */
package com.example.news12volleydownloader.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CO_TrafficCam implements Serializable, Parcelable {

	private static final long serialVersionUID = -909499957068258918L;
	public String status;
	public String orderNum;
	public String regionID;
    public String roadID;
    public String addTime;
    public String webid;
    public String name;
    public String displayName;
    public String orientation;
    public String tempdis;
    public String refreshRate;
    public String cityCode;
    public String provider;
    public String latitude;
    public String longitude;
    public String zipCode;
    public String logo;
    public String halfimage;
    public String fullimage;
    public String roadName;
	public String regionName;

	/**
	 * Parcelable needs this public static field named CREATOR; newArray gives typed arrays of the
	 * requested size.
	 */
	public static final Parcelable.Creator<CO_TrafficCam> CREATOR = new Creator<CO_TrafficCam>() {
		@Override
		public CO_TrafficCam createFromParcel(Parcel in) {
			return new CO_TrafficCam(in);
		}

		@Override
		public CO_TrafficCam[] newArray(int size) {
			return new CO_TrafficCam[size];
		}
	};

	/**
	 * Leaves every field null, to be filled in by hand.
	 */
	public CO_TrafficCam(){
		
	}
	
	/**
	 * Each readString matches the writeString at the same position in writeToParcel.
	 */
	protected CO_TrafficCam(Parcel in) {
		status = in.readString();
		orderNum = in.readString();
		regionID = in.readString();
		roadID = in.readString();
		addTime = in.readString();
		webid = in.readString();
		name = in.readString();
		displayName = in.readString();
		orientation = in.readString();
		tempdis = in.readString();
		refreshRate = in.readString();
		cityCode = in.readString();
		provider = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		zipCode = in.readString();
		logo = in.readString();
		halfimage = in.readString();
		fullimage = in.readString();
		roadName = in.readString();
		regionName = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero, since the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the format the Parcel constructor reads; a null field is written as a null
		// string and read back as null.
		dest.writeString(status);
		dest.writeString(orderNum);
		dest.writeString(regionID);
		dest.writeString(roadID);
		dest.writeString(addTime);
		dest.writeString(webid);
		dest.writeString(name);
		dest.writeString(displayName);
		dest.writeString(orientation);
		dest.writeString(tempdis);
		dest.writeString(refreshRate);
		dest.writeString(cityCode);
		dest.writeString(provider);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(zipCode);
		dest.writeString(logo);
		dest.writeString(halfimage);
		dest.writeString(fullimage);
		dest.writeString(roadName);
		dest.writeString(regionName);
	}
}
