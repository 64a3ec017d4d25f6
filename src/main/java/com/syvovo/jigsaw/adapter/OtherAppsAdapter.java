/*
 * Supplies list cells that each show a PNG image from the app's assets, one per file name passed
 * in. A cell is inflated once and then recycled: a Holder kept in the view's tag stores its
 * ImageView, so later getView calls skip the lookup and only reload the bitmap, from
 * OtherApps/<name>.png.
 */
package com.syvovo.jigsaw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.syvovo.jigsaw.R;
import com.syvovo.jigsaw.helper.BitmapHelper;

public class OtherAppsAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater mInflater;
	
	public OtherAppsAdapter(Context context, String[] fileNames) {
		super(context, R.layout.cell_other_app, fileNames);
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_other_app, parent, false);
			
			
			holder = new Holder();
			holder.imageViewAppImage = (ImageView) convertView.findViewById(R.id.imageViewAppImage);
			
			
			// Storing the holder in the tag is what lets the else branch recover it when the list
			// hands this view back for reuse.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// bitmap
		String imagePath = "OtherApps/" + getItem(position) + ".png";
		// Runs on every call, recycled cells included; e.g. item "foo" reads OtherApps/foo.png.
		Bitmap bm = BitmapHelper.getBitmapFromAsset(getContext(), imagePath);
		holder.imageViewAppImage.setImageBitmap(bm);
		
		return convertView;
	}
	
	private static class Holder {
		
		public ImageView imageViewAppImage;
		
	}
	
}
