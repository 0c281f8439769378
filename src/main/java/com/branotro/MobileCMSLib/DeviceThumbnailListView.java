/*
 * Horizontal strip of DeviceThumbnailCell tiles, one per added Device, with at most one selected.
 * Tiles are held both as child views and in mCellArray, in the same order, so an index computed
 * from a touch position maps straight to a tile. A tap that starts and ends on the same tile
 * selects it and notifies the OnSelectChangeListener.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DeviceThumbnailListView extends LinearLayout {
	private final Context mContext;
	private ArrayList<DeviceThumbnailCell> mCellArray;
	/**
	 * -1 means nothing is selected; reset restores it.
	 */
	private int mSelectedIndex;
	private OnSelectChangeListener mSelectChangeListener;
	/**
	 * Tile index under the finger at ACTION_DOWN, compared at ACTION_UP to tell a tap from a slide
	 * onto another tile.
	 */
	private float mTouchBeginIndex;
				
	public interface OnSelectChangeListener {
		void onThumbnailListChangeSelect();
	}
		
	public DeviceThumbnailListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
		mCellArray = new ArrayList<DeviceThumbnailCell>();
		mSelectedIndex = -1;
	}
	
	public void setOnSelectChangeListener(OnSelectChangeListener listener) {
		mSelectChangeListener = listener;
	}
	
	/**
	 * Removes only the tiles this view added, then clears the selection, so setSelectedIndex never
	 * touches a removed tile.
	 */
	public void reset() {
		for (int i = 0 ; i < mCellArray.size() ; i++) {
			DeviceThumbnailCell cell = mCellArray.get(i);
			removeView(cell);
		}
		mCellArray.clear();
		mSelectedIndex = -1;
	}
	
	public void addThumbnail(Device device) {
		// A null device adds no tile.
		if (device != null) {
			DeviceThumbnailCell cell = new DeviceThumbnailCell(mContext, null);
			cell.setText(device.mName);
			
			LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER_VERTICAL;
			addView(cell, layout);
			mCellArray.add(cell);
		}
	}
	
	/**
	 * Clears the old tile's highlight before marking the new one. The index must lie in 0..size-1,
	 * or ArrayList.get throws.
	 */
	public void setSelectedIndex(int index) {
		if (mSelectedIndex >= 0) {
			DeviceThumbnailCell cell = mCellArray.get(mSelectedIndex);
			cell.setSelected(false);
		}
		
		mSelectedIndex = index;
		
		DeviceThumbnailCell cell = mCellArray.get(mSelectedIndex);
		cell.setSelected(true);
	}
	
	public int getSelectedIndex() {
		return mSelectedIndex;
	}
	
	private int dipToPixels(int dip) {
		Resources r = mContext.getResources();
		float scale = r.getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 82 dip at density 0.75 is 61.5, and adding 0.5
		// then truncating gives 62.
		if (scale != 1.0f)
			return (int) (dip*scale + 0.5);
		else
			return dip;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Assumes every tile is 82 dip wide: at density 2.0 a tile is 164 px, so x = 400 falls in
		// tile 2.
		int touchIndex = (int)(event.getX()/dipToPixels(82));
				
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming ACTION_DOWN only over an existing tile is what lets this view receive the
			// matching ACTION_UP; touches past the last tile are left unhandled.
			if (touchIndex < mCellArray.size()) {
				mTouchBeginIndex = touchIndex;
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only a release on the same tile where the press began counts as a selection.
			if (touchIndex < mCellArray.size() && touchIndex == mTouchBeginIndex) {
				setSelectedIndex(touchIndex);
				if (mSelectChangeListener != null)
					mSelectChangeListener.onThumbnailListChangeSelect();
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		}
		
		return false;
	}
}
