/*
 * Maps a codec given as a number or a name onto one of the constants below.
 */
package com.common.audio;

/**
 * Holds one codec id; it stays NONE until set(int) or set(String) receives PCM, ADPCM, G721 or
 * G722.
 */
public class AudioCodec 
{
	public static final int	NONE 		= 0;
	public static final int PCM 		= 1;
	public static final int	ADPCM 		= 2;
	public static final int	G721 		= 3;
	public static final int	G722 		= 4;	
	private int m_AudioCodec 			= NONE;
							  
	public AudioCodec(int  nAudioCodec)
	{
		set(nAudioCodec);
	}
	
	public AudioCodec(String szAudioCodec)
	{
		set(szAudioCodec);
	}
	
	/**
	 * Values outside 1 to 4, NONE included, are ignored, so set(0) cannot clear a codec: after new
	 * AudioCodec(2) and then set(0), get() still returns 2.
	 */
	public void set(int  nAudioCodec)
	{
		switch(nAudioCodec)
		{
		case	PCM:
		case	ADPCM:
		case	G721:
		case	G722:
			m_AudioCodec = nAudioCodec;
			break;
		}		
	}
	
	/**
	 * Matching ignores case, so "adpcm" gives ADPCM, but otherwise it is exact: " PCM" with a
	 * space changes nothing. A null name throws NullPointerException.
	 */
	public void set(String szAudioCodec)
	{
		if(szAudioCodec.compareToIgnoreCase("PCM") == 0){
			m_AudioCodec = PCM;
		}
		if(szAudioCodec.compareToIgnoreCase("ADPCM") == 0){
			m_AudioCodec = ADPCM;
		}
		if(szAudioCodec.compareToIgnoreCase("G721") == 0){
			m_AudioCodec = G721;
		}
		if(szAudioCodec.compareToIgnoreCase("G722") == 0){
			m_AudioCodec = G722;
		}
	}
	
	public  int get()
	{
		return m_AudioCodec;
	}
	
};
