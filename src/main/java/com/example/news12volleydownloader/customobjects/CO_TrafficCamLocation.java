/*
 * Serializable camera location: id starts null, while name and status start empty.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_TrafficCamLocation implements Serializable {

	private static final long serialVersionUID = 18072538939674477L;
	public String id;
	public String name = "";
	public String status = "";
}
