/*
 * Binds each BitmapHolder to a square grid cell, putting its bitmap in the thumbnail view and
 * showing the done view only when the application's default preferences hold true for a key built
 * from the holder's number and mode. Cells are sized to ImageSelectorActivity.IMAGE_DIM and reused
 * through a Holder kept in each cell's tag, so the view lookups run only when a cell is first
 * inflated.
 */
package com.syvovo.jigsaw.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.activity.ImageSelectorActivity;
import com.syvovo.jigsaw.data.BitmapHolder;

import java.util.ArrayList;

/**
 * Grid adapter showing one thumbnail per holder, with a done mark on the pictures solved in the
 * holder's mode.
 */
public class ImageAdapter extends ArrayAdapter<BitmapHolder> {
	
	private LayoutInflater mInflater;
	/**
	 * Read on every getView, so a picture marked done elsewhere shows its mark the next time its
	 * cell is bound.
	 */
	private SharedPreferences mSettings;
	
	public ImageAdapter(Context context, ArrayList<BitmapHolder> images) {
		super(context, R.layout.cell_image, images);
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same preferences that ImagePuzzle.recordDone writes
		mSettings = getContext().getApplicationContext().getSharedPreferences((String) null, 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_image, parent, false);
			// Replaces the inflated layout's params so every cell is an IMAGE_DIM square whatever
			// the layout file says.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ImageSelectorActivity.IMAGE_DIM, ImageSelectorActivity.IMAGE_DIM));
			
			holder = new Holder();
			holder.imageViewThumb = (ImageView) convertView.findViewById(R.id.imageViewThumb);
			holder.imageViewDone = (ImageView) convertView.findViewById(R.id.imageViewDone);
			
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries its Holder, so no findViewById is needed.
			holder = (Holder) convertView.getTag();
		}
		
		BitmapHolder item = getItem(position);
		// A null bitmap leaves the cell empty
		holder.imageViewThumb.setImageBitmap(item.bitmap);
		// Example: number 3 in mode Hard reads the key "Imgv23modeHard"; a missing key counts as
		// not done.
		boolean done = mSettings.getBoolean("Imgv2" + item.number + "mode" + item.mode.toString(), false);
		// Set in both branches because a recycled cell may still show the mark of the item it held
		// before.
		holder.imageViewDone.setVisibility(done ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	private static class Holder {
		
		public ImageView imageViewThumb;
		public ImageView imageViewDone;
		
	}
	
}
