/*
 * Shared push settings: mutable static defaults that each GCMInfo copies when it is created, plus
 * fixed key strings. Changing gGCMDeviceID later does not touch GCMInfo objects already built, but
 * it does change what GCMInfo.getToWhom treats as this phone.
 */
package com.branotro.MobileCMSLib.GCM;

public class GCM {

	public static String gGCMPackageName = "com.branotro.mobilecmslib";
	/**
	 * getToWhom compares each GCMInfo's copied device ID against the current value of this field.
	 */
	public static String gGCMDeviceID = "0";
	public static String gGCMExtraKey = "0";
	public final static String PUSH_TYPE = "GCM";
	public final static String GCM_PUSH_TYPE = "PUSHType";
	public final static String GCM_INDEX = "GCMIndex";
	public final static String GCM_DEVICEID = "DeviceID";
	
	public final static String GCM_APP_NAME = "AppName";
	public final static String GCM_EXTRA_KEY = "ExtraKey";

	public final static String GCM_MOTION_CHANNEL = "GCM_MOTION_CHANNEL";
	public final static String GCM_VLOSS_CHANNEL = "GCM_VLOSS_CHANNEL";	
	public final static String GCM_ALARM_IN_CHANNEL = "GCM_ALARM_IN_CHANNEL";
	public final static String GCM_SYSTEM = "GCM_SYSTEM";

	public final static String GCM_START_TIME = "GCM_START_TIME";
	public final static String GCM_END_TIME = "GCM_END_TIME";
	public final static String GCM_REPEAT_WEEK = "GCM_REPEAT_WEEK";
	
}
