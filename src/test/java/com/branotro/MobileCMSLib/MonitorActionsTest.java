/*
 * Robolectric tests cover the live view's action buttons. PTZ and pinch zoom are judged by where a
 * white marker sits in screen captures; capture is checked as a JPEG plus the share chooser; the
 * share popup's targets are checked; listening is shown to feed audio only in Full; and two-way
 * talk is checked through entries the Recorders helper logs for the recorder. The @Before hook
 * gives every MediaPlayer source a 150 ms duration so ShadowMediaPlayer can prepare it, and
 * Monitors.closeAll runs after each test. The helpers build on one another: full opens a channel
 * full-screen with the OSD off, hold presses and ends a PTZ button, marker measures the white
 * pixels, and markerSettled polls marker until two readings 300 ms apart agree, so positions are
 * compared only once movement has stopped.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velledex.EVMobile.Host;
import com.velledex.EVMobile.Monitors;
import com.velledex.EVMobile.Recorders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** PTZ, capture and share, listen and talk in the live view. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActionsTest {
    /**
     * Assigned by each test or by full; the helpers and captures all read it.
     */
    private DeviceMonitorActivity mMonitor;

    @Before
    public void shutterSound() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    @After
    public void close() {
        Monitors.closeAll();
    }

    private static void touch(View view, int action) {
        // Down time and event time are the same instant, and the point (1, 1) lies inside any view
        // that has a size.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** Holds a PTZ button for a moment, then releases it (end UP) or loses the gesture (CANCEL). */
    private void hold(int button, int end) {
        View view = mMonitor.findViewById(button);
        touch(view, MotionEvent.ACTION_DOWN);
        // Runs the main-thread work that the down event posted before real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the start command's thread reaches the recorder in real time before the stop is sent
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // end is ACTION_UP for a release or ACTION_CANCEL for a lost gesture; the PTZ test expects
        // the camera to stop on either.
        touch(view, end);
        // Lets the stop's main-thread work run before the marker is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens Office's live view, stored with serial, with the OSD off and double taps channel into Full. */
    private void full(int channel, String serial) {
        Monitors.store("Office", "dvr16.example", 7000, "admin", "1234", 16, serial);
        mMonitor = Monitors.open(0);
        // The OSD is switched off first so its text is not part of the captures read by marker and
        // by the pixel check.
        mMonitor.findViewById(R.id.osd).performClick();
        mMonitor.onMonitorScreenGestureTap(2, channel);
        // Polls until the channel's colour shows at (20, 120), which is the sign that Full is
        // showing this channel.
        Host.waitFor(() -> Monitors.capture(mMonitor).getPixel(20, 120) == Monitors.COLOURS[channel]);
    }

    /** The marker's size and the x of its centre in a Full capture, with the OSD off. */
    private int[] marker() {
        Bitmap screen = Monitors.capture(mMonitor);
        // With no white pixel the result is {Integer.MIN_VALUE, 1073741823}, since -1 -
        // Integer.MAX_VALUE is exactly MIN_VALUE; the tests read it only after full has waited for
        // the channel.
        int minX = Integer.MAX_VALUE, maxX = -1;
        for (int y = 0; y < screen.getHeight(); y++)
            for (int x = 0; x < screen.getWidth(); x++)
                if (screen.getPixel(x, y) == 0xFFFFFFFF) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
        // Width and centre come from the outermost white columns, whichever rows they are on:
        // white from x = 100 to x = 140 gives {40, 120}.
        return new int[] { maxX - minX, (minX + maxX) / 2 };
    }

    private int[] markerSettled() {
        // A one-slot holder lets the lambda keep the previous reading between polls.
        int[][] last = { marker() };
        Host.waitFor(() -> {
            try {
                // A real-time pause, so the picture drawn by other threads can change between two
                // readings.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            int[] now = marker();
            boolean same = now[0] == last[0][0] && now[1] == last[0][1];
            last[0] = now;
            return same;
        });
        // The settled reading, which equals the one before it.
        return last[0];
    }

    @Test
    public void ptzInFullMovesAndZoomsTheCamera() {
        full(5, "");
        mMonitor.findViewById(R.id.ptz).performClick();
        assertEquals(View.VISIBLE, mMonitor.findViewById(R.id.ptzcontrol).getVisibility());

        int[] before = markerSettled();
        // Cancelling instead of releasing checks that losing the gesture also stops the pan.
        hold(R.id.right, MotionEvent.ACTION_CANCEL);
        int[] moved = markerSettled();
        // The marker has moved right on the screen.
        assertTrue(moved[1] > before[1]);
        // the camera stopped on the cancel, short of the picture's edge
        assertTrue(moved[1] + moved[0] / 2 < Monitors.capture(mMonitor).getWidth() - 10);
        hold(R.id.zoomin, MotionEvent.ACTION_UP);
        int[] zoomed = markerSettled();
        // A wider marker means the camera zoomed in.
        assertTrue(zoomed[0] > moved[0]);
    }

    @Test
    public void pinchInFullZoomsThePictureAndADragMovesIt() {
        full(3, "S16A0001");
        int[] whole = markerSettled();
        for (int step = 0; step < 3; step++)
            mMonitor.onMonitorScreenScale(true);
        int[] zoomed = markerSettled();
        assertEquals(whole[0] * 1.3, zoomed[0], 2);

        // A drag to the right moves the zoom centre left, so the marker goes right on the screen.
        long now = SystemClock.uptimeMillis();
        // Two MOVE events 50 pixels apart on the same row form a rightward drag, with no DOWN
        // event sent.
        for (int x : new int[] { 100, 150 })
            mMonitor.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 100, 0));
        assertTrue(markerSettled()[1] > zoomed[1]);
    }

    @Test
    public void ptzButtonDoesNothingOutsideFullAndIsHiddenForCustomMode30() {
        Monitors.office();
        mMonitor = Monitors.open(0);
        mMonitor.findViewById(R.id.ptz).performClick();
        // Outside Full, the PTZ click leaves the controls hidden.
        assertEquals(View.GONE, mMonitor.findViewById(R.id.ptzcontrol).getVisibility());
        Monitors.closeAll();

        Monitors.store("Depot", "dvr8.example", 7002, "admin", "8888", 8, "S08C0003");
        // The closed monitor serves only as a context for reading and updating the stored devices.
        DeviceList devices = new DeviceList(mMonitor);
        Device depot = devices.deviceAtIndex(1);
        depot.mCustomMode = 30;
        // Saved before index 1 is opened, so the monitor reads custom mode 30 when it starts.
        devices.updateDevice(depot);
        mMonitor = Monitors.open(1);
        assertEquals(View.GONE, mMonitor.findViewById(R.id.ptz).getVisibility());
    }

    @Test
    public void captureSavesTheViewAsJpegAndOffersToShare() {
        Monitors.shop();
        mMonitor = Monitors.open(0);
        Monitors.waitForTiles(mMonitor, 2, 0, 4);
        mMonitor.findViewById(R.id.osd).performClick();
        // Waits until the OSD text is gone from the top-left corner, so the saved image is taken
        // without it.
        Host.waitFor(() -> Monitors.capture(mMonitor).getPixel(5, 5) == Monitors.COLOURS[0]);

        mMonitor.findViewById(R.id.capture).performClick();

        String toast = ShadowToast.getTextOfLatestToast();
        // Either folder prefix is accepted; the check reads only the start of the toast.
        assertTrue(toast, toast.startsWith("DVR Capture/MobileCMS__") || toast.startsWith("DVR Capture/EVMobile__"));
        Intent chooser = shadowOf(mMonitor).getNextStartedActivityForResult().intent;
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A filter for ACTION_SEND with type image/jpeg must match the intent, which confirms the
        // JPEG MIME type; match returns a negative code on a mismatch.
        assertTrue(IntentFilter.create(Intent.ACTION_SEND, "image/jpeg").match(null, send, false, "share") >= 0);
        File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        assertNotNull(saved);
        // JPEG is lossy, so colours are compared with a tolerance rather than exactly.
        assertClose(Monitors.COLOURS[0], Monitors.tile(saved, 2, 0));
        assertClose(Monitors.COLOURS[3], Monitors.tile(saved, 2, 3));
    }

    private static void assertClose(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha, allowing
        // each to differ by up to 11: expected 0xFF3366CC against actual 0xFF3A60C5 differs by 7,
        // 6 and 7, so it passes.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 12);
    }

    @Test
    public void sharePopupSendsTheImageAndCancelReturnsOne() {
        Intent intent = new Intent().putExtra("ImagePath", "file:///sdcard/DVR%20Capture/a.jpg");
        // A fresh popup is built for each button so every click starts from an unfinished
        // activity.
        ShareCapturePopup popup = Robolectric.buildActivity(ShareCapturePopup.class, intent).setup().get();
        popup.findViewById(R.id.share_email).performClick();
        Intent send = shadowOf(popup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///sdcard/DVR%20Capture/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(popup.isFinishing());

        popup = Robolectric.buildActivity(ShareCapturePopup.class, intent).setup().get();
        popup.findViewById(R.id.share_cacaotalk).performClick();
        // This button targets one messaging app by its package name.
        assertEquals("com.kakao.talk", shadowOf(popup).getNextStartedActivity().getPackage());

        popup = Robolectric.buildActivity(ShareCapturePopup.class, intent).setup().get();
        popup.findViewById(R.id.share_message).performClick();
        Intent message = shadowOf(popup).getNextStartedActivity();
        // The message button sends with a generic image type.
        assertTrue(IntentFilter.create(Intent.ACTION_SEND, "image/*").match(null, message, false, "share") >= 0);

        popup = Robolectric.buildActivity(ShareCapturePopup.class, intent).setup().get();
        popup.findViewById(R.id.share_cancel).performClick();
        // Cancel ends with result code 1.
        assertEquals(1, shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void listenPlaysAudioOnlyInFull() {
        Monitors.office();
        mMonitor = Monitors.open(0);
        AtomicInteger samples = new AtomicInteger();
        // Swapped in before frames arrive so every sample the monitor feeds is counted; the
        // AtomicInteger lets the polling lambda see updates made from any thread.
        ReflectionHelpers.setField(mMonitor, "mAudioStreamer", new AudioStreamer() {
            @Override
            public void feedPackets(short[] buffer) {
                samples.addAndGet(buffer.length);
            }
        });
        Monitors.waitForTiles(mMonitor, 4, 0, 16);
        // No samples are fed while the 4-by-4 grid is shown.
        assertEquals(0, samples.get());

        mMonitor.onMonitorScreenGestureTap(2, 0);
        Host.waitFor(() -> samples.get() > 0);
    }

    @Test
    public void talkPushesMicrophoneSamplesToTheRecorder() throws Exception {
        Monitors.office();
        mMonitor = Monitors.open(0);
        View talk = mMonitor.findViewById(R.id.btn_2wayaudio);
        // Support for talk is learned asynchronously, so the test waits for the button to be shown
        // and enabled.
        Host.waitFor(() -> talk.getVisibility() == View.VISIBLE && talk.isEnabled());
        // Entries may already exist from earlier talks to the same recorder, so only growth from
        // this count is checked.
        int before = Recorders.logged("dvr16.example:7000", "talk samples").size();

        touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(mMonitor.getString(R.string.str_talk), ShadowToast.getTextOfLatestToast());
        // Gives the microphone real time to produce samples before the release.
        Thread.sleep(300);
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals(mMonitor.getString(R.string.str_stop), ShadowToast.getTextOfLatestToast());
        List<Long> counted = Recorders.logged("dvr16.example:7000", "talk samples");
        assertEquals(before + 1, counted.size());
        // The new entry must exceed the one before it, or exceed zero when it is the first.
        assertTrue(counted.get(before) > (before == 0 ? 0 : counted.get(before - 1)));

        // leaving while talking ends the talk too
        touch(talk, MotionEvent.ACTION_DOWN);
        Thread.sleep(300);
        Monitors.closeAll();
        // Closing during a talk clears the talk field and logs one more entry.
        assertNull(ReflectionHelpers.getField(mMonitor, "mTwoWayAudio"));
        assertEquals(before + 2, Recorders.logged("dvr16.example:7000", "talk samples").size());
    }

    @Test
    public void talkButtonStaysHiddenWithoutSupport() throws Exception {
        Monitors.shop();
        mMonitor = Monitors.open(0);
        // Real time plus an idle gives any asynchronous support check time to finish before the
        // hidden state is checked.
        Thread.sleep(1500);
        Host.idle();
        assertEquals(View.GONE, mMonitor.findViewById(R.id.btn_2wayaudio).getVisibility());
        assertFalse(mMonitor.findViewById(R.id.btn_2wayaudio).isEnabled());
    }
}
