/*
 * Serializable form of a route address that stores the address as a JSON string alongside the name
 * and contact details.
 */
package com.sollario.phone.news12.traffic;

import java.io.Serializable;

public class RouteAddressSave implements Serializable
{
	private static final long serialVersionUID = 3370260244579444236L;
	public String addressName;
	public String addressJSON;
	public RouteAddress.CONTACT_TYPE inrixType;
	public String inrixContact;
}
