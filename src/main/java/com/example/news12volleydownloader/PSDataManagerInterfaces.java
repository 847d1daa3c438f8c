/*
 * Callback interfaces used to hand navigation, headline section-front and profile results back to
 * callers.
 */
package com.example.news12volleydownloader;

import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_ProfileItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;

import java.util.ArrayList;

/***
 * Here we will have callback interfaces for the different managers.
 */
public class PSDataManagerInterfaces {
	/**
	 * Receives the complete parsed navigation list in one call.
	 */
	public interface PSDMNavigationListener {
		void finished(ArrayList<CO_NavigationItem> myNavigationArrayList);
	}
	public interface PSDMHeadlinesListener {
		void finished(CO_SectionFront headline);
	}
	public interface PSDMProfileListener {
		void profileComplete(CO_ProfileItem profileItem);
	}
}
