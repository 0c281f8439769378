/*
 * Holds the metadata of one video frame and turns it into display text: a 1-based channel label, a
 * status string chosen by priority, and a clock time taken from mTime, which counts seconds.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;

import java.util.Date;

public class FrameInfo {
    public long mPts;
    public int mChannel;
    public String mTitle;
    public int mTime;
    public boolean mAudio;
    public boolean mAlarm;
    public boolean mMotion;
    public boolean mLoss;
    public boolean mRecord;
    public boolean mPlayback;
    public boolean mEvent;
    public int mType;
    /**
     * Selects the output of getDateText: 24-hour time when true (the default), AM/PM otherwise.
     */
    public boolean is24Time = true;

    public void set24Time(boolean is24Time) {
        this.is24Time = is24Time;
    }

    public Date getTime() {
        // mTime counts seconds. The 1000L literal widens the multiply to long, so large second
        // counts do not overflow int.
        return new Date(mTime * 1000L);
    }

    public String getLabelText() {
        // The channel index starts at zero but is shown from one: channel 0 titled "Door" gives
        // "1:Door", and with a null or empty title just "1".
        return ((mTitle != null) && mTitle.length() != 0) ? String.format("%d:%s", mChannel + 1, mTitle) : String.format("%d", mChannel + 1);
    }

    public String getChannelText() {
        return String.format("%d", mChannel + 1);
    }

    public String getStatusText(Context context) {
        // The first true flag wins, in this order: playback, event, alarm, motion, record, loss;
        // with none set the result is the live string. For example, a frame that is both recording
        // and in motion shows the motion text.
        return (mPlayback == true) ? context.getResources().getString(R.string.str_pb) : ((mEvent == true) ? context.getResources().getString(R.string.str_event) : ((mAlarm == true) ? context.getResources().getString(R.string.str_alarm) : ((mMotion == true) ? context.getResources().getString(R.string.str_motion2) : ((mRecord == true) ? context.getResources().getString(R.string.str_rec) : ((mLoss == true) ? context.getResources().getString(R.string.str_loss) : context.getResources()
                .getString(R.string.str_live))))));
    }

    public String getDateText() {
        String value;
        Date date;
        String[] dateTimeElements;
        String[] timeElement;
        String ampm = "AM";
        int hour = 0;
        int minute = 0;
        int second = 0;

        date = new Date(mTime * 1000L);
        // toGMTString gives "d MMM yyyy HH:mm:ss GMT", so element 3 is the time of day in GMT, not
        // local time.
        dateTimeElements = date.toGMTString().split(" ");
        if (dateTimeElements[3] != null) {
            if (is24Time == true) {
                value = dateTimeElements[3];
            } else {
                // 시간 포맷을 변경
                timeElement = dateTimeElements[3].split(":");
                if (timeElement[0] != null) {
                    hour = Integer.parseInt(timeElement[0]);
                }
                // hour가 12 이상인 경우 12를 빼고 PM으로 표시하고, 0시는 12로 표시함
                if (hour >= 12) {
                    hour = hour - 12;
                    ampm = "PM";
                }
                if (hour == 0) {
                    hour = 12;
                }
                if (timeElement[1] != null) {
                    minute = Integer.parseInt(timeElement[1]);
                }
                if (timeElement[2] != null) {
                    second = Integer.parseInt(timeElement[2]);
                }
                // Examples: 13:05:09 gives "01:05:09PM", 00:30:00 gives "12:30:00AM" and 12:10:00
                // gives "12:10:00PM"; there is no space before the suffix.
                value = String.format("%02d:%02d:%02d%s", hour, minute, second, ampm);
            }
        } else {
            value = "-:-:-";
        }
        return value;
    }
}
