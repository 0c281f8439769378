/*
 * Java side of a native event search in tccore. mMode picks Month or Day for the search, alongside
 * mDate. start and stop run the session natively, and the Callback interface lists what a search
 * reports, including each found Event with a count.
 */
package com.branotro.MobileCMSLib;

public class DeviceSearch {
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
	
	private int mHandle;
	/**
	 * A single Event created with the object; no Java code in this class replaces or reads it.
	 */
	private Event mEvent = new Event();
	private Callback mCallback;
	
	public int mDate;
	public SearchMode mMode;
	
	public interface Callback {
		public void searchConnected(DeviceSearch search);
		public void searchEventFound(DeviceSearch search, int count, Event event);
		public void searchErrorOccured(DeviceSearch search, int error);
		public void searchClosed(DeviceSearch search);
	}
	
	public enum SearchMode {
		Month,
		Day
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	public native void initialize();
	public native void terminate();	
	public native int getStatusCode();	
	public native void setDevice(Device device);
	
	public native boolean start();
	public native void stop();
	public native boolean isRunning();
	
}
