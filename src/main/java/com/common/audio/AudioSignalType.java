/*
 * Holds one audio signal type. It stays NONE until set receives ANALOG, DIGITAL or TUNER by number
 * or by case-insensitive name; any other input leaves the value unchanged.
 */
package com.common.audio;

public class AudioSignalType 
{
	public static final int NONE 		= 0;
	public static final int ANALOG 		= 1;
	/**
	 * Each constant is the one before plus one, giving 1, 2 and 3; inserting a new type in the
	 * chain shifts every later value.
	 */
	public static final int DIGITAL 	= ANALOG	+ 1;
	public static final int TUNER 		= DIGITAL	+ 1;
	private int m_AudioSignalType 		= NONE;
							  
	public AudioSignalType(int  nAudioSignalType)
	{
		set(nAudioSignalType);
	}
	
	public AudioSignalType(String szAudioSignalType)
	{
		set(szAudioSignalType);
	}
	
	/**
	 * 0 is ignored like any unknown value, so NONE cannot be restored once another type is held.
	 */
	public void set(int  nAudioSignalType)
	{
		switch(nAudioSignalType)
		{
		case ANALOG:
		case DIGITAL:
		case TUNER:
			m_AudioSignalType = nAudioSignalType;
			break;
		}
	}
	
	/**
	 * A null name throws NullPointerException at the first comparison.
	 */
	public void set(String szAudioSignalType)
	{
		if(szAudioSignalType.compareToIgnoreCase("TUNER") == 0){
			m_AudioSignalType = TUNER;
		}
		if(szAudioSignalType.compareToIgnoreCase("DIGITAL") == 0){
			m_AudioSignalType = DIGITAL;
		}
		if(szAudioSignalType.compareToIgnoreCase("ANALOG") == 0){
			m_AudioSignalType = ANALOG;
		}
	}
	public  int get()
	{
		return m_AudioSignalType;
	}
	
};
