/*
 * Inflates a playback control layout into this frame and wires seven image buttons to one click
 * handler. Each click is turned into a PlaybackAction for a single listener, or a close callback.
 * The view keeps three pieces of state: paused, step-enable and speed. setPaused reads the other
 * two to choose between each normal and step button. setSpeed and setStepEnable do not change any
 * visibility themselves, so callers set them first and then call setPaused to refresh the buttons.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class PlaybackControlView extends FrameLayout implements View.OnClickListener {
	public enum PlaybackAction {
		Play,
		Pause,
		Forward,
		Rewind,
		ForwardStep,
		RewindStep
	}
	public interface OnActionListener {
		public void onPlaybackActionDispatch(PlaybackAction action);
		public void onPlaybackActionClose();
	}
	/**
	 * Stays null until setOnActionListener is called; clicks made while it is null are dropped.
	 */
	private OnActionListener mActionListener = null;
	private boolean mPaused = false;
	private boolean mStepEnable = false;
	/**
	 * Its sign picks the direction that may show a step button: above zero for forward, below zero
	 * for rewind, and zero for neither.
	 */
	private int mSpeed = 0;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ImageButton mRewindButton;
	private ImageButton mRewindStepButton;
	private ImageButton mForwardButton;
	private ImageButton mForwardStepButton;
	private ImageButton mCloseButton;
	private TextView mSpeedLabel;
	
	public PlaybackControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflator = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout's children to this view; every findViewById below depends on this
		// running first.
		inflator.inflate(R.layout.playback_control_view, this);

		mSpeedLabel = (TextView) findViewById(R.id.speed);
		mPlayButton = (ImageButton) findViewById(R.id.play);
		mPlayButton.setOnClickListener(this);
		mPauseButton = (ImageButton) findViewById(R.id.pause);
		mPauseButton.setOnClickListener(this);
		mRewindButton = (ImageButton) findViewById(R.id.rewind);
		mRewindButton.setOnClickListener(this);
		mRewindStepButton = (ImageButton) findViewById(R.id.rewindstep);
		mRewindStepButton.setOnClickListener(this);
		mForwardButton = (ImageButton) findViewById(R.id.forward);
		mForwardButton.setOnClickListener(this);
		mForwardStepButton = (ImageButton) findViewById(R.id.forwardstep);
		mForwardStepButton.setOnClickListener(this);
		mCloseButton = (ImageButton) findViewById(R.id.close);
		mCloseButton.setOnClickListener(this);
	}
	
	public void setOnActionListener(OnActionListener l) {
		mActionListener = l;
	}
	
	public boolean paused() {
		return mPaused;
	}

	public void setPaused(boolean paused) {
		// Play and Pause swap, so exactly one of them is visible for either value.
		mPauseButton.setVisibility(paused == true ? View.GONE : View.VISIBLE);
		mPlayButton.setVisibility(paused == false ? View.GONE : View.VISIBLE);
		
		// Example: step enabled, speed 2, paused true hides forward and shows forwardstep, while
		// the rewind pair falls to the else branch (rewind shown, rewindstep gone).
		if (mStepEnable && mSpeed > 0) {
			mForwardButton.setVisibility(paused == true ? View.GONE : View.VISIBLE);
			mForwardStepButton.setVisibility(paused == false ? View.GONE : View.VISIBLE);
		}
		else {
			mForwardButton.setVisibility(View.VISIBLE);
			mForwardStepButton.setVisibility(View.GONE);
		}
		
		if (mStepEnable && mSpeed < 0) {
			mRewindButton.setVisibility(paused == true ? View.GONE : View.VISIBLE);
			mRewindStepButton.setVisibility(paused == false ? View.GONE : View.VISIBLE);
		}
		else {
			mRewindButton.setVisibility(View.VISIBLE);
			mRewindStepButton.setVisibility(View.GONE);
		}
		
		// Stored only after the buttons are set, because the checks above read the parameter
		// rather than this field.
		mPaused = paused;
	}
	
	public int speed() {
		return mSpeed;
	}
	
	public void setSpeed(int speed) {
		// Negative speeds print as is, so -4 shows as "x-4".
		mSpeedLabel.setText(String.format("x%d", speed));
		mSpeed = speed;
	}
	
	public boolean stepEnable() {
		return mStepEnable;
	}

	public void setStepEnable(boolean enable) {
		// Has no visible effect until the next setPaused call.
		mStepEnable = enable;
	}

	@Override
	public void onClick(View v) {
		// Ids are checked in turn; a view with any other id does nothing. Close goes to
		// onPlaybackActionClose instead of the dispatch method.
		if (v.getId() == R.id.play) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Play);
			}
		}
		else if (v.getId() == R.id.pause) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Pause);
			}
		}
		else if (v.getId() == R.id.rewind) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Rewind);
			}
		}
		else if (v.getId() == R.id.rewindstep) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.RewindStep);
			}
		}
		else if (v.getId() == R.id.forward) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Forward);
			}
		}
		else if (v.getId() == R.id.forwardstep) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.ForwardStep);
			}
		}
		else if (v.getId() == R.id.close) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionClose();
			}
		}
	}
}
