/*
 * Plain mutable record grouping a bitmap with a number and a ModesActivity mode.
 */
package com.syvovo.jigsaw.data;

import android.graphics.Bitmap;

import com.syvovo.jigsaw.activity.ModesActivity;

public class BitmapHolder {
    public Bitmap bitmap ;
    public int number ;
    public ModesActivity.Mode mode ;
}
