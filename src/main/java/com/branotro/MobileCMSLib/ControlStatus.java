/*
 * Holds record and schedule flags; an instance is passed to DeviceClient.getControlStatus.
 */
package com.branotro.MobileCMSLib;

public class ControlStatus {
	public boolean mRecordOn;
	public boolean mScheduleOn;
}
