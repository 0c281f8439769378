/*
 * A LinearLayout that hosts a grid of preview cells taken from an inflated layout. The grid has 5
 * columns when the layout holds a view with id landscape, otherwise 3. drawPreview copies a
 * VideoFrame's pixels into a new bitmap and stamps an outlined title on it. It then passes the
 * bitmap to the adapter, which places it by the frame's minute. Taps report the cell position
 * through this class's own click interface, and move events are consumed so the grid does not
 * scroll.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Date;

public class PreviewToolView extends LinearLayout implements 
	AdapterView.OnItemClickListener,
	View.OnTouchListener {
	/**
	 * This is the nested PreviewToolView.OnClickListener, not View.OnClickListener;
	 * setOnClickListener below is an overload for this type.
	 */
	private PreviewToolView.OnClickListener mClickListener;
	private GridView mGridView;
	private PreviewToolAdapter mPreviewAdapter;
	private PreviewSurface[] mPreviewSurfaces;
	
	public interface OnClickListener {
		public void onPreviewClick(int time_offset);
	}
	
	public PreviewToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflator = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.preview_tool_view, this);

		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnTouchListener(this);
		
		int numColumns = 3;
		// Only the layout variant containing the landscape view gets five columns.
		if (findViewById(R.id.landscape) != null) {
			numColumns = 5;
		}
		mPreviewAdapter = new PreviewToolAdapter(context, numColumns);
		mGridView.setAdapter(mPreviewAdapter);
		mPreviewSurfaces = new PreviewSurface[numColumns];
		
		mPreviewAdapter.notifyDataSetChanged();
	}
	
	public void setOnClickListener(PreviewToolView.OnClickListener l) {
		mClickListener = l;
	}
	
	/**
	 * notifyDataSetChanged makes the grid rebind every cell, which relabels the minutes from the
	 * new begin time and clears previews drawn so far.
	 */
	public void reset(Date beginTime) {
		mPreviewAdapter.setBeginTime(beginTime);
		mPreviewAdapter.notifyDataSetChanged();
	}
	
	public void drawPreview(VideoFrame video, Date time, String title) {
		// A new surface is made for each frame, so each bitmap goes to the adapter's cell and is
		// not reused by a later call.
		PreviewSurface previewSurface = new PreviewSurface();
		int w = video.mWidth;
		int h = video.mHeight;
		previewSurface.setSize(w, h);
		// The frame's own w and h are passed here. If setSize clamped the size, the frame no
		// longer fits the bitmap, setPixels throws, and the catch in blitFrame leaves the bitmap
		// blank.
		previewSurface.blitFrame(video.mPixbuf, w, h);
		
		Canvas canvas = new Canvas(previewSurface.mBitmap);
		// Left-aligned with its baseline at y = 40 and font size 40, so the title sits along the
		// top-left of the frame.
		drawText(title, canvas, new Rect(0, 30, w, 40), 40, Paint.Align.LEFT);
		
		mPreviewAdapter.drawPreview(time, previewSurface.mBitmap);
	}
	
	private void drawText(String text, Canvas canvas, Rect rect, int font_size, Paint.Align align) {
		Paint paint = new Paint();
		int left;
		int top;
		// Any alignment other than LEFT anchors the text at the rect's right edge.
		if (align == Paint.Align.LEFT) {
			left = rect.left;
			top  = rect.bottom;
		}
		else {
			left = rect.right;
			top  = rect.bottom;
		}
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(font_size);
		paint.setTextAlign(align);

		// Four black copies offset by one pixel up, down, left and right, with white drawn on top,
		// give an outline that reads on both light and dark frames.
		paint.setARGB(255, 0, 0, 0);
		canvas.drawText(text, left, top-1, paint);
		canvas.drawText(text, left, top+1, paint);
		canvas.drawText(text, left-1, top, paint);
		canvas.drawText(text, left+1, top, paint);

		paint.setARGB(255, 255, 255, 255);
		canvas.drawText(text, left, top  , paint);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mClickListener != null) {
			// The position is the cell index, which the adapter labels as that many minutes after
			// the begin time.
			mClickListener.onPreviewClick(position);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consume = false;
		// Only MOVE is consumed. DOWN and UP still reach the grid, so taps still produce item
		// clicks while dragging cannot scroll it.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			consume = true;
		}
		return consume;
	}
	
	protected class PreviewSurface {
		public Bitmap mBitmap = null;
		public int    mWidth  = 0;
		public int    mHeight = 0;
		
		public void setSize(int width, int height) {
			// Widths outside 0 to 720 fall back to 360, and heights outside 0 to 576 fall back to
			// 240.
			if (width < 0 || width > 720) {
				width = 360;
			}
			
			if (height < 0 || height > 576) {
				height = 240;
			}

			// A bitmap of the same size is kept. Otherwise the old one is recycled before a new
			// ARGB_8888 bitmap replaces it.
			if (mBitmap == null || mWidth != width || mHeight != height) {
		    	if (mBitmap != null) {
		    		mBitmap.recycle();
		    		mBitmap = null;
		    	}
		    	mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    	mWidth  = width;
		    	mHeight = height;
			}
		}

		public void blitFrame(int[] frame, int width, int height) {
			try {
				// Rows are read with a stride of mWidth starting at index 0; failures such as a
				// short array or an oversized region are only logged.
				mBitmap.setPixels(frame, 0, mWidth, 0, 0, width, height);
			}
			catch (Exception e) {
				Log.v("DORDATIX", "Preview Draw Error");
			}
		}

		public void clear() {
			if (mBitmap != null) {
				Canvas c = new Canvas(mBitmap);
				c.drawARGB(0, 0, 0, 0);
			}
		}

		public void drawInRect(Canvas canvas, Rect rect) {
			if (mBitmap != null) {
				// A null source rect scales the whole bitmap into rect. With no bitmap, the whole
				// canvas is filled black, not only rect.
				canvas.drawBitmap(mBitmap, null, rect, null);
			}
			else {
				canvas.drawARGB(255, 0, 0, 0);
			}
		}
	}
}
