/*
 * Java side of a native monitor session in the tccore library. The class loads the library once
 * and holds public playback settings and a Callback. Session work (start, pause, resume, repaint,
 * stop) is done by native methods. The Callback interface lists what a session can report:
 * connection, pictures, audio samples, errors and closing. Playback speed stepping is plain Java,
 * in forward and rewind.
 */
package com.branotro.MobileCMSLib;

public class DeviceMonitor {
	static {
    	// A missing library is only printed; the class still loads, and a later call to any native
    	// method then throws UnsatisfiedLinkError.
    	try {
    		System.loadLibrary("tccore");
    	} catch (UnsatisfiedLinkError ule) {
    		System.out.println("could not load lib tccore" + ule);
    	}
    }

	public static final int NoError = 0;
	public static final int SessionOpenFailed = 1;
	public static final int RequestFailed = 2;
	public static final int SessionClosed = 3;	
	
	/**
	 * No Java code in this class reads or writes mHandle.
	 */
	private int mHandle;
	private VideoFrame mVideoFrame = null;
	private FrameInfo mFrameInfo = null;
	private Callback mCallback;
	
	public boolean mAudio;
	public MonitorMode mMode;
	public int mBeginTime;
	public int mSpeed;
	/**
	 * Sixteen slots, each -1 until assigned.
	 */
	public int [] mVirtualLayoutChannel = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };	
	public boolean mVirtualMode = false;
	
	public interface Callback {
		public void monitorConnected(DeviceMonitor monitor);
		public void monitorPictureDone(DeviceMonitor monitor, FrameInfo frame, VideoFrame vFrame);
		public void monitorAudioSamples(DeviceMonitor monitor, int count, short[] samples);
		public void monitorErrorOccured(DeviceMonitor monitor, int error);
		public void monitorClosed(DeviceMonitor monitor);
	}
	
	public enum MonitorMode {
		Live,
		Playback,
		I1KLive
	}
	
	public DeviceMonitor() {
		mFrameInfo = new FrameInfo();
		mVideoFrame = new VideoFrame();
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * Doubles a forward speed and wraps back to 1 past 8: the sequence is 1, 2, 4, 8, and then 16
	 * becomes 1. A zero or negative speed restarts at 1.
	 */
	public void forward() {
		mSpeed = (mSpeed > 0)?mSpeed*2:1;
		mSpeed = (mSpeed <= 8)?mSpeed:1;
	}
	
	/**
	 * Mirror of forward for reverse playback: -1, -2, -4, -8, and then -16 wraps to -1. A zero or
	 * positive speed restarts at -1.
	 */
	public void rewind() {
		mSpeed = (mSpeed < 0)?mSpeed*2:-1;
		mSpeed = (mSpeed >= -8)?mSpeed:-1;
	}
	
	public native void initialize();
	public native void terminate();
	public native int getStatusCode();
	
	public native boolean start(int channel);
	public native boolean Repaint();
	public native void stop();
	
	public native boolean isRunning();
	
	public native void pause();
	public native boolean isPaused();
	public native void resume();
	public native void setDevice(Device device);
}
