// Stand-in for the Google Analytics SDK's tracker, which no registry here serves: it sends
// nothing.
package com.google.android.gms.analytics;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}
}
