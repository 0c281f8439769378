/*
 * Holds the slots of the virtual device being edited, one VirtualDeviceElement per layout
 * position, and serves one list row per slot. The constructor fills every slot with a blank
 * element, then places the stored elements by their mLayoutChannel. Row callbacks change slot
 * fields in place and call notifyDataSetChanged so the rows rebind. save writes the device and
 * then every slot to the DeviceList, and count reports how many slots have a source device.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.VirtualDeviceElement;

public class VirtualDeviceInfoListAdapter extends BaseAdapter implements VirtualDeviceInfoItem.VirtualDeviceInfoItemListener {
	private static final String		TAG = "VirtualDeviceInfoListAdapter";
	
	private Context					mContext = null;
	
	private DeviceList				mDeviceList = null;
	private Device					mVirtualDevice = null;	
	/**
	 * Array index is the layout slot, and each entry is non-null after the constructor.
	 */
	private VirtualDeviceElement[] 	mVirtualDeviceElement = new VirtualDeviceElement[VirtualDeviceElement.MAX_VIRTUAL_ELEMENT];

	public VirtualDeviceInfoListAdapter(Context context, DeviceList deviceList, Device dev) {
		mContext = context;		
		mDeviceList = deviceList;
		mVirtualDevice = dev;
		
		int n;
		
		// Blank elements come first, so slots with no stored element still have an object for rows
		// and save to use.
		for( n = 0; n < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; n++ ){
			mVirtualDeviceElement[n] = new VirtualDeviceElement();
		}

		for( n = 0; n < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; n++ ){
			VirtualDeviceElement ve = mDeviceList.virtualDeviceAtIndex(mVirtualDevice.mDevid, n);
			// A stored element replaces the blank one in its slot. Elements with mLayoutChannel
			// outside 0..MAX_VIRTUAL_ELEMENT-1 are left out.
			if( ve.mLayoutChannel >= 0 && ve.mLayoutChannel < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT ){
				mVirtualDeviceElement[ve.mLayoutChannel] = ve;
			}
			if( ve.mRefVirtualDeviceID == -1 ){
				
			}
		}
	}

	/**
	 * Always one row per slot, whether filled or empty.
	 */
	public int getCount() {
		return mVirtualDeviceElement.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, because setInfo resets all of its views.
		VirtualDeviceInfoItem cellView = (VirtualDeviceInfoItem) convertView;
		if (cellView == null)
			cellView = new VirtualDeviceInfoItem(mContext, null);
		
		if( cellView != null ){
			if( position >= 0 && position < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT ){
				cellView.setInfo(mVirtualDeviceElement[position], mDeviceList, position);
				cellView.setOnVirtualDeviceInfoItemListener(this);
			}
		}
		
		return cellView;
	}

	@Override
	public void onSelectAdd( VirtualDeviceInfoItem item, int position,
			VirtualDeviceElement vde) {
		
		if( position >= 0 && position < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT ){
			// Fields are copied into the existing slot object rather than replacing it, so a
			// stored element keeps its mVirtualDeviceElementID and save updates it instead of
			// inserting.
			mVirtualDeviceElement[position].mDeviceChannel = vde.mDeviceChannel;
			mVirtualDeviceElement[position].mLayoutChannel = position;
			mVirtualDeviceElement[position].mRefDeviceID = vde.mRefDeviceID;
			mVirtualDeviceElement[position].mRefVirtualDeviceID = mVirtualDevice.mDevid;
		}

		notifyDataSetChanged();
	}

	@Override
	public void onSelectRemove(VirtualDeviceInfoItem item, int position) {
		if( position >= 0 && position < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT ){
			// Clearing both ids makes count() and the rows treat the slot as empty. mLayoutChannel
			// and the element id stay, so save still writes this slot.
			mVirtualDeviceElement[position].mDeviceChannel = -1;
			mVirtualDeviceElement[position].mRefDeviceID = -1;
		}

		notifyDataSetChanged();
	}

	public void save( String title ){
		mVirtualDevice.mName = title;
		// An mDevid of -1 marks a device not yet stored. After the insert, the last list entry is
		// taken as the stored device so that its id can be written into new slots.
		if( mVirtualDevice.mDevid == -1 ){
			mDeviceList.insertDevice(mVirtualDevice);

			int nTotal = mDeviceList.count();
			mVirtualDevice = mDeviceList.deviceAtIndex(nTotal-1);			
		}else{
			mDeviceList.updateDevice(mVirtualDevice);
			
		}

		// Every slot is written, including empty ones. Slots already stored are updated, and new
		// ones first get the device id and their slot index and are then inserted.
		for( int  n = 0; n < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; n++ ){
			if( mVirtualDeviceElement[n].mVirtualDeviceElementID != -1 ){
				mDeviceList.updateVirtualDevice(mVirtualDeviceElement[n]);
			}else{
				mVirtualDeviceElement[n].mRefVirtualDeviceID = mVirtualDevice.mDevid;
				mVirtualDeviceElement[n].mLayoutChannel = n;
				mDeviceList.insertVirtualDevice( mVirtualDeviceElement[n] );
			}
		}
	}
	
	/**
	 * The activity refuses to save while this returns 0.
	 */
	public int count(){
		int nC = 0;
		
		for( int  n = 0; n < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; n++ ){
			if( mVirtualDeviceElement[n] != null ){
				if( mVirtualDeviceElement[n].mRefDeviceID != -1 ){
					nC++;
				}
			}
		}
		
		return nC;
	}
}
