/*
 * One list row bound to a single layout slot of a virtual device. The adapter calls setInfo with
 * the slot's element, the device list and the row position, then registers itself as listener.
 * Checking the toggle opens a device chooser built from the list and, for a non-virtual device, a
 * channel chooser. The result is handed back through onSelectAdd as a separate scratch element.
 * Unchecking reports onSelectRemove. The row never edits the bound element itself; the adapter
 * changes it and rebinds all rows.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;
import com.branotro.MobileCMSLib.VirtualDeviceElement;

public class VirtualDeviceInfoItem extends LinearLayout{
	
	/**
	 * The adapter implements this interface. position is the slot index that was passed to
	 * setInfo.
	 */
	interface VirtualDeviceInfoItemListener{
		void onSelectAdd( VirtualDeviceInfoItem item, int position, VirtualDeviceElement virtualDeviceElement );
		void onSelectRemove( VirtualDeviceInfoItem item, int position );
	}
	
	/**
	 * Held so the anonymous click listeners can pass this row to the listener.
	 */
	private VirtualDeviceInfoItem		mThis = null;
	private VirtualDeviceElement		mVirtualDeviceElement = null;
	private DeviceList					mDeviceList = null;
	private int							mPosition = -1;
	private Context 					mContext = null;
	private AlertDialog.Builder			mDeviceSelectBuilder = null;
	private AlertDialog.Builder			mChannelSelectBuilder = null;
	VirtualDeviceInfoItemListener		mListener = null;
	
	/**
	 * Scratch element that collects the source device and channel across the two dialogs before it
	 * is reported.
	 */
	VirtualDeviceElement 				mNewVirtualDeviceElement = new VirtualDeviceElement();
	
	public VirtualDeviceInfoItem(final Context context, AttributeSet attrs) {
		super(context, attrs);

		mThis = this;
		
		mContext = context;
		
		// Inflating into this view makes the child views reachable with findViewById from here on.
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_virtual_device_info_item, this);
		
		((ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The toggle has already flipped when onClick runs, so checked means the user
				// wants to add and unchecked means remove.
				if( ((ToggleButton)arg0).isChecked() ){
					onSelectDevice();
				}else{
					if( mListener != null ){
						mListener.onSelectRemove( mThis, mPosition );
					}
				}
			}
		});
	}
	
	/**
	 * Needs setInfo to have run first, since it reads mDeviceList. A fresh scratch element is made
	 * so values from an earlier pick do not carry over.
	 */
	private void onSelectDevice(){
		mNewVirtualDeviceElement = new VirtualDeviceElement();

		mDeviceSelectBuilder = new AlertDialog.Builder( mContext );
		String arItem[] = new String[mDeviceList.count()];
		// Labels are built in list order, so the dialog's which index is also the device list
		// index used in the click handler. Virtual devices get a suffix to tell them apart.
		for( int n = 0; n < arItem.length; n++ ){
			Device dev = mDeviceList.deviceAtIndex(n);
			if( !dev.mVirtualDevice ){
				arItem[n] = dev.mName;
			}else{
				arItem[n] = dev.mName +
						"(" + getResources().getString(R.string.str_virtual_device) + ")";
			}
		}
		
		// Not cancelable, so the dialog closes only when an item is picked.
		mDeviceSelectBuilder.setCancelable(false);
		mDeviceSelectBuilder.setTitle("Choose the Device");
		mDeviceSelectBuilder.setItems(arItem, new AlertDialog.OnClickListener() {
				    	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Device dev = mDeviceList.deviceAtIndex(which);
				if( !dev.mVirtualDevice ){
					onSelectChannel(dev);
				}else{
					// A virtual device cannot be used as a source
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.str_virtual_device_is_not_valid, Toast.LENGTH_SHORT).show();
						}
					}, 1000);

					if( mListener != null ){
						mNewVirtualDeviceElement.mDeviceChannel = which;
						mListener.onSelectAdd( mThis, mPosition, mNewVirtualDeviceElement );
					}
				}
			}
		});
				        
		AlertDialog deviceSelector = mDeviceSelectBuilder.create();
		deviceSelector.show();
	}

	/**
	 * When the device reports zero channels, no dialog is shown and nothing is reported to the
	 * listener.
	 */
	private void onSelectChannel( Device dev ){
		mChannelSelectBuilder = new AlertDialog.Builder( mContext );
		
		if( dev.mChannelCount > 0 ){
			// The slot and source device id are stored before the channel is chosen. The channel
			// click only adds mDeviceChannel and reports the element.
			mNewVirtualDeviceElement.mLayoutChannel = mPosition;
			mNewVirtualDeviceElement.mRefDeviceID = dev.mDevid;

			String arItem[] = new String[dev.mChannelCount];
			for( int n = 0; n < dev.mChannelCount; n++ ){
				// Labels are one-based while the stored channel is the zero-based which, so for 4
				// channels "CH1".."CH4" store 0..3.
				arItem[n] = "CH" + Integer.toString(n + 1);
			}

			mChannelSelectBuilder.setCancelable(false);
			mChannelSelectBuilder.setTitle("Choose the Channel");
			mChannelSelectBuilder.setItems(arItem, new AlertDialog.OnClickListener() {
					    	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( mListener != null ){
						mNewVirtualDeviceElement.mDeviceChannel = which;
						mListener.onSelectAdd( mThis, mPosition, mNewVirtualDeviceElement );
					}				}
			});
					        
			AlertDialog channelSelector = mChannelSelectBuilder.create();
			channelSelector.show();
		}
	}
	
	/**
	 * Runs on every getView, so recycled rows are fully reset. The row shows as filled only when
	 * the element's mRefDeviceID resolves to a device with mDevid >= 0. For example,
	 * mDeviceChannel 2 shows "CH 3" and the toggle is checked. Any other case clears both labels
	 * and unchecks the toggle.
	 */
	public void setInfo( VirtualDeviceElement vde, DeviceList deviceList, int position ){
		mVirtualDeviceElement = vde;
		mDeviceList = deviceList;
		mPosition = position;
		
		if( mDeviceList != null && mVirtualDeviceElement != null ){
			Device dev = mDeviceList.deviceWithID(mVirtualDeviceElement.mRefDeviceID);        
	        if( dev != null && dev.mDevid >= 0 ){
	            ((TextView)findViewById(R.id.virtual_device_info_item_title_device)).setText(dev.mName);
	            ((TextView)findViewById(R.id.virtual_device_info_item_title_channel)).setText( "CH " + Integer.toString(vde.mDeviceChannel+1) );
				((ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove)).setChecked(true);
	            return;
	        }
		}

        ((TextView)findViewById(R.id.virtual_device_info_item_title_device)).setText("");
        ((TextView)findViewById(R.id.virtual_device_info_item_title_channel)).setText("");
		((ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove)).setChecked(false);
	}
	
	/**
	 * Returns the bound slot element, not the scratch element built by the dialogs.
	 */
	public VirtualDeviceElement getVirtualDeviceElement(){
		return mVirtualDeviceElement;
	}
	
	public void setOnVirtualDeviceInfoItemListener( VirtualDeviceInfoItemListener listener ){
		mListener = listener;
	}
}
