// Stand-in for the INRIX SDK Error: why a request to the stand-in traffic service failed.
package com.inrix.sdk;

public class Error {

	private final String message;

	public Error(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Error: " + message;
	}
}
