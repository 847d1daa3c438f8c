/*
 * Lets a map screen's host switch among the map, its settings and the previous screen.
 */
package com.sollario.phone.news12.components;

public interface MapUIController
{
	public void showMapScreen();
	public void goToPreviousScreen();
	public void showMapSettingsScreen();
}
