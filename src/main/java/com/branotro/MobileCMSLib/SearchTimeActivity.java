/*
 * Lets the user pick an hour, a minute and a preview frame within one day of a device's
 * recordings, then returns the chosen time. onStart starts a day-mode DeviceSearch, whose events
 * colour hours in SearchTimeHoursView, and a DevicePreview that delivers frames to
 * PreviewToolView; onStop stops both. Changing the hour or dragging the minute thumb updates mDate
 * through setDate and restarts the preview from the new time. A preview click adds the clicked
 * frame offset in minutes, stores the result as TargetDate in the launching intent and finishes
 * with RetCodeOk.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SearchTimeActivity extends Activity implements
		DeviceSearch.Callback, DevicePreview.Callback, SearchTimeHoursView.OnHourChangeListener,
		PreviewToolView.OnClickListener {

	// UI
	private SearchTimeHoursView mHoursView;
	private PreviewToolView mPreviewTool;
	private FrameLayout mBalloonFrame;
	private TextView mTimeText;
	private FrameLayout mMinFrame;
	private ImageView mThumbImage;
	private ImageView mGuideImage;
	private AlertDialog mTryToAccessAlert;

	// Data
	private Intent mIntent;
	private Device mDevice;
	private int mDeviceIndex;
	private DeviceSearch mDeviceSearch;
	private DevicePreview mDevicePreview;
	private Date mDate;
	/**
	 * Set by an ACTION_DOWN inside the thumb and cleared on ACTION_UP; moves drag the thumb only
	 * while it is true.
	 */
	private boolean mThumbTouched;
	/**
	 * Minute from 0 to 59 picked by the last drag, applied to mDate on release.
	 */
	private int mTargetMin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_time_activity);

		mIntent = getIntent();
		mDeviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
		mDevice = new DeviceList(this).deviceAtIndex(mDeviceIndex);
		int targetDate = mIntent.getIntExtra("TargetDate", 0);
		mDate = new Date(1000L * targetDate);

		mDeviceSearch = new DeviceSearch();
		mDeviceSearch.setCallback(this);
		mDeviceSearch.initialize();
		mDeviceSearch.setDevice(mDevice);

		mDevicePreview = new DevicePreview();
		mDevicePreview.setCallback(this);
		mDevicePreview.initialize();
		mDevicePreview.setDevice(mDevice);

		mHoursView = (SearchTimeHoursView) findViewById(R.id.hours);
		if (mHoursView != null)
		{
			boolean bIsLandscape = false;
			Configuration config = getResources().getConfiguration();

			// The hours view is told whether the screen is in landscape.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				bIsLandscape = true;
			}

			if (bIsLandscape) {
				mHoursView.setDevice(mDevice, true);
			} else {
				mHoursView.setDevice(mDevice, false);
			}
		}

		mPreviewTool = (PreviewToolView) findViewById(R.id.preview);
		mBalloonFrame = (FrameLayout) findViewById(R.id.balloon);
		mTimeText = (TextView) findViewById(R.id.time);
		mMinFrame = (FrameLayout) findViewById(R.id.min);
		mThumbImage = (ImageView) findViewById(R.id.thumb);
		mGuideImage = (ImageView) findViewById(R.id.guide);

		mHoursView.setOnHourChangeListener(this);
		mMinFrame.setOnTouchListener(mTouchListener);
		mThumbImage.setOnTouchListener(mTouchListener);
		mPreviewTool.setOnClickListener(this);
		mPreviewTool.reset(mDate);
		mThumbTouched = false;

		mTryToAccessAlert = new AlertDialog.Builder(SearchTimeActivity.this)
				.setMessage(getString(R.string.str_try_to_access)).create();
	}

	@Override
	public void onStart() {
		super.onStart();

		restartDeviceSearch();
		restartDevicePreview();
	}

	@Override
	public void onStop() {
		super.onStop();

		stopDeviceSearch();
		stopDevicePreview();
	}

	/**
	 * frame is a minute offset; for example, frame 3 adds 180 seconds to the stored TargetDate.
	 * The preview tool is then reset from the unshifted mDate.
	 */
	private void setDate(Date date, int frame) {
		mDate = date;

		TimeZone tz = TimeZone.getDefault();
		// The extra and the preview use the local wall-clock time: the default zone's offset at
		// that date is added to the epoch time. Example: at UTC+9 this adds 32,400 s. mDate itself
		// stays unshifted.
		long gmt = mDate.getTime() + tz.getOffset(mDate.getTime());
		int targetTime = (int) ((gmt + frame * 60 * 1000) / 1000);
		mIntent.putExtra("TargetDate", targetTime);
		Log.v("DORDATIX", mDate.toGMTString()+Integer.toString(targetTime));

		mPreviewTool.reset(mDate);
	}

	private void restartDeviceSearch() {
		if (mDeviceSearch.isRunning()) {
			mDeviceSearch.stop();
		}

		// Unlike the preview start time, mDate is passed here without any zone offset.
		mDeviceSearch.mMode = DeviceSearch.SearchMode.Day;
		mDeviceSearch.mDate = (int) (mDate.getTime() / 1000);
		mDeviceSearch.start();
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.show();
			}
		});
	}

	private void stopDeviceSearch() {
		if (mDeviceSearch.isRunning()) {
			mDeviceSearch.stop();
		}
	}

	private void restartDevicePreview() {
		if (mDevicePreview.isRunning()) {
			mDevicePreview.stop();
		}

		TimeZone tz = TimeZone.getDefault();
		// Unlike setDate, this uses the zone's offset at the current moment rather than at mDate.
		// Frames are requested from this shifted start at a 60-second interval.
		long gmt = mDate.getTime() + tz.getOffset(System.currentTimeMillis());
		mDevicePreview.mBeginTime = (int)(gmt / 1000);
		mDevicePreview.mInterval = 60;
		mDevicePreview.start(5);
	}

	private void stopDevicePreview() {
		if (mDevicePreview.isRunning()) {
			mDevicePreview.stop();
		}
	}

	/**
	 * The hour comes from mDate and the minute from the slider; for example, hour 9 and minute 5
	 * display as "09:05".
	 */
	private void updateTimeBalloon(int min) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		mTimeText.setText(String.format("%02d:%02d", hour, min));
	}

	/**
	 * Only touches on the minute frame are consumed; for any other view, including the thumb, the
	 * listener returns false.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isProcessed = false;

			if (v.getId() == R.id.min) {
				isProcessed = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The down point is compared with the thumb's bounds, which are in the thumb's
					// parent's coordinates.
					if (mThumbImage.getLeft() <= event.getX()
							&& event.getX() <= mThumbImage.getRight()
							&& mThumbImage.getTop() <= event.getY()
							&& event.getY() <= mThumbImage.getBottom()) {
						mThumbTouched = true;
						mBalloonFrame.setVisibility(View.VISIBLE);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (mThumbTouched) {
						int xMove = (int) event.getX();
						xMove = Math.max(xMove, mGuideImage.getLeft());
						xMove = Math.min(xMove, mGuideImage.getRight());
						// offset is half of the thumb's width minus its left padding, so a left
						// padding of xMove - offset centres the image on the finger. Example:
						// width 100 and padding 40 give an offset of 30; at x 200 the padding
						// becomes 170 and the image spans 170 to 230.
						int offset = (mThumbImage.getWidth() - mThumbImage
								.getPaddingLeft()) / 2;
						mThumbImage.setPadding(xMove - offset, 0, 0, 0);
						offset = (mBalloonFrame.getWidth() - mBalloonFrame
								.getPaddingLeft()) / 2;
						mBalloonFrame.setPadding(xMove - offset, 0, 0, 0);

						// Maps the clamped position linearly onto minutes 0 to 59 with integer
						// division. Example: guide left 20, width 590 and x 315 give 59 * 295 /
						// 590 = 29.
						mTargetMin = 59 * (xMove - mGuideImage.getLeft())
								/ mGuideImage.getWidth();
						updateTimeBalloon(mTargetMin);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && mThumbTouched) {
					mThumbTouched = false;
					mBalloonFrame.setVisibility(View.GONE);

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(mDate);
					// Only the minute changes; the hour and seconds stay as they were in mDate.
					calendar.set(Calendar.MINUTE, mTargetMin);

					setDate(calendar.getTime(), 0);
					restartDevicePreview();
				}
			}
			return isProcessed;
		}
	};

	@Override
	public void onTimeHourChange(int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		setDate(calendar.getTime(), 0);
		restartDevicePreview();
	}

	@Override
	public void onPreviewClick(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);

	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.hide();
	        }
	    });
		setDate(calendar.getTime(), offset);

		setResult(MobileCMSLib.RetCodeOk, mIntent);
		finish();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void searchConnected(DeviceSearch search) {
	}

	@Override
	public void searchClosed(DeviceSearch search) {
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.hide();
				mHoursView.reload();
			}
		});
	}

	@Override
	public void searchEventFound(DeviceSearch search, int index, Event event) {
		// index goes to the hours view unchanged, with the view itself as the lock. Colours follow
		// the calendar: Alarm red, Motion green, Normal yellow; other types mark nothing.
		synchronized (mHoursView) {
			Event.EventType eventType = event.getHighestType();
			if (eventType == Event.EventType.Alarm)
				mHoursView.setEvent(index, HourInfo.Event.Red);
			else if (eventType == Event.EventType.Motion)
				mHoursView.setEvent(index, HourInfo.Event.Green);
			else if (eventType == Event.EventType.Normal)
				mHoursView.setEvent(index, HourInfo.Event.Yellow);
		}
	}

	@Override
	public void searchErrorOccured(DeviceSearch search, int error) {
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.hide();
			}
		});
	}

	@Override
	public void previewStarted(DevicePreview preview) {
	}

	@Override
	public void previewStopped(DevicePreview preview) {
		try {
			Thread.sleep(1);
		} catch (Exception e) {}
	}

	@Override
	public void previewPictureDone(DevicePreview preview, int targetSecond,
			final FrameInfo frameInfo, final VideoFrame videoFrame) {
		// targetSecond is widened to milliseconds, and the label is prefixed with "CH:". A frame
		// is drawn only when one arrived.
		final Date targetDate = new Date((long) targetSecond * 1000);
		final String labelText = String.format("CH:%s", frameInfo
				.getLabelText());

		runOnUiThread(new Runnable() {
			public void run() {
				if (videoFrame != null)
					mPreviewTool.drawPreview(videoFrame, targetDate, labelText);

			}
		});
	}

	@Override
	public void previewErrorOccured(DevicePreview preview, int error) {
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.hide();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Both workers set up in onCreate are terminated and cleared before the dialog is
		// dismissed on the UI thread.
		mDeviceSearch.terminate();
		mDeviceSearch = null;

		mDevicePreview.terminate();
		mDevicePreview = null;

		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.dismiss();
			}
		});

		super.onDestroy();
	}
}
