/*
 * Stores one colour-coded event state, which starts as None and is read or replaced through the
 * accessors.
 */
package com.branotro.MobileCMSLib;

public class HourInfo {
    public enum Event {
        None,
        Yellow,
        Green,
        Red
    }

    private Event mEvent = Event.None;

    public Event getEvent() {
        return mEvent;
    }

    public void setEvent(Event event) {
        this.mEvent = event;
    }
}
