/*
 * Exposes the highest event level of an item as an EventType, plus whether it has audio.
 */
package com.branotro.MobileCMSLib;

public class Event {
    public static enum EventType {
        None,
        Normal,
        Motion,
        Alarm
    }

    private int mHighestType;
    private boolean mHasAudioType;

    public EventType getHighestType() {
        // The stored int is used as an enum ordinal: 0 is None, 1 Normal, 2 Motion, 3 Alarm.
        return EventType.values()[mHighestType];
    }

    public boolean hasAudioType() {
        return mHasAudioType;
    }
}
