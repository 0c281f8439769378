/*
 * Shows the saved devices as a list, lets the user add, edit or delete them through the options
 * and context menus, opens the monitor screen for a tapped row, and in lite builds shows a store
 * banner. Every editor is started with the shared request code DeviceInfoCode, so onActivityResult
 * can refresh the adapter after an accepted change. onCreate also starts QueryUpnpThread, which
 * walks the same DeviceList in the background and asks an EasyConnectionWorker for each device's
 * current external host and port, one device at a time. Each answer arrives on a Handler bound to
 * the main thread, which writes it into the device and then lets the thread move on.
 */
package com.branotro.MobileCMSLib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.GCM.GCMItemListActivity;
import com.branotro.MobileCMSLib.VirtualDeviceInfo.VirtualDeviceInfoActivity;

import java.util.Locale;

public class DeviceListActivity extends ListActivity  implements View.OnClickListener {
	private DeviceList mDeviceList;
	private DeviceListAdapter mAdapter;
	/**
	 * Request code shared by the add and edit screens and the GCM list screen; onActivityResult
	 * refreshes rows only for this code.
	 */
	private static final int DeviceInfoCode = 100;
	private ImageView mAdvertisementImageView;
	/**
	 * Store package opened by the banner; it is set only in lite builds whose app name matches,
	 * and stays null otherwise.
	 */
	private String mPackageName;
	
	QueryUpnpThread mUpnpThread = null;
	/**
	 * Finishes the activity on any message, whatever its what value or contents.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			finish();
	     	
	     }
	};
	
	
	
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Device */
		DeviceClient client = new DeviceClient();
		client.initialize();
		client.terminate();
		View result = findViewById(R.layout.device_list_activity);
		if(result != null){
			setContentView(result);
		} else {
			setContentView(R.layout.device_list_activity);			
		}
		
		mAdvertisementImageView = (ImageView) findViewById(R.id.advertisement);
		mAdvertisementImageView.setOnClickListener(this);
		mAdvertisementImageView.setBackgroundColor(Color.BLACK);
		// Starts disabled and invisible; only the lite-build check below can turn it on.
		mAdvertisementImageView.setEnabled(false);
		mAdvertisementImageView.setVisibility(View.INVISIBLE);
		
		mDeviceList = new DeviceList(this);
		mAdapter = new DeviceListAdapter(this, mDeviceList);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		registerForContextMenu(listView);
		
		
		// Only lite builds show the banner, and only when the app name matches
		// one of the two names. Otherwise it stays invisible and disabled, so clicks are ignored.
		if (MobileCMSLib.gLiteVersion == MobileCMSLib.LITE_VERSION) {
			int drImage = -1;
			// Upper-casing with Locale.US keeps the name checks independent of the phone's
			// language, so a name such as "touchcms lite" still matches.
			String uppername = MobileCMSLib.gAppName.toUpperCase(Locale.US);
			if (uppername.contains("TOUCHCMS")) {
				mPackageName = "com.syvalin.TouchCMSPro";
				drImage = R.drawable.ad_touchcms_android;
			}else if(uppername.contains("MOBILECMS")){
				mPackageName = "com.branotro.MobileCMSPro";
				drImage = R.drawable.ad_mobilecms_android;
			} 
			// drImage stays -1 when neither name matched, which leaves the banner hidden and
			// unclickable.
			if (drImage != -1) {
				mAdvertisementImageView.setVisibility(View.VISIBLE);
				mAdvertisementImageView.setImageResource(drImage);
				mAdvertisementImageView.setEnabled(true);
			}
		}
		
		/* SET Application Version */
		TextView appVersion = (TextView) findViewById(R.id.id_app_version);
		if(appVersion != null){
			String versionName = MobileCMSLib.gVersionString;
			// The installed package's versionName wins; gVersionString is shown only when the
			// package lookup throws NameNotFoundException.
			try {
				versionName = getPackageManager().getPackageInfo(MobileCMSLib.gPackageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {}
			appVersion.setText(versionName);
		}
		
		// Started after the adapter exists, so the thread reads the same mDeviceList that the
		// visible list shows.
		mUpnpThread = new QueryUpnpThread();
		mUpnpThread.start();
	}
	

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.device_list_menu);
		// The ids 1, 2 and 10 must match the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, getString(R.string.device_list_edit));
		menu.add(0, 2, 0, getString(R.string.device_list_delete));
		menu.add(0, 10, 0, getString(R.string.gcm_edit_list));
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.add(0, 1, 0, getString(R.string.device_list_add));
		if(MobileCMSLib.gLiteVersion == MobileCMSLib.PRO_VERSION){
			// In the Pro version, item is reassigned, so the 'a' shortcut goes to the virtual-add
			// entry instead of the plain add entry.
			item =  menu.add(0, 2, 0, getString(R.string.device_list_virtual_add));
		}
		
		item.setAlphabeticShortcut('a');
		return true;
	}

	/**
	 * Kept in fields because the dialog listeners below run after onContextItemSelected has
	 * returned, and they still need the device, its row and this activity.
	 */
	private Device mEditDevice = null;
	private int mEditDeviceIndex = 0;
	DeviceListActivity mThisForEdit = null;
	/**
	 * Handles the long-press menu for the row in info.position. Edit (1) opens the virtual or the
	 * normal editor, depending on mVirtualDevice. Delete (2) removes the device only after
	 * Confirm. GCM (10) opens the push list only for devices with fgPushNoti. Returns true for
	 * these three ids and false for any other.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean rc = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		mEditDevice = mDeviceList.deviceAtIndex(info.position);
		mThisForEdit = this;
		switch (item.getItemId()) {
			case 1:
				Device dev = mDeviceList.deviceAtIndex(info.position);
				
				Intent intent;
				if(dev.mVirtualDevice){
					intent = new Intent(this, VirtualDeviceInfoActivity.class);
				}else{
					intent = new Intent(this, DeviceInfoActivity.class);
				}
				intent.putExtra("DeviceIndex", info.position);
				startActivityForResult(intent, DeviceInfoCode);
				rc = true;				
				break;
			case 2:
				new AlertDialog.Builder(this)
	        	.setTitle("Remove Device")
	    		.setMessage("Please confire that all related GCM Information on equipment is deleted, Before Delete Device. Or You will continue to recieve Google Gloud Message")
	    		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				// Deletes the device captured when the menu opened, then refreshes the
	    				// list so its row disappears.
	    				mDeviceList.deleteDevice(mEditDevice);
	    				mAdapter.notifyDataSetChanged();
	    			}
	    		})
	    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				 
	    			}
	    		})
	    		.show();
				rc = true;			
				break;
			case 10: {
				mEditDeviceIndex = info.position;
				dev = mDeviceList.deviceAtIndex(mEditDeviceIndex);
				String gcmDevID = GCM.gGCMDeviceID;
					
				// A device with push support gets a confirmation dialog before the GCM list opens;
				// any other device gets only a toast explaining why nothing opens.
				if (dev.mSupport.fgPushNoti) {
					new AlertDialog.Builder(this)
					.setTitle(R.string.str_gcm)
					.setMessage(R.string.str_gcm_info)
					.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							runOnUiThread(new Runnable() { 
								public void run() {
									Intent intent = new Intent(mThisForEdit, GCMItemListActivity.class);
									// Uses the row index stored in mEditDeviceIndex because this
									// runs later, from the dialog callback.
									intent.putExtra("DeviceIndex", mEditDeviceIndex) ;
									startActivityForResult(intent, DeviceInfoCode) ;
								}
							});
						}
					})
					.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
				}
				else {
					// A phone GCM id that is null or shorter than 10 characters counts as not
					// registered; otherwise the toast says the device itself lacks push support.
					if (gcmDevID == null || gcmDevID.length() < 10) {
						Toast.makeText(this, R.string.str_phone_is_not_registered_in_google_server, Toast.LENGTH_SHORT).show();		
					} else Toast.makeText(this, R.string.str_this_device_is_not_support_push_alarm, Toast.LENGTH_SHORT).show();				
				}
				rc = true;			
				break;
			}
		}
		return rc;
	}
	
	/**
	 * Item 1 opens DeviceInfoActivity without a DeviceIndex extra, to add a device. Item 2,
	 * present only in Pro builds, opens the virtual-device editor. Both use DeviceInfoCode, so the
	 * list refreshes on return.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = false;
		switch (item.getItemId()) {
			case 1:
				if(MobileCMSLib.gLiteVersion == MobileCMSLib.LITE_VERSION){
					if(MobileCMSLib.gAppName.toUpperCase(Locale.US).contains("EVMOBILE")){
					}
				}
				Intent intent = new Intent(this, DeviceInfoActivity.class);
				startActivityForResult(intent, DeviceInfoCode);
				rc = true;				
				break;
			case 2:
				intent = new Intent(this, VirtualDeviceInfoActivity.class);
				startActivityForResult(intent, DeviceInfoCode);
				rc = true;				
				break;
		}
		return rc;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == DeviceInfoCode) {
			// Any result other than RESULT_CANCELED refreshes the rows.
			if (resultCode != RESULT_CANCELED)
				mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Resets the monitor's shared static playback state before each launch (begin time 0, speed 1,
	 * initial channel), so a previous session's position or speed does not carry over.
	 */
	protected void onListItemClick(ListView listview, View view, int position, long identity) {
		DeviceMonitorActivity.gBeginTime = 0;
		DeviceMonitorActivity.gSpeed = 1;
		DeviceMonitorActivity.gTargetChannel = DeviceMonitorActivity.INITIAL_CHANNEL;
		Intent intent = new Intent(this, DeviceMonitorActivity.class);
		intent.putExtra("DeviceIndex", position);
		
		// The landscape checkbox is optional in the layout; without it the monitor is told false.
		CheckBox checkbox = (CheckBox)findViewById(R.id.id_landscape);
		if(checkbox != null){
			boolean value = checkbox.isChecked();
			intent.putExtra("LandScapeMode", value);
		}else{
			intent.putExtra("LandScapeMode", false);
		}		
		startActivity(intent);
	}
	

	@Override
	public void onClick(View v) {
		// On a phone whose Build.DEVICE is "generic" a banner tap does nothing.
		String model = Build.DEVICE;
		if(!model.equalsIgnoreCase("GENERIC")){
			if(v.getId() == R.id.advertisement){
				Uri uri = Uri.parse("market://details?id=" + mPackageName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	protected void onRestart(){
		super.onRestart();
	}
	
	protected void onStop(){
		super.onStop();
	}
	
	protected void OnDestroy()
	{
		
		if(mUpnpThread.isAlive() == true){
			Toast.makeText(getApplicationContext(), R.string.str_please_wait_util_all_information_is_uploaded, Toast.LENGTH_SHORT).show();
		}else{
			Log.e("DORDATIX", "Device List is Ended");
			
			
			super.onDestroy();
		}		
	}
	
	
	
	/**
	 * Background pass over mDeviceList that refreshes easy-connection devices one at a time.
	 * mDevice and wait are shared with mEasyConnectionHandler. The thread sets mDevice and
	 * wait=true, then starts a worker. It does not advance until the handler has consumed the
	 * worker's result and cleared wait.
	 */
	class QueryUpnpThread extends Thread{
		Device mDevice = null;
		EasyConnectionWorker mChecker = null;
		
		
		/**
		 * volatile because the handler writes it on the main thread while run() polls it on this
		 * thread.
		 */
		volatile boolean wait = true;
		/**
		 * Created while the thread object is constructed in onCreate, so it is bound to the main
		 * looper and handleMessage runs on the UI thread.
		 */
		Handler mEasyConnectionHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case	EasyConnectionWorker.QueryResult:
					// An arg1 of 0x01 marks a successful lookup; any other value leaves the device
					// unchanged but still releases the wait below.
					if(msg.arg1 == 0x01)
					{
						Device dev = mDevice;
					
						EasyConnectionWorker.EasyData data = (EasyConnectionWorker.EasyData) msg.obj;
						
						
						// Writes only when the external host or port differs from the stored one,
						// so unchanged devices are not persisted again.
						if((dev.mHostname != data.mExternalHost)||(dev.mPort != data.mExternalPort))
						{
							// update...
							dev.mEasyConnection = data.mDeviceID;
							dev.mHostname = data.mExternalHost;
							dev.mPort = data.mExternalPort;
							// Rebuilds the list's detail text; for example, hostname h and port
							// 9000 give "h:9000".
							dev.mHost = mDevice.mHostname + ":" + mDevice.mPort;
							dev.mConnectionType = data.mConnectionType;
							
							try {
								// A failed save is only printed; the in-memory device keeps the
								// new values either way.
								mDeviceList.updateDevice(dev);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
					break;
				default:
					
					break;
				}
				
				// Cleared for every message, including unknown what values, so run() moves on as
				// soon as the handler has been called.
				wait = false;
			}
		};
		



		public void run() {
			
			int i;

			// count() is re-read on each pass, so a deletion made meanwhile shortens the loop.
			for(i = 0 ; i < mDeviceList.count() ; i++){
				mDevice = mDeviceList.deviceAtIndex(i);
				// Manual-connection devices are never queried.
				if( (mDevice != null) && (mDevice.mConnectionType != Device.CONNECTIONTYPE_MANUAL)) {
					
					// Devices with no easy-connection id, or with the id "Unknown" in any letter
					// case, are skipped.
					if(mDevice.mEasyConnection.isEmpty() == true) continue;
					if(mDevice.mEasyConnection == "") continue;
					if(mDevice.mEasyConnection.compareToIgnoreCase("Unknown") == 0) continue;


					mChecker = new EasyConnectionWorker();

					if (mChecker != null)

					{
						mChecker.setHandler(mEasyConnectionHandler);
						mChecker.setUniqueID(mDevice.mEasyConnection);
						mChecker.setOem(MobileCMSLib.gOem);
						// Set before start(): if it were set afterwards, a fast reply could clear
						// wait first and then be overwritten with true.
						wait = true;
						mChecker.start();

						// First waits for the worker thread to finish, polling every 100 ms.
						while(mChecker.isAlive())
						{
							try {		
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						while(wait == true)
						{	
							try {		
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}// Wait until the handler has run.
	
						
						
					}
				}
			}

		}
			
		
	}
}
