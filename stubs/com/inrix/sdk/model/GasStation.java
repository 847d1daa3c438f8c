// Stand-in for the INRIX SDK GasStation: a station of the stand-in service with its address and fuel prices.
package com.inrix.sdk.model;

import java.util.List;

public class GasStation {

	private final long id;
	private final String brand;
	private final Address address;
	private final double latitude;
	private final double longitude;
	private final List<Product> products;

	public GasStation(long id, String brand, Address address, double latitude, double longitude, List<Product> products) {
		this.id = id;
		this.brand = brand;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.products = products;
	}

	public long getID() {
		return id;
	}

	public String getBrand() {
		return brand;
	}

	public Address getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public List<Product> getProducts() {
		return products;
	}

	public static class Address {
		private final String name;
		private final String street;
		private final String city;
		private final String zipCode;
		private final String phoneNumber;

		public Address(String name, String street, String city, String zipCode, String phoneNumber) {
			this.name = name;
			this.street = street;
			this.city = city;
			this.zipCode = zipCode;
			this.phoneNumber = phoneNumber;
		}

		public String getName() {
			return name;
		}

		public String getStreet() {
			return street;
		}

		public String getCity() {
			return city;
		}

		public String getZipCode() {
			return zipCode;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}
	}

	/** A fuel and its price in dollars per gallon, with when the price was reported (yyyy-MM-dd'T'HH:mm:ss'Z', UTC). */
	public static class Product {
		private final String type;
		private final double price;
		private final String updateDate;

		public Product(String type, double price, String updateDate) {
			this.type = type;
			this.price = price;
			this.updateDate = updateDate;
		}

		public String getType() {
			return type;
		}

		public double getPrice() {
			return price;
		}

		public String getUpdateDateString() {
			return updateDate;
		}
	}
}
