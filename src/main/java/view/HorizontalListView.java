/*
 * An AdapterView that creates a view for every adapter item, measures each to its own width at the
 * view's full height, and places them edge to edge starting at minus the scroll offset. A
 * GestureDetector adds drags to mScrollX and requests layout, where the offset is clamped to the
 * row, and turns taps into performItemClick for the child under the finger. Adapter change notices
 * set mItemsChanged so the next layout rebuilds all children; any other layout only measures and
 * repositions them.
 */
package view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out the adapter's views in one row from left to right; a drag scrolls the row sideways
 * where it is wider than the view, and a tap reports the tapped position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	
	private ListAdapter mAdapter;
	/**
	 * Starts true so the first layout builds the children.
	 */
	private boolean mItemsChanged = true;
	/**
	 * Pixels the row is shifted left; only onLayout clamps it, so between a drag and the next
	 * layout it may be out of range.
	 */
	private int mScrollX = 0;
	private GestureDetector mGestureDetector;
	
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemsChanged = true;
			requestLayout();
		}
		
		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report the scroll or tap of
				// the same gesture.
				return true;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, positive when the finger moves
				// left, so a leftward drag grows the offset and brings later items into view.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested since children span the full height; child index equals
					// adapter position because every item is added in order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}
	
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Called directly so a new or removed adapter rebuilds the row on the next layout.
		mDataObserver.onChanged();
	}
	
	@Override
	public View getSelectedView() {
		return null;
	}
	
	@Override
	public void setSelection(int position) {
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mItemsChanged) {
			// Every item gets its view; the row is short, so nothing is recycled
			removeAllViewsInLayout();
			// A null adapter leaves the row empty.
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Views without params take their content width and the full height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout adds the child without requesting another layout from inside
				// onLayout.
				addViewInLayout(child, -1, params, true);
			}
			mItemsChanged = false;
		}
		// Measure the row, then keep the scroll inside it
		int height = bottom - top;
		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// An UNSPECIFIED width lets a WRAP_CONTENT child take its natural width; the exact
			// height makes MATCH_PARENT children fill the view.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
			rowWidth += child.getMeasuredWidth();
		}
		// Example: a 500 px row in a 300 px view allows offsets 0 to 200; a row narrower than the
		// view gives a negative upper bound, and the max pins it to 0.
		mScrollX = Math.max(0, Math.min(mScrollX, rowWidth - (right - left)));
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child's top is 0 and its height is its measured height.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
}
