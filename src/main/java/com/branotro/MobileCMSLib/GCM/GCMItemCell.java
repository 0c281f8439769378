package com.branotro.MobileCMSLib.GCM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branotro.MobileCMSLib.R;

public class GCMItemCell extends LinearLayout{

	public GCMItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflating into this cell is what lets findViewById find the text views, so the layout
		// must hold every id used below.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_gcmitem_cell, this);
		
	}
	
	public void setGCMInfo(GCMInfo info){
		
		// A null info leaves the previous texts in place. A non-null info needs a device for the
		// channel strings.
		if( info != null ) {
			
			TextView toWhomTexView = (TextView) findViewById(R.id.gcmitem_cell_to_whom);		
			toWhomTexView.setText( info.getToWhom() );
			
			TextView motionTexView = (TextView) findViewById(R.id.gcmitem_cell_motion);		
			motionTexView.setText( info.getMotionString() );
			
			TextView vlossTexView = (TextView) findViewById(R.id.gcmitem_cell_vloss);		
			vlossTexView.setText( info.getVLossString() );
			
			TextView alarmTexView = (TextView) findViewById(R.id.gcmitem_cell_alarm_in);		
			alarmTexView.setText( info.getAlarmInString() );
			
			TextView systemTexView = (TextView) findViewById(R.id.gcmitem_cell_system);		
			systemTexView.setText( info.getSystemString() );
					
			TextView toWhenTexView = (TextView) findViewById(R.id.gcmitem_cell_time);		
			toWhenTexView.setText( info.getToWhenString() );
			
			TextView repeatWeekTexView = (TextView) findViewById(R.id.gcmitem_cell_week);		
			repeatWeekTexView.setText( info.getRepeatString() );
		}
		
	}
}
