/*
 * A FrameLayout that also serves as a ScaleGestureDetector listener. It accepts every scale
 * gesture without changing its own size or content. It logs only when a gesture begins and ends,
 * at error level under one fixed tag.
 */
package com.branotro.MobileCMSLib;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public class MonitorScaleFrameView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

	public MonitorScaleFrameView(Context context) {
		super(context);
	}
	
	public MonitorScaleFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorScaleFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(11)
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Returning true tells the detector this step was handled, so the next scale factor is
		// measured from the current span rather than built up from the start.
		return true;
	}

	@TargetApi(11)
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Log.e("DORDATIX", "scale begin");
		// Returning true lets the detector go on with the gesture; false would make it ignore the
		// rest of this pinch.
		return true;
	}

	@TargetApi(11)
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		Log.e("DORDATIX", "onscale end");
	}
}
