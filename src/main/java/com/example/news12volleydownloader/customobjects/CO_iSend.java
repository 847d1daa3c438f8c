/*
 * Upload URL and categories string, both null until set.
 */
package com.example.news12volleydownloader.customobjects;

public class CO_iSend {

	public String upload_url = null;
	public String categories = null;
}
