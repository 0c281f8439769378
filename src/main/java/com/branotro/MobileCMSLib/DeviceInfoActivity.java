/*
 * Edits one stored device and checks it against the real device before saving. The form is filled
 * from the Device at the "DeviceIndex" extra, or from a new Device when that extra is negative or
 * absent. Done validates and copies the form into mDevice, then starts a QueryThread that asks
 * DeviceClient for the device's info and posts the result to one of two Handlers. mHandler copies
 * the reported info into mDevice, inserts or updates it through DeviceList, and finishes with
 * RetCodeOk. mCarHandler shows a list of serials and re-runs the query for the chosen one.
 * mTryToAccessAlert is shown before every query and hidden when a result arrives.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class DeviceInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * The device being edited; QueryThread hands it to DeviceClient, and mHandler inserts it when
	 * mDevid is negative and updates it otherwise.
	 */
	private Device mDevice;
	private DeviceClient mDeviceClient;
	private AlertDialog mTryToAccessAlert;
	private AlertDialog.Builder mCarListDialogBuilder;
	private CarDeviceSelectPopup mCarDeviceSelectPopup;

	private DeviceList mDeviceList;
	/**
	 * Serials from the last "FRONTEND-HTTP" query, written by QueryThread before it posts to
	 * mCarHandler, and read by the list's click listener to turn a row index into a serial.
	 */
	private String[] mCarDeviceListSerial;
	/**
	 * Message code shared by both handlers; other codes are ignored.
	 */
	private final static int QueryResult = 100;

	/**
	 * Handles results for the "FRONTEND-HTTP" model: instead of saving, it offers that device's
	 * list of serials for the user to pick one to query next.
	 */
	Handler mCarHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case QueryResult:
				{
					// The progress dialog is hidden before the failure check, so it does not stay
					// up when an error alert is shown.
					runOnUiThread(new Runnable() {

						public void run() {
							mTryToAccessAlert.hide();
						}
					});
					DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
	
					// A nonzero arg1 is the failure code from queryInfo; DeviceClient's last HTTP
					// status picks the message (401, 403, 503, else generic), and break leaves the
					// activity open so the user can edit and retry.
					if (msg.arg1 != 0) {
						if (mDeviceClient.getStatusCode() == 401)
							alertMessage(getString(R.string.str_authentication_error));
						else if (mDeviceClient.getStatusCode() == 403)
							alertMessage(getString(R.string.str_forbidden));
						else if (mDeviceClient.getStatusCode() == 503)
							alertMessage(getString(R.string.str_exeed_connection_limit));
						else
							alertMessage(getString(R.string.str_access_failed));
						break;
					}
					
					// Each row is "serial,name", "serial," when the name is empty, or just the
					// name when the serial is empty; serial "A1" with name "Car" gives "A1,Car".
					String[] items = new String[deviceInfo.mCarDeviceListSerial.length];
					for (int i = 0; i < deviceInfo.mCarDeviceListSerial.length; i++) {
						if (deviceInfo.mCarDeviceListSerial[i].length() > 0) {
							items[i] = deviceInfo.mCarDeviceListSerial[i] + ",";
						}
						if (deviceInfo.mCarDeviceListName[i].length() > 0) {
							items[i] = (items[i] == null ? "" : items[i]) + deviceInfo.mCarDeviceListName[i];
						}
					}
					mCarListDialogBuilder.setTitle("Choose the Device");
					mCarListDialogBuilder.setItems(items,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Rows keep the order of mCarDeviceListSerial, so which indexes the
							// serial shown on the tapped row; that serial is stored in mDevice and
							// a new query is run for it.
							mDevice.mSerial = mCarDeviceListSerial[which];
							runOnUiThread(new Runnable() {

								public void run() {
									mTryToAccessAlert.show();
								}
							});
							QueryThread queryThread = new QueryThread();
							queryThread.start();
						}
					});
					// The builder is reused, so each result creates a fresh dialog with the latest
					// rows.
					AlertDialog car = mCarListDialogBuilder.create();
					car.show();
				}
			}
		}
	};

	/**
	 * Receives the query result for any other model. On success it copies the reported info into
	 * mDevice, then stores the device and returns RetCodeOk.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case QueryResult:
				{
					runOnUiThread(new Runnable() {

						public void run() {
							mTryToAccessAlert.hide();
						}
					});
					DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
	
					if (msg.arg1 != 0) {
						if (mDeviceClient.getStatusCode() == 401)
							alertMessage(getString(R.string.str_authentication_error));
						else if (mDeviceClient.getStatusCode() == 403)
							alertMessage(getString(R.string.str_forbidden));
						else if (mDeviceClient.getStatusCode() == 503)
							alertMessage(getString(R.string.str_exeed_connection_limit));
						else
							alertMessage(getString(R.string.str_access_failed));
						break;
					}
					// Fields are overwritten only after the success check above, so a failed query
					// leaves mDevice holding just the form values.
					mDevice.mChannelCount = deviceInfo.mChannelCount;
					mDevice.mSerial = deviceInfo.mSerial;
					mDevice.mModel = deviceInfo.mModel;
					mDevice.mPrivilege.fgMenu = deviceInfo.fgPrivilegeMenu;
					mDevice.mPrivilege.fgPB = deviceInfo.fgPrivilegePB;
					mDevice.mPrivilege.fgBackup = deviceInfo.fgPrivilegeBackup;
					mDevice.mPrivilege.fgPTZ = deviceInfo.fgPrivilegePTZ;
					mDevice.mPrivilege.fgRecordStop = deviceInfo.fgPrivilegeRecordStop;
					mDevice.mPrivilege.fgAlarmStop = deviceInfo.fgPrivilegeAlarmStop;
					mDevice.mPrivilege.fgScheduleStop = deviceInfo.fgPrivilegeScheduleStop;
					mDevice.mPrivilege.fgSystem = deviceInfo.fgPrivilegeSystem;
					mDevice.mPrivilege.fgPushNoti = deviceInfo.fgPrivilegePushNoti;
					mDevice.mSupport.fgPeerSDK = deviceInfo.fgDeviceSupportPeerSDK;
					mDevice.mSupport.fgPushNoti = deviceInfo.fgDeviceSupportPushNoti;
					mDevice.mSupport.fgPushEventMotion = deviceInfo.fgDeviceSupportPushEventMotion;
					mDevice.mSupport.fgPushEventVLoss = deviceInfo.fgDeviceSupportPushEventVLoss;
					mDevice.mSupport.fgPushEventAlarmIn = deviceInfo.fgDeviceSupportPushEventAlarmIn;
					mDevice.mSupport.fgPushEventSystem = deviceInfo.fgDeviceSupportPushEventSystem;
					mDevice.mAlarmInCount = deviceInfo.mAlarmInCount;
					mDevice.mAlarmOutCount = deviceInfo.mAlarmOutCount;
					
					mDevice.mCustomMode = deviceInfo.mCustomMode;
					// Set to the current level only after a successful query has filled the fields above.
					mDevice.mLevelOfDeviceInformation = Device.CONFIG_DEVICE_INFO_LEVEL;
					
					// Insert assigns a new rank in DeviceList; update keeps the row identified by
					// mDevid.
					if (mDevice.mDevid < 0)
						mDeviceList.insertDevice(mDevice);
					else
						mDeviceList.updateDevice(mDevice);
					
					// The result must be set before finish so the caller receives RetCodeOk.
					setResult(MobileCMSLib.RetCodeOk);
					finish();
				}
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info_activity);
		
		Intent intent = this.getIntent();
		// A missing extra defaults to -1, which means a new device.
		int deviceIndex = intent.getIntExtra("DeviceIndex", -1);
		
		mDeviceList = new DeviceList(this);
		if (deviceIndex < 0)
			mDevice = new Device();
		else
			mDevice = mDeviceList.deviceAtIndex(deviceIndex);
		updateFields(mDevice);
		
		mDeviceClient = new DeviceClient();
		// The client lives as long as the activity and is terminated in onDestroy.
		mDeviceClient.initialize();
		
		Button button = (Button)findViewById(R.id.done);
		button.setOnClickListener(this);
		
		button = (Button)findViewById(R.id.cancel);
		button.setOnClickListener(this);
		
		// One progress dialog is reused for every query.
		mTryToAccessAlert = new AlertDialog.Builder(this).setMessage(getString(R.string.str_try_to_access)).create();
		mCarListDialogBuilder = new AlertDialog.Builder(this);
		
		
		button = (Button)findViewById(R.id.device_info_easy_connection);
		// The layout may lack this button; when present it is made visible and handled in onClick.
		if(button != null)
		{
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(this);
		}
		
		// Rejects any input that contains whitespace
		InputFilter noWhitespaceFilter = new InputFilter() {
			// Returning "" discards the whole inserted chunk when any character in it is
			// whitespace (pasting "a b" inserts nothing); returning null accepts it unchanged.
			public CharSequence filter(CharSequence source, int start, int end, Spanned destination, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isSpace(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		
		EditText editText = (EditText)findViewById(R.id.device_info_name);
		editText = (EditText)findViewById(R.id.easy_connection_id);
		editText.setFilters(new InputFilter[] {noWhitespaceFilter});
		// The easy-connection ID cannot be typed; it comes only from the stored device or from
		// SimpleConnectorActivity's result.
		editText.setEnabled(false);
		
		editText = (EditText)findViewById(R.id.device_info_host);
		editText.setFilters(new InputFilter[] {noWhitespaceFilter});
		
		editText = (EditText)findViewById(R.id.device_info_port);
		editText.setFilters(new InputFilter[] {noWhitespaceFilter});
		
		editText = (EditText)findViewById(R.id.device_info_username);
		editText.setFilters(new InputFilter[] {noWhitespaceFilter});
		
		editText = (EditText)findViewById(R.id.device_info_password);
		editText.setFilters(new InputFilter[] {noWhitespaceFilter});
	}
	
	/**
	 * Inflates the car device popup layout and shows it centred over the device_info view.
	 */
	private void initCarDeviceListPopup()
	{
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.car_device_list_popup, null, false);

		mCarDeviceSelectPopup = new CarDeviceSelectPopup(view, 100, 100, true);
		mCarDeviceSelectPopup.showAtLocation((View) this.findViewById(R.id.device_info),
			Gravity.CENTER, 0, 0);

	}
	
	/**
	 * A null device leaves the form untouched; the port is shown as its decimal text.
	 */
	private void updateFields(Device device) {
		if (device != null) {
			EditText editText = (EditText)findViewById(R.id.device_info_name);
			editText.setText(device.mName);
			
			boolean fgEnable = false;
			// Host and port are shown and filled only for a manual connection or when there is no
			// easy-connection ID. Otherwise they are hidden and the ID is shown in red.
			if (device.mEasyConnection == null || device.mConnectionType == Device.CONNECTIONTYPE_MANUAL)
				fgEnable = true;

			editText = (EditText)findViewById(R.id.easy_connection_id);
			editText.setText(device.mEasyConnection);
			editText.setTextColor((fgEnable)? Color.WHITE : Color.RED);
			
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.device_info_host_layout);
			linearLayout.setVisibility((fgEnable)? View.VISIBLE : View.GONE);
			if (fgEnable) {
				editText = (EditText)findViewById(R.id.device_info_host);
				editText.setText(device.mHostname);
			}
			
			linearLayout = (LinearLayout)findViewById(R.id.device_info_port_layout);
			linearLayout.setVisibility((fgEnable)? View.VISIBLE : View.GONE);
			if (fgEnable) {
				editText = (EditText)findViewById(R.id.device_info_port);
				editText.setText(String.valueOf(device.mPort));
			}
			
			editText = (EditText)findViewById(R.id.device_info_username);
			editText.setText(device.mUsername);
			
			editText = (EditText)findViewById(R.id.device_info_password);
			editText.setText(device.mPassword);
		} 
	}
	
	/**
	 * Copies trimmed form text into the device; for a manual connection, host and port are joined
	 * and passed to setHost, so "cam" and "80" become "cam:80".
	 */
	private void saveFields(Device device) {
		if (device != null) {
			EditText editText = (EditText)findViewById(R.id.device_info_name);
			device.mName = editText.getText().toString().trim();
			
			editText = (EditText)findViewById(R.id.easy_connection_id);
			device.mEasyConnection = editText.getText().toString().trim();
			
			if (mDevice.mConnectionType == Device.CONNECTIONTYPE_MANUAL) {
				editText = (EditText)findViewById(R.id.device_info_host);
				String hostName = editText.getText().toString().trim();
				editText = (EditText)findViewById(R.id.device_info_port);
				String host = hostName + ":" + editText.getText().toString().trim();
			
				device.setHost(host);
			}
			
			editText = (EditText)findViewById(R.id.device_info_username);
			device.mUsername = editText.getText().toString().trim();
			
			editText = (EditText)findViewById(R.id.device_info_password);
			device.mPassword = editText.getText().toString().trim();
		}
	}
	
	/**
	 * Checks the untrimmed text and stops at the first empty field with an alert. Host and port
	 * are required only for a manual connection.
	 */
	private boolean validateFields() {
		EditText editText = (EditText)findViewById(R.id.device_info_name);
		if (editText.getText().toString().equals("")) {
			alertMessage(getString(R.string.str_empty_device_name));
			return false;
		}
		if (mDevice.mConnectionType == Device.CONNECTIONTYPE_MANUAL) {
			editText = (EditText)findViewById(R.id.device_info_host);
			if (editText.getText().toString().equals("")) {
				alertMessage(getString(R.string.str_empty_host));
				return false;
			}
			
			editText = (EditText)findViewById(R.id.device_info_port);
			if (editText.getText().toString().equals("")) {
				alertMessage(getString(R.string.str_empty_host));
				return false;
			}
		}
		editText = (EditText)findViewById(R.id.device_info_username);
		if (editText.getText().toString().equals("")) {
			alertMessage(getString(R.string.str_empty_username));
			return false;
		}
		
		editText = (EditText)findViewById(R.id.device_info_password);
		if (editText.getText().toString().equals("")) {
			alertMessage(getString(R.string.str_empty_password));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds a new one-button dialog per call; OK only dismisses it.
	 */
	private void alertMessage(String message) {
		AlertDialog alert = new AlertDialog.Builder(this).setMessage(message)
															   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
																  public void onClick(DialogInterface dialog, int which) {
																	  dialog.dismiss();
																  }
															   }).create();
		alert.show();
	}
	
	public void onClick(View v) {
		// Done validates, then saves the form into mDevice before the query, so the query uses the
		// edited values; Cancel returns RESULT_CANCELED and saves nothing.
		if (v.getId() == R.id.done) {
			if (validateFields()) {
				saveFields(mDevice);
				runOnUiThread(new Runnable() {

					public void run() {
						mTryToAccessAlert.show();
					}
				});
				QueryThread queryThread = new QueryThread(); 
				queryThread.start();
			}
		} else if(v.getId() == R.id.cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if(v.getId() == R.id.device_info_easy_connection) {
			// Hides the soft keyboard before leaving for the connector screen.
			if(getCurrentFocus() != null) {
			    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}			

			Intent intent = new Intent(this, SimpleConnectorActivity.class);
			// Current ID, hostname and port are passed as the connector's starting values.
			intent.putExtra("Unique_ID", mDevice.mEasyConnection);
			intent.putExtra("Unique_hostname", mDevice.mHostname);
			intent.putExtra("Unique_port", mDevice.mPort);			
			startActivityForResult(intent, SimpleConnectorActivity.ActivityID);
		} 
	}
	
	public void onDestroy() {
		// The dialog is dismissed before the window goes away, and the client is released.
		mTryToAccessAlert.dismiss();
		mDeviceClient.terminate();
		super.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if(requestCode==SimpleConnectorActivity.ActivityID){
            // RetCodeOk means the scanner returned a device. The ID is upper-cased, the host
            // is rebuilt as "hostname:port" with port defaulting to 0, and a missing connection
            // type becomes 0, which shows the host and port fields again.
            if(resultCode==MobileCMSLib.RetCodeOk){
                mDevice.mEasyConnection = intent.getStringExtra("Unique_ID").toUpperCase();
                mDevice.mHostname = intent.getStringExtra("Unique_hostname");
                mDevice.mPort = intent.getIntExtra("Unique_port", 0);
                mDevice.mHost = mDevice.mHostname + ":" + mDevice.mPort;
                mDevice.mConnectionType = intent.getIntExtra("mConnectionType", 0);
                updateFields(mDevice);
            }
        }
    }	

	/**
	 * Runs the blocking device query off the main thread; each Done press or list pick starts a
	 * new thread, and results return through a Handler.
	 */
	class QueryThread extends Thread {
		@Override
		public void run() {
			DeviceInfo deviceInfo = new DeviceInfo();
			Message msg = new Message();
			
			// The device must be set first so queryInfo uses the current connection settings and
			// serial.
			mDeviceClient.setDevice(mDevice);
			int result = mDeviceClient.queryInfo(deviceInfo);
			// A "FRONTEND-HTTP" model returns a list of devices to choose from
			if (deviceInfo.mModel.equalsIgnoreCase("FRONTEND-HTTP")) {
				msg.what = QueryResult;
				msg.arg1 = result;
				msg.obj = deviceInfo;
				// Stored before the message is sent so the list's click listener can map a row to
				// its serial.
				mCarDeviceListSerial = deviceInfo.mCarDeviceListSerial;
				
				mCarHandler.sendMessage(msg);
			} else {
				msg.what = QueryResult;
				msg.arg1 = result;
				msg.obj = deviceInfo;
				
				mHandler.sendMessage(msg);
			}
		}
	}
}
