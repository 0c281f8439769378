/*
 * Record linking a virtual device element to a device channel and a layout channel; every ID and
 * channel starts at -1.
 */
package com.branotro.MobileCMSLib;

public class VirtualDeviceElement {
	public static final int MAX_VIRTUAL_ELEMENT = 16;
	
	public int mVirtualDeviceElementID = -1;
	public int mRefVirtualDeviceID     = -1;
	public int mRefDeviceID            = -1;
	public int mDeviceChannel          = -1;
	public int mLayoutChannel          = -1;
	
}
