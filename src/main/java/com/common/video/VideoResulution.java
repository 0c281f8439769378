/*
 * Holds an optional resolution record RES made of a title, full size, image size and start offset.
 * Each getter returns -1 until set stores a record. HD through HALF and NONE all equal 0, the PAL
 * names equal 1 and the NTSC names equal 2, so names within one group cannot be told apart by
 * value.
 */
package com.common.video;

public class VideoResulution
{
	public static RES[] 	g_Resolution			= null;

	public static final int HD						= 0;
	public static final int SD						= 0;
	public static final int VGA						= 0;
	public static final int D1						= 0;
	public static final int CIF						= 0;
	public static final int HALF					= 0;
	
	public static final int NONESTANDARD 			= 0;
	public static final int NONE					= NONESTANDARD;
	
	public static final int PAL_HD					= 1;
	public static final int PAL_SD					= 1;
	public static final int PAL_ANALOG				= 1;
	public static final int NTSC_HD					= 2;
	public static final int NTSC_SD					= 2;
	public static final int NTSC_ANALOG				= 2;
							  
	static {
		g_Resolution								= new RES[2];
		// Both entries hold the same values: title 1, 720x576 full size, a 704x576 image and start
		// 0,0.
		g_Resolution[0]								= new RES(1, 					720, 576, 704, 576, 0, 0);
		g_Resolution[1]								= new RES(1, 					720, 576, 704, 576, 0, 0);
	}

    /**
     * RES and its constructor are package-private, so code outside com.common.video cannot name or
     * build a RES for set(RES) or keep the result of get().
     */
    static class RES
	{
    	RES(int title,int width,int height,int imgwidth,int imgheight,int startx,int starty){
    		m_Title 				= title;
    		m_Width                 = width;
    		m_Height				= height;
    		m_ImageWidth            = imgwidth;
    		m_ImageHeight           = imgheight;
    		m_StartX                = startx;
    		m_StartY                = starty;    		
    	}
    	public int  m_Title;
    	public int  m_Width;
    	public int  m_Height;
    	public int  m_ImageWidth;
    	public int  m_ImageHeight;
    	public int  m_StartX;
    	public int  m_StartY;
    };
private RES m_MyResolution										= null;
		
								
	public RES get(){
		return m_MyResolution;
	};
	
	/**
	 * A return of -1 means no resolution is stored; every getter below makes the same null check.
	 */
	public int getWidth(){
		return ( (m_MyResolution != null) ? (m_MyResolution.m_Width) : (-1) );
	}
	
	public int getHeight(){
		return ( (m_MyResolution != null) ? (m_MyResolution.m_Height) : (-1) ); 
	}
	
	public int getImageWidth(){
		return ((m_MyResolution != null) ? (m_MyResolution.m_ImageWidth) : (-1) );
	}
	
	public int getImageHeight(){
		return ( (m_MyResolution != null) ? (m_MyResolution.m_ImageHeight) : (-1) );
	}
	
	public int getStartX(){
		return ( (m_MyResolution != null) ? (m_MyResolution.m_StartX) : (-1) ); 
	}
	
	public int getStartY(){
		return ( (m_MyResolution != null) ? (m_MyResolution.m_StartY) : (-1) ); 
	}
	/**
	 * Replaces any earlier record; for example set(1,720,576,704,576,8,0) makes getImageWidth()
	 * return 704 and getStartX() return 8.
	 */
	public void set(int title,int width,int height,int imgwidth,int imgheight,int startx,int starty)
	{
		RES newres			= new RES(title,width,height,imgwidth,imgheight,startx,starty);		
		
		if(newres!=null)
		{
			m_MyResolution	= newres;				
		}
	}
	/**
	 * Stores the given object itself, so later changes to its public fields show in the getters.
	 * Passing g_Resolution[0] shares that entry with every instance that does the same, and
	 * passing null makes the getters return -1 again.
	 */
	public void set(RES res)
	{
			m_MyResolution	= res;				
	}
};
