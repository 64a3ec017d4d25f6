/*
 * Runs one jigsaw game: it slices a chosen asset image into an N by N grid of ImageView tiles,
 * shuffles them, and lets the player drag a tile onto another to swap their places until every
 * tile is home. The int array positions, indexed by tile tag, holds the grid slot each tile
 * occupies; drags, shuffles and loads all keep it in step with the tiles' layout params, and
 * checkIsFinished declares a win when every entry equals its index. Tiles are built only when the
 * window first gains focus, since their sizes come from the measured background frame; before
 * that, onCreate decides whether a saved game for this image and mode exists and, if so, shows a
 * continue or new-game choice. Progress and the timer's hours, minutes and seconds are kept in
 * shared preferences under keys built from image number and mode, and a pause panel, opened by the
 * pause button or Back, stops the timer and slides into view.
 */
package com.syvovo.jigsaw.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.manager.AdsManager;
import com.syvovo.jigsaw.manager.AnalyticsManager;
import com.syvovo.jigsaw.manager.GameTimeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePuzzle extends Activity {

	/**
	 * Wall-clock start in milliseconds, set by startPlaying; recordDone turns the gap to the win
	 * into whole seconds for the analytics event, separate from the GameTimeManager clock that is
	 * saved with the game.
	 */
	private long mStartTime;
	private int mTime;
	/**
	 * Counts completed swaps only; a drop that sends a tile back to its place does not add to it.
	 */
	private int mMoves = 0;
	private int mImageNum;
	ModesActivity.Mode mMode;
	/**
	 * Bounds of the dragged tile when the finger went down, so it can be sent back there or given
	 * to the tile it swaps with.
	 */
	Rect mActiveViewRect;
	/**
	 * Tile under the current drag, set by onTouchListener and cleared in onTouchUp; while it is
	 * null, activity touches do nothing to the board.
	 */
	View mActiveView = null;
	
	FrameLayout mFLayoutPuzzle;
	FrameLayout mFLayoutBackground;
	/**
	 * Once true, onTouchEvent ignores drags and saveGame writes nothing; resetGame sets it back.
	 */
	private boolean isFinished = false;
	Bitmap mImage;
	/**
	 * positions[tag] is the grid slot, counted row by row, where the tile with that tag now sits;
	 * the board is solved when positions[i] == i for every i.
	 */
	int positions[];
	/**
	 * Tiles per row and per column; onCreate sets it from the mode, and it stays 3 when the mode
	 * matches none of the listed ones.
	 */
	int mViewsCount = 3;
	private boolean mGameStarted = true;
	/**
	 * Pause-button touches with fewer ACTION_MOVE events than this count as a click; more than
	 * this start a horizontal drag of the button.
	 */
	protected static final int CLICK_MOVES_LIMIT = 6;
	
	ImageView mImageViewPause;
	ImageView mImageViewHelp;
	RelativeLayout mRLayoutPauseItems;
	RelativeLayout mRLayoutPausePanel;
	TextView mTextViewHours;
	TextView mTextViewMinutes;
	TextView mTextViewSeconds;
	
	/**
	 * ACTION_MOVE events seen on the pause button since its last release.
	 */
	private int mNumberOfMoves = 0;
	private Boolean mIsPaused = false;
	FrameLayout mFLayoutResumeOptions;
	/**
	 * True while a saved game may be resumed; onWindowFocusChanged shuffles the fresh tiles only
	 * when it is false.
	 */
	private boolean mCanContinue = true;
	/**
	 * Cleared while the pause panel's slide animation runs and set again at its end, so Back
	 * cannot start a second toggle midway.
	 */
	private boolean mCanPause = true;
	AdView mAdView;
	
	// Register an OnTouchListener for each view in the layout
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Only records which tile was touched; returning false leaves the touch unconsumed so the
		// activity's onTouchEvent can go on to move that tile.
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent me) {
			if (mGameStarted) {
				mActiveView = view;
			}
			return false;
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// The ad SDK is started and an interstitial cached before the layout is set, so
		// onGamePaused has one ready to show.
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.onCreate(this);
		Chartboost.cacheInterstitial("Default");

		// Content must be set before the findViewById calls below.
		setContentView(R.layout.activity_puzzle);
		mFLayoutBackground = (FrameLayout) findViewById(R.id.framelayout_background);
		// The win-time clock starts here, before the saved-game check, so a resumed game's
		// analytics time counts from this launch.
		startPlaying();

		Bundle extras = getIntent().getExtras();
		// The "mode" extra must hold the name of a Mode constant; valueOf rejects anything else.
		mMode = ModesActivity.Mode.valueOf(extras.get("mode").toString());
		mImageNum = extras.getInt("imageNum");
		mImage = ImageSelectorActivity.getImageFromAssets(this, mImageNum, "images");
		
		// Setup the difficulty
		if (mMode == ModesActivity.Mode.Easy) {
			mViewsCount = 3;
		} else if (mMode == ModesActivity.Mode.Medium) {
			mViewsCount = 4;
		} else if (mMode == ModesActivity.Mode.Hard) {
			mViewsCount = 5;
		} else	if (mMode == ModesActivity.Mode.XHard) {
			mViewsCount = 6;
		} else	if (mMode == ModesActivity.Mode.XXHard) {
			mViewsCount = 7;
		} else	if (mMode == ModesActivity.Mode.XXXHard) {
			mViewsCount = 8;
		}
		
		// One slot per tile, for example 16 for Medium's 4 by 4 grid.
		positions = new int[mViewsCount * mViewsCount];
		initializeAnalytics();

		 mRLayoutPauseItems = (RelativeLayout) findViewById(R.id.relativeLayoutPause);
		 mImageViewPause = (ImageView) findViewById(R.id.imageViewPause);
		 mRLayoutPausePanel =  (RelativeLayout) findViewById(R.id.relativeLayoutPausePanel);
		 mTextViewHours = (TextView) findViewById(R.id.textViewHoursValue);
		 mTextViewMinutes = (TextView) findViewById(R.id.textViewMinutesValue);
		 mTextViewSeconds = (TextView) findViewById(R.id.textViewSecondsValue);
		 mImageViewHelp = (ImageView) findViewById(R.id.imageViewHelp);
		 mAdView = (AdView) findViewById(R.id.adViewBanner);
		 // Needs mImage, loaded above, for the help image, and the pause views just found.
		 setupPausePanel();

		 //*** SHOW CONTINUE DIALOG ***
			SharedPreferences settings = getApplicationContext().getSharedPreferences((String) null, 0);
			// Only the first tile's key is tested as a marker that a game was saved; for image 3
			// in Easy the key is "Imgv23modeEasytile0".
			String IdentityString = "Imgv2" + mImageNum + "mode"
					+ mMode.toString() + "tile" + 0;
			if (settings.contains(IdentityString)) {
				// mCanContinue stays true here, so the tiles drawn later are left in order until
				// the player picks resume or new game.
				showContinueDialog();				
			} else {
				// No save: the tiles will be shuffled when first drawn, and the timer is obtained
				// with true and then started at once.
				mCanContinue = false;
				GameTimeManager.getInstance(this, true);
				GameTimeManager.getInstance(this, false).resume();			
			}
	
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		Chartboost.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		Chartboost.onResume(this);
	}


	@Override
    public void onPause() {
        super.onPause();

        Chartboost.onPause(this);
    }

    
    
	/**
	 * Bound to a button of the resume layout: discards the save, shuffles the already drawn tiles
	 * and starts the timer the same way as a game without a save.
	 */
	public void newGame (View view) {
		mCanContinue = false;
		deleteSavedGame();
		randomizeViews();
		mFLayoutResumeOptions.setVisibility(View.GONE);
		GameTimeManager.getInstance(this, true);
		GameTimeManager.getInstance(this, false).resume();

	}
	
	
	/**
	 * Bound to the resume layout: loadGame restores tile slots and the saved hours, minutes and
	 * seconds before the timer resumes from them.
	 */
	public void resume (View view) {
		mCanContinue = true;

		loadGame();
		mFLayoutResumeOptions.setVisibility(View.GONE);
		GameTimeManager.getInstance(this, false);
		GameTimeManager.getInstance(this, false).resume();

	}
	
	/**
	 * Removes only the tile keys; the three time keys written by saveGame stay, but without the
	 * first tile key onCreate no longer offers to continue.
	 */
	private void deleteSavedGame() {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences((String) null, 0);
		SharedPreferences.Editor editor = settings.edit();
		String IdentityString;
		for (int i=0; i<mViewsCount*mViewsCount; i++) {
			IdentityString = "Imgv2" + mImageNum + "mode"
					+ mMode.toString() + "tile" + i;
			editor.remove(IdentityString);
		}
		
		// commit writes synchronously, so the removal is stored before the board is shuffled or
		// the next visit reads the preferences.
		editor.commit();
	}

	/**
	 * Inflates the resume choice into the background frame; mFLayoutResumeOptions stays null when
	 * no save exists, which onBackPressed checks.
	 */
	private void showContinueDialog() {
		LayoutInflater l = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		l.inflate(R.layout.layout_resume, mFLayoutBackground);
		mFLayoutResumeOptions = (FrameLayout) findViewById(R.id.frameLayoutResumeOptions);
	}

	private void setupPausePanel() {
		 AdsManager.getInstance().isItLegalToRequestBannerAd();
		 mImageViewHelp.setImageBitmap(mImage);
		 
		 // Posted so it runs after layout, when heights are known; the zero-duration animation
		 // lifts the pause items by their height less the button's height, leaving only the button
		 // strip in view. Example: items 600 px and button 80 px give an offset of -520.
		 mRLayoutPauseItems.post(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator animation = ObjectAnimator.ofFloat(mRLayoutPauseItems, "translationY", 0f, -mRLayoutPauseItems.getHeight()+mImageViewPause.getHeight());
					animation.setDuration(0);
					animation.start();
				}
			});

		 mImageViewPause.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				// While pressed the button shows pause artwork if the panel is closed and resume
				// hover artwork if it is open; setSuitablePauseButtonImage restores the resting
				// image on release.
				if (mRLayoutPausePanel.getVisibility() == View.INVISIBLE) {
					mImageViewPause.setImageResource(R.drawable.pause_button);
				} else {
					mImageViewPause.setImageResource(R.drawable.resume_button_hover);
				}
				if(me.getAction() == MotionEvent.ACTION_MOVE) {
                    pauseButtonMove(me);

				}
				if(me.getAction() == MotionEvent.ACTION_UP) {
					releasePauseButtonClick();
					setSuitablePauseButtonImage();

				}
				// Consumes every event so ACTION_MOVE and ACTION_UP keep arriving here.
				return true;
			}
			

			private void releasePauseButtonClick(){
				// A touch with at most 5 moves toggles the panel; exactly 6 moves neither toggles
				// nor drags. The counter resets on every release.
				if(mNumberOfMoves<CLICK_MOVES_LIMIT) {
					Log.d("onTouch", "Click");
					if (mRLayoutPausePanel.getVisibility() == View.INVISIBLE) {
						onGameEventsChange.onGamePaused();
					} else {
						onGameEventsChange.onGameResumed();
					}
				}
				mNumberOfMoves = 0;
			}

            private void pauseButtonMove(MotionEvent me) {
                mNumberOfMoves++;
                Log.d("onTouch", "Move");

                // The button follows the finger on x only, centred on it, and only while both its
                // edges stay inside the background frame; with an 80 px button and a 1080 px
                // frame, raw x must lie strictly between 40 and 1040.
                if(mNumberOfMoves> CLICK_MOVES_LIMIT &&
                        (int) me.getRawX() - mImageViewPause.getWidth()/2  > 0 &&
                        (int) me.getRawX() + mImageViewPause.getWidth()/2 < mFLayoutBackground.getWidth()) {
                    mImageViewPause.setX((int) me.getRawX() - mImageViewPause.getWidth()/2);
                }
            }
        });

	}
	
	private void setSuitablePauseButtonImage () {
		// Resting image: resume artwork while the panel is shown, the translucent pause artwork
		// while it is hidden.
		if (mRLayoutPausePanel.getVisibility() != View.INVISIBLE){
			mImageViewPause.setImageResource(R.drawable.resume_button_normal);
		} else {
            mImageViewPause.setImageResource(R.drawable.pause_button_alpha);
		}
	}
	
	private void startPlaying() {
		mGameStarted = true;
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		// Releases the full image's pixels; the field is nulled so nothing later reaches the
		// recycled bitmap.
		mImage.recycle();
		mImage = null;
		super.onDestroy();
		Chartboost.onDestroy(this);
	}

	private void initializeAnalytics(){
		Tracker t = AnalyticsManager.getInstance(this).getTracker(
				AnalyticsManager.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(getResources().getString(R.string.app_name));

		t.enableAdvertisingIdCollection(true);
		t.enableAutoActivityTracking(true);
	}

	@Override
	protected void onStop() {
		// Reports the stop to analytics before the superclass call.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
		Chartboost.onStop(this);
	}

	public void drawImageViews() {
		mFLayoutPuzzle = (FrameLayout) findViewById(R.id.framelayout_puzzle);
		
		// Absolute gap between image and frame size on each axis; the axis with the larger gap
		// keeps the frame's size and the other is scaled by the image's aspect ratio.
		int diffWidth = Math.max(mImage.getWidth(), mFLayoutBackground.getWidth()) - Math.min(mImage.getWidth(),mFLayoutBackground.getWidth());
		int diffHeight = Math.max(mImage.getHeight(), mFLayoutBackground.getHeight()) - Math.min(mImage.getHeight(),mFLayoutBackground.getHeight());			
		
		int imageWidth = mImage.getWidth();
		int imageHeight = mImage.getHeight();
		float imageFactoring = (float) imageWidth/imageHeight;
		// Leaves a margin of 10% of width and 1.8% of height. Example: frame 1000 by 1600 and
		// image 800 by 600 give gaps 200 and 1000 and usable 900 by 1572, so width is kept: 900
		// wide and (int)(900 * 0.75) = 675 high.
		int backgroundWidth = mFLayoutBackground.getWidth()-(int)(0.1*mFLayoutBackground.getWidth());
		int backgroundHeight = mFLayoutBackground.getHeight()-(int)(0.018*mFLayoutBackground.getHeight());				
		int puzzleWidth = backgroundWidth;
		int puzzleHeight = backgroundHeight;
		if(diffWidth<diffHeight){
			puzzleHeight = (int) (puzzleWidth*(1f/imageFactoring));
		} else {
			puzzleWidth = (int) (puzzleHeight*(imageFactoring));
		}
		
		FrameLayout.LayoutParams puzzleParams = (FrameLayout.LayoutParams) mFLayoutPuzzle.getLayoutParams();
		puzzleParams.width = puzzleWidth;
		puzzleParams.height = puzzleHeight;
		puzzleParams.gravity = Gravity.CENTER;

		// Integer division drops remainder pixels; in the example, Easy gives 300 by 225 views
		// showing 266 by 200 slices, so the image's last 2 pixel columns are never shown.
		int sizeOfViewWidth = puzzleWidth / mViewsCount;
		int sizeOfViewHeight = puzzleHeight / mViewsCount;
		int sizeOfImageWidth = imageWidth / mViewsCount;
		int sizeOfImageHeight = imageHeight / mViewsCount;
		ImageView imageViewTile;
		for (int i = 0; i < mViewsCount; i++) {
			for (int j = 0; j < mViewsCount; j++) {
				
				// Tiles are added in tag order, so child index i of the puzzle frame starts out as
				// the tile tagged i, which reorderTiles relies on.
				imageViewTile = new ImageView(this);

				// We set the image for each row and column

				int tag = mViewsCount * i + j;
				// The tag is the tile's home slot at row i, column j; onTouchUp and randomizeViews
				// parse it back to index positions.
				positions[tag] = tag;
				imageViewTile.setTag(String.valueOf(tag));
				// These ids repeat from Hard up; onTouchUp leaves the dragged view out by reference.
				imageViewTile.setId((int) Math.pow(i + 2, j + 4));
				Bitmap tileImage = Bitmap.createBitmap(mImage, j*sizeOfImageWidth, i*sizeOfImageHeight, sizeOfImageWidth, sizeOfImageHeight);
				imageViewTile.setImageBitmap(tileImage);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						sizeOfViewWidth, sizeOfViewHeight);
				// Home placement is by margins from the top left of the puzzle frame, so moving a
				// tile means changing its margins.
				if (j != 0) {
					params.leftMargin = sizeOfViewWidth * j;
				}
				if (i != 0) {
					params.topMargin = sizeOfViewHeight * i;
				}
				params.gravity = Gravity.TOP;
				imageViewTile.setLayoutParams(params);
				imageViewTile.setScaleType(ImageView.ScaleType.FIT_XY);

			
				//Add the view to the layout and add a onTouch listener
				mFLayoutPuzzle.addView(imageViewTile);
				imageViewTile.setOnTouchListener(onTouchListener);
			}

		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// when game is done the touch has no effect
		if (isFinished) {
			return super.onTouchEvent(event);
		}

		// No tile has been touched since the last drop, so there is nothing to drag.
		if (mActiveView == null) {
			return super.onTouchEvent(event);
		} else {

			// We have to move the view in the current position of our finger
			// we will set the params of the new view at this moment.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// save the original position
				mActiveViewRect = new Rect(mActiveView.getLeft(),
						mActiveView.getTop(), mActiveView.getRight(),
						mActiveView.getBottom());
				// Draws the dragged tile above the others; bringToFront also moves it to the end
				// of the frame's child list.
				mActiveView.bringToFront();
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					mActiveView.getWidth(), mActiveView.getHeight());
			// Centres the tile on the finger, shifted by the puzzle frame's offset. Example:
			// finger x 500, tile width 300 and frame left 50 give a left margin of 300.
			params.leftMargin = (int) event.getX() - params.width / 2
					- this.mFLayoutPuzzle.getLeft();
			params.topMargin = (int) event.getY() - params.height / 2
					- this.mFLayoutPuzzle.getTop();
			params.gravity = Gravity.TOP;
			mActiveView.setLayoutParams(params);

			// Every event, the drop included, first moves the tile; the drop then settles it onto
			// a slot.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				return onTouchUp(event);
			} else {
				return super.onTouchEvent(event);
			}
		}
	}
	
	public void checkIsFinished() {
		boolean isFinished = true;
		// Every entry is checked even after a mismatch; this local flag hides the field of the
		// same name until it is set below.
		for (int i = 0; i < mViewsCount * mViewsCount; i++) {
			if (positions[i] != i) {
				isFinished = false;
			}
		}

		// when the game is done we get the full picture and add a message for
		// the user
		if (isFinished) {
			this.isFinished = true;
						
			// The win is marked, then the tile keys are removed so this board is not offered for
			// continuing.
			recordDone();
			deleteSavedGame();
			CharSequence text = this.getResources().getString(
					R.string.congratulations);
			int duration = Toast.LENGTH_SHORT;
			Toast.makeText(this, text, duration).show();
			
			// An eighth-size view added as the puzzle frame's last child, at the bottom; resetGame
			// removes the last child when the board was solved.
			ImageView checked = new ImageView(this);
			checked.setScaleType(ImageView.ScaleType.FIT_CENTER);
			FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(
					this.mFLayoutPuzzle.getWidth() / 8,
					this.mFLayoutPuzzle.getHeight() / 8);
			checkParams.gravity = Gravity.BOTTOM;
			checked.setLayoutParams(checkParams);
			this.mFLayoutPuzzle.addView(checked);

			// We get visible the options (save or share)
			LinearLayout mLLayoutButtons = (LinearLayout) findViewById(R.id.linearLayoutOptions);
			// Reveals the save and share options.
			mLLayoutButtons.setVisibility(View.VISIBLE);
		}
	}
	
	private void recordDone(){
		SharedPreferences settings = getApplicationContext().getSharedPreferences((String) null, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Without a tile suffix this key marks the image and mode as completed, for example
		// "Imgv23modeEasy" for image 3 in Easy.
		String IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString();


		editor.putBoolean(IdentityString, true);
		editor.commit();
		
		// Example: 95,400 ms since startPlaying gives 95 seconds, as integer division drops the
		// remainder.
		mTime = (int)((System.currentTimeMillis() - mStartTime) / 1000);

		AnalyticsManager.getInstance(this).sendEventToAnalytics(mMode.toString(), "Win", "Image: " + mImageNum + ", Moves: " + mMoves + ", Time: " + mTime);
		
	}

	// When the user end the drag
	private boolean onTouchUp(MotionEvent event) {

		// The dragged view takes the place of the view whose area contains
		// its center; among those, the one whose center is nearest wins
		
		int x1 = mActiveView.getLeft();
		int y1 = mActiveView.getTop();
		int x2 = x1 + mActiveView.getWidth();
		int y2 = y1 + mActiveView.getHeight();
		// Current bounds of the tile where it was dropped, built from its left and top plus its
		// size.
		Rect newActiveViewRect = new Rect(x1, y1, x2, y2);
		
		ArrayList<View> viewWithInter = new ArrayList<View>();
		
		//*** DETERMINE EVERY VIEW THAT INTERCEPT WITH THIS VIEW ***
		for (int i=0; i<mFLayoutPuzzle.getChildCount(); i++) {
			View viewAux = mFLayoutPuzzle.getChildAt(i);
			// The dragged tile always overlaps itself, so it is skipped.
			if (viewAux != mActiveView) {	//always intercept
				int xAux1 = viewAux.getLeft();
				int yAux1 = viewAux.getTop();
				int xAux2 = xAux1 + viewAux.getWidth();
				int yAux2 = yAux1 + viewAux.getHeight();
				Rect viewAuxRec = new Rect(xAux1, yAux1, xAux2, yAux2);
				// A candidate must both overlap and contain the dragged tile's centre, so a drop
				// just past a slot's edge does not swap into it.
				if (Rect.intersects(viewAuxRec, newActiveViewRect)) {
					// condition for let our view with respect to the other
					// view: when the center of our view is intercepting our view
					if (viewAuxRec.contains(newActiveViewRect.centerX(), newActiveViewRect.centerY())) {
						viewWithInter.add(viewAux);
					}
				}
			}
		
		}
		
		// determine which is the view more near to our view from the
		// viewsWithIntersection list
		float minimunDistance = newActiveViewRect.width()*newActiveViewRect.height();
		// The search starts with the tile's area in square pixels as the limit, 67,500 for a 300
		// by 225 tile; a candidate replaces the best so far only when strictly nearer, so ties
		// keep the earlier child.
		View nextView = null;
		Rect nextRect = null;
		for (int i=0; i<viewWithInter.size(); i++) {
			View v = viewWithInter.get(i);
			Rect r = new Rect(v.getLeft(), v.getTop(), v.getLeft()+v.getWidth(), v.getTop()+v.getHeight());
			// Straight-line distance between centres; centres (450, 337) and (450, 300) are 37
			// apart.
			float currDist = getDistanceBet2Points(newActiveViewRect.centerX(), newActiveViewRect.centerY(), r.centerX(), r.centerY());
			if (currDist < minimunDistance) {
				minimunDistance = currDist;
				nextView = v;
				nextRect = r;
			}			
		}

		
		//** SWAP THE VIEW POSITIONS **/
		// if the view is not over any other view it goes back to its
		// original position, otherwise both views are swapped
		if (nextView == null) {
			// The saved left and top serve as margins, since with top gravity a tile's place in
			// the frame comes from its margins.
			FrameLayout.LayoutParams paramsmActive = (FrameLayout.LayoutParams) mActiveView
					.getLayoutParams();
			paramsmActive.leftMargin = mActiveViewRect.left;
			paramsmActive.topMargin = mActiveViewRect.top;
			paramsmActive.gravity = Gravity.TOP;

			mActiveView.setLayoutParams(paramsmActive);
			// mActiveViewRect is kept here and overwritten on the next ACTION_DOWN.
			mActiveView = null;
			return super.onTouchEvent(event);
		} else {
			// setting the new position for the view
			FrameLayout.LayoutParams paramsmActive = (FrameLayout.LayoutParams) mActiveView
					.getLayoutParams();
			paramsmActive.leftMargin = nextRect.left;
			paramsmActive.topMargin = nextRect.top;
			paramsmActive.rightMargin = nextRect.right;
			paramsmActive.bottomMargin = nextRect.bottom;
			paramsmActive.gravity = Gravity.TOP;

			mActiveView.setLayoutParams(paramsmActive);

			// setting the new position for the other view
			FrameLayout.LayoutParams paramsmDesired = (FrameLayout.LayoutParams) nextView
					.getLayoutParams();
			paramsmDesired.leftMargin = mActiveViewRect.left;
			paramsmDesired.topMargin = mActiveViewRect.top;
			paramsmDesired.rightMargin = mActiveViewRect.right;
			paramsmDesired.bottomMargin = mActiveViewRect.bottom;
			paramsmActive.gravity = Gravity.TOP;

			nextView.setLayoutParams(paramsmDesired);

			// we need to update our array with the positions
			int activeNum = Integer.parseInt(mActiveView.getTag().toString());
			int desiredNum = Integer.parseInt(nextView.getTag().toString());

			int tempV = this.positions[activeNum];
			this.positions[activeNum] = this.positions[desiredNum];
			this.positions[desiredNum] = tempV;

			// Checked only after a swap, because only a swap changes positions.
			this.checkIsFinished();
			// Ends the drag, so the next drag needs a tile to be touched again.
			mActiveView = null;
			mActiveViewRect = null;
			mMoves++;
			
			return super.onTouchEvent(event);
		}
	}

	//randomize the puzzle
	private void randomizeViews() {
		// rand falls in 0..childs-1, so the tile tagged childs is never picked by this loop.
		int childs = mFLayoutPuzzle.getChildCount() - 1;
		int rand;
		// Each step swaps the layout params, and with them the screen places, of the tiles tagged
		// i and rand, and swaps their positions entries the same way so the array keeps describing
		// the board.
		for (int i = 0; i < childs; i++) {
			rand = (int) (Math.random() * childs);
			if (rand != i) {
				Log.d("Puzzle", String.valueOf(rand));
				// findViewWithTag matches the String tags set in drawImageViews.
				View curr = mFLayoutPuzzle.findViewWithTag(String.valueOf(i));
				View randView = mFLayoutPuzzle.findViewWithTag(String.valueOf(rand));

				ViewGroup.LayoutParams temp = curr.getLayoutParams();
				curr.setLayoutParams(randView.getLayoutParams());
				randView.setLayoutParams(temp);

				int tempV = positions[i];
				positions[i] = positions[rand];
				positions[rand] = tempV;

			}
		}
	}

	// Get the distance between two points
	private float getDistanceBet2Points(int x1, int y1, int x2, int y2) {
		// Example: (0, 0) to (3, 4) gives 5.
		return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}
	
	
	//*** DEPENDS ON GRAPHIC VIEWS, SO IT IS NECESSARY HERE AND NOT IN onCreate ***
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The null check makes this run once, on the first focus change after the layout has
		// sizes; later focus changes do nothing here.
		if(mFLayoutPuzzle==null){
			drawImageViews();
			if(!mCanContinue) {
				// With a pending saved game the tiles stay in home order until resume or newGame
				// acts.
				randomizeViews();
			}
			super.onWindowFocusChanged(hasFocus);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items.
		return true;
	}

	public static String getApplicationName(Context context) {
		// Needs the application label to be a string resource, since labelRes is that resource's
		// id.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	public void exitAndSaveGame(View v) {
		// The save is written before finishing; on a solved board saveGame writes nothing, and
		// only finish runs, without the exit event.
		saveGame();
		if (!isFinished) {
			AnalyticsManager.getInstance(this).sendEventToAnalytics(mMode.toString(), "Exit", "Image: " + mImageNum);
		}
		ImagePuzzle.this.finish();
	}

    public void loadGame() {

        SharedPreferences settings = getApplicationContext().getSharedPreferences((String) null, 0);

        String IdentityString;
        for (int i=0; i<mViewsCount*mViewsCount; i++) {
            	IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "tile" + i;
        		// Tile keys that are absent read as -1.
        		positions[i] = settings.getInt(IdentityString, -1);
        		Log.d("Puzzle", "Tile: " + positions[i]);
        }
        
        //*** TIME ***
        IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "time:hours";
        // Sets the timer's fields directly; resume(View) starts the timer after this returns.
        GameTimeManager.getInstance(this, false).mHours = settings.getInt(IdentityString, 0);
        IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "time:minutes";
        GameTimeManager.getInstance(this, false).mMinutes = settings.getInt(IdentityString, 0);
        IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "time:seconds";
        GameTimeManager.getInstance(this, false).mSeconds = settings.getInt(IdentityString, 0);
        
        // Tiles are placed only after positions is filled, since reorderTiles reads it.
        reorderTiles();
    }
    
    private void reorderTiles() {
        int childs = mFLayoutPuzzle.getChildCount();
        // All params are captured before any is reassigned, so each tile gets a slot's params from
        // the board as it stood; on the unshuffled board loadGame meets, lps[k] is slot k's params
        // and tile i receives those of slot positions[i].
        ViewGroup.LayoutParams[] lps = new ViewGroup.LayoutParams[childs]; 
        
        //*** STORE ALL THE LAYOUT PARAMS ***
        for (int i=0; i<childs; i++) {
       		View curr = mFLayoutPuzzle.getChildAt(i);
     		lps[i] = curr.getLayoutParams();
        }
             
      //*** SET TO EACH OF THE TILES THE LAYOUT PARAMS THEY SHOULD HAVE ***
        for (int i=0; i<childs; i++) {
       		View curr = mFLayoutPuzzle.getChildAt(i);
     		curr.setLayoutParams(lps[positions[i]]);
        }
    }

    
	public void saveGame() {
		// A solved game is not saved, and checkIsFinished has removed its earlier save, so the next
		// visit to this image and mode does not offer to continue it.
		if (!isFinished) {
			SharedPreferences settings = getApplicationContext().getSharedPreferences((String) null, 0);
			SharedPreferences.Editor editor = settings.edit();
			
			//*** PIECES ***
			String IdentityString;
			for (int i=0; i<mViewsCount*mViewsCount; i++) {
					IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "tile" + i;
					// One int per tile, overwriting the whole previous save for this image and
					// mode.
					editor.putInt(IdentityString, positions[i]);
					Log.d("Puzzle", "Tile: " + positions[i]);
			}  
			
			//*** TIME ***
			IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "time:hours";
			// The three timer fields are stored separately, each under its own key suffix.
			editor.putInt(IdentityString, GameTimeManager.getInstance(this, false).mHours);
			IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "time:minutes";
			editor.putInt(IdentityString, GameTimeManager.getInstance(this, false).mMinutes);
			IdentityString = "Imgv2" + mImageNum + "mode" + mMode.toString() + "time:seconds";
			editor.putInt(IdentityString, GameTimeManager.getInstance(this, false).mSeconds);
			
			editor.commit();
		}
	}

	public void resetGame(View v) {
		// Only shuffles; positions is not reset to the solved layout first. A solved board first
		// loses the check mark that checkIsFinished added last.
		if (isFinished) {
			mFLayoutPuzzle.removeViewAt(mFLayoutPuzzle.getChildCount() - 1);
		}
		randomizeViews();
		// Closes the pause panel and resumes the timer.
		onGameEventsChange.onGameResumed();
		setSuitablePauseButtonImage();
		// Cleared last, so drags work again on the shuffled board.
		isFinished = false;
	}

	public void downloadImage(View v) {
		downloadImage(true);
	}

	private boolean downloadImage(boolean makeToast) {
		// The file lives in a folder named after the app label at the external storage root, named
		// by image number, for example 3.jpg for image 3.
		String folders = Environment.getExternalStorageDirectory() + File.separator + getApplicationName(this) + "/";
		String filePath = folders + mImageNum + ".jpg";
		// A mutable ARGB_8888 copy is compressed at JPEG quality 100 into memory and then
		// recycled, leaving mImage untouched.
		Bitmap photo = mImage.copy(Bitmap.Config.ARGB_8888, true);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		photo.recycle();
		File folder = new File(folders);
		if (!folder.exists()) {
			// mkdir creates only this last level; if the folder cannot be made, the file calls
			// below throw an IOException and false is returned.
			folder.mkdir();
		}

		File f = new File(filePath);
		try {
			// createNewFile leaves an existing file in place, and the stream then overwrites its
			// contents.
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On failure neither a toast nor an analytics event is sent.
			return false;
		}
		CharSequence text = "Saved in: " + folders;
		int duration = Toast.LENGTH_LONG;
		if (makeToast) {
			Toast.makeText(this, text, duration).show();
		}
		// Sent whether or not a toast was shown, so sharing also records a save event.
		AnalyticsManager.getInstance(this).sendEventToAnalytics(mMode.toString(), "Save Image", "Image: " + mImageNum);
		return true;
	}

	public void shareImage(View v) {
		// Writes the file first so the shared URI points to an existing image; the toast is
		// suppressed, and nothing is shared when the write fails.
		if (!downloadImage(false)) {
			return;
		}
		String folders = Environment.getExternalStorageDirectory() + File.separator + getApplicationName(this) + "/";
		String filePath = folders + mImageNum + ".jpg";
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Points at the file downloadImage just wrote, using the same path built from external
		// storage, app label and image number.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		shareIntent.setType("image/*");

		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		CharSequence t = this.getResources().getString(R.string.share);
		// The chooser, titled with the share string, lets the user pick the receiving app.
		startActivity(Intent.createChooser(shareIntent, t));
	}

	@Override
	public void onBackPressed() {
		Log.d("Puzzle", "CanPause: " + mCanPause);
		// While the continue choice is on screen, Back does the default action instead of pausing.
		if(mFLayoutResumeOptions != null && mFLayoutResumeOptions.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else if (mCanPause) {
			if (mIsPaused){
				onGameEventsChange.onGameResumed();
			} else {
				onGameEventsChange.onGamePaused();

			}
			setSuitablePauseButtonImage();

		}
	}

	private OnGameEventsChange onGameEventsChange = new OnGameEventsChange() {
		@Override
		public void onGamePaused() {
			// mIsPaused decides whether the next Back press resumes or pauses.
			mIsPaused = true;
			// An interstitial is cached and shown on every pause, before the timer stops.
			Chartboost.cacheInterstitial("Default");
		    Chartboost.showInterstitial("Default");
			GameTimeManager.getInstance(ImagePuzzle.this, false).pause();
		 	// The panel is shown first, then slides down over 400 ms from the same offset
		 	// setupPausePanel used.
		 	mRLayoutPausePanel.setVisibility(View.VISIBLE);

			ObjectAnimator animation = ObjectAnimator.ofFloat(mRLayoutPauseItems, "translationY", -mRLayoutPauseItems.getHeight()+mImageViewPause.getHeight(), 0f);
			animation.setDuration(400);
			animation.start();
			// Cleared after start but before the listener is added; onAnimationEnd sets it true
			// again.
			mCanPause = false;
			animation.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mCanPause = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}});
			// Dims the pause items' background with an alpha of 200 out of 255 while paused.
			mRLayoutPauseItems.setBackgroundColor(Color.argb(200, 0, 0, 0));
		}
		
		
		@Override
		public void onGameResumed() {
			mIsPaused = false;
			GameTimeManager.getInstance(ImagePuzzle.this, false).resume();
			
			// Slides back up to the hidden offset; the panel is made invisible only when the slide
			// ends, so it stays visible while it moves.
			ObjectAnimator animation = ObjectAnimator.ofFloat(mRLayoutPauseItems, "translationY", 0f, -mRLayoutPauseItems.getHeight()+mImageViewPause.getHeight());
			animation.setDuration(400);
			animation.start();
						
			mCanPause = false;
			animation.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					 mRLayoutPausePanel.setVisibility(View.INVISIBLE);
					 mImageViewPause.setImageResource(R.drawable.pause_button_alpha);
					 mCanPause = true;
					
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}});
			// Transparent background while the game runs.
			mRLayoutPauseItems.setBackgroundColor(Color.argb(0, 0, 0, 0));
			
			// Same banner-ad check that setupPausePanel makes.
			AdsManager.getInstance().isItLegalToRequestBannerAd();
		}
	};
	
	/**
	 * Callbacks that the pause button, Back and resetGame use to open and close the pause panel;
	 * onGameEventsChange is the activity's one implementation.
	 */
	public interface OnGameEventsChange {
		void onGamePaused();
		void onGameResumed();
	}
}
