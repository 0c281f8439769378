/*
 * Holds one video frame's display size, source size and zoom centre, with pixels in an int array.
 * setSize records the source size on every call, but checks limits and binds the buffer only when
 * none is bound yet or the display size changes.
 */
package com.branotro.MobileCMSLib;

public class VideoFrame {

	/**
	 * 720 * 576 = 414,720 ints, enough for the largest size setSize accepts.
	 */
	public static int[]  gPixBuf = new int[720 * 576];
	
	public int       [] mPixbuf        = null;
	public float       mScaleFactor    = 1.0f;
	public int         mScaleCenterX   = 0;
	public int         mScaleCenterY   = 0;
	public int         mHeight         = 0;
	public int         mWidth          = 0;
	public int         mOrgHeight      = 0;
	public int         mOrgWidth       = 0;
	
	public void setSize(int width, int height, int nOrgW, int nOrgH) throws Exception {
		mOrgWidth  = nOrgW;
		mOrgHeight = nOrgH;
		
		// An unchanged size with a buffer already bound skips the checks and keeps the current
		// buffer.
		if(mPixbuf == null || width != mWidth || height != mHeight) {
			// Exactly 720 x 576 passes both checks.
			if(width > 720) throw new Exception("widht must be less 720");
			if(height > 576) throw new Exception("height must be less 576");
			
			// All frames share the single static pixel buffer
			mPixbuf  = gPixBuf;
			mWidth   = width;
			mHeight  = height;
		}		
	}
}
