/*
 * Robolectric tests of the recorder control screen. Each test opens DeviceControlActivity for a
 * stored recorder index and taps the record, schedule or alarm dial. It then checks the dial
 * picture, the toast and, through a separate DeviceClient, the recorder's own state. Dial taps are
 * handled on the activity's worker looper, so the helpers idle that looper and then the main one
 * before reading results. A failed first read must show an alert and keep the screen open until OK
 * is tapped.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.velledex.EVMobile.Host;
import com.velledex.EVMobile.Monitors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching record, schedule and alarm output of a recorder. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    /**
     * Opens the screen for a stored recorder and waits until the first read is over. That is when
     * the screen is finishing, or when the alert no longer shows the trying-to-access message;
     * having no alert at all also ends the wait.
     */
    private static DeviceControlActivity open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class).putExtra("DeviceIndex", index);
        DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
        String trying = control.getString(R.string.str_try_to_access);
        Host.waitFor(() -> control.isFinishing() || !trying.equals(Host.alertMessage()));
        return control;
    }

    /** Whether the dial shows on: the on picture is green. */
    private static boolean on(DeviceControlActivity control, int dial) {
        Bitmap bitmap = ((BitmapDrawable) control.findViewById(dial).getBackground()).getBitmap();
        // Samples one pixel of the dial's background bitmap, centred across and four rows from the
        // top, and compares it with the opaque green of the on picture.
        return bitmap.getPixel(bitmap.getWidth() / 2, 4) == 0xFF2E7D32;
    }

    /** Taps a dial; the recorder is asked on the worker thread, and the dial redrawn after. */
    private static void tap(DeviceControlActivity control, int dial) {
        // Cleared first so that a toast from an earlier tap cannot be read as this tap's result.
        ShadowToast.reset();
        control.findViewById(dial).performClick();
        // Runs the queued recorder request on the worker thread; Host.idle then lets the main
        // thread apply the answer to the dial.
        shadowOf(control.mWorker.getLooper()).idle();
        Host.idle();
    }

    /**
     * Reads the record state straight from the recorder with a client of its own, apart from any
     * screen. initialize, setDevice, the query and terminate run in that order.
     */
    private static boolean recordOn(Device device) {
        DeviceClient client = new DeviceClient();
        client.initialize();
        client.setDevice(device);
        ControlStatus status = new ControlStatus();
        client.getControlStatus(status);
        client.terminate();
        return status.mRecordOn;
    }

    @Test
    public void dialsSwitchTheRecorderAndItKeepsTheState() {
        // The recorder's state before the screen opens; the dial must start out matching it.
        Device office = Monitors.office();
        boolean wasOn = recordOn(office);
        DeviceControlActivity control = open(0);
        assertEquals(wasOn, on(control, R.id.record));

        // Right after the click the dial still shows the old state, because nothing reaches the
        // recorder until the worker looper runs.
        control.findViewById(R.id.record).performClick();
        assertEquals(wasOn, on(control, R.id.record));
        shadowOf(control.mWorker.getLooper()).idle();
        Host.idle();
        assertEquals(!wasOn, on(control, R.id.record));
        assertNull(ShadowToast.getTextOfLatestToast());
        control.finish();

        // Reopening reads the state back from the recorder, so the flipped value must have stuck
        // there, as the direct query below also checks.
        control = open(0);
        assertEquals(!wasOn, on(control, R.id.record));
        assertEquals(!wasOn, recordOn(office));
        boolean alarm = on(control, R.id.alarm);
        tap(control, R.id.alarm);
        assertEquals(!alarm, on(control, R.id.alarm));
    }

    @Test
    public void alreadySoIsQuietAndOtherFailuresToast() {
        Monitors.store("Depot", "dvr8.example", 7002, "admin", "8888", 8, "S08C0003");
        Monitors.shop();
        DeviceControlActivity control = open(0);
        // On this recorder a schedule tap is expected to give the not-supported toast.
        tap(control, R.id.schedule);
        assertEquals(control.getString(R.string.str_not_support), ShadowToast.getTextOfLatestToast());

        boolean recording = on(control, R.id.record);
        // A second client flips recording without the screen knowing. The screen's next tap then
        // asks for the state the recorder is already in, which must raise no toast and leave the
        // dial as it was.
        DeviceClient other = new DeviceClient();
        other.initialize();
        other.setDevice(new DeviceList(control).deviceAtIndex(0));
        if (recording) other.stopRecord();
        else other.startRecord();
        other.terminate();
        tap(control, R.id.record);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(recording, on(control, R.id.record));

        // The second stored recorder refuses the switch, which must give the control-failed toast.
        DeviceControlActivity shop = open(1);
        tap(shop, R.id.record);
        assertEquals(shop.getString(R.string.str_control_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAlarmOutputToastsAndSendsNothing() {
        Monitors.shop();
        DeviceControlActivity control = open(0);
        // Tapping alarm here gives the cannot-be-controlled toast, and the dial stays off.
        tap(control, R.id.alarm);
        assertEquals(control.getString(R.string.str_alarm_out_can_not_be_controlled), ShadowToast.getTextOfLatestToast());
        assertTrue(!on(control, R.id.alarm));
    }

    /** The alert shows and the screen stays until the alert's OK is tapped. */
    private static void alertsThenCloses(int index, int message) {
        DeviceControlActivity control = open(index);
        assertEquals(control.getString(message), Host.alertMessage());
        assertFalse(control.isFinishing());
        // Tapping the alert's OK is what finishes the screen; Host.idle runs the posted work
        // before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(control.isFinishing());
    }

    @Test
    public void failedFirstReadAlertsAndCloses() {
        // Stored in this order, so indexes 0, 1 and 2 give the connection-limit, bad-password and
        // unreachable cases.
        Monitors.store("Busy", "busy.example", 7003, "admin", "1234", 1, "S01D0004");
        Monitors.store("Office", "dvr16.example", 7000, "admin", "bad", 16, "S16A0001");
        Monitors.store("Gone", "gone.example", 7000, "admin", "1234", 4, "S0");
        alertsThenCloses(0, R.string.str_exeed_connection_limit);
        alertsThenCloses(1, R.string.str_authentication_error);
        alertsThenCloses(2, R.string.str_access_failed);

        // left before the failed query answers: no alert
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class).putExtra("DeviceIndex", 2);
        // The screen is only created, then finished and driven through to destroy before the
        // pending query answers; the late answer must not raise an alert on the closed screen.
        ActivityController<DeviceControlActivity> left = Robolectric.buildActivity(DeviceControlActivity.class, intent).create();
        left.get().finish();
        left.start().resume().pause().stop().destroy();
        Host.idle();
        assertNull(Host.alertMessage());
    }
}
