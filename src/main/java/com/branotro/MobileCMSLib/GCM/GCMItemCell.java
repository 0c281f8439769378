/*
 * Compound list row that inflates its own layout in the constructor. setGCMInfo then fills seven
 * text views with the strings built by GCMInfo. Because it has the (Context, AttributeSet)
 * constructor, it can be declared in XML layouts.
 */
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
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout's children to this LinearLayout, so the
		// findViewById calls in setGCMInfo can find them.
		inflater.inflate(R.layout.activity_gcmitem_cell, this);
		
	}
	
	public void setGCMInfo(GCMInfo info){
		
		// A null info leaves the text from the previous call unchanged.
		if( info != null ) {
			
			TextView toWhomTextView = (TextView) findViewById(R.id.gcmitem_cell_to_whom);		
			toWhomTextView.setText( info.getToWhom() );
			
			TextView motionTextView = (TextView) findViewById(R.id.gcmitem_cell_motion);		
			motionTextView.setText( info.getMotionString() );
			
			TextView vlossTextView = (TextView) findViewById(R.id.gcmitem_cell_vloss);		
			vlossTextView.setText( info.getVLossString() );
			
			TextView alarmTextView = (TextView) findViewById(R.id.gcmitem_cell_alarm_in);		
			alarmTextView.setText( info.getAlarmInString() );
			
			TextView systemTextView = (TextView) findViewById(R.id.gcmitem_cell_system);		
			systemTextView.setText( info.getSystemString() );
					
			TextView toWhenTextView = (TextView) findViewById(R.id.gcmitem_cell_time);		
			toWhenTextView.setText( info.getToWhenString() );
			
			TextView repeatWeekTextView = (TextView) findViewById(R.id.gcmitem_cell_week);		
			repeatWeekTextView.setText( info.getRepeatString() );
		}
		
	}
}
