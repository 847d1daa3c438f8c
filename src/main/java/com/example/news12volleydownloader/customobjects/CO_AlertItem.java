/*
 * A serializable alert entry that pairs a headline with content of any type.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_AlertItem implements Serializable {
	private static final long serialVersionUID = 6736640795727995421L;
	public String headline;
	public Object content;
}
