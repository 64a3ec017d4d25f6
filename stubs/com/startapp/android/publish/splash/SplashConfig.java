// Stand-in for the StartApp ad SDK's splash settings, which no registry here serves.
package com.startapp.android.publish.splash;

public class SplashConfig {

	public enum Theme {
		ASHEN_SKY
	}

	public SplashConfig setTheme(Theme theme) {
		return this;
	}
}
