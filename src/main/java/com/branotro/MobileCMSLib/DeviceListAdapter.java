/*
 * Feeds a ListView from a DeviceList. The row count comes from the list, and each row is a
 * DeviceListCell filled by setDevice. Recycled rows are reused instead of inflating a new layout.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DeviceListAdapter extends BaseAdapter {
	private Context mContext;
	private DeviceList mDeviceList;
	
	public DeviceListAdapter(Context c, DeviceList deviceList) {
		mContext = c;
		mDeviceList = deviceList;
	}
	
	public int getCount() {
		return mDeviceList.count();
	}
		
	/**
	 * Returns null for every position; rows are identified by position, which getItemId returns
	 * unchanged.
	 */
	public String getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows were created by this method, so the cast to DeviceListCell holds.
		DeviceListCell cell = (DeviceListCell)convertView;
		if (cell == null) {
			cell = new DeviceListCell(mContext, null);
		}
		
		Device device = mDeviceList.deviceAtIndex(position);
		
		if (device != null)
			cell.setDevice(device);
		
		return cell;
	}
}
