/*
 * Robolectric tests drive DeviceMonitorActivity's live view. Every test stores one or more
 * recorders through the Monitors helpers and opens a monitor into mMonitor. It then checks the
 * screen view's layout, the activity's static gChannelMask, gTargetChannel and gBeginTime fields,
 * and pixels of captured screens. Because those fields are static, each one is read right after
 * the action that sets it. Monitors.closeAll runs after each test, and also between passes or
 * recorders inside a test, so every open call starts with no monitor open. labelPixels turns a
 * capture into a count of OSD text pixels for the tests that switch labels on and off.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velledex.EVMobile.Host;
import com.velledex.EVMobile.Monitors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Live view: the grid, the layout bar, paging, double tap, OSD, full screen and the recorder strip. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Set by each test from Monitors.open; screen() and the captures read it, so it must be
     * assigned before they are used.
     */
    private DeviceMonitorActivity mMonitor;

    @After
    public void close() {
        Monitors.closeAll();
    }

    private MonitorScreenView screen() {
        return mMonitor.findViewById(R.id.screenview);
    }

    @Test
    public void sixteenChannelsShowLiveInFourByFour() throws Exception {
        Monitors.office();
        mMonitor = Monitors.open(0);

        assertEquals(MonitorScreenLayout.FourByFour, screen().getLayout());
        assertTrue(mMonitor.findViewById(R.id.four_by_four).isSelected());
        // The arguments follow the pattern used throughout these tests: grid side 4, first channel
        // 0 and 16 channels, which is the whole recorder on one page.
        Monitors.waitForTiles(mMonitor, 4, 0, 16);
        // The static begin time must pass this snapshot, which shows that frames keep arriving
        // rather than a single frame having been drawn.
        int first = DeviceMonitorActivity.gBeginTime;
        Host.waitFor(() -> DeviceMonitorActivity.gBeginTime > first);
        assertEquals("Live", mMonitor.getTitle().toString());
    }

    @Test
    public void landscapeBoxOnTheListPicksTheLiveViewsOrientation() {
        Monitors.office();
        DeviceListActivity list = Host.launch();
        ListView rows = list.findViewById(android.R.id.list);
        for (boolean landscape : new boolean[] { false, true }) {
            ((CheckBox) list.findViewById(R.id.id_landscape)).setChecked(landscape);
            // The click only records the launch intent, which carries the checkbox's choice; the
            // monitor is built from that intent so its requested orientation can be read.
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            ActivityController<DeviceMonitorActivity> controller =
                    Robolectric.buildActivity(DeviceMonitorActivity.class, shadowOf(list).getNextStartedActivity());
            mMonitor = Monitors.open(controller);
            assertEquals(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    mMonitor.getRequestedOrientation());
            // Before the configuration changes, the action bar is still shown, even when landscape
            // was requested.
            assertEquals(View.VISIBLE, mMonitor.findViewById(R.id.actionbar).getVisibility());
            if (landscape) {
                // The host turns the screen as asked; in landscape the live view opens in full screen.
                Configuration turned = new Configuration(mMonitor.getResources().getConfiguration());
                turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
                controller.configurationChange(turned);
                // configurationChange can recreate the activity, so the bar is looked up through
                // controller.get() instead of the old mMonitor.
                assertEquals(View.GONE, controller.get().findViewById(R.id.actionbar).getVisibility());
            }
            // Closed inside the loop so that the second pass opens a fresh monitor from the list.
            Monitors.closeAll();
        }
    }

    @Test
    public void channelCountPicksTheGridAndHidesButtonsItCannotFill() {
        Monitors.shop();
        mMonitor = Monitors.open(0);

        assertEquals(MonitorScreenLayout.TwoByTwo, screen().getLayout());
        // Four channels set bits 0 to 3, which gives mask 0x000F.
        assertEquals(0x000F, DeviceMonitorActivity.gChannelMask);
        // Grids the recorder cannot fill are asserted INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, mMonitor.findViewById(R.id.three_by_three).getVisibility());
        assertEquals(View.INVISIBLE, mMonitor.findViewById(R.id.four_by_four).getVisibility());
        Monitors.waitForTiles(mMonitor, 2, 0, 4);
    }

    @Test
    public void layoutBarAndSwipesSetTheMaskAndBaseChannel() {
        Monitors.office();
        mMonitor = Monitors.open(0);

        mMonitor.findViewById(R.id.two_by_two).performClick();
        // Pages hold four channels: 0x000F is channels 0 to 3, and a swipe with false moves on to
        // channels 4 to 7, which is 0x00F0.
        assertEquals(0x000F, DeviceMonitorActivity.gChannelMask);
        mMonitor.onMonitorScreenGestureSwipe(false);
        assertEquals(0x00F0, DeviceMonitorActivity.gChannelMask);
        Monitors.waitForTiles(mMonitor, 2, 4, 4);
        // Two swipes with true go back from channels 4–7 to 0–3 and then wrap to the last page,
        // 12–15, which is mask 0xF000.
        mMonitor.onMonitorScreenGestureSwipe(true);
        mMonitor.onMonitorScreenGestureSwipe(true);
        assertEquals(0xF000, DeviceMonitorActivity.gChannelMask);

        mMonitor.findViewById(R.id.fullsize).performClick();
        // Full takes the first channel of the page being shown, which is 12.
        assertEquals(12, DeviceMonitorActivity.gTargetChannel);
        mMonitor.onMonitorScreenGestureSwipe(false);
        // In Full, a swipe steps one channel, from 12 to 13, leaving the single bit 1 << 13.
        assertEquals(1 << 13, DeviceMonitorActivity.gChannelMask);
        mMonitor.findViewById(R.id.three_by_three).performClick();
        // Nine channels starting at 13 would run past channel 15, so the expected window is
        // channels 7 to 15, which is 0x01FF shifted left by 7.
        assertEquals(0x01FF << 7, DeviceMonitorActivity.gChannelMask);
    }

    @Test
    public void doubleTapShowsTheChannelInFullAndAgainGoesBack() {
        Monitors.office();
        mMonitor = Monitors.open(0);

        // This gesture on channel 3 switches to Full with only bit 3 set (0x0008); the pixel check
        // waits until that channel's colour fills the screen.
        mMonitor.onMonitorScreenGestureTap(2, 3);
        assertEquals(MonitorScreenLayout.Full, screen().getLayout());
        assertEquals(1 << 3, DeviceMonitorActivity.gChannelMask);
        Host.waitFor(() -> Monitors.capture(mMonitor).getPixel(40, 120) == Monitors.COLOURS[3]);

        // Repeating the gesture restores the layout that Full was entered from, with all sixteen
        // bits set.
        mMonitor.onMonitorScreenGestureTap(2, 3);
        assertEquals(MonitorScreenLayout.FourByFour, screen().getLayout());
        assertEquals(0xFFFF, DeviceMonitorActivity.gChannelMask);

        // a recorder that opens in Full has no layout to go back to: it stays in Full
        Monitors.closeAll();
        // Stored as the second recorder, index 1, which the test expects to open straight in Full.
        Monitors.store("Kiosk", "dvr16.example", 7000, "admin", "1234", 16, "I16A0001");
        mMonitor = Monitors.open(1);
        assertEquals(MonitorScreenLayout.Full, screen().getLayout());
        // The gesture still changes the channel shown to channel 2, while the layout stays Full.
        mMonitor.onMonitorScreenGestureTap(2, 2);
        assertEquals(MonitorScreenLayout.Full, screen().getLayout());
        Host.waitFor(() -> Monitors.capture(mMonitor).getPixel(40, 120) == Monitors.COLOURS[2]);
    }

    @Test
    public void osdTextWithLabelsOffAndTwelveHourTime() {
        // Committed before the monitor opens so the activity sees both labels off; some OSD text
        // is still expected on the first tile.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("osdChannel", false).putBoolean("osdTitle", false).commit();
        Monitors.office();
        mMonitor = Monitors.open(0);
        Monitors.waitForTiles(mMonitor, 4, 0, 16);
        assertTrue(labelPixels(Monitors.capture(mMonitor)) > 0);

        FrameInfo info = new FrameInfo();
        info.set24Time(false);
        // mTime is given as seconds into the day: 45000 is 12:30 and shows as 12 PM; 900 is 00:15
        // and shows as 12:15 AM; 47100 is 13:05 and shows as 01:05 PM.
        info.mTime = 12 * 3600 + 30 * 60;
        assertEquals("12:30:00PM", info.getDateText());
        info.mTime = 15 * 60;
        assertEquals("12:15:00AM", info.getDateText());
        info.mTime = 13 * 3600 + 5 * 60;
        assertEquals("01:05:00PM", info.getDateText());
    }

    @Test
    public void palSizedFramesFillTheirTileAndLargerAreRefused() throws Exception {
        Monitors.office();
        mMonitor = Monitors.open(0);
        Monitors.waitForTiles(mMonitor, 4, 0, 16);
        ((DeviceMonitor) ReflectionHelpers.getField(mMonitor, "mDeviceMonitor")).stop();

        VideoFrame frame = new VideoFrame();
        frame.setSize(720, 576, 720, 576);
        // Opaque green in ARGB fills all 720 × 576 pixels, so any part of the tile that the frame
        // covers shows this colour.
        Arrays.fill(frame.mPixbuf, 0, 720 * 576, 0xFF00FF00);
        FrameInfo info = new FrameInfo();
        screen().drawSurface(info, frame);
        assertEquals(0xFF00FF00, Monitors.tile(Monitors.capture(mMonitor), 4, 0));
        // A height of 600 is above the 576 that fits, and the test expects it to be refused.
        assertThrows(Exception.class, () -> new VideoFrame().setSize(720, 600, 720, 600));
    }

    @Test
    public void osdButtonDropsTheLabelsAndFullScreenHidesTheBars() {
        Monitors.office();
        mMonitor = Monitors.open(0);
        Monitors.waitForTiles(mMonitor, 4, 0, 16);
        assertTrue(labelPixels(Monitors.capture(mMonitor)) > 0);

        mMonitor.findViewById(R.id.osd).performClick();
        // The OSD change is applied asynchronously, so the test polls the captures until no text
        // pixels remain.
        Host.waitFor(() -> labelPixels(Monitors.capture(mMonitor)) == 0);

        mMonitor.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.GONE, mMonitor.findViewById(R.id.actionbar).getVisibility());
        assertEquals(View.GONE, mMonitor.findViewById(R.id.horizontalScrollView1).getVisibility());
        View frame = mMonitor.findViewById(R.id.screen_frame);
        // In full screen, a down event on the screen frame brings the action bar back.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, mMonitor.findViewById(R.id.actionbar).getVisibility());
    }

    /** Pixels of the first tile that are neither its colour nor the marker: the OSD's text. */
    private static int labelPixels(Bitmap screen) {
        // A quarter of the width and height is one tile of the 4-by-4 grid. Only the left third of
        // that tile is scanned, and every pixel not in channel 0's colour is counted.
        int w = screen.getWidth() / 4, h = screen.getHeight() / 4, count = 0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w / 3; x++)
                if (screen.getPixel(x, y) != Monitors.COLOURS[0]) count++;
        return count;
    }

    @Test
    public void recorderStripSwitchesToAnotherRecorder() {
        Monitors.office();
        Monitors.shop();
        mMonitor = Monitors.open(0);
        Monitors.waitForTiles(mMonitor, 4, 0, 16);

        DeviceThumbnailListView strip = mMonitor.findViewById(R.id.thumbnails);
        // This is one and a half 82 dp widths in pixels, which is a point inside the second
        // thumbnail when each thumbnail is 82 dp wide.
        float x = 82 * mMonitor.getResources().getDisplayMetrics().density * 1.5f;
        // Down and up share one timestamp, so the strip sees an instant tap at x.
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));

        assertEquals(1, strip.getSelectedIndex());
        // The second recorder has four channels, so switching to it gives the 2-by-2 grid and
        // hides the 4-by-4 button.
        assertEquals(MonitorScreenLayout.TwoByTwo, screen().getLayout());
        assertFalse(mMonitor.findViewById(R.id.four_by_four).getVisibility() == View.VISIBLE);
        Monitors.waitForTiles(mMonitor, 2, 0, 4);

        // filled again with fewer cells, a tap selects without the old selection
        strip.reset();
        // With a single thumbnail, x / 3 is half an 82 dp width, inside the only cell; index 0 is
        // expected even though index 1 was selected before the reset.
        strip.addThumbnail(new DeviceList(mMonitor).deviceAtIndex(0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x / 3, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x / 3, 10, 0));
        assertEquals(0, strip.getSelectedIndex());
    }
}
