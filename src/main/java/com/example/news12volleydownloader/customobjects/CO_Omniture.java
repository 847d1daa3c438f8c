/*
 * Record of four strings that can move by Java serialization or inside an Android Parcel.
 * writeToParcel writes the fields in a fixed order and the Parcel constructor reads them back in
 * that same order, so a field added or moved in one must change in the other too.
 */
package com.example.news12volleydownloader.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CO_Omniture implements Serializable, Parcelable {
	private static final long serialVersionUID = 7647906373693619971L;

	public String _contentType = "";
	public String _hierarchy = "";
	public String _pageName = "";
	public String _contentTitle = "";

	/**
	 * Parcelable needs this; it builds each instance through the Parcel constructor.
	 */
	public static Parcelable.Creator<CO_Omniture> CREATOR = new Parcelable.Creator<CO_Omniture>() {

		@Override
		public CO_Omniture createFromParcel(Parcel source) {
			return new CO_Omniture(source);
		}

		@Override
		public CO_Omniture[] newArray(int size) {
			return new CO_Omniture[size];
		}
	};

	public CO_Omniture() {
		super();
	}

	/**
	 * The reads must follow the write order in writeToParcel.
	 */
	public CO_Omniture(Parcel source) {
		_contentType  = source.readString();
		_hierarchy  = source.readString();
		_pageName  = source.readString();
		_contentTitle  = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_contentType);
		dest.writeString(_hierarchy);
		dest.writeString(_pageName);
		dest.writeString(_contentTitle);
	}
}
