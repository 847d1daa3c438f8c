/*
 * Serializable user profile holding first name, last name, username and zip code.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_ProfileItem implements Serializable {

	private static final long serialVersionUID = 2627222159975670632L;

	public String _firstname = "";
	public String _lastname = "";
	public String _username = "";
	public String _zipcode = "";

	/**
	 * Joins the four fields into one labelled line; a null field shows up as the text null rather
	 * than throwing.
	 */
	public String getProfileContents() {
		String txt = "";
		try {
			txt += "First Name: " + _firstname + " & Last Name: " + _lastname + " & User Name: " + _username + " & Zipcode: " + _zipcode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txt;
	}
}
