// Stand-in for the INRIX SDK UserPreferences: only its distance units are used.
package com.inrix.sdk.utils;

public final class UserPreferences {

	private UserPreferences() {
	}

	public enum Unit {
		MILES(1.0), KILOMETERS(0.621371192);

		private final double miles;

		Unit(double miles) {
			this.miles = miles;
		}

		public double toMiles(double value) {
			return value * miles;
		}
	}
}
