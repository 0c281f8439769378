/*
 * Shows one device's push entries in a list, where the user can add, edit and delete them before
 * uploading. onCreate finds the device from the DeviceIndex extra, starts GetGCMThread and binds
 * the shared mGCMInfoArray to the adapter. The thread posts its result to mHandler, which replaces
 * the list contents on the UI thread. Add and Edit open GCMItemEditActivity with request code
 * GCMCode, and onActivityResult writes the returned extras back into the list. Done starts
 * SetGCMThread, and its SetResult message finishes the activity with RetCodeOk only when the
 * upload returns 0.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceClient;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.MobileCMSLib;
import com.branotro.MobileCMSLib.R;

import java.util.ArrayList;

/**
 * Lists the push entries of one device. Entries are fetched on a background thread and edited in
 * GCMItemEditActivity. Done uploads the whole list, and the result code RetCodeOk or RetCodeCancel
 * tells the caller whether it was saved.
 */
public class GCMItemListActivity extends Activity implements View.OnClickListener {
	/**
	 * Values for Message.what that tell mHandler whether a fetch or an upload has finished.
	 */
	private final static int GetResult = 100;
	private final static int SetResult = 101;
	/**
	 * Request code for GCMItemEditActivity; onActivityResult acts only on results that carry it.
	 */
	private final static int GCMCode = 200;

	private GCMItemListAdapter mListAdapter = null;

	private DeviceList mDeviceList;
	private int nDeviceIndex = 0;
	
	private Device mDevice;
	private DeviceClient mDeviceClient;
	
	/**
	 * The one list shared with mListAdapter, so changing it and then calling notifyDataSetChanged
	 * redraws the rows. It is changed only on the UI thread, in onCreate, the handler, the menu
	 * and the result callbacks, while SetGCMThread uploads a copy of it.
	 */
	private ArrayList<GCMInfo> mGCMInfoArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcmitem_list);
        
        Button btnAddNew = (Button)findViewById(R.id.gcmitem_list_button_addnew);
        btnAddNew.setOnClickListener(this);
        
        Button btnCancel = (Button)findViewById(R.id.gcmitem_list_button_cancel);
        btnCancel.setOnClickListener(this);
        
        Button btnDone = (Button)findViewById(R.id.gcmitem_list_button_done);
        btnDone.setOnClickListener(this);
        
        Intent intent = getIntent();
		// The caller must pass a non-negative DeviceIndex. If it is missing, the result is set to
		// RetCodeCancel.
		nDeviceIndex = intent.getIntExtra("DeviceIndex", -1);
		if (nDeviceIndex < 0) {
			setResult(MobileCMSLib.RetCodeCancel);
			finish();
		}		
		
		mDeviceList = new DeviceList(this);
		mDevice = mDeviceList.deviceAtIndex(nDeviceIndex);
		mDeviceClient = new DeviceClient();
		mDeviceClient.initialize();
		mDeviceClient.setDevice(mDevice);

		GetGCMThread getGCMThread = new GetGCMThread();
		getGCMThread.start();
		
		mGCMInfoArray = new ArrayList<GCMInfo>();
		
		mListAdapter = new GCMItemListAdapter(this, mGCMInfoArray);

		ListView listView = (ListView)findViewById(R.id.gcmitem_list_view);
		if (listView != null) {
			// set adapter
        	listView.setAdapter(mListAdapter);
        	
            registerForContextMenu(listView);
		}
		else {
			finish();
		}

		// A default entry for this device fills the list until GetResult arrives. A successful
		// fetch clears it, while a failed fetch leaves it in place.
		GCMInfo gcmInfo = new GCMInfo(mDevice);

		mGCMInfoArray.add(gcmInfo);
	}
	
	private void alertMessage(String msg) {
		AlertDialog alert = new AlertDialog.Builder(GCMItemListActivity.this).setMessage(msg)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			        public void onClick(DialogInterface dialog, int which)
			        {
			            dialog.dismiss();
			        } 
			    }).create();
			alert.show(); 
	}
    /**
     * Created as a field on the UI thread, so messages posted by the worker threads are handled
     * there, where views and the list may be changed. arg1 carries the DeviceClient result: a
     * nonzero value picks an alert from the HTTP status code (401, 403, 503 or any other) and
     * skips the switch on what, so a failed upload leaves the activity open.
     */
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				if (mDeviceClient.getStatusCode() == 401)
					alertMessage(getString(R.string.str_authentication_error));
				else if (mDeviceClient.getStatusCode() == 403)
					alertMessage(getString(R.string.str_forbidden));
				else if (mDeviceClient.getStatusCode() == 503)
					alertMessage(getString(R.string.str_exeed_connection_limit));
				else
					alertMessage(getString(R.string.str_access_failed));
			}
			else {
				switch (msg.what) {
				case GetResult:
				{
					// The fetched list replaces the current one rather than merging with it, and
					// each fetched entry gets mDevice attached before it joins the list.
					mGCMInfoArray.clear();
					ArrayList<GCMInfo> tempArray = (ArrayList<GCMInfo>) msg.obj;

					for (int i=0; i<tempArray.size(); i++) {
						tempArray.get(i).SetDevice(mDevice);
						
						mGCMInfoArray.add(tempArray.get(i));
					}
					mListAdapter.notifyDataSetChanged();
					
					break;
				}
				case SetResult:
				{
                    setResult(MobileCMSLib.RetCodeOk);
                    finish();
				}
				}
			}			
		}
	};
	
	/*
	 * Thread : GetGCMInfo Thread 
	 */
	class GetGCMThread extends Thread {	
		public void run() {
			// Runs off the UI thread. The list it fills reaches mHandler through msg.obj and is
			// not touched here after sending.
			Message msg = new Message();  
			
			mDeviceClient.setDevice(mDevice);

			ArrayList<GCMInfo> gcmList = new ArrayList<GCMInfo>();
			int result = mDeviceClient.getGCMInfo(gcmList);
			
			msg.what = GetResult;
			msg.arg1 = result;
			msg.obj = gcmList;

			mHandler.sendMessage(msg);
		}
	}
	
	/*
	 * Thread : SetGCMInfo Thread 
	 */
	class SetGCMThread extends Thread {	
		// Copied when Done is tapped, so changes made during the upload do not reach it.
		ArrayList<GCMInfo> mUpload = new ArrayList<GCMInfo>(mGCMInfoArray);

		public void run() {
			mDeviceClient.setDevice(mDevice);

			// Sends the full list, so deletions and edits made here take effect only now.
			int result = mDeviceClient.setGCMInfo(mUpload);
			
			Message msg = new Message();
			msg.what = SetResult;
			msg.arg1 = result;
			msg.obj = mGCMInfoArray;

			mHandler.sendMessage(msg);
		}
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	// Item ids 1 and 2 are the values onContextItemSelected switches on for edit and delete.
    	menu.add(0,1,0,getString(R.string.edit));
    	menu.add(0,2,0,getString(R.string.delete));
        super.onCreateContextMenu(menu, v, menuInfo);
    } 
    
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean ret = true;
		// position indexes mGCMInfoArray directly, because the adapter's rows map one to one onto
		// that list.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId())
		{
		case 1:
			{
				int nGCMIndex = menuinfo.position;
				GCMInfo gcmInfo = mGCMInfoArray.get(nGCMIndex);

		        Intent intent = new Intent(this, GCMItemEditActivity.class);
				// The entry's index goes to the editor and comes back in GCMIndex, so
				// onActivityResult knows which entry to replace.
				intent.putExtra("GCMIndex", nGCMIndex);
		        intent.putExtra("PUSHType", gcmInfo.mPushType);
		        intent.putExtra("DeviceID", gcmInfo.mDeviceID);
		        intent.putExtra("AppName", gcmInfo.mPackageName);
		        intent.putExtra("ExtraKey", gcmInfo.mExtraKey);
				
				intent.putExtra("GCM_MOTION_CHANNEL", gcmInfo.mVChListForMotion);
				intent.putExtra("GCM_VLOSS_CHANNEL", gcmInfo.mVChListForVLoss);
				intent.putExtra("GCM_ALARM_IN_CHANNEL", gcmInfo.mChListForAlarmIn);
				intent.putExtra("GCM_SYSTEM", gcmInfo.mFlagListForSystem);
				intent.putExtra("GCM_REPEAT_WEEK", gcmInfo.mRepeatListForWeek);
				intent.putExtra("GCM_START_TIME", gcmInfo.mStartTime);
				intent.putExtra("GCM_END_TIME", gcmInfo.mEndTime);
				
				intent.putExtra("DeviceIndex",nDeviceIndex);

		        startActivityForResult(intent, GCMCode);		        
			}
			break;
		case 2:
			{
				int nGCMIndex = menuinfo.position;

				mGCMInfoArray.remove(nGCMIndex);
				mListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.gcmitem_list_button_addnew) {
			// Adding is refused once the list holds more than PRO_VERSION_GCM_LIMIT entries.
			if (mGCMInfoArray.size() > MobileCMSLib.PRO_VERSION_GCM_LIMIT) {
				Toast.makeText(this, R.string.str_no_more_push, Toast.LENGTH_LONG).show();
				
				return;
			}
			
			// -1 marks a new entry, and onActivityResult creates a fresh GCMInfo when it gets -1
			// back. The extras carry a default GCMInfo's values, so the editor starts from them.
			int nItemIndex = -1;
			GCMInfo gcmInfo = new GCMInfo(mDevice);

	        Intent intent = new Intent(this, GCMItemEditActivity.class);
			intent.putExtra("GCMIndex", nItemIndex);
			intent.putExtra("PUSHType", gcmInfo.mPushType);
	        intent.putExtra("DeviceID", gcmInfo.mDeviceID);
	        intent.putExtra("AppName", gcmInfo.mPackageName);
	        intent.putExtra("ExtraKey", gcmInfo.mExtraKey);

			intent.putExtra("GCM_MOTION_CHANNEL", gcmInfo.mVChListForMotion);
			intent.putExtra("GCM_VLOSS_CHANNEL", gcmInfo.mVChListForVLoss);
			intent.putExtra("GCM_ALARM_IN_CHANNEL", gcmInfo.mChListForAlarmIn);
			intent.putExtra("GCM_SYSTEM", gcmInfo.mFlagListForSystem);
			intent.putExtra("GCM_REPEAT_WEEK", gcmInfo.mRepeatListForWeek);
			intent.putExtra("GCM_START_TIME", gcmInfo.mStartTime);
			intent.putExtra("GCM_END_TIME", gcmInfo.mEndTime);
			
			intent.putExtra("DeviceIndex",nDeviceIndex);			
	        startActivityForResult(intent, GCMCode);

		}
		else if (v.getId() == R.id.gcmitem_list_button_done) {
	        // Each tap starts a new thread, and its mUpload snapshot is taken here on the UI
	        // thread.
	        SetGCMThread setGCMThread = new SetGCMThread();
	        setGCMThread.start();
		}
		else if (v.getId() == R.id.gcmitem_list_button_cancel) {
            setResult(MobileCMSLib.RetCodeCancel);
            finish();
		}				
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RetCodeOk means the edit screen saved. Any other result discards the edit.
		if (requestCode == GCMCode && resultCode == MobileCMSLib.RetCodeOk)
		{
			if (data != null)
	        {
				GCMInfo gcmInfo = null;
				
				// The -1 default also applies when the extra is absent, and that case is treated
				// as an add.
				int nGCMIndex = data.getIntExtra("GCMIndex", -1);
				
				// An out-of-range index leaves gcmInfo null, so the result is ignored.
				if (nGCMIndex == -1) {
					// Add new if gcm index = -1
					gcmInfo = new GCMInfo(mDevice);
				}
				else {
					// Edit
					if (nGCMIndex >= 0 && nGCMIndex < mGCMInfoArray.size()) {
						gcmInfo = mGCMInfoArray.get(nGCMIndex);
						// The edited entry is removed here and appended below, so an edit moves it
						// to the end: editing index 0 of [A, B, C] gives [B, C, A].
						mGCMInfoArray.remove(nGCMIndex);
					}
				}
				
				if (gcmInfo != null) {
					gcmInfo.mPushType = data.getStringExtra("PUSHType");
		        	gcmInfo.mDeviceID = data.getStringExtra("DeviceID");
		        	gcmInfo.mPackageName = data.getStringExtra("AppName");
		        	gcmInfo.mExtraKey = data.getStringExtra("ExtraKey");
					
					// The second arguments are the fallback values used when the editor leaves an
					// extra out.
					gcmInfo.mVChListForMotion = data.getIntExtra("GCM_MOTION_CHANNEL", 0xFFFF);
					gcmInfo.mVChListForVLoss = data.getIntExtra("GCM_VLOSS_CHANNEL", 0xFFFF);
					gcmInfo.mChListForAlarmIn = data.getIntExtra("GCM_ALARM_IN_CHANNEL", 0xFFFF);
					gcmInfo.mFlagListForSystem = data.getIntExtra("GCM_SYSTEM", 0xFFFF);
					gcmInfo.mRepeatListForWeek = data.getIntExtra("GCM_REPEAT_WEEK", 0x007F);
					gcmInfo.mEndTime = data.getIntExtra("GCM_END_TIME", 0);
					gcmInfo.mStartTime = data.getIntExtra("GCM_START_TIME", 0);
		        	 
					mGCMInfoArray.add(gcmInfo);
					mListAdapter.notifyDataSetChanged();
				}
	        }
		}
	}
}
