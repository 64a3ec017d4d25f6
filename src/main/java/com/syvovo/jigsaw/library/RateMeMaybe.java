/*
 * Keeps a launch count and a first launch time in its own preferences file; each call to run
 * increments the count, and once both the count and the elapsed days reach the active minimums it
 * shows PromptFragment. setPromptMinimums must come before run, or every minimum is zero and the
 * very first run prompts. The fragment's buttons write back to the same file: not now restarts the
 * count and switches run to the next-prompt minimums, while rate or never sets a flag that makes
 * run return at once.
 */
package com.syvovo.jigsaw.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.helper.LinkesHelper;

/**
 * Counts launches and days since the first one, and asks the user to rate the app once both
 * minimums are reached.
 */
public class RateMeMaybe {
	
	/**
	 * Also used as the fragment tag when the prompt is shown.
	 */
	private static final String PREFS_NAME = "rate_me_maybe";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_NOT_NOW = "not_now";
	private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
	/**
	 * A long, so minDays * DAY_MILLIS is computed in long: 30 days is 2,592,000,000 ms, past the
	 * int maximum.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	
	private FragmentActivity mActivity;
	private SharedPreferences mPrefs;
	private int mMinLaunchesUntilInitialPrompt, mMinDaysUntilInitialPrompt;
	private int mMinLaunchesUntilNextPrompt, mMinDaysUntilNextPrompt;
	
	public RateMeMaybe(FragmentActivity activity) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences(PREFS_NAME, 0);
	}
	
	/**
	 * The first pair counts until the first prompt, the second from each "not now".
	 */
	public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
			int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
		mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
		mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
		mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
		mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
	}
	
	/**
	 * Counts this launch and shows the prompt when its time has come.
	 */
	public void run() {
		if (mPrefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		int launches = mPrefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
		// On the very first run nothing is stored, so now becomes the first launch and the elapsed
		// time is zero.
		long firstLaunch = mPrefs.getLong(KEY_FIRST_LAUNCH, now);
		// Written before the check, so this launch is counted even when no prompt follows.
		mPrefs.edit().putInt(KEY_LAUNCH_COUNT, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();
		
		boolean notNow = mPrefs.getBoolean(KEY_NOT_NOW, false);
		int minLaunches = notNow ? mMinLaunchesUntilNextPrompt : mMinLaunchesUntilInitialPrompt;
		int minDays = notNow ? mMinDaysUntilNextPrompt : mMinDaysUntilInitialPrompt;
		// Example with minimums of 3 launches and 3 days: a third launch on the first day is
		// counted but waits; a later launch after 72 hours prompts.
		if (launches >= minLaunches && now - firstLaunch >= minDays * DAY_MILLIS) {
			// Nothing records the showing, so each later run past the minimums prompts again until
			// a button is pressed.
			new PromptFragment().show(mActivity.getSupportFragmentManager(), PREFS_NAME);
		}
	}
	
	/**
	 * Static with a no-argument constructor so the fragment manager can recreate it; it reaches
	 * the preferences through its activity, not through a RateMeMaybe.
	 */
	public static class PromptFragment extends DialogFragment implements DialogInterface.OnClickListener {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.rmm_title)
					.setMessage(R.string.rmm_message)
					.setPositiveButton(R.string.rmm_rate, this)
					.setNeutralButton(R.string.rmm_not_now, this)
					.setNegativeButton(R.string.rmm_never, this)
					.create();
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREFS_NAME, 0).edit();
			// Not now resets the count and time, and KEY_NOT_NOW makes run use the next-prompt
			// minimums from then on.
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				// Not now: the count starts again, up to the next minimums
				editor.putInt(KEY_LAUNCH_COUNT, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
						.putBoolean(KEY_NOT_NOW, true);
			} else {
				// Both rate and never end the prompts for good; only rate also opens the store
				// page.
				editor.putBoolean(KEY_DONT_SHOW_AGAIN, true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					LinkesHelper.openAppInPlayStore(getActivity(), getActivity().getPackageName());
				}
			}
			// One commit for whichever branch ran.
			editor.commit();
		}
		
	}
	
}
