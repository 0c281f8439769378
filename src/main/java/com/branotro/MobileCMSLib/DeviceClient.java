/*
 * Declares native calls in tccore that query and control a device. They cover record, alarm and
 * schedule on/off, status reads into ControlStatus and AlarmState, and GCMInfo lists. A static
 * block loads the library the first time the class is used; a failed load is only printed, so
 * later native calls throw UnsatisfiedLinkError.
 */
package com.branotro.MobileCMSLib;

import com.branotro.MobileCMSLib.GCM.GCMInfo;

import java.util.ArrayList;

public class DeviceClient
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
	
	/**
	 * These give names to the codes 0, 1 and 2.
	 */
	public static final int NoError = 0;
	public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;

	private int mHandle;

	public native void initialize();
	public native void terminate();
	public native void setDevice(Device device);
	public native int queryInfo(DeviceInfo info);
	public native int startRecord();
	public native int stopRecord();
	public native int alarmOn();
	public native int alarmOff();
	public native int scheduleOn();
	public native int scheduleOff();
	public native int getStatusCode();
	public native int getControlStatus(ControlStatus status);
	public native int getAlarmState(AlarmState status);
	public native int setGCMInfo(ArrayList <GCMInfo> arrayList);
	public native int getGCMInfo(ArrayList <GCMInfo> arrayList);
}
