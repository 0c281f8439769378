/*
 * Row view for the device list: the constructor inflates device_list_cell into itself, and
 * setDevice fills the thumbnail, the title and the host detail from one Device.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceListCell extends LinearLayout {
	public DeviceListCell(Context context, AttributeSet attributes) {
		super(context, attributes);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.device_list_cell, this);
	}
	
	public void setDevice(Device device) {
		ImageView imageView = (ImageView)findViewById(R.id.device_list_thumbnail);
		// Always reset to the placeholder image, so a recycled row never keeps another device's
		// picture.
		imageView.setImageResource(R.drawable.no_thumbnail);
		
		TextView textView = (TextView)findViewById(R.id.device_list_title);
		String title = "";
		String addString = "";
		
		// A virtual device takes precedence, so a virtual device that also supports push shows
		// only the virtual label. For example, a device named "Shop" gives "Shop(label)", while a
		// plain device shows just its name.
		if(device.mVirtualDevice){
			addString = getResources().getString(R.string.str_virtual_device);			
			title = device.mName + "(" + addString +")";
		}else{
			if(device.mSupport.fgPushNoti){
				addString = getResources().getString(R.string.str_gcm);
				title = device.mName + "(" + addString +")";
			}else{
				title = device.mName;
			}
		}
		textView.setText(title);
		
		textView = (TextView)findViewById(R.id.device_list_detail);
		// For easy-connection devices, DeviceListActivity sets mHost to "hostname:port".
		textView.setText(device.mHost);
	}
}
