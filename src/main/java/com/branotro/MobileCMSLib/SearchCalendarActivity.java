/*
 * Shows one month of a device's recordings as a grid and lets the user pick a day. onCreate reads
 * the device index and a TargetDate in epoch seconds from the launching intent. onStart rebuilds
 * the grid with resetCalendar and starts a month-mode DeviceSearch, whose callbacks mark cells in
 * mDayList; that list is shared with SearchCalendarAdapter, and writers lock on it. Tapping a
 * marked day opens SearchTimeActivity. When that activity returns a time, the time is written into
 * this activity's own intent as TargetDate and handed back to the caller. The month buttons stop
 * the search, move mDate, rebuild the grid and restart the search.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchCalendarActivity extends Activity implements
		DeviceSearch.Callback, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Request code that lets onActivityResult recognise the result coming back from
	 * SearchTimeActivity.
	 */
	private static final int SearchTimeCode = 100;

	/**
	 * These values match the java.util.Calendar DAY_OF_WEEK numbering, so they can be compared
	 * directly with Calendar results. In this class only SUNDAY is compared.
	 */
	public static int SUNDAY = 1;
	public static int MONDAY = 2;
	public static int TUESDAY = 3;
	public static int WEDNESDAY = 4;
	public static int THURSDAY = 5;
	public static int FRIDAY = 6;
	public static int SATURDAY = 7;

	// UI
	private TextView mCalendarTitle;
	private GridView mCalendarView;
	private SearchCalendarAdapter mCalendarAdapter;
	private AlertDialog mTryToAccessAlert;
	private AlertDialog mConnectionErrorAlert;
	// Data
	private Intent mIntent;
	private DeviceSearch mDeviceSearch;
	private Device mDevice;
	private int mDeviceIndex;
	/**
	 * Date the grid and the searches are built from. setDate keeps the intent's TargetDate in step
	 * with it.
	 */
	private Date mDate;
	private ArrayList<DayInfo> mDayList;
	/**
	 * Weekday of the month's first day, from 2 to 8 once Sunday is remapped. mStartOfMonth - 1 is
	 * both the number of leading cells and the list position of day 1.
	 */
	private int mStartOfMonth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_calendar_activity);

		mIntent = getIntent();
		mDeviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
		mDevice = new DeviceList(this).deviceAtIndex(mDeviceIndex);
		int targetDate = mIntent.getIntExtra("TargetDate", 0);
		// TargetDate is stored as whole seconds and widened to milliseconds here. A missing extra
		// gives 0, the epoch.
		mDate = new Date(1000L * targetDate);

		mDeviceSearch = new DeviceSearch();
		mDeviceSearch.setCallback(this);
		mDeviceSearch.initialize();
		mDeviceSearch.setDevice(mDevice);

		ImageButton lastMonthButton = (ImageButton) findViewById(R.id.last);
		ImageButton nextMonthButton = (ImageButton) findViewById(R.id.next);
		mCalendarTitle = (TextView) findViewById(R.id.title);
		mCalendarView = (GridView) findViewById(R.id.calendar);

		lastMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		mCalendarView.setOnItemClickListener(this);

		mDayList = new ArrayList<DayInfo>();
		mCalendarAdapter = new SearchCalendarAdapter(this, mDayList);
		mCalendarView.setAdapter(mCalendarAdapter);

		mTryToAccessAlert = new AlertDialog.Builder(SearchCalendarActivity.this)
				.setMessage(getString(R.string.str_try_to_access)).create();
		mConnectionErrorAlert = new AlertDialog.Builder(this).setMessage(getString(R.string.str_access_failed))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	@Override
	public void onStart() {
		super.onStart();

		resetCalendar();
		restartDeviceSearch();
	}

	@Override
	public void onStop() {
		super.onStop();

		stopDeviceSearch();
	}

	/**
	 * Writing the date back into mIntent is what lets onActivityResult return the chosen time
	 * through setResult. The int cast keeps whole seconds and drops milliseconds.
	 */
	private void setDate(Date date) {
		mDate = date;
		mIntent.putExtra("TargetDate", (int) (mDate.getTime() / 1000));
	}

	/**
	 * The search is given mDate as epoch seconds in month mode. The access dialog stays up until a
	 * click or a close or error callback hides it.
	 */
	private void restartDeviceSearch() {
		if (mDeviceSearch.isRunning()) {
			mDeviceSearch.stop();
		}

		mDeviceSearch.mMode = DeviceSearch.SearchMode.Month;
		mDeviceSearch.mDate = (int) (mDate.getTime() / 1000);
		mDeviceSearch.start();
		
	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.show();
	        }
	    });
	}

	private void stopDeviceSearch() {
		if (mDeviceSearch.isRunning()) {
			mDeviceSearch.stop();
		}
		
	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.hide();
	        }
	    });
	}

	/**
	 * Builds exactly 42 cells, six rows of seven starting on Sunday: the tail of last month, every
	 * day of this month, then the start of next month. Example: a 31-day month starting on
	 * Wednesday (4) after a 30-day month gets 3 leading cells 28, 29, 30, because 30 - (4 - 2) =
	 * 28. Days 1 to 31 then sit at positions 3 to 33, followed by 42 - 34 = 8 trailing cells
	 * numbered 1 to 8.
	 */
	private void resetCalendar() {
		// calculate start of month, total days of month
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(mDate);
		// Moving to day 1 makes DAY_OF_WEEK below the weekday of the month's first day.
		calendar.set(Calendar.DATE, 1);
		Date toDate = new Date();
		// Today comes from the device clock through the Date getters, which count years from 1900
		// and months from 0, hence the corrections.
		int thisYear = toDate.getYear() + 1900;
		int thisMonth = toDate.getMonth() + 1;
		int today = toDate.getDate();
		int yearOfDate = calendar.get(Calendar.YEAR);
		int monthOfDate = calendar.get(Calendar.MONTH) + 1;
		mCalendarTitle.setText(Integer.toString(calendar.get(Calendar.YEAR))
				+ "/" + monthOfDate);
		mStartOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
		if (mStartOfMonth == SUNDAY) {
			mStartOfMonth = 8; // a month starting on Sunday gets a full first row of last month's days
		}
		int daysOfMonth = calendar.getActualMaximum(Calendar.DATE);
		// The step back a month is only for reading last month's length for the leading cells.
		calendar.add(Calendar.MONTH, -1);
		int lastMonthDaysOfMonth = calendar.getActualMaximum(Calendar.DATE);
		int dateOfLastMonth = lastMonthDaysOfMonth - (mStartOfMonth - 1 - 1);

		// update day adapter
		synchronized (mDayList) {
			mDayList.clear();
			DayInfo day;
			for (int i = 0; i < (mStartOfMonth - 1); i++) {
				day = new DayInfo();
				day.setDay(dateOfLastMonth + i);
				day.setInMonth(false);
				mDayList.add(day);
			}
			for (int i = 1; i <= daysOfMonth; i++) {
				day = new DayInfo();
				day.setDay(i);
				day.setInMonth(true);
				if (thisYear == yearOfDate && thisMonth == monthOfDate
						&& today == i) {
					day.setToday(true);
				}
				mDayList.add(day);
			}
			// Runs 42 - (mStartOfMonth - 1 + daysOfMonth) times, filling the grid to 42. The
			// largest count before this loop is 7 + 31 = 38, for a 31-day month starting on
			// Sunday, so at least 4 trailing cells are always added.
			for (int i = 1; i < 42 - (mStartOfMonth + daysOfMonth - 1) + 1; i++) {
				day = new DayInfo();
				day.setDay(i);
				day.setInMonth(false);
				mDayList.add(day);
			}
		}
		// Every cell is newly created, so markers from a previous search are gone when the grid
		// redraws.
		mCalendarAdapter.notifyDataSetChanged();
	}

	/**
	 * Setting day 1 first lands mDate on the first of the previous month, keeping the time of day.
	 * moveNextMonth does the same going forward.
	 */
	private void moveLastMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, -1);
		setDate(calendar.getTime());
	}

	private void moveNextMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 1);
		setDate(calendar.getTime());
	}

	/**
	 * Passes the same device index and the tapped day, as epoch seconds, to SearchTimeActivity.
	 */
	private void presentSearchTimeActivity() {
		Intent intent = new Intent(this, SearchTimeActivity.class);
		intent.putExtra("DeviceIndex", mDeviceIndex);
		intent.putExtra("TargetDate", (int) (mDate.getTime() / 1000));

		startActivityForResult(intent, SearchTimeCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.hide();
	        }
	    });

		// Only cells carrying an event marker react. The cell's day number is placed in mDate's
		// month and the time is cleared to 00:00:00 before the time view opens.
		DayInfo day = mDayList.get(position);
		if (day.getEvent() != DayInfo.Event.None) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(mDate);
			calendar.set(Calendar.DATE, day.getDay());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			setDate(calendar.getTime());
			presentSearchTimeActivity();
		}
	}

	@Override
	public void onClick(View v) {
	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.hide();
	        }
	    });

		// Each month change stops the search and rebuilds the grid before restarting the search,
		// which clears any markers from the previous month.
		stopDeviceSearch();
		if (v.getId() == R.id.last) {
			moveLastMonth();
			resetCalendar();
			restartDeviceSearch();
		} else if (v.getId() == R.id.next) {
			moveNextMonth();
			resetCalendar();
			restartDeviceSearch();
		}
	}

	@Override
	public void searchConnected(DeviceSearch search) {
	}

	/**
	 * Markers set by searchEventFound become visible only here, when the adapter is told to redraw
	 * on the UI thread.
	 */
	@Override
	public void searchClosed(DeviceSearch search) {
	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.hide();
	        	mCalendarAdapter.notifyDataSetChanged();
	        }
	    });
	}

	/**
	 * index is read as a 1-based day of the month: position mStartOfMonth + index - 2 is day 1's
	 * cell when index is 1. Example: for a month starting on Wednesday (4), index 10 maps to
	 * position 12. The highest event type picks the colour: Alarm gives red, Motion green and
	 * Normal yellow; any other type leaves the cell unchanged.
	 */
	@Override
	public void searchEventFound(DeviceSearch search, int index, Event event) {
		synchronized (mDayList) {
			DayInfo day = mDayList.get(mStartOfMonth + index - 2);
			Event.EventType eventType = event.getHighestType();
			if (eventType == Event.EventType.Alarm)
				day.setEvent(DayInfo.Event.Red);
			else if (eventType == Event.EventType.Motion)
				day.setEvent(DayInfo.Event.Green);
			else if (eventType == Event.EventType.Normal)
				day.setEvent(DayInfo.Event.Yellow);
		}
	}

	@Override
	public void searchErrorOccured(DeviceSearch search, int errorCode) {
	    // On error the waiting dialog is swapped for the error dialog, which closes with its OK
	    // button.
	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.hide();
	        	mConnectionErrorAlert.show();
	        }
	    });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SearchTimeActivity returns RetCodeOk on a pick, and RESULT_CANCELED otherwise. The chosen time is
		// passed on to this activity's own caller.
		if (requestCode == SearchTimeCode && resultCode != RESULT_CANCELED) {
			// The returned TargetDate replaces mDate and, through setDate, this activity's intent,
			// which is what the caller receives.
			int targetDate = data.getIntExtra("TargetDate", 0);
			setDate(new Date(targetDate * 1000L));

			setResult(MobileCMSLib.RetCodeOk, mIntent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
	    // The dialog is dismissed rather than hidden, and the search set up in onCreate is
	    // terminated before the activity goes away.
	    runOnUiThread( new Runnable () {
	        public void run() 
	        {
	        	mTryToAccessAlert.dismiss();
	        }
	    });
	    mConnectionErrorAlert = null;
		mDeviceSearch.terminate();
		super.onDestroy();
	}
}
