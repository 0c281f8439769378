/*
 * Feeds a list of HourInfo entries to a grid as image cells, one cell per entry. getView inflates
 * a cell only when no recycled view is offered, keeps its ImageView in a holder stored as the
 * view's tag, and lets the holder pick the drawable from the hour's event. The list is held by
 * reference, so changes the owner makes to it show once the grid is told to redraw.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class SearchTimeHoursAdapter extends BaseAdapter {
	
	private Context mContext; 
	private LayoutInflater mInflater; 
	
	private ArrayList<HourInfo> mHourList;
	
	public SearchTimeHoursAdapter(Context context, ArrayList<HourInfo> hourList) {
		mContext = context; 
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mHourList = hourList;
	}

	@Override
	public int getCount() {
		return mHourList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHourList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HourInfo hour = mHourList.get(position);
		HourViewHolder hourViewHolder;
		// A recycled cell already carries its holder as the tag, so only a fresh inflate needs a
		// new holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_time_hour_cell, null);
			
			hourViewHolder = new HourViewHolder();
			hourViewHolder.mEventImage		= (ImageView) convertView.findViewById(R.id.event);

			convertView.setTag(hourViewHolder);
		} else {
			hourViewHolder 	= (HourViewHolder) convertView.getTag();
		}
		// A null entry skips the update, so a recycled cell keeps whatever image it showed before.
		if (hour != null) hourViewHolder.setHourInfo(position, hour);
		return convertView;
	}
	
	public class HourViewHolder {
		
		public ImageView mEventImage;
		
		public void setHourInfo(int position, HourInfo hour) {
			// Red maps to the alarm image, Green to motion and Yellow to normal; any other value,
			// null included, clears the image.
			HourInfo.Event event = hour.getEvent();
			if (event == HourInfo.Event.Red) {
				mEventImage.setImageResource(R.drawable.btn_search_alarm);
			} else if (event == HourInfo.Event.Green) {
				mEventImage.setImageResource(R.drawable.btn_search_motion);
			} else if(event == HourInfo.Event.Yellow){
				mEventImage.setImageResource(R.drawable.btn_search_normal);
			} else {
				mEventImage.setImageDrawable(null);
			}
		}
	}

}
