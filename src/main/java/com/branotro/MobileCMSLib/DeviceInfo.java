/*
 * Holds the properties reported for one device: its channel, alarm-in and alarm-out counts, text
 * identifiers, privilege flags and feature-support flags. Every flag starts as true and both alarm
 * counts start at 1 until they are overwritten.
 */
package com.branotro.MobileCMSLib;

public class DeviceInfo {
	public int mChannelCount = 0;
	public String mSerial = " ";
	public String mVideo = " ";
	public String mModel = " ";

	public boolean fgPrivilegeMenu = true;
	public boolean fgPrivilegePB = true;
	public boolean fgPrivilegeBackup = true;
	public boolean fgPrivilegePTZ = true;
	public boolean fgPrivilegeRecordStop = true;
	public boolean fgPrivilegeAlarmStop = true;
	public boolean fgPrivilegeScheduleStop = true;
	public boolean fgPrivilegeSystem = true;
	public boolean fgPrivilegePushNoti = true;

	public boolean fgDeviceSupportPushNoti = true;
	public boolean fgDeviceSupportPeerSDK = true;

	public boolean fgDeviceSupportPushEventMotion = true;
	public boolean fgDeviceSupportPushEventVLoss = true;
	public boolean fgDeviceSupportPushEventAlarmIn = true;
	public boolean fgDeviceSupportPushEventSystem = true;

	public int mAlarmInCount = 1;
	public int mAlarmOutCount = 1;
	public int mCustomMode = 0;
	
	/**
	 * Both arrays stay null until assigned.
	 */
	public String mCarDeviceListSerial[];
	public String mCarDeviceListName[];

	/**
	 * Defaults to a single space and port 0 before any address is recorded.
	 */
	public String mHolePunchingLastExternIP = " ";
	public int mHolePunchingLastExternPort = 0;
}
