/*
 * Lazily created singleton that throttles ad requests. Callers record when they last requested an
 * interstitial or banner ad, and the check methods report whether at least LEGAL_TIME_PERIOD
 * seconds have passed since then. The two ad kinds keep separate timestamps.
 */
package com.syvovo.jigsaw.manager;

import android.util.Log;

public class AdsManager {
	
	private static AdsManager instance;

	/**
	 * Starting at -1 makes the elapsed time huge, so the first check passes before any time is
	 * recorded.
	 */
	private long mLastInterstitialAdRequestTime = -1, mTimefromLastInterstitialAd = -1;
	private long mLastBannerAdRequestTime = -1, mTimefromLastBannerAd = -1;
	private static final int LEGAL_TIME_PERIOD = 60;
	
	private AdsManager() {
	}
	
	public static AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}
	
	public Boolean isItLegalToRequestInterstitialAd() {
		// Integer division truncates to whole seconds, so 59.9 s gives 59 and the check fails.
		mTimefromLastInterstitialAd = (System.currentTimeMillis() - mLastInterstitialAdRequestTime) / 1000;
		Log.d(UiManager.TAG, "Interstitial Time Left: " + mTimefromLastInterstitialAd);
		return (mTimefromLastInterstitialAd >= LEGAL_TIME_PERIOD) ? (true) : (false);
	}
	
	public void setLastInterstitialAdRequestTime(long lastTime) {
		mLastInterstitialAdRequestTime = lastTime;
	}
	
	public void setLastBannerAdRequestTime(long lastTime) {
		mLastBannerAdRequestTime = lastTime;
	}
	
	public boolean isItLegalToRequestBannerAd() {
		mTimefromLastBannerAd = (System.currentTimeMillis() - mLastBannerAdRequestTime) / 1000;
		Log.d(UiManager.TAG, "Banner Time Left: " + mTimefromLastBannerAd);
		return (mTimefromLastBannerAd >= LEGAL_TIME_PERIOD);
	}
	
}
