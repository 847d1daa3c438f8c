/*
 * A serializable title and link pair, listed in CO_Facebook's top field.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_FacebookItem implements Serializable {
	private static final long serialVersionUID = -4743097972134750255L;
	public String title;
    public String link;
}
