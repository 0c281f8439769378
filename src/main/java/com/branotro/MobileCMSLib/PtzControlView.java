/*
 * Inflates a PTZ control layout and attaches one shared touch listener to ten image buttons. Each
 * press becomes onPtzActionStart, and each release or cancel becomes onPtzActionStop, for the
 * PtzAction matching the button's id. A single listener receives both callbacks. The touch
 * listener never consumes events, so the buttons keep their own pressed-state handling. Start and
 * stop pair up as long as the listener is not replaced while a button is held.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class PtzControlView extends LinearLayout {
	/**
	 * One constant per button id; the mapping from id to action is in mTouchListener.
	 */
	public enum PtzAction {
		Left,
		Right,
		Up,
		Down,
		LeftUp,
		LeftDown,
		RightUp,
		RightDown,
		ZoomIn,
		ZoomOut
	}
	public interface OnActionListener {
		/**
		 * Sent on press; the matching onPtzActionStop carries the same action value.
		 */
		public void onPtzActionStart(PtzAction action);
		public void onPtzActionStop(PtzAction action);
	}
	/**
	 * Read when each touch arrives, so setting or clearing it while a button is held can leave a
	 * start without its stop, or a stop without its start.
	 */
	private OnActionListener mActionListener = null;
	
	/**
	 * One listener serves all ten buttons and picks the action by view id. DOWN starts; UP and
	 * CANCEL stop; MOVE and other actions are ignored. With no listener set, both start and stop are
	 * dropped.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Ids are compared in turn; a view with an id outside the ten does nothing.
			if (v.getId() == R.id.left) {
				if (mActionListener != null) {
					// getAction is compared whole rather than masked, so a second finger's pointer
					// events carry index bits and match neither branch.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.Left);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.Left);
					}
				}
			}
			else if (v.getId() == R.id.right) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.Right);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.Right);
					}
				}
			}
			else if (v.getId() == R.id.up) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.Up);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.Up);
					}
				}
			}
			else if (v.getId() == R.id.down) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.Down);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.Down);
					}
				}
			}
			else if (v.getId() == R.id.leftup) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.LeftUp);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.LeftUp);
					}
				}
			}
			else if (v.getId() == R.id.leftdown) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.LeftDown);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.LeftDown);
					}
				}
			}
			else if (v.getId() == R.id.rightup) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.RightUp);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.RightUp);
					}
				}
			}
			else if (v.getId() == R.id.rightdown) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.RightDown);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.RightDown);
					}
				}
			}
			else if (v.getId() == R.id.zoomin) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.ZoomIn);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.ZoomIn);
					}
				}
			}
			else if (v.getId() == R.id.zoomout) {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onPtzActionStart(PtzAction.ZoomOut);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onPtzActionStop(PtzAction.ZoomOut);
					}
				}
			}
			// Returning false leaves the event unconsumed, so the ImageButton still updates its
			// pressed state.
			return false;
		}
	};
	
	public PtzControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflator = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before the lookups below, which find the buttons among the inflated children.
		inflator.inflate(R.layout.ptz_control_view, this);
		
		// The layout must hold all ten ids as ImageButtons; a missing id gives null and a
		// NullPointerException on the next line.
		ImageButton leftButton  = (ImageButton) findViewById(R.id.left );
		leftButton.setOnTouchListener(mTouchListener);
		ImageButton rightButton = (ImageButton) findViewById(R.id.right);
		rightButton.setOnTouchListener(mTouchListener);
		ImageButton upButton    = (ImageButton) findViewById(R.id.up   );
		upButton.setOnTouchListener(mTouchListener);
		ImageButton downButton  = (ImageButton) findViewById(R.id.down );
		downButton.setOnTouchListener(mTouchListener);
		ImageButton leftUpButton    = (ImageButton) findViewById(R.id.leftup   );
		leftUpButton.setOnTouchListener(mTouchListener);
		ImageButton leftDownButton  = (ImageButton) findViewById(R.id.leftdown );
		leftDownButton.setOnTouchListener(mTouchListener);
		ImageButton rightUpButton   = (ImageButton) findViewById(R.id.rightup   );
		rightUpButton.setOnTouchListener(mTouchListener);
		ImageButton rightDownButton = (ImageButton) findViewById(R.id.rightdown );
		rightDownButton.setOnTouchListener(mTouchListener);
		ImageButton zoomInButton    = (ImageButton) findViewById(R.id.zoomin );
		zoomInButton.setOnTouchListener(mTouchListener);
		ImageButton zoomOutButton   = (ImageButton) findViewById(R.id.zoomout);
		zoomOutButton.setOnTouchListener(mTouchListener);
	}
	/**
	 * Replaces any earlier listener; passing null stops all start and stop callbacks.
	 */
	public void setOnActionListener(OnActionListener l) {
		mActionListener = l;
	}
}
