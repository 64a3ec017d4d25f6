/*
 * Counts elapsed game time as hours, minutes and seconds in a shared singleton and shows it in
 * three TextViews of the current activity. Each getInstance call rebinds those views to the passed
 * activity, optionally zeroes the counters, and replaces any running timer with a new one that
 * ticks once a second. pause and resume only stop and restart the counting; the timer keeps
 * posting view updates while paused.
 */
package com.syvovo.jigsaw.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.syvovo.jigsaw.R;

import java.util.Timer;
import java.util.TimerTask;

public class GameTimeManager {

	/**
	 * Written on the Timer's background thread and read on the UI thread when the views are
	 * refreshed.
	 */
	public int mHours = 0, mMinutes = 0, mSeconds = 0;

	private static GameTimeManager instance;
	public Timer mGameTimer = null;
	public TimerTask mRefreshTimeTask;
	private TextView mTextViewHours, mTextViewMinutes,
			mTextViewSeconds;
	private boolean mPaused = false;

	private GameTimeManager() {
	}

	/**
	 * context must be an Activity holding the three time views, since they are looked up on it and
	 * each tick posts through it.
	 */
	public static GameTimeManager getInstance(Context context,
			Boolean restartTimer) {
		if (instance == null) {
			instance = new GameTimeManager();
		}

		Activity activity = (Activity) context;
		instance.mTextViewHours = (TextView) activity
				.findViewById(R.id.textViewHoursValue);
		instance.mTextViewMinutes = (TextView) activity
				.findViewById(R.id.textViewMinutesValue);
		instance.mTextViewSeconds = (TextView) activity
				.findViewById(R.id.textViewSecondsValue);
		instance.init(restartTimer);

		return instance;
	}

	private void init(Boolean restartTimer) {

		// With restartTimer false the counters keep their values, so a rebound screen carries on
		// from the same time.
		if (restartTimer) {
			mHours = 0;
			mMinutes = 0;
			mSeconds = 0;
		}

		// A new Timer is created on each call, and the earlier Timer is cancelled with its task.
		if (instance.mGameTimer != null)
			instance.mGameTimer.cancel();
		instance.mGameTimer = new Timer();
		if (instance.mRefreshTimeTask != null)
			instance.mRefreshTimeTask.cancel();
		instance.mRefreshTimeTask = getNewTimerTask();
		instance.mGameTimer
				.schedule(instance.mRefreshTimeTask, 0L, 1000L);
	}
	
	public void pause() {
		mPaused = true;
	}
	
	public void resume() {
		mPaused = false;
	}
	
	private TimerTask getNewTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (!mPaused) {
					// Seconds run 1 to 60 and wrap to 1; e.g. 0:0:60 becomes 0:1:1 on the next tick,
					// and 0:59:60 becomes 1:0:1.
					if (mSeconds == 60) {
						mSeconds = 1;
						mMinutes += 1;
					} else {
						mSeconds += 1;
					}
					if (mMinutes == 60) {
						mMinutes = 0;
						mHours += 1;
					}
				}
				Runnable viewUpdater = new Runnable() {
					@Override
					public void run() {
						mTextViewHours.setText(String.valueOf(mHours));
						mTextViewMinutes.setText(String.valueOf(mMinutes));
						mTextViewSeconds.setText(String.valueOf(mSeconds));
					}
				};
				// The tick runs on the Timer's thread, so view changes are posted to the UI thread
				// via the views' activity.
				UiManager.runOnUIThread(mTextViewHours.getContext(), viewUpdater);
			}
		};
	}
}
