/*
 * Java side of a native preview session in tccore. mInterval, mBeginTime and mChannel are public
 * settings. The Callback interface lists the events a session can report, with each picture tagged
 * by its channel. All session work is done by the native methods.
 */
package com.branotro.MobileCMSLib;

public class DevicePreview {
	static {
    	try {
    		// A missing library is only printed; later native calls then throw
    		// UnsatisfiedLinkError.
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
	 * No Java code in this class reads mHandle, mFrameInfo, mVideoFrame or mCallback.
	 */
	private int mHandle;
	private FrameInfo mFrameInfo = new FrameInfo();
	private VideoFrame mVideoFrame = new VideoFrame();
	private Callback mCallback;
	
	public int mInterval;
	public int mBeginTime;
	public int mChannel;	
	
	public interface Callback {
		public void previewStarted(DevicePreview preview);
		public void previewPictureDone(DevicePreview preview, int channel, FrameInfo frame, VideoFrame vFrame);
		public void previewErrorOccured(DevicePreview preview, int error);
		public void previewStopped(DevicePreview preview);
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	public native void initialize();
	public native void terminate();
	public native int getStatusCode();
	public native void setDevice(Device device);
	public native boolean start(int channelIndex);
	public native void stop();
	public native boolean isRunning();
}
