/*
 * Holds one video signal type. It stays NONE until set receives NTSC, PAL or SECAM by number or by
 * case-insensitive name; any other input leaves the value unchanged.
 */
package com.common.video;

public class VideoSignalType 
{
	public static final int	NONE	 		= 0;
	public static final int	NTSC 			= 1;
	public static final int	PAL 			= NTSC + 1;
	public static final int	SECAM			= PAL  + 1;
	private int m_VideoSignalType			= NONE;
 
public VideoSignalType(int  nVideoSignalType){
	set(nVideoSignalType);
}
public VideoSignalType(String szVideoSignalType){
	set(szVideoSignalType);
}
/**
 * Only 1, 2 and 3 are stored; 0 and any other number are ignored, so NONE cannot be set back.
 */
public void set(int  nVideoSignalType)
{
	switch(nVideoSignalType)
	{
	case 	NTSC:
	case	PAL:
	case	SECAM:
		m_VideoSignalType = nVideoSignalType;
	break;
	}
}
/**
 * Matching ignores case, so "pal" gives PAL; a null name throws NullPointerException.
 */
public void set(String szVideoSignalType){
	if(szVideoSignalType.compareToIgnoreCase("NTSC") == 0){
		m_VideoSignalType = NTSC;
	}
	if(szVideoSignalType.compareToIgnoreCase("PAL") == 0){
		m_VideoSignalType = PAL;
	}
	if(szVideoSignalType.compareToIgnoreCase("SECAM") == 0){
		m_VideoSignalType = SECAM;
	}
}
public int get(){
	return m_VideoSignalType;
}
};
