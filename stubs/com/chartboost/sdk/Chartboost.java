// Stand-in for the Chartboost ad SDK, which no registry here serves: the calls the app makes,
// doing nothing. It shows no ad.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void cacheInterstitial(String location) {
	}

	/**
	 * Shows nothing here; the real SDK displays an interstitial.
	 */
	public static void showInterstitial(String location) {
	}

	/**
	 * No ad is ever on screen, so back is never taken here.
	 */
	public static boolean onBackPressed() {
		return false;
	}
}
