package com.sollario.phone.news12.traffic;

import java.io.Serializable;

/**
 * One fuel of a gas station with its price and the time the price was reported, passed to the
 * gas station screen in the "products" extra.
 */
public class GasPrice implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String price;
	private String updated;

	public GasPrice(String name, String price, String updated)
	{
		this.name = name;
		this.price = price;
		this.updated = updated;
	}

	public String getName()
	{
		return name;
	}

	public String getPrice()
	{
		return price;
	}

	public String getUpdated()
	{
		return updated;
	}
}
