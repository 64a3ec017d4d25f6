package com.syvovo.jigsaw.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {
	
	/**
	 * Decodes the asset at the given path; null when it can't be read.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			// decodeStream gives null for data it cannot decode, so callers see null there too,
			// not only for a missing asset.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
	
}
