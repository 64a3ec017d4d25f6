/*
 * Static helpers: a shared log tag, a static int, and a method running a Runnable on the UI thread
 * of the Activity passed as context.
 */
package com.syvovo.jigsaw.manager;

import android.app.Activity;
import android.content.Context;

public class UiManager {
	
	public static final String TAG = "Puzzle";
	public static int sDist = 0 ;
	
	public static void runOnUIThread(Context context, Runnable param) {
		
		Activity activity = (Activity)context;
		activity.runOnUiThread(param);
		
	}
	
}
