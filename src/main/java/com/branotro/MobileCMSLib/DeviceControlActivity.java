/*
 * Shows one recorder's record, schedule and alarm output as three dial buttons and lets the user
 * toggle each. Every time the screen starts, a query thread reads the alarm and control status and
 * posts the outcome to a main-thread handler, which draws the dials or shows alerts. Clicks are
 * re-posted to a worker looper, so the blocking requests run there one at a time. The flags in
 * mControlStatus and mAlarmState are the only record of current state, and each click flips its
 * flag only when the request returns 0.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class DeviceControlActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The message code that QueryThread uses to post its result to mHandler.
	 */
	private static final int QueryResult = 100;

	/**
	 * Created with no looper, so it runs on the looper of the thread that builds the activity.
	 * That is the main thread, so the alerts below are shown there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QueryResult:
				// The screen was left while the query ran.
				if (isFinishing())
					break;
				runOnUiThread(new Runnable() {
					public void run() {
						mTryToAccessAlert.hide();
					}
				});
				// An arg1 of 0 means both queries returned 0, so the flags now hold the recorder's
				// state.
				if (msg.arg1 == 0) {
					updateDialButtons();
				} else {
					// 401, 403 and 503 show an alert and close the activity once it is read; 304
					// leaves it open with the dials not updated.
					if (mDeviceClient.getStatusCode() == 401) {
						alertMessage(getString(R.string.str_authentication_error));
					} else if (mDeviceClient.getStatusCode() == 403) {
						alertMessage( getString(R.string.str_forbidden));
					} else if (mDeviceClient.getStatusCode() == 503) {
						alertMessage(getString(R.string.str_exeed_connection_limit));
					} else if (mDeviceClient.getStatusCode() == 304) {

					} else {
						// A 400 shows the not-supported alert and then the access-failed alert as
						// well; the activity closes once both are read.
						if (mDeviceClient.getStatusCode() == 400)
							alertMessage(getString(R.string.str_not_support));

						alertMessage(getString(R.string.str_access_failed));
					}

				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_control_activity);

		Intent intent = getIntent();
		// Falls back to -1 when the extra is missing, and that value is passed to deviceAtIndex
		// unchanged.
		int selectedIndex = intent.getIntExtra("DeviceIndex", -1);

		mDeviceList = new DeviceList(this);
		mDevice = mDeviceList.deviceAtIndex(selectedIndex);
		mDeviceClient = new DeviceClient();
		// The client is initialized here and terminated in onDestroy, so every request in between
		// uses the same instance.
		mDeviceClient.initialize();
		mControlStatus = new ControlStatus();
		mAlarmState = new AlarmState();
		mRecordButton = (ImageButton) findViewById(R.id.record);
		mRecordButton.setOnClickListener(this);
		mScheduleButton = (ImageButton) findViewById(R.id.schedule);
		mScheduleButton.setOnClickListener(this);
		mAlarmButton = (ImageButton) findViewById(R.id.alarm);
		mAlarmButton.setOnClickListener(this);

		mTryToAccessAlert = new AlertDialog.Builder(this).setMessage(
				getString(R.string.str_try_to_access)).create();

		// A HandlerThread runs posted runnables one after another, so two quick clicks are sent in
		// turn and the second sees the flag the first left.
		mWorker = new HandlerThread("DeviceControl");
		mWorker.start();
		mWorkHandler = new Handler(mWorker.getLooper());
	}

	/**
	 * Each start shows the waiting dialog and launches a new query thread. The field keeps only
	 * the latest thread, which is the one onDestroy joins.
	 */
	public void onStart() {
		super.onStart();
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.show();
			}
		});

		mQueryThread = new QueryThread();
		mQueryThread.start();
	}

	private void updateDialButtons() {
		setDialState(mRecordButton, mControlStatus.mRecordOn);
		setDialState(mScheduleButton, mControlStatus.mScheduleOn);
		setDialState(mAlarmButton, mAlarmState.alarmIsActive());

		// A button whose privilege flag is false still shows its state but cannot be clicked.
		mRecordButton.setEnabled(mDevice.mPrivilege.fgRecordStop);
		mScheduleButton.setEnabled(mDevice.mPrivilege.fgScheduleStop);
		mAlarmButton.setEnabled(mDevice.mPrivilege.fgAlarmStop);
	}

	/**
	 * Draws the on or off arrow as the button's background and can be called from any thread.
	 */
	private void setDialState(final ImageButton button, boolean active) {
		int drawableId;
		final Bitmap bitmap;

		if (active)
			drawableId = R.drawable.control_arrow_on;
		else
			drawableId = R.drawable.control_arrow_off;

		// The bitmap is decoded on the calling thread, and only the background change is posted to
		// the UI thread.
		bitmap = BitmapFactory.decodeResource(getResources(), drawableId);

		runOnUiThread(new Runnable() {
			public void run() {
				button.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		});
	}

	private void alertMessage(String message){
		// The count rises before the alert is shown, so alerts shown in a row all have to be
		// dismissed. For a 400, the count goes to 2, the first OK brings it to 1 and the second to
		// 0, which finishes the activity.
		mAlertCount++;
		AlertDialog alert = new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}

		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			// The activity closes once the last alert is read.
			public void onDismiss(DialogInterface dialog) {
				if (--mAlertCount == 0)
					finish();
			}
		}).create();
		
		alert.show();
	}
	
	public void onClick(final View view) {
		int result;

		// Each call waits for the recorder's answer, so the click runs on the worker thread,
		// whose looper shows the toasts.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mWorkHandler.post(new Runnable() {
				public void run() {
					onClick(view);
				}
			});
			return;
		}

		// The request is chosen from the local flag, not from a fresh query, so the click asks for
		// the opposite of what the dial shows.
		if (view.getId() == R.id.record) {
			if (mControlStatus.mRecordOn == false) {
				result = mDeviceClient.startRecord();
				if (result == 0) {
					mControlStatus.mRecordOn = true;
				} else {
					switch (mDeviceClient.getStatusCode()) {
					// A 304 leaves the flag as it was and shows no message.
					case 304:
						break;
					case 400:
						Toast.makeText(this, R.string.str_not_supported,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(this, R.string.str_control_failed,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			} else {
				result = mDeviceClient.stopRecord();
				if (result == 0) {
					mControlStatus.mRecordOn = false;
				} else {
					switch (mDeviceClient.getStatusCode()) {
					case 304:
						break;
					case 400:
						Toast.makeText(this, R.string.str_not_supported,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(this, R.string.str_control_failed,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			// The dial is redrawn whether or not the request worked, which puts it back to the
			// unchanged flag after a failure.
			setDialState((ImageButton) view, mControlStatus.mRecordOn);
		} else if (view.getId() == R.id.schedule) {
			if (mControlStatus.mScheduleOn == false) {
				result = mDeviceClient.scheduleOn();
				if (result == 0) {
					mControlStatus.mScheduleOn = true;
				} else {
					switch (mDeviceClient.getStatusCode()) {
					case 304:
						break;
					case 400:
						Toast.makeText(this, R.string.str_not_support,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(this, R.string.str_control_failed,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			} else {
				result = mDeviceClient.scheduleOff();
				if (result == 0) {
					mControlStatus.mScheduleOn = false;
				} else {
					switch (mDeviceClient.getStatusCode()) {
					case 304:
						break;
					case 400:
						Toast.makeText(this, R.string.str_not_support,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(this, R.string.str_control_failed,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			setDialState((ImageButton) view, mControlStatus.mScheduleOn);
		} else if (view.getId() == R.id.alarm) {
			// When the alarm output is not enabled, no request is sent and the dial is not
			// redrawn.
			if (mAlarmState.alarmIsEnable() == false) {
				Toast.makeText(getApplicationContext(),
						R.string.str_alarm_out_can_not_be_controlled,
						Toast.LENGTH_LONG).show();
			} else {
				if (mAlarmState.alarmIsActive() == false) {
					result = mDeviceClient.alarmOn();
					if (result == 0) {
						mAlarmState.setAlarmActive(true);
					} else {
						switch (mDeviceClient.getStatusCode()) {
						case 304:
							break;
						case 400:
							Toast.makeText(this, R.string.str_not_support,
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(this, R.string.str_control_failed,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} else {
					result = mDeviceClient.alarmOff();
					if (result == 0) {
						mAlarmState.setAlarmActive(false);
					} else {
						switch (mDeviceClient.getStatusCode()) {
						case 304:
							break;
						case 400:
							Toast.makeText(this, R.string.str_not_support,
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(this, R.string.str_control_failed,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
				setDialState((ImageButton) view, mAlarmState.alarmIsActive());
			}
		}
	}

	public void onDestroy() {
		// The query and the clicks still use the client: wait for them, then terminate it
		// before the base class tears down the activity.
		mWorker.quitSafely();
		try {
			mWorker.join();
			mQueryThread.join();
		} catch (InterruptedException e) {
		}
		mTryToAccessAlert.dismiss();
		mDeviceClient.terminate();
		super.onDestroy();
	}

	/**
	 * Runs the status query off the main thread and reports back only through mHandler.
	 */
	class QueryThread extends Thread {
		public void run() {
			Message message = new Message();

			mDeviceClient.setDevice(mDevice);

			int result;
			// Control status is queried only when the alarm query returned 0, so result holds the
			// code of the last call that was made.
			result = mDeviceClient.getAlarmState(mAlarmState);
			if (result == 0) {
				ControlStatus controlStatus = new ControlStatus();
				result = mDeviceClient.getControlStatus(controlStatus);
				// The two flags are copied into the shared mControlStatus even when
				// getControlStatus returned non-zero. In that case arg1 is non-zero, so the
				// handler does not draw dials from them.
				mControlStatus.mRecordOn = controlStatus.mRecordOn;
				mControlStatus.mScheduleOn = controlStatus.mScheduleOn;
			}
			message.what = QueryResult;
			message.arg1 = result;
			mHandler.sendMessage(message);
		}
	}

	private DeviceList mDeviceList;
	private DeviceClient mDeviceClient;
	private Device mDevice;
	private ControlStatus mControlStatus;
	private AlarmState mAlarmState;

	private ImageButton mRecordButton;
	private ImageButton mScheduleButton;
	private ImageButton mAlarmButton;
	private AlertDialog mTryToAccessAlert;
	/**
	 * The number of alerts shown but not yet dismissed. The activity finishes when it drops back
	 * to 0.
	 */
	private int mAlertCount;
	HandlerThread mWorker;
	/**
	 * Posts onto mWorker's looper, where the clicks re-posted from onClick run.
	 */
	private Handler mWorkHandler;
	private QueryThread mQueryThread;
}
