/*
 * Toolbar of four screen-layout buttons (full, 2×2, 3×3, 4×4) that keeps one of them highlighted
 * and reports the chosen MonitorScreenLayout. setDevice shows only the grid buttons that the
 * device's channel count can fill. A click goes through setLayout, which moves the selected state
 * from the old button to the new one, and then onMonitorLayoutChange receives the new layout.
 * mLayout is the state these paths share.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorLayoutToolBar extends LinearLayout implements View.OnClickListener {
    public interface OnLayoutChangeListener {
        void onMonitorLayoutChange(MonitorScreenLayout layout);
        void onMonitorFullScreen(boolean flag);
    }

    /**
     * The constructor replaces this Full value with FourByFour, but no button shows as selected
     * until setLayout runs.
     */
    private MonitorScreenLayout mLayout = MonitorScreenLayout.Full;
    private Device mDevice;

    private ImageButton mFullsizeButton = null;
    private ImageButton mTwoByTwoButton = null;
    private ImageButton mThreeByThreeButton = null;
    private ImageButton mFourByFourButton = null;

    private OnLayoutChangeListener mLayoutChangeListener = null;

    public MonitorLayoutToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayout = MonitorScreenLayout.FourByFour;
        mLayoutChangeListener = null;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.monitor_layout_toolbar, this);

        mFullsizeButton = (ImageButton) this.findViewById(R.id.fullsize);
        mFullsizeButton.setOnClickListener(this);
        mTwoByTwoButton = (ImageButton) this.findViewById(R.id.two_by_two);
        mTwoByTwoButton.setOnClickListener(this);
        mThreeByThreeButton = (ImageButton) this.findViewById(R.id.three_by_three);
        mThreeByThreeButton.setOnClickListener(this);
        mFourByFourButton = (ImageButton) this.findViewById(R.id.four_by_four);
        mFourByFourButton.setOnClickListener(this);
    }

    public void setDevice(Device dev) {
        mDevice = dev;
        // All four buttons are reset to visible first, so a device with more channels gets back
        // the buttons that a smaller device hid; a null device leaves all four shown.
        mFullsizeButton.setEnabled(true);
        mFullsizeButton.setVisibility(View.VISIBLE);
        mTwoByTwoButton.setEnabled(true);
        mTwoByTwoButton.setVisibility(View.VISIBLE);
        mThreeByThreeButton.setEnabled(true);
        mThreeByThreeButton.setVisibility(View.VISIBLE);
        mFourByFourButton.setEnabled(true);
        mFourByFourButton.setVisibility(View.VISIBLE);
        if (mDevice != null) {
            // Fewer than 4 channels hides 2×2, fewer than 8 hides 3×3 and fewer than 16 hides 4×4;
            // for example, 8 channels keeps full, 2×2 and 3×3. INVISIBLE keeps the space, so the
            // remaining buttons do not shift.
            if (mDevice.mChannelCount < 4) {
                mTwoByTwoButton.setEnabled(false);
                mTwoByTwoButton.setVisibility(View.INVISIBLE);
            }
            if (mDevice.mChannelCount < 8) {
                mThreeByThreeButton.setEnabled(false);
                mThreeByThreeButton.setVisibility(View.INVISIBLE);
            }
            if (mDevice.mChannelCount < 16) {
                mFourByFourButton.setEnabled(false);
                mFourByFourButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public MonitorScreenLayout getLayout() {
        return mLayout;
    }

    public void setLayout(MonitorScreenLayout layout) {
        // The old button is cleared before the new one is selected, so choosing the current layout
        // leaves it selected; the reverse order would clear it.
        unsetHighlightOnButton(mLayout);
        setHighlightOnButton(layout);
        mLayout = layout;
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        mLayoutChangeListener = listener;
    }

    private void setHighlightOnButton(MonitorScreenLayout layout) {
        if (layout == MonitorScreenLayout.Full) {
            mFullsizeButton.setSelected(true);
        }
        else if (layout == MonitorScreenLayout.TwoByTwo) {
            mTwoByTwoButton.setSelected(true);
        }
        else if (layout == MonitorScreenLayout.ThreeByThree) {
            mThreeByThreeButton.setSelected(true);
        }
        else if (layout == MonitorScreenLayout.FourByFour) {
            mFourByFourButton.setSelected(true);
        }
    }

    private void unsetHighlightOnButton(MonitorScreenLayout layout) {
        if (layout == MonitorScreenLayout.Full) {
            mFullsizeButton.setSelected(false);
        }
        else if (layout == MonitorScreenLayout.TwoByTwo) {
            mTwoByTwoButton.setSelected(false);
        }
        else if (layout == MonitorScreenLayout.ThreeByThree) {
            mThreeByThreeButton.setSelected(false);
        }
        else if (layout == MonitorScreenLayout.FourByFour) {
            mFourByFourButton.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fullsize) {
            setLayout(MonitorScreenLayout.Full);
        }
        else if (view.getId() == R.id.two_by_two) {
            setLayout(MonitorScreenLayout.TwoByTwo);
        }
        else if (view.getId() == R.id.three_by_three) {
            setLayout(MonitorScreenLayout.ThreeByThree);
        }
        else if (view.getId() == R.id.four_by_four) {
            setLayout(MonitorScreenLayout.FourByFour);
        }

        // The listener is called after every click on this bar, with mLayout already updated to
        // the new choice.
        if (mLayoutChangeListener != null) {
            mLayoutChangeListener.onMonitorLayoutChange(mLayout);
        }
    }

}
