/*
 * Declares one callback method that takes no arguments and returns nothing, for implementers to be
 * notified through.
 */
package com.sollario.instagramapi.interfaces;

public interface AuthCompleteListener {

	public void authComplete();
	
}
