/*
 * Serves as the menu where the player picks a difficulty and opens the image selector, and shows a
 * horizontal strip of other apps taken from the app_packages resource. In onCreate the package
 * list is filtered to drop this app and any app already installed. The filtered array then feeds
 * both the adapter and the click handler, which opens the tapped package in the Play Store.
 * StartApp splash and back-press ads and Chartboost are tied into the lifecycle callbacks.
 */
package com.syvovo.jigsaw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.chartboost.sdk.Chartboost;
import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.adapter.OtherAppsAdapter;
import com.syvovo.jigsaw.helper.LinkesHelper;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.ArrayList;

import view.HorizontalListView;

public class ModesActivity extends Activity {
	/**
	 * Replaced by the filtered array in onCreate; positions in the horizontal list index into it
	 * directly.
	 */
	private String[] mPackages;
	private Mode mMode = Mode.Easy;
	/**
	 * Never changed in this class, so the selector always receives 0 as imageNum;
	 * ImageSelectorActivity reads only the mode extra.
	 */
	private int mImageId = 0;
	private HorizontalListView mHListViewOtherApps;
	OtherAppsAdapter mAdapter;
	/**
	 * Built with this activity at construction, then fed the resume, pause and back-press events
	 * below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init start app sdk
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        // show a StartAppSDK splash ad
        StartAppAd.showSplash(this, savedInstanceState,
                        new SplashConfig()
                        .setTheme(SplashConfig.Theme.ASHEN_SKY)
        );
		// Add for the ads 
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.onCreate(this);
		setContentView(R.layout.activity_modes);
		mPackages = this.getResources().getStringArray(R.array.app_packages);
		// Delete the unwanted apps from the list
		deleteUnWantedPackagesFromList();
		// Initialize the horizontallistview
		mHListViewOtherApps = (HorizontalListView) findViewById(R.id.hListViewOtherApps);
		// Create the adapter
		mAdapter = new OtherAppsAdapter(this, mPackages);
		mHListViewOtherApps.setAdapter(mAdapter);
		// Add onclick listener for the horizontallistview
		mHListViewOtherApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the filtered mPackages, the same array the adapter was given.
				LinkesHelper.openAppInPlayStore(ModesActivity.this, mPackages[position]);
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Chartboost.onStart(this);
		// Requests a cached "Default" interstitial each time the screen starts.
		Chartboost.cacheInterstitial("Default");
	}

	@Override
	public void onResume() {
		super.onResume();
		Chartboost.onResume(this);
		startAppAd.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
		startAppAd.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Chartboost.onDestroy(this);
	}
	
	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise, continue as normal.
		if (Chartboost.onBackPressed())
			return;
		else {
			// Show the StartApp ad when the back button is pressed
			startAppAd.onBackPressed();
			super.onBackPressed();
		}
	}
	
	/**
	 * Removes this app and the packages that are already installed
	 * from the list of packages read from the resources
	 */
	private void deleteUnWantedPackagesFromList() {
		// A package is kept only when it differs from this app's own package name and is not
		// installed, e.g. {other, this app, installedApp} reduces to {other}.
		ArrayList<String> mPackagesList = new ArrayList<String>();
		String pkgApp = getApplicationContext().getPackageName();
		for (int i = 0; i < mPackages.length; i++) {
			if (!mPackages[i].equals(pkgApp) && !LinkesHelper.isAppInstalled(ModesActivity.this, mPackages[i])) {
				mPackagesList.add(mPackages[i]);
			}
		}
		// The array is rebuilt at the filtered size, which is zero if every listed app is
		// excluded.
		mPackages = new String[mPackagesList.size()];
		// Retrieve the packages names to the array again
		for (int i = 0; i < mPackages.length; i++) {
			mPackages[i] = mPackagesList.get(i);
		}
	}

	/**
	 * A view id outside the six buttons keeps the previous mode, which starts as Easy. The mode is
	 * sent by enum name so ImageSelectorActivity can parse it with valueOf.
	 */
	public void play(View v) {
		switch (v.getId()) {
		case R.id.btnEasy:
			mMode = Mode.Easy;
			break;
		case R.id.btnMedium:
			mMode = Mode.Medium;
			break;
		case R.id.btnHard:
			mMode = Mode.Hard;
			break;
		case R.id.btnXHard:
			mMode = Mode.XHard;
			break;
		case R.id.btnXXHard:
			mMode = Mode.XXHard;
			break;
		case R.id.btnXXXHard:
			mMode = Mode.XXXHard;
			break;
		default:
			break;
		}
		Intent i = new Intent(ModesActivity.this, ImageSelectorActivity.class);
		Bundle b = new Bundle();
		b.putString("mode", mMode.toString());
		b.putInt("imageNum", mImageId);
		i.putExtras(b);
		startActivity(i);
	}
	
	public void rate(View v) {
		// Opens this app's own Play Store page.
		LinkesHelper.openAppInPlayStore(this, this.getPackageName());
	}

	/**
	 * Constant names travel through intents as strings, so renaming one breaks the valueOf lookup
	 * in ImageSelectorActivity.
	 */
	public enum Mode {
		Easy, Medium, Hard, XHard, XXHard, XXXHard
	};
}
