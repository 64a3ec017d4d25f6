/*
 * Lazily created singleton that hands out Google Analytics trackers, keyed by tracker name and all
 * built for the property id read from string resources when the instance is made. getTracker
 * builds a tracker the first time a name is asked for and returns the cached one afterwards. The
 * string constants name event categories, actions and labels for callers.
 */
package com.syvovo.jigsaw.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.syvovo.jigsaw.R;

import java.util.HashMap;

public class AnalyticsManager {
	
	public static final String CATEGORY_INTERSTITIAL_AD = "Interstitial Ad";
	public static final String CATEGORY_AD = "AD";
	
	public static final String Event_GAME_EXIT = "Exit";
	public static final String Event_GAME_START = "Start";
	public static final String Event_GAME_WIN = "Win";
	public static final String Event_SAVE_IMAGE = "Save Image";
	
	public static final String LABEL_WIN_IMAGE = "Image: ";
	public static final String LABEL_WIN_TIME = "Time: ";
	public static final String LABEL_WIN_MOVES = "Moves: ";
	
	public static final String Event_AD_LOADED = "Loaded";
	public static final String Event_AD_OPENED = "Opened";
	public static final String Event_AD_FAILD = "Faild";
	public static final String Event_AD_CLICKED = "Clicked";
	public static final String Event_AD_CLOSED = "Closed";
	
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	}
	
	/**
	 * Holds at most one tracker per name, so APP_TRACKER and GLOBAL_TRACKER get separate Tracker
	 * objects for the same property id.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private Context mContext;
	private static AnalyticsManager instance;
	private String mPropertyId = null;
	
	private AnalyticsManager(Context context) {
		this.mContext = context;
		// Read once, so the property id stays fixed for the life of the singleton.
		mPropertyId = mContext.getResources().getString(R.string.analytics_property_id);
	}
	
	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static AnalyticsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsManager(context);
		}
		return instance;
	}
	
	/**
	 * Synchronized so that two threads asking for the same missing name cannot both create and
	 * store a tracker.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			Tracker t;
			t = analytics.newTracker(mPropertyId);
			mTrackers.put(trackerId, t);
			
		}
		return mTrackers.get(trackerId);
	}
	
	public void sendEventToAnalytics(String category, String action, String label) {
	}
	
}
