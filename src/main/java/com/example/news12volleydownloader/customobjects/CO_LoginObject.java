/*
 * A serializable login record of eight string fields, all empty by default, plus a method that
 * prints them.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_LoginObject implements Serializable {
	private static final long serialVersionUID = 8801395714273155580L;

	// Login info
	public String _username = "";
	public String _password = "";
	public String _accessLevel = "";
	public String _userID = "";

	public String _zipCode = "";
	public String _optLoginName = "";
	public String _news12Home = "";
	public String _news12Weather = "";

	/**
	 * Returns every field, including _password, as "name: value" pairs joined by " & ", in
	 * declaration order.
	 */
	public String printLoginObject() {
		String txt = "";
		txt += "_username: " + _username;
		txt += " & _password: " + _password;
		txt += " & _accessLevel: " + _accessLevel;
		txt += " & _userID: " + _userID;
		txt += " & _zipCode: " + _zipCode;
		txt += " & _optLoginName: " + _optLoginName;
		txt += " & _news12Home: " + _news12Home;
		txt += " & _news12Weather: " + _news12Weather;

		return txt;
	}
}
