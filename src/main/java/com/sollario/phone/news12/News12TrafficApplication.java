package com.sollario.phone.news12;

import com.sollario.phone.news12.activities.Traffic_SplashActivity;

public class News12TrafficApplication extends News12Application {
	
	/**
	 * Left empty, so this variant skips the parent's setup step.
	 */
	@Override
	protected void initUrbanAirShip() {
	}
	
	@Override
	public Class<?> getSplashClass() {
		return Traffic_SplashActivity.class;
	}

}
