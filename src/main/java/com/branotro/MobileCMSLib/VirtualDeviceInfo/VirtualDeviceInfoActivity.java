/*
 * Edits one virtual device through a list with one row per layout slot. The "DeviceIndex" extra
 * picks an existing entry of the device list, or, when it is absent, a new virtual device is built
 * with fixed defaults. The device and the list go to the adapter, which owns the slot data, and
 * the title field holds the device name. Cancel finishes with RESULT_CANCELED. Done requires at
 * least one filled slot and a non-empty name, then has the adapter save and finishes with
 * RESULT_FIRST_USER.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;

public class VirtualDeviceInfoActivity extends Activity {
	private Context 						mContext = null;
	
	private DeviceList 						mDeviceList = null;
	private Device 							mDevice = null;
	private VirtualDeviceInfoListAdapter	mAdapter = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_virtal_device_info);

        mContext = this;
        
        mDeviceList = new DeviceList(this);

        // -1 is the fallback when the extra is missing, and it selects the new-device branch
        // below.
        int index = getIntent().getIntExtra("DeviceIndex", -1);
        if( index == -1 ){
        	// A new device starts with no alarms, push notification off and every privilege flag
        	// off, so it is defined only by the slots chosen in the list.
        	mDevice = new Device();
        	mDevice.mVirtualDevice = true;
        	mDevice.mAlarmInCount = 0;
        	mDevice.mAlarmOutCount = 0;
        	mDevice.mChannelCount = 16;
    		mDevice.mSupport.fgPushNoti = false;
    		mDevice.mPrivilege.fgMenu = false;
    		mDevice.mPrivilege.fgPB = false;
    		mDevice.mPrivilege.fgRecordStop = false;
    		mDevice.mPrivilege.fgAlarmStop = false;
    		mDevice.mPrivilege.fgScheduleStop = false;
    		mDevice.mPrivilege.fgSystem = false;
    		mDevice.mPrivilege.fgPushNoti = false;
    		mDevice.mCustomMode = 0;
        }else{
            mDevice = mDeviceList.deviceAtIndex(index);
        }
        
        // The adapter keeps its own reference to mDevice and the list, and the Done handler saves
        // only through it.
        mAdapter = new VirtualDeviceInfoListAdapter(this, mDeviceList, mDevice);
        
        ListView listView = (ListView) findViewById(R.id.virtual_device_info_list);
        listView.setAdapter(mAdapter);
        
        ((EditText)findViewById(R.id.viritual_device_info_list_title)).setText(mDevice.mName);
        
        ((Button)findViewById(R.id.virtual_device_info_cancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VirtualDeviceInfoActivity.this.setResult(Activity.RESULT_CANCELED);
				VirtualDeviceInfoActivity.this.finish();
			}
		});
        
        ((Button)findViewById(R.id.virtual_device_info_done)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EditText et = (EditText)findViewById(R.id.viritual_device_info_list_title);
				if( et != null ){
					// The adapter's count() counts slots whose mRefDeviceID is not -1, so zero
					// means no source channel has been chosen and nothing is saved.
					if( mAdapter.count() == 0 ){
						// The toast is posted 500 ms later on this thread's looper, and the return
						// keeps the activity open so the user can fix the input.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, R.string.str_no_more_virtual_device_ch, Toast.LENGTH_LONG).show();
							}
						}, 500);
						return;
					}
					// A name with at least one character passes. An empty or null text shows its
					// own delayed toast and also stops the save.
					if( et.getText() != null && et.getText().length() > 0 ){
					}else{
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, R.string.str_virtual_device_name_is_empty, Toast.LENGTH_LONG).show();
							}
						}, 500);
						return;
					}
				}
				
				// save stores the name on the device, writes the device, then writes every slot,
				// so the name must be read before finish().
				mAdapter.save( ((EditText)findViewById(R.id.viritual_device_info_list_title)).getText().toString() );

				// RESULT_FIRST_USER tells the caller that data was written, unlike the
				// RESULT_CANCELED path.
				VirtualDeviceInfoActivity.this.setResult(Activity.RESULT_FIRST_USER);
				VirtualDeviceInfoActivity.this.finish();
			}
		});
    }

	@Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
