/*
 * Shows live or recorded video from one device, or from a virtual device whose layout tiles come
 * from channels of up to 16 other devices, and handles zoom, PTZ, playback, snapshots and two-way
 * audio. onCreate builds the views, the main DeviceMonitor, 16 virtual-slot monitors and the
 * microphone. onStart applies the mode and channel layout, then restartDeviceMonitor opens streams
 * for the channels selected in gChannelMask. Frames come back through monitorPictureDone, which
 * stamps the zoom values, maps virtual channels, paces playback and draws. The static g* fields
 * are shared by every instance, so the page, layout, playback time and speed carry over between
 * restarts and device switches.
 */
package com.branotro.MobileCMSLib;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

// Activity that shows live or playback video of a device
public class DeviceMonitorActivity extends Activity implements 
	DeviceMonitor.Callback,
	MonitorLayoutToolBar.OnLayoutChangeListener,
	MonitorActionBar.OnActionListener,
	MonitorScreenView.OnEventListener,
	PtzControlView.OnActionListener, 
	PlaybackControlView.OnActionListener, 
	DeviceThumbnailListView.OnSelectChangeListener, 
	ShareCapturePopup.OnShareCapturePopupActionListener, 
	MonitorScreenView.OnMonitorScreenScaleListener {
	/**
	 * Value of gTargetChannel meaning no channel has been picked yet; resetMonitorChannel then
	 * chooses a default layout from the device's channel count.
	 */
	public static final int INITIAL_CHANNEL = -1;
	private Intent mIntent = null;		// intent that started this activity
	
	private UserSettings mSettings = null;	// user settings 
	private Device mDevice = null;			// device instance
	private DeviceList mDeviceList = null;	// device list
	/**
	 * Monitor used for a non-virtual device; its mSpeed and mBeginTime are also read and written
	 * by the playback and frame paths for virtual devices.
	 */
	private DeviceMonitor mDeviceMonitor = null;	
	private MonitorScreenView mScreenView = null;	// screen view on which device video shows 
	private PtzControlView mPtzControl = null;		// ptz control view
	private PlaybackControlView mPlaybackControl = null;	// playback control view
	private MonitorLayoutToolBar mLayoutTool = null;	// layout control view
	private MonitorActionBar mActionBar = null;			// action control view
	private AudioStreamer mAudioStreamer = null;		// audio streamer
	private boolean mLiveMode = true;					// display mode, live or playback

	private DeviceThumbnailListView mThumbnailsView = null;		// device thumbnails view
	
	private DeviceClient mDeviceClient = null;					// Device Client for Querying Device Information 
	
	private TwoWayAudioCheck mTwoWayAudioCheck = null;	//Check AudioTread (IS 2-Way Audio Support?)
	private TwoWayAudio mTwoWayAudio = null;			//TwoWayAudioThread
	private AudioRecord mAudioIn = null;				//Audio AudioRecord for 2-Way Audio
	private Device2WayAudio m2WayAudio = null;			//Device2WayAudio for 2-Way Audio
	private FrameLayout mScaleLayout = null;			//mScaleLayout for recognize Touch Event (Zoom in or Zoom Out)
	
	// whether times are shown in 24-hour format
	public static boolean gIs24Time = false;

	// the start time of the playback mode,
	// time[seconds] of the begin frame since 1970
	public static int gBeginTime = 0;

	// playback speed
	public static int gSpeed = 1;

	// current channel mask
	public static int gChannelMask = 0x0000FFFF;

	// target channel
	public static int gTargetChannel = INITIAL_CHANNEL;

	// current screen layout
	public static MonitorScreenLayout gCurrentLayout = MonitorScreenLayout.FourByFour;
	
	// display mode, paused or not 
	public static boolean gPaused = false;
	
	/**
	 * Pan step in frame pixels at zoom 1; onMonitorScreenScaleMove divides it by the zoom, so at
	 * zoom 2 each move shifts the center by 25 and at zoom 3 by 16 after int truncation.
	 */
	private static float SCALE_OFFSET_FACTOR = 50;
	/**
	 * Zoom change per scale event; ten zoom-in events take the factor from 1 to about 2.
	 */
	private static float SCALE_FACTOR = (float) 0.1;
	/**
	 * onMonitorScreenScale clamps the zoom factor to the range set by this value and
	 * SCALE_FACTOR_MIN.
	 */
	private static float SCALE_FACTOR_MAX = 10;
	/**
	 * A zoom of exactly this value counts as unzoomed: isScaled returns false and
	 * monitorPictureDone recenters every frame.
	 */
	private static float SCALE_FACTOR_MIN = 1;
	/**
	 * Current digital zoom, copied into every VideoFrame in monitorPictureDone; callers reset it
	 * by setting it to SCALE_FACTOR_MIN and then calling onMonitorScreenScale(false), which clamps
	 * and repaints.
	 */
	private float mScaleFactor = 1;
	
	/**
	 * Shown by resetMonitorChannel while channels are being opened and hidden by monitorConnected;
	 * it is built in onCreate before onStart first shows it.
	 */
	private AlertDialog mTryToAccessAlert = null;	
	private Date mTargetDate;				// required date for  playback
	private boolean mWaitOneStep;			// flag that represents waiting for a single step
	/**
	 * Read once in onCreate; audio is played only when this is set and the layout is Full.
	 */
	private boolean mIsAudioOutputOn;
	/**
	 * Device strip that switchToFullScreen hides and shows along with the toolbars.
	 */
	private HorizontalScrollView mDeviceListScrollView;
	/**
	 * Layout that a second double tap returns to after one channel was shown in Full.
	 */
	private MonitorScreenLayout mLastLayout = MonitorScreenLayout.Full;
	/**
	 * While true, monitorPictureDone skips drawing but still updates the playback time and pts
	 * bookkeeping.
	 */
	private boolean mLockScreen;
	
	private long[] mLastPts;				// array of the last frame's pts
	private Date[] mLastPtsTime;			// array that represents the last frame's time

	/**
	 * These three arrays are indexed by virtual slot 0..15, and slot n means the same element in
	 * all of them; updateVirtualDevice fills the first two and initVirtualDevice fills the
	 * monitors.
	 */
	private VirtualDeviceElement[] mVirtualDeviceElementList = new VirtualDeviceElement[16];
	private Device[] mVirtualDeviceList = new Device[16];
	private DeviceMonitor[] mVirtualDeviceMonitorList = new DeviceMonitor[16];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_monitor_activity);
		Log.e("DORDATIX", "Device Monitor Start");
		
		// get intent and user settings info
		mIntent = getIntent();
		// A missing LiveMode extra means live; onActivityResult and the thumbnail handler write it
		// back so the intent keeps the current mode.
		mLiveMode = mIntent.getBooleanExtra("LiveMode", true);
		setRequestedOrientation(mIntent.getBooleanExtra("LandScapeMode", false)
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mSettings = new UserSettings(this);
		mIsAudioOutputOn = mSettings.isAudioOutputOn();
		// Minimum buffer for 8 kHz mono 16-bit capture; the recorder below gets ten times this.
		int audioBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Any construction error leaves mAudioIn null, and twoWayAudio then shows the
		// cannot-control-mic message instead of starting.
		try{
			mAudioIn = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
					  8000,
					  AudioFormat.CHANNEL_CONFIGURATION_MONO,
					  AudioFormat.ENCODING_PCM_16BIT,
					  audioBufferSize * 10);
		}
		catch( Exception e)
		{
			Log.e("DORDATIX", "Audio In Cannot Initalize" + e );
			mAudioIn = null;
		}
		
		if( mAudioIn != null )
		{
			Log.e("DORDATIX", "Audio in Status " + mAudioIn.getState());
		}
		// The constructor can return an object that never initialized; it is released here so
		// later code only needs a null test.
		if( mAudioIn != null && mAudioIn.getState() == AudioRecord.STATE_UNINITIALIZED )
		{
			mAudioIn.release();
			mAudioIn = null;
		}
		m2WayAudio = new Device2WayAudio();
		m2WayAudio.initailize();
		
		mDeviceList = new DeviceList(this);
		
		// get intent's parameters
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
		// DeviceIndex defaults to 0; the same extra is read again when opening the search and
		// control activities.
		mDevice = mDeviceList.deviceAtIndex(deviceIndex);
		
		mDeviceMonitor = new DeviceMonitor();
		// The callback is set before initialize so every event from the monitor reaches this
		// activity.
		mDeviceMonitor.setCallback(this);
		mDeviceMonitor.initialize();
		
		// set playback time and speed
		int targetDate = gBeginTime;
		// gBeginTime is seconds since 1970; the long cast keeps seconds times 1000 from
		// overflowing int, since 1,700,000,000 times 1000 is far beyond the int range.
		mTargetDate = new Date((long)targetDate * 1000);
		mDeviceMonitor.mSpeed = gSpeed;
		
		// setup screen view 
		mScreenView = (MonitorScreenView)findViewById(R.id.screenview);
		mScreenView.setOnEventListener(this);
		
		mPtzControl = (PtzControlView)findViewById(R.id.ptzcontrol);
		mPtzControl.setOnActionListener(this);
		mScreenView.setPtzControl(mPtzControl);
		
		mPlaybackControl = (PlaybackControlView)findViewById(R.id.playbackcontrol);
		mPlaybackControl.setOnActionListener(this);
		mScreenView.setPlaybackControl(mPlaybackControl);

		// setup monitor's layouts 
		mLayoutTool = (MonitorLayoutToolBar)findViewById(R.id.layouttool);
		mLayoutTool.setDevice(mDevice);
		mLayoutTool.setOnLayoutChangeListener(this);
		
		// setup monitor's action bar
		mActionBar = (MonitorActionBar)findViewById(R.id.actionbar);
		mActionBar.setOnActionListener(this);
		mActionBar.setDevice(mDevice);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// setup thumbnails view
		mThumbnailsView = (DeviceThumbnailListView)findViewById(R.id.thumbnails);
		// The thumbnail strip is optional in the layout, so the listener and the list are set only
		// when it exists.
		if ( mThumbnailsView != null ) {
			mThumbnailsView.setOnSelectChangeListener(this);
			reloadThumbnailList();
		}
		
		// setup audio streamer
		mAudioStreamer = new AudioStreamer();
		
		// One slot per channel 0..15 for playback pacing in monitorPictureDone.
		mLastPts = new long[16];
		mLastPtsTime = new Date[16];
		gIs24Time = DateFormat.is24HourFormat(getApplicationContext());
		
		mDeviceListScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
		
		// A virtual device whose stored info is below the config level is queried in the
		// background; mQueryDeviceInfoHandler saves the answer and finishes the activity.
		if( mDevice.mVirtualDevice && mDevice.mLevelOfDeviceInformation < Device.CONFIG_DEVICE_INFO_LEVEL ){
			mDeviceClient = new DeviceClient();
			mDeviceClient.initialize();
			
			QueryDeviceInfoThread thread = new QueryDeviceInfoThread();
			thread.start();
		}
		
		// setDevice closes any two-way audio threads, fills the virtual slot tables and, for a
		// real device, starts the two-way support check.
		setDevice(mDevice);
		
		mScaleLayout= (FrameLayout)findViewById(R.id.screen_zoom_layout);
		// Pinch and pan callbacks are registered only when the zoom container is in the layout.
		if ((mScaleLayout != null) && (mScreenView != null))
		{
			mScreenView.setOnMonitorScreenScaleListener(this);
		}
		// The slot monitors must exist before onStart, because restartDeviceMonitor indexes all 16
		// of them.
		initVirtualDevice();
		
		mTryToAccessAlert = new AlertDialog.Builder(this).setMessage(getString(R.string.str_try_to_access)).create();
		Log.e("DORDATIX", "DeviceMonitorActivity Created");
		FrameLayout screenFrame = (FrameLayout)findViewById(R.id.screen_frame);
		if( screenFrame != null )
		{
			screenFrame.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the video frame leaves full screen; returning false lets the
					// touch continue to the views that handle gestures.
					switchToFullScreen(false);
					return false;
				}
				
			});
		}
		// Starting in landscape goes straight to full screen, which also resets zoom.
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			switchToFullScreen(true);
		}
	}

	
	/**
	 * Creates one monitor per virtual slot, all reporting to this activity; their channel maps and
	 * virtual flag are set later by restartDeviceMonitor.
	 */
	private void initVirtualDevice() {
		for( int n = 0; n < 16; n++ ){
			mVirtualDeviceMonitorList[n] = new DeviceMonitor();
			mVirtualDeviceMonitorList[n].initialize();
			mVirtualDeviceMonitorList[n].setCallback(this);
		}
	}
	
	/**
	 * Every monitor is terminated and cleared; those still running are stopped first.
	 */
	private void deinitVirtualDevice() {
		for( int n = 0; n < 16; n++ ){
			if( mVirtualDeviceMonitorList[n] != null ){
				if( mVirtualDeviceMonitorList[n].isRunning() )
					mVirtualDeviceMonitorList[n].stop();
				mVirtualDeviceMonitorList[n].terminate();
				mVirtualDeviceMonitorList[n] = null;
			}
		}
	}
	/**
	 * Linear search of the 16 slots by device id; when nothing matches it returns a new Device, so
	 * callers test mDevid >= 0 before using the result.
	 */
	private Device getVirtualDevice(int deviceID ){
		for( int n = 0; n < 16; n++ ){
			if( mVirtualDeviceList[n] != null && mVirtualDeviceList[n].mDevid == deviceID )
			{
				return mVirtualDeviceList[n];
			}
		}
		return new Device();
	}
	
	/**
	 * Replaces both slot arrays on every call so nothing from the previous device stays; for a
	 * non-virtual device they remain all null. A slot is filled only when its element points back
	 * to this virtual device and the referenced device exists with an id other than -1.
	 */
	private void updateVirtualDevice(Device device ){
		
		mVirtualDeviceElementList = new VirtualDeviceElement[16];
		mVirtualDeviceList = new Device[16];
		if( device.mVirtualDevice ){
			for( int n = 0; n < 16; n++ ){
				VirtualDeviceElement vde = mDeviceList.virtualDeviceAtIndex(device.mDevid, n);
				if( vde != null && vde.mRefVirtualDeviceID == device.mDevid ){
					Device dev = mDeviceList.deviceWithID(vde.mRefDeviceID);
					if( dev != null && dev.mDevid != -1 ){
						mVirtualDeviceList[n] = dev;
						mVirtualDeviceElementList[n] = vde;
					}
				}
			}
		}
	}
	
	
	/**
	 * Steps the zoom by SCALE_FACTOR, clamps it to 1..10 and asks the main and every running slot
	 * monitor to repaint so the change shows at once. Returns true while still zoomed; a zoom-out
	 * at 1.0 stays at 1.0 and returns false.
	 */
	@Override
	public boolean onMonitorScreenScale(boolean plus) {
		if (plus)
			mScaleFactor+= SCALE_FACTOR;
		else
			mScaleFactor-= SCALE_FACTOR;
		
		if (mScaleFactor > SCALE_FACTOR_MAX)
			mScaleFactor = SCALE_FACTOR_MAX;
		else if (mScaleFactor < SCALE_FACTOR_MIN)
			mScaleFactor = SCALE_FACTOR_MIN;
		Log.e("Scale Move ","S["+ mScaleFactor + "]" + "X[" + mScaleCenterX + "]Y[" + mScaleCenterY + "]");
		if( mDeviceMonitor != null )
		{
			mDeviceMonitor.Repaint();
		}
		for (int n = 0; n < 16; n++) {
			if( mVirtualDeviceMonitorList[n] != null && mVirtualDeviceMonitorList[n].isRunning() ){
				mVirtualDeviceMonitorList[n].Repaint();
			}
		}
		return (!(mScaleFactor == SCALE_FACTOR_MIN));
	}

	/**
	 * Moves within 10 pixels either way are ignored. A move to the right lowers the center X, so
	 * the picture follows the finger; with xPlus 20 at zoom 2 the center moves 25 pixels left.
	 * monitorPictureDone clamps the center to the frame.
	 */
	@Override
	public boolean onMonitorScreenScaleMove(int xPlus, int yPlus) {
		//Camera Zoom
		if (xPlus > 10)
			mScaleCenterX-=(SCALE_OFFSET_FACTOR / mScaleFactor);
		else if (xPlus < -10)
			mScaleCenterX+=(SCALE_OFFSET_FACTOR / mScaleFactor);
			
		if (yPlus > 10)
			mScaleCenterY-=(SCALE_OFFSET_FACTOR / mScaleFactor);
		else if (yPlus < -10)
			mScaleCenterY+=(SCALE_OFFSET_FACTOR / mScaleFactor);
		Log.e("Scale Move ","S["+ mScaleFactor + "]" + "X[" + mScaleCenterX + "]Y[" + mScaleCenterY + "]");
			if( mDeviceMonitor != null )
			{			
				mDeviceMonitor.Repaint();
			}
			for (int n = 0; n < 16; n++) {
				if( mVirtualDeviceMonitorList[n] != null && mVirtualDeviceMonitorList[n].isRunning() ){
					mVirtualDeviceMonitorList[n].Repaint();
				}
			}
		return true;
	}

	@Override
	public boolean isScaled() {
		// True only after zooming in past 1.0.
		return mScaleFactor > SCALE_FACTOR_MIN;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void scaletest( )
	{
	}
	
	/**
	 * Both audio threads are closed before mDevice changes, so no support check or push is still
	 * running for the previous device. The check runs only for a real device and only when the
	 * two-way helper exists.
	 */
	private void setDevice(Device device) {
		if( mTwoWayAudioCheck != null )
		{
			mTwoWayAudioCheck.close();
			mTwoWayAudioCheck = null;
		}
		if( mTwoWayAudio != null )
		{
			mTwoWayAudio.close();
			mTwoWayAudio = null;
		}
		mDevice = device;
		updateVirtualDevice( device );
		if( mDevice.mVirtualDevice == false && m2WayAudio != null ){
			mTwoWayAudioCheck = new TwoWayAudioCheck();
			mTwoWayAudioCheck.start();
		}	
	}

	/**
	 * A virtual device always runs live, so mLiveMode is forced true for it even if playback was
	 * requested.
	 */
	private void resetMonitorMode() {
		if( ! mDevice.mVirtualDevice )
		{
			if ( mLiveMode ) {
				setLiveMode();
			} else {
				setPlaybackMode(mTargetDate);
			}
		}else{
			mLiveMode = true;
			setLiveMode();
		}
	}
	
	/**
	 * Shows the connecting alert and resets zoom, then, if the toolbar layout is one of the four
	 * grids, picks channels. Without a target channel: a serial starting with 'I' uses the
	 * ScreenLayout extra (first layout when absent) and changeScreenPage(0); otherwise up to 4
	 * channels gives 2x2 with mask 0x000F, 5 to 8 gives 3x3 with mask 0x01FF (channels 0..8), and
	 * more gives 4x4 with all 16 bits. With a target, its base channel and gCurrentLayout are
	 * restored.
	 */
	private void resetMonitorChannel() {
		runOnUiThread(new Runnable() {
            public void run() {
            	mTryToAccessAlert.show();
            }
        });
		
		//Init Scale
		if (mScaleFactor != SCALE_FACTOR_MIN)
		{
			mScaleFactor = SCALE_FACTOR_MIN;
			onMonitorScreenScale(false);
		}
		MonitorScreenLayout testLayout = null;
		try
		{
			testLayout = mLayoutTool.getLayout();
		} catch (Exception e1) {
			// Returns with the alert still shown when the toolbar cannot report a layout.
			return;
		}
		if ( testLayout == MonitorScreenLayout.Full || 
			 testLayout == MonitorScreenLayout.TwoByTwo || 
			 testLayout == MonitorScreenLayout.ThreeByThree || 
			 testLayout == MonitorScreenLayout.FourByFour )
		{
			mLayoutTool.setDevice(mDevice);
			mActionBar.setDevice(mDevice);
			if( gTargetChannel == INITIAL_CHANNEL ) {
				boolean fgSet = false;
				if( mDevice.mSerial.length() > 0 ){
					if( mDevice.mSerial.charAt(0) == 'I' ){
						mScreenView.setBaseChannel(0);
						mScreenView.setLayout(MonitorScreenLayout.Full);
						fgSet = true;
					}
				}
				if( !fgSet ){
					if( mDevice.mChannelCount <= 4 ) {
						mScreenView.setBaseChannel(0);
						mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);
						mLayoutTool.setLayout(MonitorScreenLayout.TwoByTwo);
						gChannelMask = 0x000F;
					}
					else if( mDevice.mChannelCount <= 8 ) {
						mScreenView.setBaseChannel(0);
						mScreenView.setLayout(MonitorScreenLayout.ThreeByThree);
						mLayoutTool.setLayout(MonitorScreenLayout.ThreeByThree);
						gChannelMask = 0x01FF;
					}
					else {
						mScreenView.setBaseChannel(0);
						mScreenView.setLayout(MonitorScreenLayout.FourByFour);
						mLayoutTool.setLayout(MonitorScreenLayout.FourByFour);
						gChannelMask = 0xFFFF;
					}
				}
				else{
					MonitorScreenLayout layout = MonitorScreenLayout.values()[mIntent.getIntExtra("ScreenLayout", 0)];
					mScreenView.setLayout(layout);
					mLayoutTool.setLayout(layout);
					changeScreenPage(0);
				}
			} 
			else {
				mScreenView.setBaseChannel(gTargetChannel);
				mScreenView.setLayout(gCurrentLayout);
				mLayoutTool.setLayout(gCurrentLayout);
			}

			gCurrentLayout = mLayoutTool.getLayout();
		}
	}

	/**
	 * Stops every running stream, clears the view, then restarts. For a virtual device each slot
	 * maps device channel to layout channel for channels selected in gChannelMask, slots referring
	 * to the same device are merged so each device gets one stream, and each remaining slot starts
	 * with a bitmask of its mapped device channels. A real device starts with gChannelMask unless
	 * playback is paused.
	 */
	private void restartDeviceMonitor() {
		System.gc();
		if( mDeviceMonitor != null && mDeviceMonitor.isRunning()){
			mDeviceMonitor.stop();
		}

		for( int n = 0; n < 16; n++ ){
			if( mVirtualDeviceMonitorList[n] != null && mVirtualDeviceMonitorList[n].isRunning() ){
				mVirtualDeviceMonitorList[n].stop();
				if( mVirtualDeviceElementList[n] != null ){
					Device device = getVirtualDevice(mVirtualDeviceElementList[n].mRefDeviceID );
					if( device.mDevid >= 0 ){
						Log.e("DORDATIX", "Stop handle " + device);
					}
				}
			}
		}
		
		if( mScreenView != null ){
			mScreenView.clear();
		}
		
		// A mask of 0, negative, or wider than 16 bits falls back to channel 0 alone.
		if ((gChannelMask < 1) || (gChannelMask > 65535)) {
			gChannelMask = 1;
		}
		
		// Resets the pts reference used to pace playback after the restart.
		for (int i = 0; i < 16; i++)
			mLastPts[i] = 0;
		
		if( mDevice.mVirtualDevice ){
			// Virtual devices are live only, so pause is cleared here.
			gPaused = false;

			if( mScreenView != null  ){
				mScreenView.setSpeed(gSpeed);
				mScreenView.setPaused(gPaused);
			}
			for( int n = 0; n < 16; n++ ){
				if( mVirtualDeviceMonitorList[n] != null ){
					if( mVirtualDeviceMonitorList[n].isRunning() ){
						mVirtualDeviceMonitorList[n].stop();
					}
					// Audio is off for every slot until the Full-layout check below turns one slot
					// on.
					mVirtualDeviceMonitorList[n].mAudio = false;
				}
			}
			
			for( int n = 0; n < 16; n++ ){
				for( int j = 0; j < 16; j++ ){
					if( mVirtualDeviceMonitorList[n] != null ){
						// -1 in the map means this device channel is not shown.
						mVirtualDeviceMonitorList[n].mVirtualLayoutChannel[j] = -1;
					}
				}
			}
			
			for( int n = 0; n < 16; n++ ){
				if( mVirtualDeviceElementList[n] != null &&  mVirtualDeviceMonitorList[n] != null  )
				{
					// Example: slot 2 shows device channel 3 at layout channel 5; with bit 5 of
					// the mask set, monitor 2 gets map[3] = 5.
					if( (gChannelMask & (1 << mVirtualDeviceElementList[n].mLayoutChannel) ) != 0 && 
						 mVirtualDeviceElementList[n].mDeviceChannel  >= 0 && 
						mVirtualDeviceElementList[n].mDeviceChannel  < 16){
						mVirtualDeviceMonitorList[n].mVirtualLayoutChannel[mVirtualDeviceElementList[n].mDeviceChannel] = mVirtualDeviceElementList[n].mLayoutChannel;
					}
				}
			}
			
			// merge the channels of elements that refer to the same device into the first of them
			for( int n = 0; n < (16 - 1); n++  ){
				for( int j = n + 1; j < 16; j++ ){
					if( mVirtualDeviceElementList[n] != null && mVirtualDeviceElementList[j] != null 
							&& mVirtualDeviceElementList[n].mRefDeviceID == mVirtualDeviceElementList[j].mRefDeviceID  ){
						for( int k = 0; k < 16; k++ ){
							if( mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k] != -1 ){
								mVirtualDeviceMonitorList[n].mVirtualLayoutChannel[k] = mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k];
								mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k] = -1;
							}
						}
					}
				}
			}
			
			
			// In Full the mask has one bit; the slot whose map holds that layout channel gets
			// audio. A -1 entry gives 1 << -1, which is the sign bit, so it never equals a mask in
			// 1..65535.
			if( mScreenView.getLayout() ==  MonitorScreenLayout.Full  ){
				for( int n = 0; n < 16; n++ ){
					for( int j = 0; j < 16; j++ ){
						if( gChannelMask == ( 1 << mVirtualDeviceMonitorList[n].mVirtualLayoutChannel[j] ) ){
							mVirtualDeviceMonitorList[n].mAudio = mIsAudioOutputOn;
							break;
						}
					}
				}
			}
			
			for( int n = 0; n < 16; n++ ){
				if( mVirtualDeviceMonitorList[n] != null && mVirtualDeviceElementList[n] != null ){
					Device device = getVirtualDevice(mVirtualDeviceElementList[n].mRefDeviceID );
					if( device.mDevid >= 0 ){
						// Bit j is set for every mapped device channel j; map[0] and map[3] mapped
						// gives 0b1001, which is 9.
						int nDevChList = 0;
						for( int j = 0; j < 16; j++  ){
							if( mVirtualDeviceMonitorList[n].mVirtualLayoutChannel[j] != -1 )
							{
								nDevChList |= (1 << j );
							}
						}
						if( nDevChList > 0 )
						{
							mVirtualDeviceMonitorList[n].setDevice(device);
							mVirtualDeviceMonitorList[n].start(nDevChList);
							mVirtualDeviceMonitorList[n].mVirtualMode = true;
							Log.e("DORDATIX", "Start handle " + device + "   CH" + nDevChList);
						}
					}
				}
			}
			Log.e("DORDATIX", "Complete");
		}else{
			mDeviceMonitor.setDevice(mDevice);
			// Audio plays only for a single channel shown in Full with output enabled.
			mDeviceMonitor.mAudio = mScreenView.getLayout() == MonitorScreenLayout.Full && mIsAudioOutputOn;
			mScreenView.setSpeed(gSpeed);

			if ((gChannelMask < 1) || (gChannelMask > 65535)) {
				gChannelMask = 1;
			}
			int channelMask = gChannelMask;
			// While paused the stream is not started at all; play or step later resumes the
			// monitor.
			if ( !gPaused ) {
				mScreenView.setPaused(false);
				mDeviceMonitor.start(channelMask);
			} else {
				mScreenView.setPaused(true);
			}
		}
	}
	
	/**
	 * Stops the running streams. For a virtual device the view is always cleared; for a real one
	 * only when its monitor was running. The view's pause state is then reapplied from gPaused.
	 */
	private void stopDeviceMonitor() {
		if( mDevice.mVirtualDevice ){
			for( int n = 0; n < 16; n++ ){
				if( mVirtualDeviceMonitorList[n] != null && mVirtualDeviceMonitorList[n].isRunning() ){
					mVirtualDeviceMonitorList[n].stop();
					if( mVirtualDeviceElementList[n] != null ){
						Device device = getVirtualDevice(mVirtualDeviceElementList[n].mRefDeviceID );
						if( device.mDevid >= 0 ){
							Log.e("DORDATIX", "Stop Virtual handle " + device);
						}
					}
				}
			}
			mScreenView.clear();
		}else{
			if ( mDeviceMonitor != null && mDeviceMonitor.isRunning() ) {
				mDeviceMonitor.stop();
				Log.e("DORDATIX", "Stop mDeviceMonitor handle " );
				mScreenView.clear();
				
			}
		}
		
		if( gPaused ) {
			mScreenView.setPaused(true);
		}
		else
		{
			mScreenView.setPaused(false);
		}
	}
	
	/**
	 * Stops a running streamer first so start is never called on one already running.
	 */
	private void restartAudioStreamer() {
		if ( mAudioStreamer.isRunning() ) {
			mAudioStreamer.stop();
		}
		mAudioStreamer.start();
	}
	
	private void stopAudioStreamer() {
		if ( mAudioStreamer.isRunning() ) {
			mAudioStreamer.stop();
		}
	}
	
	/**
	 * For a real device: resumes a paused monitor, picks I1KLive for a serial starting with 'I'
	 * and Live otherwise, and resets the begin time and speed (the shared gSpeed too) to 1. For a
	 * virtual device every slot gets begin time 0 and speed 0, and its mode is set only when the
	 * slot has a device with a non-empty serial. The view leaves playback, pause and PTZ.
	 */
	private void setLiveMode() {
		if( mDevice.mVirtualDevice == false ){
			if ( mDeviceMonitor.isPaused() ) {
				mDeviceMonitor.resume();
			}
			if( mDevice.mSerial.length() > 0 ){
				if( mDevice.mSerial.charAt(0) == 'I' ){
					mDeviceMonitor.mMode = DeviceMonitor.MonitorMode.I1KLive; 
				}
				else{
					mDeviceMonitor.mMode = DeviceMonitor.MonitorMode.Live;
				}
			}
			else{
				mDeviceMonitor.mMode = DeviceMonitor.MonitorMode.Live;
			}
			mDeviceMonitor.mBeginTime = 0;
			mDeviceMonitor.mSpeed = gSpeed = 1;
		}else{
			for( int n = 0; n < 16; n++ ){
				if( mVirtualDeviceMonitorList[n] != null ){
					
					mVirtualDeviceMonitorList[n].mBeginTime = 0;
					mVirtualDeviceMonitorList[n].mSpeed = 0;

					if( mVirtualDeviceList[n] != null && mVirtualDeviceMonitorList[n] != null && mVirtualDeviceList[n].mSerial.length() > 0 ){
						if( mVirtualDeviceList[n].mSerial.charAt(0) == 'I' ){
							mVirtualDeviceMonitorList[n].mMode = DeviceMonitor.MonitorMode.I1KLive;
						}else{
							mVirtualDeviceMonitorList[n].mMode = DeviceMonitor.MonitorMode.Live;
						}
					}
				}
			}
		}
		
		mScreenView.setPlayback(false);
		mScreenView.setPaused(false);
		mScreenView.setPtz(false);

		setTitle("Live");
		gPaused = false;
	}

	/**
	 * Configures only the main monitor, turning the begin time from milliseconds into seconds; the
	 * stream itself starts in restartDeviceMonitor.
	 */
	private void setPlaybackMode(Date beginTime) {
		mDeviceMonitor.mMode = DeviceMonitor.MonitorMode.Playback;
		mDeviceMonitor.mBeginTime = (int)(beginTime.getTime() / 1000);
		setTitle("Playback");
		mScreenView.setPlayback(true);
		
		if ( gPaused ) {
			mScreenView.setPaused(true);
		} else {
			mScreenView.setPaused(false);
		}
		mScreenView.setPtz(false);
	}
	
	/**
	 * Sends the command on its own thread so the request does not run on the UI thread; each run
	 * makes and terminates its own DevicePtz. The command name equals the action name, at speed 3,
	 * or 5 for a serial starting with 'Y'; the channel is gTargetChannel as read when the thread
	 * runs.
	 */
	private void startPtzAction(final PtzControlView.PtzAction action)
	{
		class StartPtzThread extends Thread
		{
			public void run() {
				DevicePtz devicePtz = new DevicePtz();
				int speed = 3;
				if( mDevice.mSerial.startsWith("Y") ){
					speed = 5;
				}
				devicePtz.initialize();
				devicePtz.setDevice(mDevice);
				switch ( action ) {
				case Left:
					devicePtz.requestCommand( gTargetChannel, "Left", speed);
					break;
				case Right:
					devicePtz.requestCommand( gTargetChannel, "Right", speed);
					break;
				case Up:
					devicePtz.requestCommand( gTargetChannel, "Up", speed);
					break;
				case Down:
					devicePtz.requestCommand( gTargetChannel, "Down", speed);
					break;
				case LeftUp:
					devicePtz.requestCommand( gTargetChannel, "LeftUp", speed);
					break;
				case LeftDown:
					devicePtz.requestCommand( gTargetChannel, "LeftDown", speed);
					break;
				case RightUp:
					devicePtz.requestCommand( gTargetChannel, "RightUp", speed);
					break;
				case RightDown:
					devicePtz.requestCommand( gTargetChannel, "RightDown", speed);
					break;
				case ZoomIn:
					devicePtz.requestCommand( gTargetChannel, "ZoomIn", speed);
					break;
				case ZoomOut:
					devicePtz.requestCommand( gTargetChannel, "ZoomOut", speed);
					break;
				default:
					break;
				}
	
				devicePtz.terminate();
			}
		}
		
		StartPtzThread thread = new StartPtzThread();
		thread.start();
	}
	
	/**
	 * Same pattern as startPtzAction, sending the action name followed by "Stop" at speed 0.
	 */
	private void stopPtzAction(final PtzControlView.PtzAction action) {
		
		class StopPtzThread extends Thread{
			public void run() {
				DevicePtz devicePtz = new DevicePtz();
				devicePtz.initialize();
				devicePtz.setDevice(mDevice);
				switch ( action ) {
				case Left:
					devicePtz.requestCommand( gTargetChannel, "LeftStop", 0);
					break;
				case Right:
					devicePtz.requestCommand( gTargetChannel, "RightStop", 0);
					break;
				case Up:
					devicePtz.requestCommand( gTargetChannel, "UpStop", 0);
					break;
				case Down:
					devicePtz.requestCommand( gTargetChannel, "DownStop", 0);
					break;
				case LeftUp:
					devicePtz.requestCommand( gTargetChannel, "LeftUpStop", 0);
					break;
				case LeftDown:
					devicePtz.requestCommand( gTargetChannel, "LeftDownStop", 0);
					break;
				case RightUp:
					devicePtz.requestCommand( gTargetChannel, "RightUpStop", 0);
					break;
				case RightDown:
					devicePtz.requestCommand( gTargetChannel, "RightDownStop", 0);
					break;
				case ZoomIn:
					devicePtz.requestCommand( gTargetChannel, "ZoomInStop", 0);
					break;
				case ZoomOut:
					devicePtz.requestCommand( gTargetChannel, "ZoomOutStop", 0);
					break;
				default:
					break;
				}

				devicePtz.terminate();
			}
		}
		StopPtzThread thread = new StopPtzThread();
		thread.start();
	}
	
	/**
	 * Rebuilds the strip from the device list in list order and selects the entry with the current
	 * device's id.
	 */
	private void reloadThumbnailList() {
		mThumbnailsView.reset();
		for ( int i = 0; i < mDeviceList.count(); i ++ ) {
			Device device = mDeviceList.deviceAtIndex(i);
			if ( device != null ) {
				mThumbnailsView.addThumbnail(device);
				if ( device.mDevid == mDevice.mDevid ) {
					mThumbnailsView.setSelectedIndex(i);
				}
			}
		}
	}
	
	/**
	 * Snapshots the view stamped with the current playback time, plays a shutter sound and saves a
	 * JPEG named with the app name plus the local time as year, month, day, hour, minute and
	 * second. A failed save shows a toast; a successful one opens a share chooser whose return
	 * restarts the monitor in onActivityResult.
	 */
	private void captureScreen() {
		Bitmap bitmap = mScreenView.capture(new Date(gBeginTime * 1000L));
		
		Date now = new Date();
		
		// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
		String dateString = String.format("__%04d_%02d_%02d__%02d_%02d_%02d", now.getYear() + 1900, now.getMonth() + 1, now.getDate(), now.getHours(), now.getMinutes(), now.getSeconds());
		String filename = MobileCMSLib.gAppName + dateString + ".jpg";
				
		//Play shutter sound
		MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.shutter);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				// The player releases itself once the shutter sound ends.
				player.release();
			}
		});
		mp.start();

		String fullpath = ImageManager.saveImage(this, bitmap, filename);
		
		if ( fullpath == null ) {
			Toast.makeText(getApplicationContext(), getString(R.string.str_capture_failed), Toast.LENGTH_SHORT).show();
		} else {
			String notiString = "DVR Capture/" + filename; 
			Toast.makeText(getApplicationContext(), notiString, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Captured Imaged");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "check the captured image");
			Uri uri =Uri.fromFile(new File(fullpath));
			intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);       
			startActivityForResult(Intent.createChooser(intent, "share capture image  or return"), ShareCaptureCode);

		}
	}

	private void toggleScreenOsd() {
		mScreenView.setOsd(!mScreenView.osd());
	}
	
	private void toggleScreenPtz() {
		mScreenView.setPtz(!mScreenView.ptz());
	}
	
	/**
	 * direction is -1, 0 or 1. The target moves by one page only when the view already shows the
	 * toolbar's layout, so switching layouts keeps the target. The base channel and a mask of that
	 * page's channels are then set, the layout is saved in gCurrentLayout and the intent, and the
	 * monitor restarts. Any exception is swallowed, so no restart happens then.
	 */
	private void changeScreenPage(int direction) {
		int baseChannel = 0;
		if ( gTargetChannel <= 0 ) gTargetChannel = 0;
		
		
		try
		{
			switch (mLayoutTool.getLayout()) {
			case Full:
				if ( mScreenView.getLayout() == MonitorScreenLayout.Full ) {
					// Example with 8 channels: from 7 forward gives 8, which is at or past the
					// count, so it wraps to 0; from 0 back gives -1, plus 8 gives 7.
					gTargetChannel = (gTargetChannel+1*direction)%16;
					if( gTargetChannel < 0 ) gTargetChannel += mDevice.mChannelCount;
					if( gTargetChannel >= mDevice.mChannelCount ) gTargetChannel = 0;
					
				}
				
				baseChannel = (gTargetChannel/1)*1;
				gChannelMask = 1<<baseChannel;
			
				mScreenView.setBaseChannel(baseChannel);
				mScreenView.setLayout(MonitorScreenLayout.Full);
				break;
			case TwoByTwo:
				if ( mScreenView.getLayout() == MonitorScreenLayout.TwoByTwo ) {
					gTargetChannel = (gTargetChannel+4*direction)%16;
					if ( gTargetChannel < 0 ) gTargetChannel += mDevice.mChannelCount;
					if ( gTargetChannel >= mDevice.mChannelCount ) gTargetChannel = 0;
				}
		
				// Example: target 5 gives base 4 and mask 15 << 4 = 0xF0, channels 4..7.
				baseChannel = (gTargetChannel/4)*4;
				gChannelMask = 15<<baseChannel;
			
				mScreenView.setBaseChannel(baseChannel);
				mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);
				break;
			case ThreeByThree:
				if ( mScreenView.getLayout() == MonitorScreenLayout.ThreeByThree ) {
					gTargetChannel = (gTargetChannel+9*direction)%16;
					if ( gTargetChannel < 0 ) gTargetChannel += mDevice.mChannelCount;
					if ( gTargetChannel >= mDevice.mChannelCount ) gTargetChannel = 0;
				}
					
				// Targets 0..8 keep base 0; above 8 the base is 7 and mask 511 << 7 covers
				// channels 7..15.
				if ( gTargetChannel > 8 ) baseChannel = 7;
				gChannelMask = 511 << baseChannel;
			
				mScreenView.setBaseChannel(baseChannel);
				mScreenView.setLayout(MonitorScreenLayout.ThreeByThree);
				break;
			case FourByFour:
				if ( mScreenView.getLayout() == MonitorScreenLayout.FourByFour ) {
					// A step of 16 modulo 16 leaves the target where it was, so the 4x4 page
					// always starts at channel 0 with all 16 bits.
					gTargetChannel = (gTargetChannel+16*direction)%16;
					if ( gTargetChannel < 0 ) gTargetChannel += mDevice.mChannelCount;
					if ( gTargetChannel >= mDevice.mChannelCount ) gTargetChannel = 0;
				}
		
				baseChannel = (gTargetChannel/16)*16;
				gChannelMask = 0xFFFF<<baseChannel;
			
				mScreenView.setBaseChannel(baseChannel);
				mScreenView.setLayout(MonitorScreenLayout.FourByFour);
				break;
			default:
				break;
			}
			gCurrentLayout = mLayoutTool.getLayout();
	
			mIntent.putExtra("ScreenLayout", mLayoutTool.getLayout().ordinal());
			restartDeviceMonitor();
		}
		catch( Exception e)
		{}
		
	}

	/**
	 * Offers today as the starting date in seconds; a chosen date comes back through
	 * onActivityResult under SearchCalendarCode.
	 */
	private void presentSearchCalendarActivity() {
		Intent intent = new Intent(this, SearchCalendarActivity.class);
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);

		int targetDate =  (int)(new Date().getTime() / 1000);
		
		intent.putExtra("DeviceIndex", deviceIndex);
		intent.putExtra("TargetDate", targetDate);
		startActivityForResult(intent, SearchCalendarCode);
	}

	private void presentDeviceControlActivity() {
		Intent intent = new Intent(this, DeviceControlActivity.class);
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
			
		intent.putExtra("DeviceIndex", deviceIndex);
		startActivity(intent);
	}

	/**
	 * getActionBar exists from Honeycomb on; it returns null under a theme without an action bar,
	 * hence the check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideTitleBar(boolean fgHide) {
		 ActionBar actionbar = this.getActionBar();
		 if( actionbar != null ){
			 if( fgHide ){
				 actionbar.hide();
			 }
			 else{
				 actionbar.show();
			 }
		 }
	}
	
	/**
	 * Hides or shows the toolbars, device strip, window title and status bar together, and always
	 * resets zoom to 1.
	 */
	private void switchToFullScreen(Boolean full) {
		if ( full ) {
			mLayoutTool.setVisibility(View.GONE);
			mActionBar.setVisibility(View.GONE);
			mDeviceListScrollView.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideTitleBar(true);
		} else {
			mLayoutTool.setVisibility(View.VISIBLE);
			mActionBar.setVisibility(View.VISIBLE);
			mDeviceListScrollView.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideTitleBar(false);
		}
        mScaleFactor = SCALE_FACTOR_MIN;
		onMonitorScreenScale(false);
	}

	/**
	 * true restarts the push thread when the support check has not been created or reported
	 * support, with a toast saying whether the mic can be used. false acts only when a mic and a
	 * push thread exist, and shows the stop toast only while support holds.
	 */
	private void twoWayAudio( Boolean startorStop )
	{
		if( startorStop ){
			if( mTwoWayAudio != null )
			{
				mTwoWayAudio.close();
				mTwoWayAudio = null;
			}
			if( mTwoWayAudioCheck == null || mTwoWayAudioCheck.mIsSupport ){
				if( mAudioIn != null )
				{
					Toast.makeText(getApplicationContext(), R.string.str_talk, Toast.LENGTH_SHORT).show();
					mTwoWayAudio = new TwoWayAudio();
					mTwoWayAudio.start();
				}
				else{
					Toast.makeText(getApplicationContext(), R.string.str_cannot_control_your_device_mic, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else{
			if( mAudioIn != null && mTwoWayAudio != null )
			{
				mTwoWayAudio.close();
				mTwoWayAudio = null;
				if( mTwoWayAudioCheck == null || mTwoWayAudioCheck.mIsSupport ){
					Toast.makeText(getApplicationContext(), R.string.str_stop, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void monitorConnected(DeviceMonitor monitor) {
		Log.e("DORDATIX","-------------monitorConnected " + monitor);
		// The dialog is touched only on the UI thread, so hiding is posted there.
		runOnUiThread(new Runnable() {
            public void run() {
            	mTryToAccessAlert.hide();
            }
        });
	}

	@Override
	public void monitorClosed(DeviceMonitor monitor) {
		Log.e("DORDATIX","-------------monitorClosed " + monitor);
	}
	/**
	 * Zoom center in source-frame pixels; set to the frame middle while unzoomed and clamped to
	 * the frame while zoomed.
	 */
	private int mScaleCenterX = 0;
	private int mScaleCenterY = 0;
	/**
	 * Stamps the zoom onto the frame, maps virtual channels to layout channels, paces playback,
	 * draws, and records the frame time as the playback position. A pending single step pauses the
	 * monitor after this frame.
	 */
	@Override
	public void monitorPictureDone(DeviceMonitor monitor, FrameInfo frameInfo, VideoFrame videoFrame) {
		if (mScaleFactor <= 1 )
		{
			// Example: a 1920x1080 frame gives center 960, 540.
			mScaleCenterX = videoFrame.mOrgWidth/2;
			mScaleCenterY = videoFrame.mOrgHeight/2;
		}
		else
		{
			if (mScaleCenterX < 0)
				mScaleCenterX = 0;
			if (mScaleCenterX > videoFrame.mOrgWidth)
				mScaleCenterX = videoFrame.mOrgWidth;
			if (mScaleCenterY < 0)
				mScaleCenterY = 0;
			if (mScaleCenterY > videoFrame.mOrgHeight)
				mScaleCenterY = videoFrame.mOrgHeight;
		}
		videoFrame.mScaleCenterX = mScaleCenterX;
		videoFrame.mScaleCenterY = mScaleCenterY;
		videoFrame.mScaleFactor = mScaleFactor;
		
		// map the device channel to the layout channel of a virtual device
		if( monitor.mVirtualMode && frameInfo.mChannel >= 0 && frameInfo.mChannel < 16 ){
			frameInfo.mChannel = monitor.mVirtualLayoutChannel[frameInfo.mChannel];
		}
		
		// Channels outside 0..15 are dropped, including a device channel whose virtual mapping is
		// -1.
		if ( frameInfo.mChannel >= 0 && frameInfo.mChannel <= 15 ) {
			// Draws unless the screen is locked or paused, except that a pending single step is
			// drawn while paused.
			if ( !mLockScreen && ( !mScreenView.paused() || mWaitOneStep) ) {
				if ( mScreenView.playback() ) {
					long actualDelayMS = 0;
					
					boolean fgC = false;
					if( fgC ){
						long frameDelay = Math.abs(frameInfo.mPts - mLastPts[frameInfo.mChannel]) / 10000; 
						Date currentTime = new Date();
						if ( mLastPtsTime[frameInfo.mChannel] != null ) {
							actualDelayMS = (frameDelay - Math.abs(currentTime.getTime() - mLastPtsTime[frameInfo.mChannel].getTime()));
						} else {
							actualDelayMS = (frameDelay - Math.abs(currentTime.getTime()));
						}
					} else {
						// The pts difference divided by 10000 gives the frame gap in milliseconds;
						// a gap of 40 ms with 15 ms already passed leaves 25 ms to wait.
						long frameDelay = ( frameInfo.mPts - mLastPts[0] ) / 10000; 
						Date currentTime = new Date();
						if ( mLastPtsTime[0] != null ) {
							actualDelayMS = frameDelay - ( currentTime.getTime() - mLastPtsTime[0].getTime() ) ;
						} else {
							actualDelayMS = 0;
						}
					}
					// wait so that playback frames keep their original timing
					if ( actualDelayMS > 0 && actualDelayMS < 1000 ) {
						try {
							Thread.sleep(actualDelayMS);
						} catch (InterruptedException e) {}
					}
					frameInfo.mPlayback = true;
					Log.e("DORDATIX", "Type FrameType" + frameInfo.mType );
				}
				
				// In playback, frames are drawn only while the speed is non-zero.
				if(!mScreenView.playback() || mDeviceMonitor.mSpeed > 0 || mDeviceMonitor.mSpeed < 0) {
					mScreenView.drawSurface(frameInfo, videoFrame);
				}
			}
			
			// Runs even when the frame was not drawn, so captures and restarts use the latest
			// position.
			Date frameTime = frameInfo.getTime();
			mDeviceMonitor.mBeginTime = (int) (frameTime.getTime() / 1000);
			gBeginTime = mDeviceMonitor.mBeginTime;
			
			boolean fgC = false;
			if( fgC ){
				mLastPts[frameInfo.mChannel] = frameInfo.mPts;
				mLastPtsTime[frameInfo.mChannel] = new Date();
			} else {
				mLastPts[0] = frameInfo.mPts;
				mLastPtsTime[0] = new Date();
			}
			frameInfo.is24Time = gIs24Time;
			
			// Pausing after the first frame turns a resume into a single step.
			if( mWaitOneStep ){
				mWaitOneStep = false;
				mDeviceMonitor.pause();
			}
		}
	}

	@Override
	public void monitorAudioSamples(DeviceMonitor monitor, int channel, short[] samples) {
		// Samples are played only for a single channel in Full with audio output on; the channel
		// argument is not used.
		if( mScreenView.getLayout() ==  MonitorScreenLayout.Full && mIsAudioOutputOn ){
			mAudioStreamer.feedPackets(samples);
		}
	}

	@Override
	public void monitorErrorOccured(DeviceMonitor monitor, int error) {
		Log.e("DORDATIX","--------------monitorErrorOccured " + monitor);
	}

	//==================================================================================
	// Monitor View's Layout Listener
	//==================================================================================
	
	@Override
	public void onMonitorLayoutChange(MonitorScreenLayout layout) {
		// The toolbar already holds the new layout; changeScreenPage(1) steps a page only when the
		// view already shows that layout, so picking the same layout again moves to the next page.
		mScaleFactor = SCALE_FACTOR_MIN;
		onMonitorScreenScale(false);
		changeScreenPage(1);
	}

	@Override
	public void onMonitorFullScreen(boolean fgFull) {
	}
	
	//==================================================================================
	// Monitor View's Action Listeners
	//==================================================================================
	
	@Override
	public void onMonitorActionDispatch(MonitorActionBar.MonitorAction action) {
		switch(action) {
		case Search:
			presentSearchCalendarActivity();
			break;
		case Capture:
			captureScreen();
			break;
		case Ptz:
			// PTZ can only be toggled while one channel fills the screen.
			if( mScreenView.getLayout() == MonitorScreenLayout.Full ){
				toggleScreenPtz();
			}
			break;
		case Osd:
			toggleScreenOsd();
			break;
		case Control:
			presentDeviceControlActivity();
			break;
		case FullScreen:
			switchToFullScreen(true);
			break;
		case TwowayAudio_Start:
			twoWayAudio(true);
			break;
		case TwowayAudio_Stop:
			twoWayAudio(false);
			break;
		}
	}
	
	//==================================================================================
	// ScreenView's Gesture Listeners
	//==================================================================================
	
	@Override
	public void onMonitorScreenGestureTap(int tapCount, int tappedChannel) {
		// A double tap toggles between one channel in Full and the layout used before, which is
		// Full when the view opened in Full. A tapped channel outside 0..15 becomes 0.
		if ( tapCount == 2 ) {
			gTargetChannel = tappedChannel;
			if( gTargetChannel < 0 || gTargetChannel >= 16 ) gTargetChannel = 0;
			gChannelMask = 1 << gTargetChannel;
			
			// Remembers the current grid before zooming into the tapped channel; in Full the
			// remembered grid is restored instead.
			if( mLayoutTool.getLayout() != MonitorScreenLayout.Full ){
				mLastLayout = mLayoutTool.getLayout();
				
				mScreenView.setBaseChannel(gTargetChannel);
				mScreenView.setLayout(MonitorScreenLayout.Full);
				mLayoutTool.setLayout(MonitorScreenLayout.Full);
			}else{
				mLayoutTool.setLayout(mLastLayout);
			}
			gCurrentLayout = mLayoutTool.getLayout();
			// Recomputes the mask for the new layout and restarts the stream without moving the
			// target.
			changeScreenPage(0);
		}
	}
	
	@Override
	public void onMonitorScreenGestureSwipe(boolean reverse) {
		// In PTZ mode swipes steer the camera, so they do not change pages.
		if ( !mScreenView.ptz() ) {
			changeScreenPage(reverse ? -1 : 1);
		}
	}
	
	/**
	 * Last PTZ action; the delayed runnables read it when they run, not when they are posted.
	 */
	PtzControlView.PtzAction mPTZAction;
	@Override
	public void onPtzActionStart(PtzControlView.PtzAction action) {
		mPTZAction = action;
		// Posts to the handler of the creating (UI) thread and starts the move 100 ms later.
		Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 startPtzAction(mPTZAction); 
             } 
        }, 100); 
	}

	@Override
	public void onPtzActionStop(PtzControlView.PtzAction action) {
		mPTZAction = action;
		Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 stopPtzAction(mPTZAction); 
             } 
        }, 100); 
		// send the stop command a second time
		Handler handlerTwin = new Handler();
		// The second stop goes out 300 ms after the stop event.
		handlerTwin.postDelayed(new Runnable() { 
		     public void run() { 
		    	 stopPtzAction(mPTZAction); 
		     } 
		}, 300);
	}

	//==================================================================================
	// Playback Control Listener
	//==================================================================================
	
	@Override
	public void onPlaybackActionDispatch(PlaybackControlView.PlaybackAction action) {
		// Play and Pause toggle both the view and the monitor. Forward and Rewind only resume when
		// paused; otherwise the monitor changes its speed and the streams restart at the new
		// gSpeed. Both step actions set mWaitOneStep and resume, and monitorPictureDone pauses
		// again after one frame.
		switch ( action ) {
		case Play:
			mScreenView.setPaused(false);
			mDeviceMonitor.resume();
			gPaused = false;
			break;
		case Pause:
			mScreenView.setPaused(true);
			mDeviceMonitor.pause();
			gPaused = true;
			break;
		case Forward:
			if( gPaused ) { 
				mScreenView.setPaused(false);
				mDeviceMonitor.resume();
			}
			else{
				mDeviceMonitor.forward();
				gSpeed = mDeviceMonitor.mSpeed;
				restartDeviceMonitor();
				restartAudioStreamer();
			}
			gPaused = false;
			break;
		case Rewind:
			if( gPaused ) { 
				mScreenView.setPaused(false);
				mDeviceMonitor.resume();
			}
			else{
				mDeviceMonitor.rewind();
				gSpeed   = mDeviceMonitor.mSpeed;
				restartDeviceMonitor();
				restartAudioStreamer();
			}
			gPaused = false;
			break;
		case ForwardStep:
			mWaitOneStep = true;
			mDeviceMonitor.resume();
			gPaused = false;
			break;
		case RewindStep:
			mWaitOneStep = true;
			mDeviceMonitor.resume();
			gPaused = false;
			break;
		default:
			break;
		}
		// Keeps the shared speed equal to the monitor's after every action.
		gSpeed = mDeviceMonitor.mSpeed;
		try {
			// Blocks the calling thread for half a second after every playback action.
			Thread.sleep(500);
		}
		catch (Exception e) {

		}
	}


	@Override
	public void onPlaybackActionClose() {
		// Returns to live and records that in the intent so the mode stays live on the next start.
		mLiveMode = true;
		resetMonitorMode();
		restartDeviceMonitor();
		restartAudioStreamer();

		mIntent.putExtra("LiveMode", true);
	}

	//==================================================================================
	// Thumbnail View's onChangeSelection Listener
	//==================================================================================

	@Override
	public void onThumbnailListChangeSelect() {
		// Stops the old streams, waits 100 ms, clears all shared playback and channel state,
		// switches device and restarts. The new index is written to the intent so the search and
		// control screens open for the selected device.
		stopDeviceMonitor();
		stopAudioStreamer();
		try {
			Thread.sleep(100);
		} catch (Exception x) {
			x.printStackTrace();
		}
		int selectedIndex = mThumbnailsView.getSelectedIndex();
		Device device = mDeviceList.deviceAtIndex(selectedIndex);
		
		mLiveMode = true;
		gBeginTime = 0;
		gSpeed = 1;
		gPaused = false;
		gTargetChannel = INITIAL_CHANNEL;
		
		setDevice(device);
		resetMonitorMode();
		resetMonitorChannel();

		restartDeviceMonitor();
		restartAudioStreamer();
		
		mIntent.putExtra("DeviceIndex", selectedIndex);
		mIntent.putExtra("LiveMode", true);
	}

	//==================================================================================
	// Activity's callbacks
	//==================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen date switches to playback from that time at speed 1, unpaused, with a fresh
		// target channel; later calls to resetMonitorMode use mTargetDate.
		if ( requestCode == SearchCalendarCode ) {
			if ( resultCode != RESULT_CANCELED ) {
				mLiveMode = false;
			
				int targetDate = data.getIntExtra("TargetDate", 0);
				gBeginTime = targetDate;
				gSpeed = 1;
				gPaused = false;

				gTargetChannel = INITIAL_CHANNEL;

				mTargetDate = new Date((long)targetDate * 1000);
				mIntent.putExtra("LiveMode", false);
				Log.e("DORDATIX", "Playback:" + mTargetDate.toGMTString() + Integer.toString(gBeginTime));
			}
		} 
		else if(ShareCaptureCode == requestCode){
			// The stream is restarted when the share chooser returns.
			restartDeviceMonitor();
			
		}	
	}
	@Override
	public void onStart() {
		// Order matters: the mode must be set before channel selection, which may itself restart
		// the stream through changeScreenPage, and before the final restart.
		resetMonitorMode();
		resetMonitorChannel();

		restartDeviceMonitor();
		restartAudioStreamer();

		super.onStart();
	}

	@Override
	public void onPause() {
		stopDeviceMonitor();
		stopAudioStreamer();
		
		// Resources are released here only when the last key was back, since the activity is then
		// finishing; otherwise onDestroy releases them.
		if( fgBackButtonClicked == true )
		{	
			deInitDeviceMonitor();
			
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	

	@Override
	public void onDestroy() {
		deInitDeviceMonitor();
		Log.e("DORDATIX", "DeviceMonitorActive Terminated");
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Set by onKeyDown for back and cleared for any other key.
	 */
	boolean fgBackButtonClicked = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK ){
	    	fgBackButtonClicked = true;
	    }else{
	    	fgBackButtonClicked = false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Each resource is null-checked and then nulled, so the second call from onDestroy after
	 * onPause does nothing more.
	 */
	public void deInitDeviceMonitor() {
		if( mDeviceClient != null ){
			mDeviceClient.terminate();
			mDeviceClient = null;
		}
		if( mDeviceMonitor != null ) {
			if( mDeviceMonitor.isRunning() ){
				mDeviceMonitor.stop();
			}
			mDeviceMonitor.terminate();
			mDeviceMonitor = null;
		}
		mScreenView = null;
		mActionBar = null;
		mPlaybackControl = null;
		if( mTwoWayAudioCheck != null )
		{
			mTwoWayAudioCheck.close();
			mTwoWayAudioCheck = null;
		}
		deinitVirtualDevice();
		twoWayAudio(false);
		if( mAudioIn != null )
		{
			mAudioIn.release();
			mAudioIn = null;
		}
		if( m2WayAudio != null ){
			m2WayAudio.terminate();
			m2WayAudio = null;
		}
		
		System.gc();
	}
	
	//=================================================================
	// Share Capture Listener
	//================================================================
	@Override
	public void onShareCapturePopupActionClose() {
	}

	//=================================================================
	// 2-Way Audio Thread
	//=================================================================
	private class TwoWayAudio extends Thread
	{
		private boolean stopped;
		private TwoWayAudio() {
			stopped = false;
			Log.e("DORDATIX", "2WayAudio Start");
		}

		@Override
		public void run() {
			if( mTwoWayAudioCheck == null || mTwoWayAudioCheck.mIsSupport ){
	            short[] audioInBuffer = new short[160000];
	            if( mAudioIn == null )
	            {
	            	Log.e("DORDATIX", "TwoWayAudio End");
	            }
	            else
	            {
		            try {
		            	mAudioIn.startRecording();
		            	m2WayAudio.startPush();
			            while( true ){
			            	if( stopped == true )
			            	{
			            		break;
			            	}
		            		int count = mAudioIn.read(audioInBuffer, 0, 1024);
		            		// The second argument is the byte count: two bytes per 16-bit sample.
		            		m2WayAudio.pushAudio(audioInBuffer,count*2, count);
			            }
					} catch (Throwable e) {
						Log.e("DORDATIX", "2WayAudio Error" + e);
					}
		            finally{
		            	try {
		            		m2WayAudio.stopPush();
		            		mAudioIn.stop();
		            	} catch (Exception e) {
							Log.e("DORDATIX", "Audio InAudio Stop Error " + e );
						}
		            }
		            Log.e("DORDATIX", "TwoWay  Stop");
	            }
			}
			else
			{
				Log.e("DORDATIX", "TwoWayAudio End");
			}
		}
		
		/**
		 * Sets the stop flag and waits in 100 ms steps until the thread exits, so the caller
		 * blocks until the current read returns.
		 */
		private void close()
		{
			stopped = true;
			while (this.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					
				}
			}
			Log.e("DORDATIX", "AudioCheckThread Canceled");			
		}
	}
	
	//=================================================================
	// 2-Way Audio Supported Check Thread
	//=================================================================
	private class TwoWayAudioCheck extends Thread
	{
		public boolean mIsStop;
		public boolean mIsSupport;

		private TwoWayAudioCheck() {
			mIsSupport = true;
			if( m2WayAudio != null ) {
				m2WayAudio.setDevice(mDevice);
			}
		}

		@Override
		public void run() {
			// Waits one second before asking, and skips the query and the button update if close
			// was called meanwhile.
			mIsStop = false;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			Log.e("DORDATIX", "AudioCheckThread Start");
			
			if( m2WayAudio != null && mIsStop == false ){
				if( ! m2WayAudio.check2WaySupport() ){
					mIsSupport = false;
				}
				else{
					mIsSupport = true;
				}
			}

			if( mActionBar != null && mIsStop == false ){
				runOnUiThread(new Runnable() {
		            public void run() {
		            	// The action bar is null after deInitDeviceMonitor, so it is checked again
		            	// on the UI thread.
		            	if( mActionBar != null )
		            	mActionBar.set2WayAudioEnable(mIsSupport);
		            }
		        });
			}
			Log.e("DORDATIX", "AudioCheckThread End");
		}
		private void close()
		{
			// Stopping the push as well as setting the flag lets a pending check end; the caller
			// then waits for the thread to exit.
			mIsStop = true;
			m2WayAudio.stopPush();
			while (this.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					
				}
			}
			Log.e("DORDATIX", "AudioCheckThread Canceled");			
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Back finishes the activity and is still passed on, so onKeyDown records it; the search
		// key is swallowed.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH )
        {
        	return true;
        }
		
		return super.dispatchKeyEvent(event);
	}
	int mTouchOldX = 0;
	int mTouchOldY = 0;
    /**
     * While zoomed, a drag pans the picture; the sign is flipped so a finger moving right from x
     * 300 to 320 passes +20.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
         
    	boolean ret = false;
    	if ( mScaleFactor > 1.0 && event.getAction() == MotionEvent.ACTION_MOVE ){
             
    		// Android 터치작업에서 getX , getY는 좌측상단을 0,0으로 ... 우측 하단을 480, 800 이런식으로 나오나..
            int newX = (int)event.getX();
            int newY = (int)event.getY();
             
            int deltaX = mTouchOldX - newX;
            int deltaY = mTouchOldY - newY;
                         
            onMonitorScreenScaleMove(-deltaX, -deltaY);
             
            mTouchOldX = newX;
            mTouchOldY = newY;
            ret = true;
        }
         else ret = super.onTouchEvent(event);   
         return ret;
    }
	
	/**
	 * Fetches the virtual device's info and posts it to mQueryDeviceInfoHandler; nothing is posted
	 * when the reported model is "FRONTEND-HTTP", ignoring case.
	 */
	class QueryDeviceInfoThread extends Thread {
		@Override
		public void run() {
			DeviceInfo deviceInfo = new DeviceInfo();
			Message message = new Message();
			
			mDeviceClient.setDevice(mDevice);
			int result = mDeviceClient.queryInfo(deviceInfo);
			if( !deviceInfo.mModel.equalsIgnoreCase("FRONTEND-HTTP") ){
				message.what = QueryResult;
				message.arg1 = result;
				message.obj = deviceInfo;
				mQueryDeviceInfoHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Request code for the calendar; its result switches to playback.
	 */
	private final static int SearchCalendarCode = 100;
	private final static int ShareCaptureCode = 101;
	/**
	 * Message code for the device-info handler, a separate space from the activity request codes.
	 */
	private final static int QueryResult = 101;
	
	/**
	 * Created on the UI thread, so results from QueryDeviceInfoThread are applied there. arg1 of 0
	 * is success. Level CONFIG_DEVICE_INFO_LEVEL marks the info as loaded, so onCreate will not
	 * query again. A device with a negative id is inserted, otherwise updated, and the activity
	 * finishes with RetCodeOk.
	 */
	Handler mQueryDeviceInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case QueryResult:
				DeviceInfo deviceInfo = (DeviceInfo)message.obj;
				if( message.arg1 != 0 ) {
					if( mDeviceClient.getStatusCode() == 401 ){
					}
					else if( mDeviceClient.getStatusCode() == 403 ){
					}
					else if( mDeviceClient.getStatusCode() == 503 ){
					}
				} else {
					// Copies the queried counts, identity, privileges and support flags onto the
					// current device before it is saved.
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
					mDevice.mLevelOfDeviceInformation = Device.CONFIG_DEVICE_INFO_LEVEL;
					if( mDevice.mDevid < 0 ){
						mDeviceList.insertDevice(mDevice);
					}
					else{
						mDeviceList.updateDevice(mDevice);
					}
					mLayoutTool.setDevice(mDevice);
					mActionBar.setDevice(mDevice);
					setResult(MobileCMSLib.RetCodeOk);
					finish();
				}
				break;
			}
		}
	};

}
