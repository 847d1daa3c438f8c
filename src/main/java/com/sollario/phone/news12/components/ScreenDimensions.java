/*
 * Holds process-wide static width and height for portrait and landscape in two shared mutable
 * instances.
 */
package com.sollario.phone.news12.components;

public class ScreenDimensions {

	public static class Portrait {

		public int height;
		public int width;
	}
	
	public static class Landscape {

		public int height;
		public int width;
	}
	
	public static Portrait portrait = new Portrait();
	public static Landscape landscape = new Landscape();
}
