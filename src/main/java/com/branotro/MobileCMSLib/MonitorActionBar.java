/*
 * Button bar for the live-monitor screen that turns taps into MonitorAction values for a single
 * OnActionListener. The constructor inflates its layout into this view and wires six buttons for
 * clicks and the two-way-audio button for touch, so holding it sends TwowayAudio_Start and
 * releasing it sends TwowayAudio_Stop. setDevice shows or hides PTZ, search and control by device
 * kind and privileges, and always hides two-way audio. Only set2WayAudioEnable brings that button
 * back, so it must be called after setDevice.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorActionBar extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    public static enum MonitorAction {
        Search, Capture, Ptz, Osd, Control, FullScreen, TwowayAudio_Start, TwowayAudio_Stop
    }

    public interface OnActionListener {
        void onMonitorActionDispatch(MonitorAction action);
    }

    /**
     * Only one listener is kept; while it is null, every action is dropped without notice.
     */
    private OnActionListener mActionListener;
    /**
     * Set by setDevice; set2WayAudioEnable does nothing while this is null.
     */
    Device mDevice = null;

    public MonitorActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent makes the buttons children of this bar, so the
        // findViewById calls below find them. The layout must define every id used, or the
        // listener calls throw NullPointerException.
        inflate.inflate(R.layout.monitor_action_bar, this);

        ImageButton button;
        button = (ImageButton) this.findViewById(R.id.capture);
        button.setOnClickListener(this);

        button = (ImageButton) this.findViewById(R.id.ptz);
        button.setOnClickListener(this);

        button = (ImageButton) this.findViewById(R.id.osd);
        button.setOnClickListener(this);

        button = (ImageButton) this.findViewById(R.id.search);
        button.setOnClickListener(this);

        button = (ImageButton) this.findViewById(R.id.control);
        button.setOnClickListener(this);

        button = (ImageButton) this.findViewById(R.id.btn_2wayaudio);
        // Uses a touch listener, not a click listener, because press and release must be reported
        // separately.
        button.setOnTouchListener(this);

        button = (ImageButton) this.findViewById(R.id.fullscreen);
        button.setOnClickListener(this);
    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.btn_2wayaudio) {
            if (mActionListener != null) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mActionListener.onMonitorActionDispatch(MonitorAction.TwowayAudio_Start);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mActionListener.onMonitorActionDispatch(MonitorAction.TwowayAudio_Stop);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling, such as
        // its pressed state, still runs.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to one action; clicks from other views are ignored.
        if (view.getId() == R.id.search) {
            if (mActionListener != null) {
                mActionListener.onMonitorActionDispatch(MonitorAction.Search);
            }
        }
        else if (view.getId() == R.id.capture) {
            if (mActionListener != null) {
                mActionListener.onMonitorActionDispatch(MonitorAction.Capture);
            }
        }
        else if (view.getId() == R.id.ptz) {
            if (mActionListener != null) {
                mActionListener.onMonitorActionDispatch(MonitorAction.Ptz);
            }
        }
        else if (view.getId() == R.id.osd) {
            if (mActionListener != null) {
                mActionListener.onMonitorActionDispatch(MonitorAction.Osd);
            }
        }
        else if (view.getId() == R.id.control) {
            if (mActionListener != null) {
                mActionListener.onMonitorActionDispatch(MonitorAction.Control);
            }
        }
        else if (view.getId() == R.id.fullscreen) {
            if (mActionListener != null) {
                mActionListener.onMonitorActionDispatch(MonitorAction.FullScreen);
            }
        }
    }

    /**
     * 장치정보를 설정한다.
     */
    public void setDevice(Device device) {
        mDevice = device;

        // device must be non-null, because its fields are read at once. A virtual device gets PTZ,
        // search and control disabled and set to GONE, so the row closes up around them.
        if (device.mVirtualDevice == true) {
            ImageButton imageButton = null;

            imageButton = (ImageButton) findViewById(R.id.ptz);
            imageButton.setEnabled(false);
            imageButton.setVisibility(View.GONE);

            imageButton = (ImageButton) findViewById(R.id.search);
            imageButton.setEnabled(false);
            imageButton.setVisibility(View.GONE);

            imageButton = (ImageButton) findViewById(R.id.control);
            imageButton.setEnabled(false);
            imageButton.setVisibility(View.GONE);
        }
        else {
            ImageButton imageButton = null;
            imageButton = (ImageButton) findViewById(R.id.ptz);
            // Each button is enabled by its matching privilege, and visibility is restored because
            // an earlier virtual device may have hidden it. Control needs any one of the
            // record-stop, schedule-stop or alarm-stop privileges.
            imageButton.setEnabled(device.mPrivilege.fgPTZ);
            imageButton.setVisibility(View.VISIBLE);

            imageButton = (ImageButton) findViewById(R.id.search);
            imageButton.setEnabled(device.mPrivilege.fgPB);
            imageButton.setVisibility(View.VISIBLE);

            imageButton = (ImageButton) findViewById(R.id.control);
            imageButton.setEnabled(device.mPrivilege.fgRecordStop || device.mPrivilege.fgScheduleStop || device.mPrivilege.fgAlarmStop);
            imageButton.setVisibility(View.VISIBLE);
        }

        // 2 way audio enable (1)
        ImageButton imageButton = null;
        // Two-way audio is hidden again on every setDevice call; the null check allows layouts
        // that lack this button.
        imageButton = (ImageButton) findViewById(R.id.btn_2wayaudio);
        if (imageButton != null) {
            imageButton.setEnabled(false);
            imageButton.setVisibility(View.GONE);
        }

        // The EMW8 and EMW4 custom modes hide PTZ even when the privilege allows it, overriding
        // the branch above.
        if(device.mCustomMode == Device.CUSTOM_MODE_EMW8 || device.mCustomMode == Device.CUSTOM_MODE_EMW4) {
            imageButton = (ImageButton) findViewById(R.id.ptz);
            imageButton.setEnabled(false);
            imageButton.setVisibility(View.GONE);
        }
    }

    public void set2WayAudioEnable(boolean enable) {
        // Ignored when no device is set or the device is virtual, so a virtual device never shows
        // two-way audio.
        if (mDevice!= null && mDevice.mVirtualDevice == false) {
            // 2way audio enable (2)
            ImageButton imageButton = null;
            imageButton = (ImageButton) findViewById(R.id.btn_2wayaudio);
            if (imageButton != null) {
                imageButton.setEnabled(enable);
                if (enable == true) {
                    imageButton.setVisibility(View.VISIBLE);
                }
                else {
                    imageButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
