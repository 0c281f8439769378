/*
 * Turns the DayInfo list built by SearchCalendarActivity into grid cells. The list is held by
 * reference, so the activity's refills and event markers appear after notifyDataSetChanged without
 * a new adapter. Each cell view is inflated once and sized to a seventh of the screen width and a
 * clamped sixth of its height. It is then reused through a DayViewHolder stored as its tag.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchCalendarAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<DayInfo> mDayList;

	public class DayViewHolder {
		public TextView mDayText;
		public ImageView mEventImage;

		/**
		 * Text colour follows the column: position % 7 of 0 is red, 6 is blue, and other in-month
		 * days are black. Today turns yellow over any of those, and cells outside the month are
		 * gray. The marker image is cleared when there is no event because a reused view may still
		 * show a previous cell's marker.
		 */
		public void setDayInfo(int position, DayInfo day) {
			mDayText.setText(Integer.toString(day.getDay()));

			if (day.isInMonth()) {
				if (position % 7 == 0)
					mDayText.setTextColor(Color.RED);
				else if (position % 7 == 6)
					mDayText.setTextColor(Color.BLUE);
				else
					mDayText.setTextColor(Color.BLACK);

				if (day.getToday())
					mDayText.setTextColor(Color.YELLOW);
			} else {
				mDayText.setTextColor(Color.GRAY);
			}
			DayInfo.Event event = day.getEvent();
			if (event == DayInfo.Event.Red)
				mEventImage.setImageResource(R.drawable.cal_marker_red);
			else if (event == DayInfo.Event.Green)
				mEventImage.setImageResource(R.drawable.cal_marker_green);
			else if (event == DayInfo.Event.Yellow)
				mEventImage.setImageResource(R.drawable.cal_marker_yellow);
			else
				mEventImage.setImageDrawable(null);
		}
	}

	public SearchCalendarAdapter(Context context, ArrayList<DayInfo> dayList) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDayList = dayList;
	}

	@Override
	public int getCount() {
		return mDayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayInfo day = mDayList.get(position);
		DayViewHolder dayViewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_calendar_day_cell,
					null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					getCellWidthDP(), getCellHeightDP()));
			dayViewHolder = new DayViewHolder();
			dayViewHolder.mDayText = (TextView) convertView
					.findViewById(R.id.day);
			dayViewHolder.mEventImage = (ImageView) convertView
					.findViewById(R.id.event);
			convertView.setTag(dayViewHolder);
		} else {
			dayViewHolder = (DayViewHolder) convertView.getTag();
		}
		if (day != null)
			dayViewHolder.setDayInfo(position, day);
		return convertView;
	}

	/**
	 * Returns pixels, not dp: the screen width split into seven columns.
	 */
	private int getCellWidthDP() {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		return width / 7;
	}

	/**
	 * Returns pixels: a sixth of the screen height, kept between 40 and 50 dp. Example: at density
	 * 2.0 the bounds are 80 and 100 pixels, so a 1920-pixel-tall screen gives 320, clamped to 100.
	 */
	private int getCellHeightDP() {
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		int nHeight = height / 6;

		nHeight = Math.max(nHeight, dipToPixels(40));
		nHeight = Math.min(nHeight, dipToPixels(50));

		return nHeight;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5. At density 1.0 the dp value is returned
	 * unchanged, which is the same result.
	 */
	private int dipToPixels(int dipValue) {
		float scale = getDisplayMetricsDensity();
		return (scale != 1.0f) ? (int) (dipValue * scale + 0.5) : dipValue;
	}

	private float getDisplayMetricsDensity() {
		return mContext.getResources().getDisplayMetrics().density;
	}
}
