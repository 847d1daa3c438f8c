/*
 * Serializable Twitter page entry; title, link, description, type and item all start empty.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_TwitterItem implements Serializable {

	private static final long serialVersionUID = -9133299871204296764L;
	public String title = "";
	public String link = "";
	public String description = "";
	public String type = "";
	public String item = "";
	
}
