/*
 * Shows a fixed grid of 24 hour cells backed by HourInfo objects that the view and its adapter
 * share. Callers mark hours with setEvent and then call reload, because setEvent changes the
 * shared object without telling the grid to redraw. A tap on an hour is passed to the listener as
 * its index, 0 to 23, unless that hour's event is None. Move touches are consumed so the grid
 * stays still while taps still work.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SearchTimeHoursView extends LinearLayout 
			implements AdapterView.OnItemClickListener, View.OnTouchListener {

	private ArrayList<HourInfo> mHourList;
	
	private GridView mGridView;
	private SearchTimeHoursAdapter mHoursAdapter;
	
	private OnHourChangeListener mHourChangeListener;
	
	public SearchTimeHoursView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.search_time_hours_view, this);
		
		mHourList = new ArrayList<HourInfo>();
		// One entry per hour, so a grid position is also the hour number.
		for (int i = 0; i < 24; i++) {
			mHourList.add(new HourInfo());
		}
		
		mGridView = (GridView)findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);		
		mGridView.setOnTouchListener(this);
		
		mHoursAdapter = new SearchTimeHoursAdapter(context, mHourList);
		mGridView.setAdapter(mHoursAdapter);
	}
	
	public void setDevice(Device d, Boolean fgLand) {
		// Only serials starting with 'G' swap the header; others keep the layout's header.
		if(d.mSerial.startsWith("G")) {
			ImageView header = (ImageView) findViewById(R.id.search_time_hours_view_header);
			
			if(header != null) {
				// fgLand picks the landscape variant of the header image.
				header.setImageResource(fgLand ? R.drawable.bg_search_hour_header_g_landscape
						: R.drawable.bg_search_hour_header_g);
			}
		}
	}

	public void setOnHourChangeListener(OnHourChangeListener hourChangeListener) {
		mHourChangeListener = hourChangeListener;
	}
	
	public void reload() {
		mHoursAdapter.notifyDataSetChanged();
	}
	
	/**
	 * index must be 0 to 23, or the list throws; the change appears only after reload.
	 */
	public void setEvent(int index, HourInfo.Event event) {
		HourInfo hour = mHourList.get(index);
		hour.setEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
		HourInfo hour = mHourList.get(position);
		// Hours with no event are not selectable, so the listener never hears about them.
		if (hour.getEvent() == HourInfo.Event.None)
			return;
		
		// With no listener set, taps on event hours are simply dropped.
		if (mHourChangeListener != null)
			mHourChangeListener.onTimeHourChange(position);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consume move events so the grid does not scroll
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		// Returning false for down and up lets the grid handle them, so item clicks still reach
		// onItemClick.
		return false;
	}

	public interface OnHourChangeListener {
		public void onTimeHourChange(int index);
	}

}
