/*
 * Declares a single callback, savePage, that takes one string argument.
 */
package com.sollario.phone.news12.components;

public interface CacheChildInterface {
	public void savePage(String iTemplate);
	
}
