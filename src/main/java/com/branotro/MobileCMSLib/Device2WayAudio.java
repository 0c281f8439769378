/*
 * Declares native two-way audio calls in the tccore library, which a static block loads the first
 * time the class is used. A failed load is only printed, so later native calls throw
 * UnsatisfiedLinkError.
 */
package com.branotro.MobileCMSLib;

public class Device2WayAudio
{
	static
	{
		try
		{
		  System.loadLibrary("tccore");
		}
		catch(UnsatisfiedLinkError ule)
		{
		  System.out.println("could not load lib tccore" +ule);
		}
	}
	
	public static final int NoError = 0;
	public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;

	private int mHandle = 0;

    public native boolean check2WaySupport();
	public native void initailize();
	public native void terminate();
	public native void startPush();
	public native void stopPush();
	public native boolean pushAudio(short buffer[], int offset, int size);
	public native int getStatusCode();
    public native void setDevice(Device device);
}
