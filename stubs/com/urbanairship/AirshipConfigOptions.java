// Stand-in for Urban Airship's config options: the app keys and flags, read from assets/airshipconfig.properties.
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;
	public String gcmSender;
	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open("airshipconfig.properties");
			properties.load(in);
		} catch (IOException e) {
			Logger.info("airshipconfig.properties not read: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to read
				}
			}
		}

		AirshipConfigOptions options = new AirshipConfigOptions();
		options.developmentAppKey = properties.getProperty("developmentAppKey");
		options.developmentAppSecret = properties.getProperty("developmentAppSecret");
		options.productionAppKey = properties.getProperty("productionAppKey");
		options.productionAppSecret = properties.getProperty("productionAppSecret");
		options.gcmSender = properties.getProperty("gcmSender");
		options.inProduction = Boolean.parseBoolean(properties.getProperty("inProduction"));
		return options;
	}
}
