/*
 * Holds the state of one day: its number, whether it falls in the month, whether it is today, and
 * a marker from Event. Fields change only through their setters. A new instance starts with day 0,
 * not in the month, not today, and event None.
 */
package com.branotro.MobileCMSLib;

public class DayInfo
{
    public static enum Event
    {
        None,
        Yellow,
        Green,
        Red
    }
    
    private int mDay;
    private boolean mInMonth;
    private boolean mToday = false;
    private Event mEvent = Event.None;
    
    public int getDay()
    {
        return mDay;
    }
    
    public void setDay(int day)
    {
        mDay = day;
    }
    
    public boolean isInMonth()
    {
        return mInMonth;
    }
    
    public void setInMonth(boolean inMonth)
    {
        mInMonth = inMonth;
    }
    
    public Event getEvent()
    {
        return mEvent;
    }
    
    public void setEvent(Event event)
    {
        mEvent = event;
    }
    
    public void setToday(boolean is)
    {
    	mToday = is;
    }
    
    public boolean getToday()
    {
    	return mToday;
    }

}
