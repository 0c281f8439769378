/*
 * Keeps alarm enable and active flags in two 16-slot arrays, all false after construction. Each
 * method first sets mCount to 1, so its loop reads or writes only slot 0.
 */
package com.branotro.MobileCMSLib;

public class AlarmState {
	private boolean [] mEnable=new boolean[16];
	private boolean [] mStatus=new boolean[16];
	private int mCount=0;
	public AlarmState()
	{
		for(int i=0;i<16;i++){
			mEnable[i]=false;
			mStatus[i]=false;
		}
	}
	public void setAlarmActive(boolean on)
	{
		mCount=1;
		for (int i=0; i < mCount && i < 16; i++)
		{
			mStatus[i] = on;
		}
		return;
	}
	/**
	 * True only while slot 0 of mStatus was last set on by setAlarmActive.
	 */
	public boolean alarmIsActive()
	{
		mCount=1;
		
		for (int i=0; i < mCount && i < 16; i++)
		{
			if (mStatus[i]){
				return true;
			}
		}
    
		return false;
	}
	public boolean alarmIsEnable()
	{
		mCount=1;
		
		for (int i=0; i < mCount && i < 16; i++)
		{
			if (mEnable[i]){
				return true;
			}
		}
    
		return false;
	}
}
