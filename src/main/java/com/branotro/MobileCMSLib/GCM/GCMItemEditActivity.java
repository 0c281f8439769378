/*
 * Edits one push-event filter for a device and returns it to the caller through the activity
 * result. onCreate reads the device index and, for an existing entry, the filter fields from the
 * launching intent into a GCMInfo. It then hides the rows for event kinds the device doesn't
 * support and shows each field's current text. Event and weekday choices are bitmasks edited in a
 * GCMItemEditDialog, whose OK listener writes the new mask back into mGCMInfo. Start and end are
 * seconds after midnight, edited in two TimePickerDialogs that share onTimeSet. Done packs every
 * field into result extras under the same keys it read.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.MobileCMSLib;
import com.branotro.MobileCMSLib.R;
import com.branotro.MobileCMSLib.GCM.GCMItemEditDialog.GCMItemEditType;

public class GCMItemEditActivity extends Activity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener
{
	LinearLayout	mRootLayout		= null;
	
	/**
	 * The buttons and labels of the four event rows stay null when the device lacks that event
	 * kind, because onCreate binds them only for supported rows.
	 */
	Button			mMotionButton	= null;
	TextView		mMotionText		= null;
	Button			mVLossButton	= null;
	TextView		mVLossText		= null;
	Button			mAlarmInButton	= null;
	TextView		mAlarmInText	= null;
	Button			mSystemButton	= null;
	TextView		mSystemText		= null;
	Button			mRepeatButton	= null;
	TextView		mRepeatText		= null;

	Button			mStartTime		= null;
	Button			mEndTime		= null;

	TimePickerDialog	mStartTimePickerDialog	= null;
	TimePickerDialog	mEndTimePickerDialog	= null;
	/**
	 * Points at whichever picker was opened last, so onTimeSet, shared by both pickers, knows
	 * whether to update the start or the end.
	 */
	TimePickerDialog	mActiveTimePicker		= null;

	/**
	 * Working copy of the filter being edited: every dialog and picker writes into it, and Done
	 * copies it into the result.
	 */
	GCMInfo			mGCMInfo		= null;

	/**
	 * Position of the entry being edited as given by the caller, or -1 when none was given; it is
	 * passed back unchanged in the result.
	 */
	int				nGCMIndex		= -1;
	
	Device		mDevice		= null;

	/**
	 * The selection dialog currently shown; the OK listener reads its type and value, so it is
	 * assigned before show() in onClick.
	 */
	GCMItemEditDialog	mEditorDia	= null;

	/**
	 * Closes the selection dialog without touching mGCMInfo, so the previous mask stays in effect.
	 */
	private android.view.View.OnClickListener mEditDiaCancelClickListener = new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mEditorDia != null)
				{
					mEditorDia.dismiss();
				}
			}
		};

	/**
	 * Copies the dialog's checkbox mask into the GCMInfo field that matches the dialog's type and
	 * refreshes that row's label; a NONE type writes nothing. Each label touched here belongs to a
	 * row whose button opened the dialog, so it was bound in onCreate.
	 */
	private android.view.View.OnClickListener mEditDiaOKClickListener = new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mEditorDia.getType() == GCMItemEditType.MOTION)
				{
					mGCMInfo.mVChListForMotion	= mEditorDia.getValue();
					mMotionText.setText(mGCMInfo.getMotionString());
				} else if(mEditorDia.getType() == GCMItemEditType.VLOSS) {
					mGCMInfo.mVChListForVLoss	= mEditorDia.getValue();
					mVLossText.setText(mGCMInfo.getVLossString());
				} else if(mEditorDia.getType() == GCMItemEditType.ALARMIN) {
					mGCMInfo.mChListForAlarmIn	= mEditorDia.getValue();
					mAlarmInText.setText(mGCMInfo.getAlarmInString());
				} else if(mEditorDia.getType() == GCMItemEditType.SYSTEM) {
					mGCMInfo.mFlagListForSystem	= mEditorDia.getValue();
					mSystemText.setText(mGCMInfo.getSystemString());
				} else if(mEditorDia.getType() == GCMItemEditType.WEEK) {
					mGCMInfo.mRepeatListForWeek	= mEditorDia.getValue();
					mRepeatText.setText(mGCMInfo.getRepeatString());
				}
				mEditorDia.dismiss();
				// Cleared after dismissal; each button click in onClick builds a new dialog from
				// the current mask.
				mEditorDia	= null;
			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gcmitem_edit);
		
		mRootLayout	= (LinearLayout) findViewById(R.id.gcmitem_edit_linearview);

		// Get device information
		Intent intent   = this.getIntent();
		int deviceIdx   = intent.getIntExtra("DeviceIndex", -1);
		
		// Without a device index there is nothing to edit, so the activity returns RESULT_CANCELED
		// and stops before any step that reads mDevice.
		if(deviceIdx < 0)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		DeviceList deviceList = new DeviceList(this);
		mDevice	= deviceList.deviceAtIndex(deviceIdx);
		// Fields that are not overwritten below keep whatever the GCMInfo constructor set from the
		// device.
		mGCMInfo	= new GCMInfo(mDevice);

		// Get GCM info
		nGCMIndex	= intent.getIntExtra("GCMIndex", -1);
		// Only an existing entry (index other than -1) loads its fields. Missing extras fall back
		// to 0xFFFF (bits 0 to 15 set) for the event masks, 0x7F (all seven days) for the week,
		// and 0 for the times.
		if(nGCMIndex != -1)
		{
			mGCMInfo.mPushType			= intent.getStringExtra("PUSHType");
			mGCMInfo.mDeviceID			= intent.getStringExtra("DeviceID");
			mGCMInfo.mPackageName		= intent.getStringExtra("AppName");
			mGCMInfo.mExtraKey			= intent.getStringExtra("ExtraKey");

			mGCMInfo.mVChListForMotion	= intent.getIntExtra("GCM_MOTION_CHANNEL", 0xFFFF);
			mGCMInfo.mVChListForVLoss	= intent.getIntExtra("GCM_VLOSS_CHANNEL", 0xFFFF);
			mGCMInfo.mChListForAlarmIn	= intent.getIntExtra("GCM_ALARM_IN_CHANNEL", 0xFFFF);
			mGCMInfo.mFlagListForSystem	= intent.getIntExtra("GCM_SYSTEM", 0xFFFF);
			mGCMInfo.mRepeatListForWeek	= intent.getIntExtra("GCM_REPEAT_WEEK", 0x7F);

			// Times are seconds after midnight, e.g. 8:30 is 8*3600 + 30*60 = 30600.
			mGCMInfo.mStartTime		= intent.getIntExtra("GCM_START_TIME", 0);
			mGCMInfo.mEndTime		= intent.getIntExtra("GCM_END_TIME", 0);

		}

		// Layer hiding depending on device supporting event
		LinearLayout layer  = null;
		// An unsupported row is made INVISIBLE, which still keeps its space in the layout, and its
		// button is never wired, so that dialog type cannot be opened.
		if(mDevice.mSupport.fgPushEventMotion == false)
		{
			layer   = (LinearLayout)findViewById(R.id.gcm_id_edit_motion_layer);
			if(layer != null)
				layer.setVisibility(View.INVISIBLE);
		}else{
			mMotionButton   = (Button)findViewById(R.id.gcm_id_edit_motion_button);
			mMotionButton.setOnClickListener(this);
			mMotionText	= (TextView)findViewById(R.id.gcm_id_edit_motion_label);
			mMotionText.setText(mGCMInfo.getMotionString());
		}

		if(mDevice.mSupport.fgPushEventVLoss == false)
		{
			layer   = (LinearLayout)findViewById(R.id.gcm_id_edit_vloss_layer);
			if(layer != null)
				layer.setVisibility(View.INVISIBLE);
		}else{
			mVLossButton   = (Button)findViewById(R.id.gcm_id_edit_vloss_button);
			mVLossButton.setOnClickListener(this);
			mVLossText	= (TextView)findViewById(R.id.gcm_id_edit_vloss_label);
			mVLossText.setText(mGCMInfo.getVLossString());
		}

		if(mDevice.mSupport.fgPushEventAlarmIn == false)
		{
			layer   = (LinearLayout)findViewById(R.id.gcm_id_edit_alarm_in_layer);
			if(layer != null)
				layer.setVisibility(View.INVISIBLE);
		}else{
			mAlarmInButton   = (Button)findViewById(R.id.gcm_id_edit_alarm_in_button);
			mAlarmInButton.setOnClickListener(this);
			mAlarmInText	= (TextView)findViewById(R.id.gcm_id_edit_alarm_in_label);
			mAlarmInText.setText(mGCMInfo.getAlarmInString());
		}

		if(mDevice.mSupport.fgPushEventSystem == false)
		{
			layer   = (LinearLayout)findViewById(R.id.gcm_id_edit_system_layer);
			if(layer != null)
				layer.setVisibility(View.INVISIBLE);
		}else{
			mSystemButton   = (Button)findViewById(R.id.gcm_id_edit_system_button);
			mSystemButton.setOnClickListener(this);
			mSystemText	= (TextView)findViewById(R.id.gcm_id_edit_system_label);
			mSystemText.setText(mGCMInfo.getSystemString());
		}

		// The repeat row and both time buttons are set up whatever the device supports.
		mRepeatButton   = (Button)findViewById(R.id.gcm_id_edit_repeat_button);
		mRepeatButton.setOnClickListener(this);
		mRepeatText	= (TextView)findViewById(R.id.gcm_id_edit_repeat_label);
		mRepeatText.setText(mGCMInfo.getRepeatString());

		// Init time view
		mStartTime	= (Button) findViewById(R.id.gcmitem_edit_starttime);
		mStartTime.setOnClickListener(this);
		mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));
		
		mEndTime	= (Button) findViewById(R.id.gcmitem_edit_endtime);
		mEndTime.setOnClickListener(this);
		mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));
		
		Button btn  = (Button) findViewById(R.id.gcmitem_edit_cancel);
		btn.setOnClickListener(this);
		btn			= (Button) findViewById(R.id.gcmitem_edit_done);
		btn.setOnClickListener(this);

		// Both pickers report to this activity's onTimeSet, and mActiveTimePicker tells them apart.
		// The 0:00 start time is replaced via updateTime before each show.
		mStartTimePickerDialog	= new TimePickerDialog(this, this, 0, 0, true);
		mEndTimePickerDialog	= new TimePickerDialog(this, this, 0, 0, true);
	}

	/**
	 * Returns true without adding any items, so the options menu has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override	
	public void onClick(View v)
	{
		// The channel dialogs pass a null label array, so the dialog numbers its checkboxes 01, 02
		// and so on; motion and video loss use mDevice.mChannelCount, while alarm-in uses
		// mAlarmInCount.
		if(v.getId() == R.id.gcm_id_edit_motion_button)
		{
			String title	= getResources().getString(R.string.str_gcm_title_select_motion_channel);
			mEditorDia	= new GCMItemEditDialog(this, GCMItemEditType.MOTION, title, mDevice.mChannelCount, null, mEditDiaCancelClickListener, mEditDiaOKClickListener, mGCMInfo.mVChListForMotion);
			mEditorDia.show();
		}else if(v.getId() == R.id.gcm_id_edit_vloss_button){
			String title	= getResources().getString(R.string.str_gcm_title_select_vloss_channel);
			mEditorDia	= new GCMItemEditDialog(this, GCMItemEditType.VLOSS, title, mDevice.mChannelCount, null, mEditDiaCancelClickListener, mEditDiaOKClickListener, mGCMInfo.mVChListForVLoss);
			mEditorDia.show();
		}else if(v.getId() == R.id.gcm_id_edit_alarm_in_button){
			String title	= getResources().getString(R.string.str_gcm_title_select_alarm_in_channel);
			mEditorDia	= new GCMItemEditDialog(this, GCMItemEditType.ALARMIN, title, mDevice.mAlarmInCount, null, mEditDiaCancelClickListener, mEditDiaOKClickListener, mGCMInfo.mChListForAlarmIn);
			mEditorDia.show();
		}else if(v.getId() == R.id.gcm_id_edit_system_button){
			// The literals only size the array and fix its order: index i is bit i of
			// mFlagListForSystem. Each entry is then replaced by its localized string.
			String strItems[]	= { "HDD", "RECORD", "TEMPERATURE", "FAN", "VOLTAGE", "RTC", "EX-DEVICE", "NETWORK", "ADMIN", "POWER", "DISK FULL", "PASSWORD", "AUX-1", "AUX-2", "AUX-3", "AUX-4" };
			strItems[0]	= getResources().getString(R.string.str_gcm_hdd_disk);
			strItems[1]	= getResources().getString(R.string.str_gcm_record);
			strItems[2]	= getResources().getString(R.string.str_gcm_temperature);
			strItems[3]	= getResources().getString(R.string.str_gcm_fan);
			strItems[4]	= getResources().getString(R.string.str_gcm_voltage);
			strItems[5]	= getResources().getString(R.string.str_gcm_rtc);
			strItems[6]	= getResources().getString(R.string.str_gcm_ex_device);
			strItems[7]	= getResources().getString(R.string.str_gcm_network);
			strItems[8]	= getResources().getString(R.string.str_gcm_admin);
			strItems[9]	= getResources().getString(R.string.str_gcm_power);
			strItems[10]= getResources().getString(R.string.str_gcm_disk_full);
			strItems[11]= getResources().getString(R.string.str_gcm_password);
			strItems[12]= getResources().getString(R.string.str_gcm_aux_1);
			strItems[13]= getResources().getString(R.string.str_gcm_aux_2);
			strItems[14]= getResources().getString(R.string.str_gcm_aux_3);
			strItems[15]= getResources().getString(R.string.str_gcm_aux_4);

			String title	= getResources().getString(R.string.str_gcm_title_select_system_events);
			mEditorDia	= new GCMItemEditDialog(this, GCMItemEditType.SYSTEM, title, strItems.length, strItems, mEditDiaCancelClickListener, mEditDiaOKClickListener, mGCMInfo.mFlagListForSystem);
			mEditorDia.show();
		}else if(v.getId() == R.id.gcm_id_edit_repeat_button){
			// Bit 0 of mRepeatListForWeek is Sunday and bit 6 is Saturday, so 0x7F selects every
			// day and 0x41 selects Sunday and Saturday.
			String strItems[]	= { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
			strItems[0]	= getResources().getString(R.string.str_gcm_sun);
			strItems[1]	= getResources().getString(R.string.str_gcm_mon);
			strItems[2]	= getResources().getString(R.string.str_gcm_tue);
			strItems[3]	= getResources().getString(R.string.str_gcm_wed);
			strItems[4]	= getResources().getString(R.string.str_gcm_thu);
			strItems[5]	= getResources().getString(R.string.str_gcm_fri);
			strItems[6]	= getResources().getString(R.string.str_gcm_sat);

			mEditorDia	= new GCMItemEditDialog(this, GCMItemEditType.WEEK, "Select the day of week", strItems.length, strItems, mEditDiaCancelClickListener, mEditDiaOKClickListener, mGCMInfo.mRepeatListForWeek);
			
			mEditorDia.show();
		}

		if(v.getId() == R.id.gcmitem_edit_starttime)
		{
			// GetHour and GetMin turn the stored seconds into picker fields. mActiveTimePicker is
			// set before show so that onTimeSet can route the result.
			mStartTimePickerDialog.updateTime(mGCMInfo.GetHour(mGCMInfo.mStartTime), mGCMInfo.GetMin(mGCMInfo.mStartTime));
			mActiveTimePicker	= mStartTimePickerDialog;
			mStartTimePickerDialog.show();
		}

		if(v.getId() == R.id.gcmitem_edit_endtime)
		{
			mEndTimePickerDialog.updateTime(mGCMInfo.GetHour(mGCMInfo.mEndTime), mGCMInfo.GetMin(mGCMInfo.mEndTime));
			mActiveTimePicker	= mEndTimePickerDialog;
			mEndTimePickerDialog.show();
		}

		if(v.getId() == R.id.gcmitem_edit_done)
		{
			// The intent serves only as result data; its keys mirror those read in onCreate, so
			// the caller can read the result with the same names it used to launch.
			Intent intent	= new Intent(this, GCMItemEditActivity.class);
			intent.putExtra("GCMIndex", nGCMIndex);
			intent.putExtra("PUSHType", mGCMInfo.mPushType);
			intent.putExtra("DeviceID", mGCMInfo.mDeviceID);
			intent.putExtra("AppName", mGCMInfo.mPackageName);
			intent.putExtra("ExtraKey", mGCMInfo.mExtraKey);

			intent.putExtra("GCM_MOTION_CHANNEL", mGCMInfo.mVChListForMotion);
			intent.putExtra("GCM_VLOSS_CHANNEL", mGCMInfo.mVChListForVLoss);
			intent.putExtra("GCM_ALARM_IN_CHANNEL", mGCMInfo.mChListForAlarmIn);
			intent.putExtra("GCM_SYSTEM", mGCMInfo.mFlagListForSystem);
			intent.putExtra("GCM_REPEAT_WEEK", mGCMInfo.mRepeatListForWeek);

			intent.putExtra("GCM_START_TIME", mGCMInfo.mStartTime);
			intent.putExtra("GCM_END_TIME", mGCMInfo.mEndTime);
			
			// The result code is RetCodeOk, not RESULT_OK (-1), so the caller must test for RetCodeOk.
			setResult(MobileCMSLib.RetCodeOk, intent);
			finish();
		}

		// Cancel discards every edit, since mGCMInfo is never returned.
		if(v.getId() == R.id.gcmitem_edit_cancel)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

 	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// Converts the picked time to seconds after midnight, e.g. 13:45 gives 13*3600 + 45*60 =
		// 49500.
		int nTime		= hourOfDay*60*60 + minute*60;
		
		String sTime	= null;
		// A start later than the end pushes the end to one minute after the start, e.g. start
		// 10:00 (36000) with end 9:00 (32400) makes the end 36060.
		if(mStartTimePickerDialog == mActiveTimePicker)
		{
			mGCMInfo.mStartTime	= nTime;
			if(mGCMInfo.mEndTime < nTime)
			{
				mGCMInfo.mEndTime	= nTime + 60;
				mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));
			}

			// An end past 86400, one day in seconds, resets the window to the last minute of the
			// day, 86340 to 86400.
			if(mGCMInfo.mEndTime > 86400)
			{
				mGCMInfo.mStartTime	= 86340;
				mGCMInfo.mEndTime	= 86400;
				mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));
			}
			
			sTime	= mGCMInfo.getTimeString(mGCMInfo.mStartTime);
			mStartTime.setText(sTime);
		}
		
		// An end earlier than the start pulls the start to one minute before it. If that drops
		// below zero, as when the end is 0:00 and the start becomes -60, the window resets to 0:00
		// to 0:01 (0 to 60).
		if(mEndTimePickerDialog == mActiveTimePicker)
		{
			mGCMInfo.mEndTime	= nTime;
			if(mGCMInfo.mStartTime > nTime)
			{
				mGCMInfo.mStartTime	= nTime - 60;
				mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));
			}

			if(mGCMInfo.mStartTime < 0)
			{
				mGCMInfo.mStartTime	= 0;
				mGCMInfo.mEndTime	= 60;
				mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));
			}
			
			sTime	= mGCMInfo.getTimeString(mGCMInfo.mEndTime);
			mEndTime.setText(sTime);
		}
	}
}
