/*
 * Supplies a fixed number of grid cells, one per column, where each cell stands for one minute
 * after a begin time. getView binds a holder to each position, labels it with that minute and
 * records it in mCellHolders. drawPreview can then route a bitmap to the cell whose minute matches
 * a frame's time. setBeginTime only stores the time; cells are relabelled and cleared once
 * notifyDataSetChanged rebinds them.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class PreviewToolAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private Date mBeginTime;
	private int mNumColumns;
	
	/**
	 * Indexed by grid position and filled only by getView. A recycled view's holder keeps its old
	 * index as well as gaining its new one.
	 */
	private PreviewCellHolder[] mCellHolders;
	
	public PreviewToolAdapter(Context context, int numColumns) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The begin time defaults to the moment of construction until setBeginTime replaces it.
		mBeginTime = new Date();
		mNumColumns = numColumns;
		mCellHolders = new PreviewCellHolder[mNumColumns];
	}
	
	public void setBeginTime(Date time) {
		mBeginTime = time;
	}
	
	/**
	 * The cell index is the minute difference, wrapping past the hour: begin 10:58 and frame 11:01
	 * give 60 - 58 + 1 = 3. Hours are not compared. A frame at or beyond the column count, or for
	 * a cell not bound yet, is dropped.
	 */
	public void drawPreview(Date time, Bitmap bitmap) {
		int offset = 0;
		// Calendar.getInstance uses the default time zone and locale, so minutes are read in local
		// time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mBeginTime);
		int minFrom = calendar.get(Calendar.MINUTE);
		calendar.setTime(time);
		int minTo   = calendar.get(Calendar.MINUTE);
		if (minTo >= minFrom) {
			offset = minTo - minFrom;
		}
		else {
			offset = 60 - minFrom + minTo;
		}
		// A cell not bound yet has no holder; its preview is dropped.
		if (offset < mNumColumns && mCellHolders[offset] != null) {
			PreviewCellHolder holder = mCellHolders[offset];
			holder.drawPreview(bitmap);
		}
	}
	
	@Override
	public int getCount() {
		return mNumColumns;
	}

	@Override
	public Object getItem(int position) {
		// Cells carry no item data; they are told apart by position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreviewCellHolder holder;
		
		if (convertView == null) {
			// With no parent given, the inflated cell has no layout params of its own, so explicit
			// AbsListView params are set here.
			convertView = mInflater.inflate(R.layout.preview_tool_cell, null);
			convertView.setLayoutParams(
					new AbsListView.LayoutParams(
							getCellWidthDP(), 
							getCellHeightDP()));
			holder = new PreviewCellHolder();
			holder.mPreviewImage = (ImageView) convertView.findViewById(R.id.preview);
			holder.mTimeText     = (TextView) convertView.findViewById(R.id.time);
			
			convertView.setTag(holder);
		}
		else {
			holder = (PreviewCellHolder) convertView.getTag();
		}
		
		// Clearing first means a rebound cell loses its old preview until drawPreview supplies a
		// new one.
		holder.reset();
		holder.setTime(mBeginTime, position);
		mCellHolders[position] = holder;
		return convertView;
	}

	private int getCellWidthDP() {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		// Integer division in pixels, for example 1080 / 5 = 216; any remainder is left unused.
		int cell_width = width / mNumColumns;
		return cell_width;
	}
	
	private int getCellHeightDP() {
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		int cell_height = height;
		cell_height = Math.max(cell_height, dipToPixels(93));
		// The max and then the min against the same value always give dipToPixels(93), whatever
		// the screen height.
		cell_height = Math.min(cell_height, dipToPixels(93));
		return cell_height;
	}

	private int dipToPixels(int dip) {
		float scale = getDisplayMetricsDensity();
		if (scale != 1.0f) {
			// Rounds to the nearest pixel: at density 1.5, 93 * 1.5 + 0.5 = 140.0, which gives
			// 140.
			dip = (int) (dip * scale + 0.5);
		}
		return dip;
	}
	
	private float getDisplayMetricsDensity() {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return scale;
	}

	public class PreviewCellHolder {
		public ImageView mPreviewImage;
		public TextView  mTimeText;
		
		public void reset() {
			mPreviewImage.setImageDrawable(null);
			// FIT_XY stretches each preview to fill the cell, whatever the frame's aspect ratio.
			mPreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mTimeText.setText("");
		}
		
		public void setTime(Date date, int offset) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Only one hour carry is done. For example, begin 23:58 with offset 3 gives minute 61,
			// so hour 24 and minute 1, and then hour 0, shown as "00:01".
			int min  = calendar.get(Calendar.MINUTE) + offset;
			if (min >= 60) {
				hour++;
				min -= 60;
			}
			if (hour >= 24) {
				hour = 0;
			}
			String s = String.format("%02d:%02d", hour, min);
			mTimeText.setText(s);
		}
	
		public void drawPreview(Bitmap bitmap) {
			mPreviewImage.setImageBitmap(bitmap);
		}
	}
}
