/*
 * Java side of a native command session in tccore: after setDevice, requestCommand passes a
 * command string and a play flag for one channel index.
 */
package com.branotro.MobileCMSLib;

public class DevicePtz {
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
	
	private int mHandle;
	
	public native void initialize();
	public native void terminate();
	
	public native void setDevice(Device device);
	public native int getStatusCode();
	
	public native void requestCommand(int channelIndex, String param, int play);
}
