/*
 * Tile for the horizontal device strip: it inflates device_thumbnail_cell into itself, shows a
 * device name through setText, and marks selection by painting backview red.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DeviceThumbnailCell extends FrameLayout {
	public DeviceThumbnailCell(Context context, AttributeSet attributes) {
		super(context, attributes);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.device_thumbnail_cell, this);
	}
	
	public void setText(String text) {
		TextView textView = (TextView)findViewById(R.id.text);
		textView.setText(text);
	}
    
	/**
	 * Overrides View.setSelected without calling super, so selection shows only as the backview
	 * color: red when selected, transparent otherwise.
	 */
	public void setSelected(boolean selected) {
		View view = findViewById(R.id.backview);
		view.setBackgroundColor(selected ? (Color.RED) : (Color.TRANSPARENT));
    }
}
