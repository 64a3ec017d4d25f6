/*
 * Shows a grid of thumbnail images for the difficulty mode received in the launching intent, and
 * starts the ImagePuzzle activity for the tapped image. In onCreate the thumbnails are decoded
 * once from the assets "thumbs" folder into BitmapHolder entries numbered from 1. The grid adapter
 * is rebuilt from that same list on every resume, and the bitmaps are recycled in onDestroy. Each
 * tap may also request an AdMob interstitial, gated by AdsManager, which shows itself as soon as
 * it loads. Ad and start events are reported through AnalyticsManager, and Chartboost is forwarded
 * each lifecycle callback.
 */
package com.syvovo.jigsaw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.adapter.ImageAdapter;
import com.syvovo.jigsaw.data.BitmapHolder;
import com.syvovo.jigsaw.library.RateMeMaybe;
import com.syvovo.jigsaw.manager.AdsManager;
import com.syvovo.jigsaw.manager.AnalyticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageSelectorActivity extends FragmentActivity{
	/**
	 * Holds one entry per thumbnail in image-number order, so grid position p maps to image p + 1;
	 * both adapters read it, and it is set to null in onDestroy.
	 */
	ArrayList<BitmapHolder> mImagesList = new ArrayList<BitmapHolder>();
	/**
	 * This is static, so each onCreate overwrites it from the images_count resource rather than
	 * keeping a per-instance value.
	 */
	private static int IMAGES_COUNT = 0;
	/**
	 * Target cell width in pixels, used to derive the grid's column count.
	 */
	public final static int IMAGE_DIM = 300; 
	private GridView mImagesGridView; 
	/**
	 * Replaced in onCreate by the mode named in the launching intent, then passed on to each
	 * puzzle and used as the analytics label.
	 */
	private ModesActivity.Mode mMode = ModesActivity.Mode.Easy;
	/**
	 * Created once in initializeAd and reused for every load request made from grid clicks.
	 */
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Add for ads
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.onCreate(this);
		displayInterstitial();
		setContentView(R.layout.activity_image_selector);
		// This must run before any grid click, since the click handler loads into the interstitial
		// created here.
		initializeAd();
		initializeAnalytics();
		RateMeMaybe rmm = new RateMeMaybe(this);
		rmm.setPromptMinimums(3, 3, 3, 3);
		rmm.run();
		IMAGES_COUNT = this.getResources().getInteger(R.integer.images_count);
		// The mode extra holds an enum name written with Mode.toString, so valueOf turns it back
		// into the constant, e.g. "Hard" becomes Mode.Hard.
		mMode = ModesActivity.Mode.valueOf(getIntent().getExtras().get("mode").toString());
		mImagesGridView = (GridView)findViewById(R.id.gridViewImages);
		// Set images in grid view
		for (int i = 1; i <= IMAGES_COUNT; i++) {
			BitmapHolder bitmapHolder = new BitmapHolder();
			bitmapHolder.bitmap = getImageFromAssets(this, i, "thumbs");
			bitmapHolder.mode = mMode;
			bitmapHolder.number = i;
			mImagesList.add(bitmapHolder);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ImageAdapter adapter = new ImageAdapter(ImageSelectorActivity.this, mImagesList);
		mImagesGridView.setAdapter(adapter);
		// Number of columns are computed then set programmatically
		int numColumns = metrics.widthPixels / IMAGE_DIM;
		mImagesGridView.setNumColumns(numColumns);
		// launch the image puzzle activity
        mImagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The request time is recorded before loading so AdsManager can space out later
				// requests; the ad is shown from onAdLoaded, not here.
				if (AdsManager.getInstance().isItLegalToRequestInterstitialAd()) {
					Log.d("Puzzle", "InterstitialAdRequested: Now");
					AdsManager.getInstance().setLastInterstitialAdRequestTime(System.currentTimeMillis());	
					AdRequest interstitialAdRequest = new AdRequest.Builder()
							.addTestDevice(getResources().getString(R.string.test_device))
							.build();
					interstitial.loadAd(interstitialAdRequest);
				}
				Intent i = new Intent(ImageSelectorActivity.this, ImagePuzzle.class);
				Bundle b = new Bundle();
				b.putString("mode", mMode.toString());
				// Grid positions start at 0 and image numbers at 1, so the first cell opens image
				// 1.
				b.putInt("imageNum", (position + 1));
				i.putExtras(b);
				// Request code 1 gets no special handling, since onActivityResult here only passes
				// the result to the superclass.
				startActivityForResult(i, 1);
				// Send to google analytics
				AnalyticsManager.getInstance(ImageSelectorActivity.this)
				.sendEventToAnalytics(mMode.toString(), "Start", "Image: " + String.valueOf((position + 1)));			
			}
        	
        });
	}
	
	/**
	 * Caches the "Default" Chartboost interstitial location and immediately asks to show it;
	 * onCreate calls this only after Chartboost has been started.
	 */
	public void displayInterstitial() {
		Chartboost.cacheInterstitial("Default");
		Chartboost.showInterstitial("Default");
	}
	
	/**
	 * Initialize Google Analytics Tracker
	 */
	private void initializeAnalytics() {
		// Get tracker.
		Tracker t = AnalyticsManager.getInstance(this).getTracker(
				AnalyticsManager.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(this.getResources().getString(R.string.app_name));
		// Enable Advertising Features in Google Analytics.
		t.enableAdvertisingIdCollection(true);
		// Enable auto activity tracking.
		t.enableAutoActivityTracking(true);
	}
	
	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise, continue as normal.
		if (Chartboost.onBackPressed())
			return;
		else
			super.onBackPressed();
	}
	
	private void initializeAd() {
		// Create the interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(this.getResources().getString(R.string.admob_interstitial_id));
		// Set the ad listener
		AdListener adListener = new AdListener() {		
			@Override
			public void onAdLoaded() {
				// Send to google analytics
				AnalyticsManager.getInstance(ImageSelectorActivity.this)
				.sendEventToAnalytics("Interstitial Ad", "Loaded", mMode.toString());				
				// Because the ad is shown from the load callback, it appears whenever loading
				// finishes, which may be after the puzzle activity has started.
				interstitial.show();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String errorMsg = "";
				// Error codes outside these four cases are reported with no label text.
				switch (errorCode) {
					case AdRequest.ERROR_CODE_INTERNAL_ERROR :
						errorMsg =  "ERROR_CODE_INTERNAL_ERROR";
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST :
						errorMsg = "ERROR_CODE_INVALID_REQUEST";
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR  :
						errorMsg = "ERROR_CODE_NETWORK_ERROR";
						break;
					case AdRequest.ERROR_CODE_NO_FILL :
						errorMsg = "ERROR_CODE_NO_FILL";
						break;
				}
				// Send to google analytics
				AnalyticsManager.getInstance(ImageSelectorActivity.this)
				.sendEventToAnalytics("Interstitial Ad", "Failed", errorMsg);				

			}
			@Override
			public void onAdOpened() {
				// Send to google analytics
				AnalyticsManager.getInstance(ImageSelectorActivity.this)
				.sendEventToAnalytics("Interstitial Ad", "Opened", mMode.toString());
			}
			@Override
			public void onAdClosed() {
				// Send to google analytics
				AnalyticsManager.getInstance(ImageSelectorActivity.this)
				.sendEventToAnalytics("Interstitial Ad", "Closed", mMode.toString());				
			}
			@Override
			public void onAdLeftApplication() {
				// Send to google analytics
				AnalyticsManager.getInstance(ImageSelectorActivity.this)
				.sendEventToAnalytics("Interstitial Ad", "Clicked", mMode.toString());				
			}
			
		};
		interstitial.setAdListener(adListener);
	}
	
	@Override
	protected void onResume() {
		// A fresh adapter is set on every resume, so the grid is rebuilt from mImagesList each
		// time the screen returns to the front.
		ImageAdapter adapter = new ImageAdapter(ImageSelectorActivity.this, mImagesList);
		mImagesGridView.setAdapter(adapter);
		super.onResume();
		Chartboost.onResume(this);
	}
	
	/**
	 * Return a bitmap from the given assets folder for the given image number
	 * 
	 * @param context
	 * @param num
	 *            image number, formatted with at least three digits ex: 1 -> "001.jpg"
	 * @param folder
	 *            assets folder of the image ex: "thumbs"
	 * @return the decoded bitmap, or null if the image could not be read
	 */
	public static Bitmap getImageFromAssets(Context context, int num, String folder) {
		// The pattern pads to at least three digits, e.g. 7 gives "007", 42 gives "042" and 1234
		// gives "1234". The formatter uses the default locale, so its digits pass through
		// arabicToEnglishNumber before forming a path like "thumbs/007.jpg".
		DecimalFormat formatter = new DecimalFormat("#000.###");
		String absoluteImagePath = folder + "/" + arabicToEnglishNumber(String.valueOf(formatter.format(num))) + ".jpg";
		Bitmap bitmap = null;
		try {
			InputStream stream = context.getAssets().open(absoluteImagePath);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			Log.e("getImageFromAssets", e.getMessage());
		}
		return bitmap;
	}
	
	// This function is used in case the phone setting is arabic, where digits are different
	private static String arabicToEnglishNumber(String str)
    {
        // The order matters: index i holds the Arabic-Indic digit for i, so indexOf gives the
        // position of the matching ASCII digit in englishChars.
        ArrayList<Character> arabicChars = new ArrayList<Character>();
        arabicChars.add('\u0660');
        arabicChars.add('\u0661');
        arabicChars.add('\u0662');
        arabicChars.add('\u0663');
        arabicChars.add('\u0664');
        arabicChars.add('\u0665');
        arabicChars.add('\u0666');
        arabicChars.add('\u0667');
        arabicChars.add('\u0668');
        arabicChars.add('\u0669');
 
        char[] englishChars =  { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
 
        StringBuilder builder = new StringBuilder();
        for(int i=0; i < str.length(); i++)
        {
            if(arabicChars.contains(str.charAt(i)))
            {
                builder.append(englishChars[arabicChars.indexOf(str.charAt(i))]);
            }
            else
            {
                builder.append(str.charAt(i));
            }
        }
        return builder.toString();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Null bitmaps from failed loads are skipped; after recycling, the list is dropped so this
		// activity no longer references the holders.
		for (BitmapHolder item : mImagesList) {
			if (item.bitmap != null)
				item.bitmap.recycle();
		}
		mImagesList = null;
		mImagesGridView = null;
		super.onDestroy();
		Chartboost.onDestroy(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
	}
	
	@Override
	protected void onStart () {
		// Report the activity start to Google Analytics first
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	    Chartboost.onStart(this);
	}
	
	@Override
	  protected void onStop () {
	    // Report the activity stop to Google Analytics first
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	    Chartboost.onStop(this);
	}
}
