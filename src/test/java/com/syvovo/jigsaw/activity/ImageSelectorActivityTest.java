/*
 * Launches ImageSelectorActivity with a mode and checks that a grid tap starts ImagePuzzle with
 * that mode and a one-based picture number and uses up the interstitial allowance, that the done
 * mark follows the preference key for each picture and mode, and that RateMeMaybe's prompt waits
 * for its minimums and stays away after never.
 */
package com.syvovo.jigsaw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.manager.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

	private ActivityController<ImageSelectorActivity> launch(String mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("imageNum", 0);
		ActivityController<ImageSelectorActivity> controller = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
		// Drains posted work so the grid is filled and any prompt has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static SharedPreferences rateMePrefs() {
		// The same file name RateMeMaybe uses.
		return RuntimeEnvironment.getApplication().getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
	}

	@Test
	public void tapOnAPictureOpensTheBoardAndThrottlesTheInterstitial() throws Exception {
		ImageSelectorActivity activity = launch("Medium").get();
		GridView grid = activity.findViewById(R.id.gridViewImages);
		assertEquals(activity.getResources().getInteger(R.integer.images_count), grid.getAdapter().getCount());

		// A new AdsManager made through its private constructor shows the allowance starts open,
		// so the false below is caused by the tap.
		Constructor<AdsManager> fresh = AdsManager.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		assertTrue(fresh.newInstance().isItLegalToRequestInterstitialAd());

		grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePuzzle.class.getName(), next.getComponent().getClassName());
		assertEquals("Medium", next.getStringExtra("mode"));
		// Grid position 1 opens picture 2.
		assertEquals(2, next.getIntExtra("imageNum", 0));
		assertFalse(AdsManager.getInstance().isItLegalToRequestInterstitialAd());
	}

	@Test
	public void doneMarkShowsOnSolvedPicturesOnly() {
		// Marks picture 3 solved on Hard, which sits at grid position 2.
		RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).edit()
				.putBoolean("Imgv23modeHard", true).commit();
		GridView grid = launch("Hard").get().findViewById(R.id.gridViewImages);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is made fresh, so no recycled view is checked.
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.imageViewDone).getVisibility());
		}
	}

	@Test
	public void ratePromptWaitsForItsMinimumsAndNeverStops() {
		// Preferences persist across launches within a test, so these calls count three launches.
		launch("Easy");
		launch("Easy");
		launch("Easy");
		// three launches, but not yet three days
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Backdating first_launch by three days meets the day minimum on the fourth launch.
		rateMePrefs().edit().putLong("first_launch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
		launch("Easy");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
		// Never sets dont_show_again, so the next run returns before counting.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Clears the recorded dialog so any new prompt would be seen.
		ShadowAlertDialog.reset();
		launch("Easy");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
