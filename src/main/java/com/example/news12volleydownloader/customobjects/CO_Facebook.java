/*
 * A serializable pair of a list of title-and-link items and an omni object.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_Facebook implements Serializable {
	private static final long serialVersionUID = -8359915793658034519L;
	public ArrayList<CO_FacebookItem> top;
	public CO_Omniture omni;
}
