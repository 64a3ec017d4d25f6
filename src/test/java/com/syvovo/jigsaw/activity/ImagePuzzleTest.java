/*
 * Drives ImagePuzzle through real touch, key and click dispatch under Robolectric and checks it
 * through package-visible fields: positions maps each tile tag to its slot, mFLayoutPuzzle holds
 * the tiles and mViewsCount is the side length. Helpers open a board with a mode and picture
 * number, find tiles by their string tag, drag them with synthesized down, move and up events, and
 * advance the paused main looper with idleFor so delayed posts run. Tests that save or solve rely
 * on the application's default preferences within the test, so the order of their steps matters.
 */
package com.syvovo.jigsaw.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.manager.GameTimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePuzzleTest {

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time, so delayed posts due in that span
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the board as ImageSelectorActivity does; the window gets focus, as on a device. */
	private static ImagePuzzle open(String mode, int imageNum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePuzzle.class);
		intent.putExtra("mode", mode);
		intent.putExtra("imageNum", imageNum);
		ActivityController<ImagePuzzle> controller = Robolectric.buildActivity(ImagePuzzle.class, intent).setup();
		controller.windowFocusChanged(true);
		idle(100);
		return controller.get();
	}

	private static View tile(ImagePuzzle puzzle, int tag) {
		// Each tile's tag is its index as a string.
		return puzzle.mFLayoutPuzzle.findViewWithTag(String.valueOf(tag));
	}

	/** The tag of the tile that stands in the given slot. */
	private static int tagAt(ImagePuzzle puzzle, int slot) {
		// Inverse of positions: a linear search, at most 64 tiles on the largest board.
		for (int tag = 0; tag < puzzle.positions.length; tag++) {
			if (puzzle.positions[tag] == slot)
				return tag;
		}
		throw new AssertionError("no tile in slot " + slot);
	}

	/**
	 * A finger drag: down near the tile's lower left corner, clear of the pause button above the
	 * board, then a move that centres the tile at (x, y) of the board, and up there.
	 */
	private static void drag(ImagePuzzle puzzle, View tile, int x, int y) {
		int[] at = new int[2];
		tile.getLocationInWindow(at);
		// Example: a 100 px tall tile at window (40, 200) is pressed at (42, 298).
		gesture(puzzle, at[0] + 2, at[1] + tile.getHeight() - 2, x, y);
	}

	/** Down at (downX, downY) of the window, then a move to (x, y) of the board, and up there. */
	private static void gesture(ImagePuzzle puzzle, float downX, float downY, int x, int y) {
		long now = SystemClock.uptimeMillis();
		puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, downY, 0));
		// Board coordinates become event coordinates by adding the board's left and top.
		float eventX = x + puzzle.mFLayoutPuzzle.getLeft(), eventY = y + puzzle.mFLayoutPuzzle.getTop();
		puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, eventX, eventY, 0));
		// Idling between move and up lets the move be handled before the drop.
		idle(20);
		puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, eventX, eventY, 0));
		idle(20);
	}

	private static void dragOnto(ImagePuzzle puzzle, View tile, View target) {
		drag(puzzle, tile, target.getLeft() + target.getWidth() / 2, target.getTop() + target.getHeight() / 2);
	}

	/** Every tile stands where its entry in positions says. */
	private static void assertBoardMatchesPositions(ImagePuzzle puzzle) {
		int n = puzzle.mViewsCount;
		for (int tag = 0; tag < n * n; tag++) {
			View tile = tile(puzzle, tag);
			int slot = puzzle.positions[tag];
			// Example on a 3x3 board: slot 5 is column 2, row 1, so the tile's left is two tile
			// widths and its top one tile height.
			assertEquals(slot % n * tile.getWidth(), tile.getLeft());
			assertEquals(slot / n * tile.getHeight(), tile.getTop());
		}
	}

	private static void solve(ImagePuzzle puzzle) {
		// Each pass drags the tile tagged slot onto whatever stands in that slot; earlier slots
		// already hold their own tiles, so later swaps never disturb them.
		for (int slot = 0; slot < puzzle.positions.length; slot++) {
			if (puzzle.positions[slot] != slot)
				dragOnto(puzzle, tile(puzzle, slot), tile(puzzle, tagAt(puzzle, slot)));
		}
	}

	private static void click(ImagePuzzle puzzle, int textId) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds the button by the text of the given string resource and takes the first match.
		puzzle.getWindow().getDecorView().findViewsWithText(found, puzzle.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		((Button) found.get(0)).performClick();
		idle(500);
	}

	private static void tapPause(ImagePuzzle puzzle) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are relative to the pause view, since the events go straight to it.
		puzzle.mImageViewPause.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		puzzle.mImageViewPause.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(500);
	}

	private static void pressBack(ImagePuzzle puzzle) {
		puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(500);
	}

	/**
	 * True when every slot from 0 to length - 1 appears exactly once.
	 */
	private static boolean isPermutation(int[] positions) {
		boolean[] seen = new boolean[positions.length];
		for (int slot : positions) {
			if (slot < 0 || slot >= positions.length || seen[slot])
				return false;
			seen[slot] = true;
		}
		return true;
	}

	private static boolean isSolved(int[] positions) {
		for (int i = 0; i < positions.length; i++) {
			if (positions[i] != i)
				return false;
		}
		return true;
	}

	@Test
	public void boardIsCutByModeAndShuffled() {
		String[] modes = { "Easy", "Medium", "Hard", "XHard", "XXHard", "XXXHard" };
		for (int i = 0; i < modes.length; i++) {
			ImagePuzzle puzzle = open(modes[i], 1);
			// Mode index 0 is a 3x3 board, so Easy has 9 tiles and XXXHard 64.
			int n = i + 3;
			assertEquals(n * n, puzzle.mFLayoutPuzzle.getChildCount());
			assertTrue(isPermutation(puzzle.positions));
			assertFalse(isSolved(puzzle.positions));
			assertBoardMatchesPositions(puzzle);
		}
	}

	@Test
	public void dragSwapsTwoTilesOrGoesBack() {
		ImagePuzzle puzzle = open("Easy", 1);
		View a = tile(puzzle, tagAt(puzzle, 0)), b = tile(puzzle, tagAt(puzzle, 8));
		int slotA = puzzle.positions[tagAt(puzzle, 0)];
		dragOnto(puzzle, a, b);
		// a, which stood in slot 0, is now in slot 8, and b has taken a's old slot.
		assertEquals(8, puzzle.positions[Integer.parseInt(a.getTag().toString())]);
		assertEquals(slotA, puzzle.positions[Integer.parseInt(b.getTag().toString())]);
		assertBoardMatchesPositions(puzzle);

		int[] before = puzzle.positions.clone();
		// A drop to the right of the board swaps nothing and the tile goes back.
		drag(puzzle, b, puzzle.mFLayoutPuzzle.getWidth() + b.getWidth(), puzzle.mFLayoutPuzzle.getHeight() / 2);
		assertArrayEquals(before, puzzle.positions);
		assertBoardMatchesPositions(puzzle);

		// a touch that starts on no tile and ends on one drags nothing
		gesture(puzzle, puzzle.mFLayoutPuzzle.getRight() + b.getWidth(), puzzle.mFLayoutPuzzle.getTop() + 2, a.getLeft() + 5, a.getTop() + 5);
		assertArrayEquals(before, puzzle.positions);
		assertBoardMatchesPositions(puzzle);
	}

	@Test
	public void tilesWhoseIdsClashStillSwap() {
		// On Hard, row 0 column 4 and row 2 column 0 both get the id 256
		ImagePuzzle puzzle = open("Hard", 2);
		View a = tile(puzzle, 4), b = tile(puzzle, 10);
		// Confirms the clash first, so the swap below shows tiles are told apart by tag, not by
		// id.
		assertEquals(a.getId(), b.getId());
		int slotA = puzzle.positions[4], slotB = puzzle.positions[10];
		dragOnto(puzzle, a, b);
		assertEquals(slotB, puzzle.positions[4]);
		assertEquals(slotA, puzzle.positions[10]);
	}

	@Test
	public void puttingEveryTileHomeSolvesThePuzzle() {
		ImagePuzzle puzzle = open("Easy", 3);
		// Saving and reopening makes the board solved below a continued game.
		tapPause(puzzle);
		click(puzzle, R.string.exit_and_save);
		puzzle = open("Easy", 3);
		click(puzzle, R.string.continue_game);
		solve(puzzle);
		assertTrue(isSolved(puzzle.positions));
		assertEquals(puzzle.getString(R.string.congratulations), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.linearLayoutOptions).getVisibility());
		// The key for picture 3 in Easy, the same key ImageAdapter reads for its done mark.
		assertTrue(puzzle.getApplicationContext().getSharedPreferences((String) null, 0).getBoolean("Imgv23modeEasy", false));

		// the solved game is not offered to continue
		tapPause(puzzle);
		click(puzzle, R.string.exit_and_save);
		// findViewById gives null, so the resume panel is absent rather than hidden.
		assertEquals(null, open("Easy", 3).findViewById(R.id.frameLayoutResumeOptions));
	}

	@Test
	public void pauseButtonAndBackKeyPauseAndResumeTheClock() throws Exception {
		ImagePuzzle puzzle = open("Easy", 1);
		View panel = puzzle.findViewById(R.id.relativeLayoutPausePanel);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		tapPause(puzzle);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The clock instance the board is running.
		GameTimeManager clock = GameTimeManager.getInstance(puzzle, false);
		int seconds = clock.mSeconds;
		// A real sleep: the clock is checked across wall time, not the looper's clock.
		Thread.sleep(1500);
		assertEquals(seconds, clock.mSeconds);

		// Back on the paused board resumes; back again on the running board pauses.
		pressBack(puzzle);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		Thread.sleep(1500);
		assertTrue(clock.mSeconds > seconds);

		pressBack(puzzle);
		assertEquals(View.VISIBLE, panel.getVisibility());
		tapPause(puzzle);
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void saveAndExitThenContinueOrStartNew() {
		ImagePuzzle puzzle = open("Hard", 1);
		dragOnto(puzzle, tile(puzzle, tagAt(puzzle, 0)), tile(puzzle, tagAt(puzzle, 6)));
		GameTimeManager clock = GameTimeManager.getInstance(puzzle, false);
		// Values to be found again after continue.
		clock.mHours = 2;
		clock.mMinutes = 7;
		clock.mSeconds = 10;
		int[] saved = puzzle.positions.clone();
		tapPause(puzzle);
		click(puzzle, R.string.exit_and_save);
		assertTrue(puzzle.isFinishing());

		ImagePuzzle again = open("Hard", 1);
		assertEquals(View.VISIBLE, again.findViewById(R.id.frameLayoutResumeOptions).getVisibility());
		click(again, R.string.continue_game);
		assertEquals(View.GONE, again.findViewById(R.id.frameLayoutResumeOptions).getVisibility());
		assertArrayEquals(saved, again.positions);
		assertBoardMatchesPositions(again);
		// Hours and minutes must survive the save; seconds are not compared.
		clock = GameTimeManager.getInstance(again, false);
		assertEquals(2, clock.mHours);
		assertEquals(7, clock.mMinutes);

		ImagePuzzle fresh = open("Hard", 1);
		click(fresh, R.string.new_game);
		// New game removes the saved tile entries, here tile 0 of picture 1 in Hard.
		assertFalse(fresh.getApplicationContext().getSharedPreferences((String) null, 0).contains("Imgv21modeHardtile0"));
		assertFalse(isSolved(fresh.positions));
		assertBoardMatchesPositions(fresh);
	}

	@Test
	public void resetShufflesAgainAndResumes() {
		ImagePuzzle puzzle = open("Medium", 2);
		solve(puzzle);
		tapPause(puzzle);
		int[] before = puzzle.positions.clone();
		// Reset from a solved board must give a different permutation and close the pause panel.
		click(puzzle, R.string.reset);
		assertFalse(Arrays.equals(before, puzzle.positions));
		assertTrue(isPermutation(puzzle.positions));
		assertBoardMatchesPositions(puzzle);
		assertEquals(View.INVISIBLE, puzzle.findViewById(R.id.relativeLayoutPausePanel).getVisibility());

		// a drop on the corner where the solved board had its check mark swaps with the tile there
		View a = tile(puzzle, tagAt(puzzle, 0));
		// On a 4x4 board, a sixteenth in from the left and bottom edges is column 0, row 3, which
		// is slot 12.
		drag(puzzle, a, puzzle.mFLayoutPuzzle.getWidth() / 16, puzzle.mFLayoutPuzzle.getHeight() * 15 / 16);
		assertEquals(12, puzzle.positions[Integer.parseInt(a.getTag().toString())]);
		assertBoardMatchesPositions(puzzle);
	}

	@Test
	public void savedAndSharedPictureGoesToTheAppsFolder() {
		ImagePuzzle puzzle = open("Easy", 2);
		File folder = new File(Environment.getExternalStorageDirectory(), puzzle.getString(R.string.app_name));
		// the options show once the picture is whole
		puzzle.findViewById(R.id.linearLayoutOptions).setVisibility(View.VISIBLE);
		click(puzzle, R.string.save_image);
		// Picture 2 is saved as 2.jpg in a folder named after the app in external storage.
		assertTrue(new File(folder, "2.jpg").length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(folder.getPath()));

		click(puzzle, R.string.share_image);
		// Share goes through a chooser wrapping an ACTION_SEND that carries the saved file's URI.
		Intent chooser = shadowOf(puzzle).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(new File(folder, "2.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
