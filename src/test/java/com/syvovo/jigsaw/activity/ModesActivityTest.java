/*
 * Starts the launcher activity, which must be ModesActivity, and checks its six mode buttons, the
 * strip of other apps in a HorizontalListView, and the two ways the screen opens store pages. What
 * the strip lists depends on which packages the shadow PackageManager reports as installed, and
 * the strip is tapped through real touch events so HorizontalListView's gesture handling is
 * exercised.
 */
package com.syvovo.jigsaw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.syvovo.jigsaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import view.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {

	private ModesActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.syvovo.jigsaw");
		// Fails early if the manifest names another launcher activity.
		assertEquals(ModesActivity.class.getName(), launch.getComponent().getClassName());
		ModesActivity activity = Robolectric.buildActivity(ModesActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void assertStoreIntent(String packageName, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}

	@Test
	public void menuShowsSixModesAndAModeOpensThePictures() {
		ModesActivity activity = start();
		int[] modes = { R.id.btnEasy, R.id.btnMedium, R.id.btnHard, R.id.btnXHard, R.id.btnXXHard, R.id.btnXXXHard };
		for (int id : modes) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		activity.findViewById(R.id.btnHard).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageSelectorActivity.class.getName(), next.getComponent().getClassName());
		// The mode is passed under its button's name.
		assertEquals("Hard", next.getStringExtra("mode"));
	}

	@Test
	public void stripLeavesOutThisAppAndInstalledApps() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.sudoku";
		// Registers an installed package so LinkesHelper.isAppInstalled finds it and the strip
		// drops it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		HorizontalListView strip = start().findViewById(R.id.hListViewOtherApps);
		// With the sudoku app installed, only the word game is left.
		assertEquals(1, strip.getAdapter().getCount());
		assertEquals("com.example.wordgame", strip.getAdapter().getItem(0));
	}

	@Test
	public void tapOnTheStripOpensThatAppsStorePage() {
		ModesActivity activity = start();
		HorizontalListView strip = activity.findViewById(R.id.hListViewOtherApps);
		// With no extra installs two apps show; the second is tapped.
		assertEquals(2, strip.getChildCount());
		View second = strip.getChildAt(1);
		// Coordinates inside the strip, since the events are dispatched to it directly.
		float x = second.getLeft() + second.getWidth() / 2f, y = second.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point read as a single tap to the GestureDetector.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Position 1 is the sudoku app.
		assertStoreIntent("com.example.sudoku", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		ModesActivity activity = start();
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.rate), View.FIND_VIEWS_WITH_TEXT);
		((Button) found.get(0)).performClick();
		assertStoreIntent("com.syvovo.jigsaw", shadowOf(activity).getNextStartedActivity());
	}
}
