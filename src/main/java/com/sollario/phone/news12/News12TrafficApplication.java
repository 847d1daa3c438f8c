/*
 * Supplies Traffic_SplashActivity as the splash screen class through the base application's
 * getSplashClass override.
 */
package com.sollario.phone.news12;

import com.sollario.phone.news12.activities.Traffic_SplashActivity;

public class News12TrafficApplication extends News12Application {
	
	@Override
	public Class<?> getSplashClass() {
		return Traffic_SplashActivity.class;
	}

}
