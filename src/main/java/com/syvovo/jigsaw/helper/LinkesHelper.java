package com.syvovo.jigsaw.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LinkesHelper {
	
	/**
	 * Opens the store page of the given package.
	 */
	public static void openAppInPlayStore(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		context.startActivity(intent);
	}
	
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters; NameNotFoundException is taken as not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
}
