/*
 * Drives the virtual-recorder screens through Robolectric. Each test stores two recorders, builds
 * the device list, and builds a virtual recorder by switching slots on and picking a recorder and
 * channel in two dialogs. It then checks the saved rows, the edit screen, the live view's tiles or
 * the toasts shown on rejection. The helpers share mList, so a new builder comes from newVirtual
 * before setSlot and done act on it, and saveLobby hands the finished builder's result back to the
 * list as Android would. After each test, every live view that was opened is destroyed.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.DeviceMonitor;
import com.branotro.MobileCMSLib.DeviceMonitorActivity;
import com.branotro.MobileCMSLib.MobileCMSLib;
import com.branotro.MobileCMSLib.R;
import com.velledex.EVMobile.Host;
import com.velledex.EVMobile.Monitors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A virtual recorder built from channels of stored recorders, saved and shown together. */
@RunWith(RobolectricTestRunner.class)
public class VirtualRecorderTest {
    /**
     * The device list each test starts from, built in setup after both recorders are stored;
     * Office is item 0 and Shop item 1 in the device dialog.
     */
    private DeviceListActivity mList;
    /**
     * Live view opened only by the tests that check tiles or monitors.
     */
    private DeviceMonitorActivity mMonitor;

    @Before
    public void proEditionWithTwoRecorders() {
        // The edition flag and both stored recorders are set before the list activity is built, so
        // the list starts from them.
        MobileCMSLib.gLiteVersion = MobileCMSLib.PRO_VERSION;
        Monitors.office();
        Monitors.shop();
        mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    @After
    public void close() {
        // Destroys every live view opened during the test so its monitors stop before the next
        // test begins.
        Monitors.closeAll();
    }

    private static ListView slots(VirtualDeviceInfoActivity build) {
        // The slot list must be measured and laid out before getChildAt returns row views, since
        // an unlaid ListView has no children; the 4000-pixel height lets slot 2 and later rows get
        // views too.
        ListView slots = build.findViewById(R.id.virtual_device_info_list);
        slots.measure(0, 0);
        slots.layout(0, 0, 480, 4000);
        return slots;
    }

    /** Switches slot on and picks the recorder and channel in the two dialogs. */
    private static void setSlot(VirtualDeviceInfoActivity build, int slot, int recorder, int channel) {
        // Tapping an empty slot's add-or-remove button opens the device dialog, in which recorder
        // is the item index.
        slots(build).getChildAt(slot).findViewById(R.id.view_virtual_device_info_item_add_or_remove).performClick();
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose the Device", shadowOf(devices).getTitle().toString());
        shadowOf(devices).clickOnItem(recorder);
        // A negative channel stops after the device dialog, for a pick that is refused and so
        // opens no channel dialog.
        if (channel < 0) return;
        AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose the Channel", shadowOf(channels).getTitle().toString());
        shadowOf(channels).clickOnItem(channel);
    }

    private VirtualDeviceInfoActivity newVirtual() {
        // Options menu item 2 on the list starts the builder screen, which next then creates.
        shadowOf(mList).clickMenuItem(2);
        return Host.next(mList);
    }

    private void done(VirtualDeviceInfoActivity build) {
        build.findViewById(R.id.virtual_device_info_done).performClick();
        // Advances the main looper by one second so work posted or delayed after Done runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Takes flat triples of slot, recorder item and channel item: (0,0,1, 1,1,0) puts Office's
     * item 1 in slot 0 and Shop's item 0 in slot 1.
     */
    private void saveLobby(int... slotRecorderChannel) {
        VirtualDeviceInfoActivity build = newVirtual();
        ((EditText) build.findViewById(R.id.viritual_device_info_list_title)).setText("Lobby");
        for (int i = 0; i < slotRecorderChannel.length; i += 3)
            setSlot(build, slotRecorderChannel[i], slotRecorderChannel[i + 1], slotRecorderChannel[i + 2]);
        done(build);
        // Only a save that passes validation finishes the screen, so a refused save fails here.
        assertTrue(build.isFinishing());
        Host.handBack(mList, build);
    }

    @Test
    public void buildSaveAndViewTheVirtualRecorder() {
        saveLobby(0, 0, 1, 1, 1, 0);

        ListView rows = mList.findViewById(android.R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("Lobby(virtual)", ((TextView) rows.getChildAt(2).findViewById(R.id.device_list_title)).getText().toString());

        // Context item 1 on row 2 reopens the saved virtual recorder; channel item 1 is shown as
        // CH 2, so labels count from one, and an unused slot shows an empty device title.
        Host.contextItem(mList, 1, 2);
        VirtualDeviceInfoActivity edit = Host.next(mList);
        ListView slots = slots(edit);
        assertEquals("Office", ((TextView) slots.getChildAt(0).findViewById(R.id.virtual_device_info_item_title_device)).getText().toString());
        assertEquals("CH 2", ((TextView) slots.getChildAt(0).findViewById(R.id.virtual_device_info_item_title_channel)).getText().toString());
        assertEquals("Shop", ((TextView) slots.getChildAt(1).findViewById(R.id.virtual_device_info_item_title_device)).getText().toString());
        assertEquals("", ((TextView) slots.getChildAt(2).findViewById(R.id.virtual_device_info_item_title_device)).getText().toString());
        edit.finish();

        // Row 2 is the virtual recorder; tile 0 must show Office's channel 1 colour and tile 1
        // Shop's channel 0 colour, so slot order sets tile order in a 4 by 4 grid.
        mMonitor = Monitors.open(2);
        Monitors.waitForTiles(mMonitor, 4, 0, 0);
        Host.waitFor(() -> Monitors.tile(Monitors.capture(mMonitor), 4, 0) == Monitors.COLOURS[1]
                && Monitors.tile(Monitors.capture(mMonitor), 4, 1) == Monitors.COLOURS[0]);
        // Search, PTZ and control are hidden in this virtual recorder's live view.
        assertEquals(View.GONE, mMonitor.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, mMonitor.findViewById(R.id.ptz).getVisibility());
        assertEquals(View.GONE, mMonitor.findViewById(R.id.control).getVisibility());

        // Context item 2 on row 2, confirmed with the positive button, deletes it, leaving the two
        // recorders, and the slot lookup then reports element ID -1.
        Host.contextItem(mList, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(2, new DeviceList(mList).count());
        assertEquals(-1, new DeviceList(mList).virtualDeviceAtIndex(3, 0).mVirtualDeviceElementID);
    }

    @Test
    public void noSlotEmptyNameOrVirtualSourceSaveNothing() {
        // This first Lobby becomes item 2 in the device dialog of the next builder.
        saveLobby(0, 0, 0);
        VirtualDeviceInfoActivity build = newVirtual();
        ((EditText) build.findViewById(R.id.viritual_device_info_list_title)).setText("Hall");
        // Picking the virtual recorder as a source is refused with the not-valid toast, and no
        // channel dialog opens.
        setSlot(build, 0, 2, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(build.getString(R.string.str_virtual_device_is_not_valid), ShadowToast.getTextOfLatestToast());
        // Done with no slot switched on shows the no-channel toast.
        done(build);
        assertEquals(build.getString(R.string.str_no_more_virtual_device_ch), ShadowToast.getTextOfLatestToast());

        setSlot(build, 0, 0, 0);
        ((EditText) build.findViewById(R.id.viritual_device_info_list_title)).setText("");
        // With a slot set but the name emptied, Done shows the empty-name toast; only Lobby was
        // saved, so the count is 2 recorders plus 1.
        done(build);
        assertEquals(build.getString(R.string.str_virtual_device_name_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(3, new DeviceList(mList).count());
    }

    @Test
    public void twoSlotsOfOneRecorderMergeIntoOneMonitor() {
        // Slots 0 and 2 both take Office channels (1 and 5), and slot 1 takes Shop channel 0.
        saveLobby(0, 0, 1, 1, 1, 0, 2, 0, 5);
        mMonitor = Monitors.open(2);
        Host.waitFor(() -> Monitors.tile(Monitors.capture(mMonitor), 4, 2) == Monitors.COLOURS[5]);

        // Monitors are kept in order of first use: Office's maps its channel 1 to slot 0 and
        // channel 5 to slot 2, Shop's maps channel 0 to slot 1, and the third maps none of its 16
        // channels and never starts.
        DeviceMonitor[] monitors = ReflectionHelpers.getField(mMonitor, "mVirtualDeviceMonitorList");
        assertEquals(0, monitors[0].mVirtualLayoutChannel[1]);
        assertEquals(2, monitors[0].mVirtualLayoutChannel[5]);
        assertEquals(1, monitors[1].mVirtualLayoutChannel[0]);
        for (int channel = 0; channel < 16; channel++)
            assertEquals(-1, monitors[2].mVirtualLayoutChannel[channel]);
        assertTrue(monitors[0].isRunning() && monitors[1].isRunning() && !monitors[2].isRunning());

        // leaving terminates every slot's monitor, the stopped and the never started too
        Monitors.closeAll();
        DeviceMonitor[] left = ReflectionHelpers.getField(mMonitor, "mVirtualDeviceMonitorList");
        for (DeviceMonitor monitor : left)
            assertNull(monitor);
    }

    @Test
    public void savingAgainUpdatesTheSlotsInsteadOfAddingRows() {
        saveLobby(0, 0, 1, 1, 1, 0);
        DeviceList devices = new DeviceList(mList);
        // The virtual recorder's device id, taken from row 2, keys its slot rows.
        int vdid = devices.deviceAtIndex(2).mDevid;
        int firstRow = devices.virtualDeviceAtIndex(vdid, 0).mVirtualDeviceElementID;

        Host.contextItem(mList, 1, 2);
        VirtualDeviceInfoActivity edit = Host.next(mList);
        // Tapping add-or-remove on a set slot switches it off without a dialog.
        slots(edit).getChildAt(1).findViewById(R.id.view_virtual_device_info_item_add_or_remove).performClick();
        done(edit);

        // Saving again adds no row at index 16, slot 0 keeps its element ID and still refers to
        // Office, and the removed slot 1 refers to no device (-1).
        assertEquals(-1, devices.virtualDeviceAtIndex(vdid, 16).mVirtualDeviceElementID);
        assertEquals(firstRow, devices.virtualDeviceAtIndex(vdid, 0).mVirtualDeviceElementID);
        assertEquals(-1, devices.virtualDeviceAtIndex(vdid, 1).mRefDeviceID);
        assertEquals(devices.deviceAtIndex(0).mDevid, devices.virtualDeviceAtIndex(vdid, 0).mRefDeviceID);
    }
}
