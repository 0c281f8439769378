/*
 * Robolectric tests walk through the recorded-video search. SearchCalendarActivity marks a month's
 * days by event, SearchTimeActivity shows a day's hours and per-minute previews, and a preview tap
 * sends a start time back through the calendar to DeviceMonitorActivity, which switches to
 * playback. seconds turns local calendar fields into epoch seconds, the form the TargetDate extras
 * take. waitForSearch holds each screen until its try-to-access alert has gone, so grids are read
 * only after the recorder has answered. Host.next and Host.handBack are called in the order the
 * monitor, calendar and time screens open and close. The last test steps DeviceMonitor's playback
 * speed directly, without any screen.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velledex.EVMobile.Host;
import com.velledex.EVMobile.Monitors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.TimeZone;

/** Search by month and day, then playback from the picked time. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaybackTest {
    private DeviceMonitorActivity mMonitor;

    @After
    public void close() {
        Monitors.closeAll();
    }

    private static int seconds(int year, int month, int day, int hour, int minute) {
        // clear() zeroes seconds and milliseconds, so the result is the exact minute in the
        // default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months start at 0, so month 12 becomes field 11.
        calendar.set(year, month - 1, day, hour, minute);
        // Milliseconds become whole seconds in an int, the type the TargetDate extras use.
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    private static SearchCalendarActivity openCalendar(int targetDate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCalendarActivity.class)
                .putExtra("DeviceIndex", 0).putExtra("TargetDate", targetDate);
        // setup() runs create, start and resume before the search is awaited.
        SearchCalendarActivity calendar = Robolectric.buildActivity(SearchCalendarActivity.class, intent).setup().get();
        waitForSearch(calendar);
        return calendar;
    }

    private static void waitForSearch(android.app.Activity activity) {
        String trying = activity.getString(R.string.str_try_to_access);
        // Passes once the alert shows anything else; a null message also passes, because
        // equals(null) is false.
        Host.waitFor(() -> !trying.equals(Host.alertMessage()));
    }

    private static DayInfo.Event dayEvent(SearchCalendarActivity calendar, int cell) {
        GridView grid = calendar.findViewById(R.id.calendar);
        // Each grid cell is a DayInfo, and the day's event is read from it directly without a
        // rendered view.
        return ((DayInfo) grid.getAdapter().getItem(cell)).getEvent();
    }

    @Test
    public void monthMarksDaysByTheirHighestEvent() {
        Monitors.office();
        SearchCalendarActivity calendar = openCalendar(seconds(2026, 12, 17, 12, 0));

        assertEquals("2026/12", ((TextView) calendar.findViewById(R.id.title)).getText().toString());
        // December 2026 starts on a Tuesday: day d is cell d + 1.
        assertEquals(DayInfo.Event.Green, dayEvent(calendar, 3 + 1));
        // Day 10 is expected to be Red and day 4 None.
        assertEquals(DayInfo.Event.Red, dayEvent(calendar, 10 + 1));
        assertEquals(DayInfo.Event.Green, dayEvent(calendar, 15 + 1));
        assertEquals(DayInfo.Event.None, dayEvent(calendar, 4 + 1));

        calendar.findViewById(R.id.next).performClick();
        waitForSearch(calendar);
        // The next month is expected to have no marks in any of its 42 cells.
        for (int cell = 0; cell < 42; cell++)
            assertEquals(DayInfo.Event.None, dayEvent(calendar, cell));
        // Two steps back reach the month before the first one.
        calendar.findViewById(R.id.last).performClick();
        calendar.findViewById(R.id.last).performClick();
        waitForSearch(calendar);
        assertEquals("2026/11", ((TextView) calendar.findViewById(R.id.title)).getText().toString());
        // November 2026 starts on a Sunday: a full row of October first, so day d is cell d + 6.
        assertEquals(DayInfo.Event.Yellow, dayEvent(calendar, 20 + 6));
    }

    @Test
    public void theGridAlwaysHoldsFortyTwoDays() {
        Monitors.office();
        SearchCalendarActivity calendar = openCalendar(seconds(2026, 11, 5, 12, 0));
        GridView grid = calendar.findViewById(R.id.calendar);
        assertEquals(42, grid.getAdapter().getCount());
        DayInfo first = (DayInfo) grid.getAdapter().getItem(0);
        // The month opens with a full row of the previous month's days 25 to 31, so day 1 sits at
        // cell 7.
        assertEquals(25, first.getDay());
        assertFalse(first.isInMonth());
        assertEquals(1, ((DayInfo) grid.getAdapter().getItem(7)).getDay());
        DayInfo last = (DayInfo) grid.getAdapter().getItem(41);
        // Cells 7 to 36 hold the month's 30 days, leaving cells 37 to 41 for days 1 to 5 of the
        // next month.
        assertEquals(5, last.getDay());
        assertFalse(last.isInMonth());
    }

    @Test
    public void unmarkedDaysAndHoursDoNothing() {
        Monitors.office();
        SearchCalendarActivity calendar = openCalendar(seconds(2026, 12, 17, 12, 0));
        GridView days = calendar.findViewById(R.id.calendar);
        // Day 4 has no event, so the click starts nothing.
        days.performItemClick(null, 4 + 1, 0);
        assertNull(shadowOf(calendar).getNextStartedActivityForResult());

        days.performItemClick(null, 3 + 1, 0);
        // Day 3 is marked, so the click opens the hour screen.
        SearchTimeActivity time = Host.next(calendar);
        waitForSearch(time);
        SearchTimeHoursView hours = time.findViewById(R.id.hours);
        GridView hourGrid = hours.findViewById(R.id.grid);
        // Hour 5 has no event, so the previews stay at the first minutes of the day.
        hourGrid.performItemClick(null, 5, 0);
        GridView previews = time.findViewById(R.id.preview).findViewById(R.id.grid);
        Host.waitFor(() -> previewTimes(previews).equals("00:00 00:01 00:02"));
    }

    @Test
    public void pickedHourTakesTheZoneOffsetOfItsOwnDay() {
        TimeZone zone = TimeZone.getDefault();
        // Uses a zone with daylight saving, restored in the finally block so later tests keep the
        // original default.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Monitors.office();
            // a day on the other side of a daylight-saving change from now
            int day = TimeZone.getDefault().inDaylightTime(new java.util.Date()) ? seconds(2026, 12, 3, 0, 0) : seconds(2026, 7, 3, 0, 0);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTimeActivity.class)
                    .putExtra("DeviceIndex", 0).putExtra("TargetDate", day);
            SearchTimeActivity time = Robolectric.buildActivity(SearchTimeActivity.class, intent).setup().get();
            // Hour 14 of that day; the screen is expected to write the result back into its own
            // intent.
            time.onTimeHourChange(14);
            int hour = day + 14 * 3600;
            // Local midnight plus 14 hours, plus the offset at that instant: 3600 s in winter and
            // 7200 s in summer for this zone.
            assertEquals(hour + TimeZone.getDefault().getOffset(hour * 1000L) / 1000, time.getIntent().getIntExtra("TargetDate", 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dayShowsMarkedHoursAndMinutePreviews() {
        Monitors.office();
        SearchCalendarActivity calendar = openCalendar(seconds(2026, 12, 17, 12, 0));
        ((GridView) calendar.findViewById(R.id.calendar)).performItemClick(null, 3 + 1, 0);
        SearchTimeActivity time = Host.next(calendar);
        waitForSearch(time);

        GridView hourGrid = time.findViewById(R.id.hours).findViewById(R.id.grid);
        // Hours are read straight from the adapter: 8 and 11 are Yellow, 14 is Green and 12 is
        // None.
        assertEquals(HourInfo.Event.Yellow, ((HourInfo) hourGrid.getAdapter().getItem(8)).getEvent());
        assertEquals(HourInfo.Event.Yellow, ((HourInfo) hourGrid.getAdapter().getItem(11)).getEvent());
        assertEquals(HourInfo.Event.Green, ((HourInfo) hourGrid.getAdapter().getItem(14)).getEvent());
        assertEquals(HourInfo.Event.None, ((HourInfo) hourGrid.getAdapter().getItem(12)).getEvent());
        // 24 cells in 2 rows of 12: hour 13 lies below hour 1, and both have a height.
        View hour1 = hourGrid.getChildAt(1), hour13 = hourGrid.getChildAt(13);
        assertTrue(hour1.getHeight() > 0 && hour13.getTop() >= hour1.getBottom());
        assertEquals(hour1.getLeft(), hour13.getLeft());

        // Picking hour 14 fills the previews with its first three minutes and then loads their
        // images.
        hourGrid.performItemClick(null, 14, 0);
        GridView previews = time.findViewById(R.id.preview).findViewById(R.id.grid);
        Host.waitFor(() -> previewTimes(previews).equals("14:00 14:01 14:02"));
        // The third preview's image arriving shows that the whole row has loaded.
        Host.waitFor(() -> ((android.widget.ImageView) previews.getChildAt(2).findViewById(R.id.preview)).getDrawable() != null);
    }

    @Test
    public void previewCellIndexWrapsAcrossTheHour() throws Exception {
        Monitors.office();
        SearchCalendarActivity calendar = openCalendar(seconds(2026, 12, 17, 12, 0));
        ((GridView) calendar.findViewById(R.id.calendar)).performItemClick(null, 3 + 1, 0);
        SearchTimeActivity time = Host.next(calendar);
        waitForSearch(time);
        PreviewToolView tool = time.findViewById(R.id.preview);
        GridView previews = tool.findViewById(R.id.grid);
        // Waits until the day's first previews have loaded before the row is reset.
        Host.waitFor(() -> ((android.widget.ImageView) previews.getChildAt(2).findViewById(R.id.preview)).getDrawable() != null);
        // Extra real time for any remaining preview work to finish.
        Thread.sleep(200);

        // a preview for a cell the grid has not bound yet is dropped
        new PreviewToolAdapter(time, 3).drawPreview(new java.util.Date(), android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));

        // Resets the row to start at 10:58, so its cells show 10:58, 10:59 and 11:00.
        tool.reset(new java.util.Date(seconds(2026, 12, 3, 10, 58) * 1000L));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        VideoFrame frame = new VideoFrame();
        frame.setSize(8, 8, 8, 8);
        // 11:00 is two minutes after the start but its minute, 0, is below 58; the test still
        // expects it in cell 2, and expects 11:01, three minutes in, to fill no shown cell.
        tool.drawPreview(frame, new java.util.Date(seconds(2026, 12, 3, 11, 0) * 1000L), "1");
        tool.drawPreview(frame, new java.util.Date(seconds(2026, 12, 3, 11, 1) * 1000L), "1");
        // Cell 0 (10:58) received no frame, so it stays empty.
        assertNull(((android.widget.ImageView) previews.getChildAt(0).findViewById(R.id.preview)).getDrawable());
        assertTrue(((android.widget.ImageView) previews.getChildAt(2).findViewById(R.id.preview)).getDrawable() != null);
        assertEquals("10:58 10:59 11:00", previewTimes(previews));
    }

    private static String previewTimes(GridView previews) {
        // Joins each cell's time label with single spaces, for example "14:00 14:01 14:02".
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < previews.getChildCount(); i++)
            times.append(i == 0 ? "" : " ").append(((TextView) previews.getChildAt(i).findViewById(R.id.time)).getText());
        return times.toString();
    }

    @Test
    public void previewTapPlaysBackFromThatMinute() {
        Monitors.office();
        ActivityController<DeviceMonitorActivity> controller = Robolectric.buildActivity(DeviceMonitorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMonitorActivity.class).putExtra("DeviceIndex", 0));
        // Built from an explicit intent so the controller can later pause, stop, restart and
        // resume the same monitor.
        mMonitor = Monitors.open(controller);
        mMonitor.findViewById(R.id.search).performClick();
        // peek leaves the started intent queued for Host.next to pick up.
        Intent search = shadowOf(mMonitor).peekNextStartedActivityForResult().intent;
        assertEquals(SearchCalendarActivity.class.getName(), search.getComponent().getClassName());
        // Stops the monitor as the covering search screen would.
        controller.pause().stop();

        SearchCalendarActivity calendar = Host.next(mMonitor);
        // The target is changed after the calendar is created; a step back and a step forward make
        // the calendar show a month again before day 3 is picked.
        calendar.getIntent().putExtra("TargetDate", seconds(2026, 12, 17, 12, 0));
        calendar.findViewById(R.id.last).performClick();
        calendar.findViewById(R.id.next).performClick();
        waitForSearch(calendar);
        ((GridView) calendar.findViewById(R.id.calendar)).performItemClick(null, 3 + 1, 0);
        SearchTimeActivity time = Host.next(calendar);
        waitForSearch(time);
        ((GridView) time.findViewById(R.id.hours).findViewById(R.id.grid)).performItemClick(null, 14, 0);
        ((GridView) time.findViewById(R.id.preview).findViewById(R.id.grid)).performItemClick(null, 2, 0);
        assertTrue(time.isFinishing());
        Host.handBack(calendar, time);
        assertTrue(calendar.isFinishing());
        Host.handBack(mMonitor, calendar);
        // Brings the monitor back to the front so it acts on the returned time.
        controller.restart().resume();

        // Local 14:02 of that day plus the zone offset at that instant, matching the form the time
        // screen returns.
        int picked = seconds(2026, 12, 3, 14, 2) + TimeZone.getDefault().getOffset(seconds(2026, 12, 3, 14, 2) * 1000L) / 1000;
        assertEquals("Playback", mMonitor.getTitle().toString());
        assertEquals(View.VISIBLE, mMonitor.findViewById(R.id.playbackcontrol).getVisibility());
        Host.waitFor(() -> DeviceMonitorActivity.gBeginTime > picked);
        // Playback is expected to start within ten seconds after the picked minute.
        assertTrue(DeviceMonitorActivity.gBeginTime < picked + 10);

        mMonitor.findViewById(R.id.forward).performClick();
        mMonitor.findViewById(R.id.forward).performClick();
        // Two forward steps from normal speed go from 1 to 2 to 4.
        assertEquals("x4", ((TextView) mMonitor.findViewById(R.id.speed)).getText().toString());

        mMonitor.findViewById(R.id.pause).performClick();
        // Lets frames already on their way land before the paused time is read.
        sleep(300);
        int settled = DeviceMonitorActivity.gBeginTime;
        sleep(700);
        // A paused playback keeps the begin time fixed for 700 ms.
        assertEquals(settled, DeviceMonitorActivity.gBeginTime);
        mMonitor.findViewById(R.id.play).performClick();
        Host.waitFor(() -> DeviceMonitorActivity.gBeginTime > settled);

        mMonitor.findViewById(R.id.close).performClick();
        assertEquals("Live", mMonitor.getTitle().toString());
        assertEquals(View.GONE, mMonitor.findViewById(R.id.playbackcontrol).getVisibility());
    }

    private static void sleep(int ms) {
        // A real sleep, then an idle so that main-thread work posted in the meantime runs.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Host.idle();
    }

    @Test
    public void forwardAndRewindStepTheSpeed() {
        DeviceMonitor monitor = new DeviceMonitor();
        monitor.mSpeed = 1;
        int[] forward = new int[5];
        for (int i = 0; i < 5; i++) {
            monitor.forward();
            forward[i] = monitor.mSpeed;
        }
        // Forward doubles the speed up to 8 and then wraps to 1.
        assertEquals("[2, 4, 8, 1, 2]", java.util.Arrays.toString(forward));
        monitor.rewind();
        // From a forward speed of 2, rewind jumps to -1.
        assertEquals(-1, monitor.mSpeed);
        monitor.rewind();
        monitor.rewind();
        monitor.rewind();
        // Further rewinds double in the negative direction: -2, -4, -8.
        assertEquals(-8, monitor.mSpeed);
        // Past -8, rewind wraps back to -1.
        monitor.rewind();
        assertEquals(-1, monitor.mSpeed);
        // Forward from -1 returns to 1.
        monitor.forward();
        assertEquals(1, monitor.mSpeed);
    }
}
