/*
 * Holds one push subscription's settings: per-channel bitmasks for motion, video loss and alarm
 * input, a system flag mask, a daily time window and a weekday mask. updateInternal selects every
 * channel the device has and every day, and the get methods turn the masks into text for
 * GCMItemCell. The no-argument constructor does not call updateInternal, so its masks stay zero
 * until the caller does.
 */
package com.branotro.MobileCMSLib.GCM;

import com.branotro.MobileCMSLib.Device;

public class GCMInfo {
	String mPushType = GCM.PUSH_TYPE;
	String mDeviceID = GCM.gGCMDeviceID;
	String mPackageName = GCM.gGCMPackageName;
	String mExtraKey = GCM.gGCMExtraKey;
	
	/**
	 * Bit i set means channel i+1 is selected; the string getters read only bits 0 to count-1.
	 */
	int mVChListForMotion;
	int mVChListForVLoss;
	int mChListForAlarmIn;
	int mFlagListForSystem;
		
	// times are in seconds
	int mStartTime; 
	int mEndTime;
	int mRepeatListForWeek; 
	
	Device mDevice;
	
	public GCMInfo(){
		mDevice = new Device();
		// The counts are fixed here, but the masks stay zero until updateInternal runs.
		mDevice.mChannelCount = 16;
		mDevice.mAlarmInCount = 8;
	}
	public GCMInfo(Device dev){		
		mDevice = dev;
		// The device name is appended after the default key was copied, so GCM.gGCMExtraKey itself
		// is unchanged.
		mExtraKey += " DeviceName[" + mDevice.mName + "]";
		updateInternal();
	}
	
	public void SetDevice(Device dev){
		mDevice = dev;
	}
	
	/**
	 * Builds a mask with one bit per channel, e.g. 4 channels gives 0b1111 = 15; Java int shifts
	 * use only the low five bits of i, so counts above 32 wrap around.
	 */
	public void updateInternal(){
		
		if( mDevice != null ){
			int allMark = 0;
			for( int i = 0 ; i < mDevice.mChannelCount ; i++ ){			
				allMark = allMark | (1<<i);
			}
			mVChListForMotion = allMark;
			mVChListForVLoss = allMark;
			allMark = 0;
			for( int i = 0 ; i < mDevice.mAlarmInCount ; i++ ){		
				allMark = allMark | (1<<i);
			}
			mChListForAlarmIn = allMark;
			// 0xFFFF selects all 16 system flags and 0x7F selects seven days, bit 0 Sunday through
			// bit 6 Saturday.
			mFlagListForSystem = 0xFFFF;
			mRepeatListForWeek = 0x7F;
			mEndTime = 0;			
			mStartTime = 0;
		}
	}
	
	public String getToWhom(){

		if( mDeviceID.equalsIgnoreCase(GCM.gGCMDeviceID) ){
			return "To This Phone";
		}
		else if( mDeviceID.equalsIgnoreCase("Simulator") ){
			return "To UnRegistered Device";
		}
		return "To Other Phone";
	}
	
	/**
	 * A selected channel adds its two-digit 1-based number and a space, and an unselected one adds
	 * two spaces; with 3 channels and mask 0b101 this gives "Motion: 01   03 ".
	 */
	public String getMotionString(){
		String o = "Motion: ";
		
		for( int i = 0 ; i < mDevice.mChannelCount ; i++ ){
			int mark = 1<<i;
			if( (mVChListForMotion & mark) != 0 ){
				String ch = String.format("%02d ", i+1);
				o += ch;
			}
			else{
				o += "  ";								
			}
		}		
		return o;
	}
	
	public String getVLossString(){
		String o = "VLoss: ";
		
		for( int i = 0 ; i < mDevice.mChannelCount ; i++ ){
			int mark = 1<<i;
			if( (mVChListForVLoss & mark) != 0 ){
				String ch = String.format("%02d ", i+1);
				o += ch;
			}
			else{
				o += "  ";								
			}
		}		
		return o;
	}
	
	public String getAlarmInString(){
		String o = "Alarm In:";
		
		for( int i = 0 ; i < mDevice.mAlarmInCount ; i++ ){
			int mark = 1<<i;
			if( (mChListForAlarmIn & mark) != 0 ){
				String ch = String.format("%02d ", i+1);
				o += ch;
			}
			else{
				o += "  ";								
			}
		}		
		return o;
	}
	
	public String getSystemString(){
		
		// Returns YES as soon as any of the low 16 bits is set.
		for( int i = 0 ; i < 16 ; i++ ){
			int mark = 1<<i;
			if( (mFlagListForSystem & mark) != 0 ){		
				return "System: YES";
			}			
		}		
		return "System: NO";
	}	
	
	/**
	 * Seconds are truncated to whole minutes, then split into hours and minutes; a 5400 s start
	 * becomes 90 min and prints as 01:30.
	 */
	public String getToWhenString(){		
		
		int nS = mStartTime/60;
		int nE = mEndTime/60;
		if( nS < 0 )nS = 0;
		if( nE < 0 )nE = 0;
		String s = String.format("%02d:%02d ~ %02d:%02d", nS/60, nS%60, nE/60, nE%60);		
		return s;
	}
	
	public String getTimeString(int nSec){
		if( nSec <= 0 )nSec = 0;
		
		nSec = nSec/60;
		String s = String.format("%02d:%02d ", nSec/60, nSec%60);		
		return s;
	}
	
	/**
	 * For example, 7260 s is 121 min, which gives hour 2 here and minute 1 in GetMin.
	 */
	public int GetHour(int nSec){
		if( nSec <= 0 )nSec = 0;
		
		nSec = nSec/60;
		nSec = nSec/60;
		return nSec;
	}
	public int GetMin(int nSec){
		if( nSec <= 0 )nSec = 0;
		
		nSec = nSec/60;
		return nSec%60;
		
	}
	
	/**
	 * Days are appended in bit order from Sunday (bit 0) to Saturday (bit 6); an empty mask gives
	 * "".
	 */
	public String getRepeatString(){
		String o = "";

		if( (mRepeatListForWeek & (1<<0)) != 0 ){			
			o += "Sun ";
		}
		if( (mRepeatListForWeek & (1<<1)) != 0 ){			
			o += "Mon  ";
		}
		if( (mRepeatListForWeek & (1<<2)) != 0 ){			
			o += "Tue ";
		}
		if( (mRepeatListForWeek & (1<<3)) != 0 ){			
			o += "Wed ";
		}
		if( (mRepeatListForWeek & (1<<4)) != 0 ){			
			o += "Thu ";
		}
		if( (mRepeatListForWeek & (1<<5)) != 0 ){			
			o += "Fri ";
		}
		if( (mRepeatListForWeek & (1<<6)) != 0 ){			
			o += "Sat ";
		}					
		return o;
	}	
	
}
