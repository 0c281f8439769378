/*
 * Robolectric tests of managing the stored recorder list. Recorders are added through
 * DeviceInfoActivity, whose Done queries the recorder before saving. Editing and deleting go
 * through the list's context menu, while reordering and flag storage go through DeviceList
 * directly. Each test starts from a freshly built list screen and reads saved state through a
 * second DeviceList on the same context, so the assertions check what was stored, not only what is
 * shown. Host helpers fill the form, wait for the query and hand a finished screen back to the
 * list.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velledex.EVMobile.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding, editing, deleting and reordering recorders. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Rebuilt before every test by openList.
     */
    private DeviceListActivity mList;
    /**
     * Reads the stored list apart from the screen's adapter.
     */
    private DeviceList mDevices;

    @Before
    public void openList() {
        mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        mDevices = new DeviceList(mList);
    }

    private String rowTitle(int position) {
        ListView rows = mList.findViewById(android.R.id.list);
        // Measuring and laying out the list at 480 by 800 creates its row views. getChildAt counts
        // only visible rows, so position must be a row on screen.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return ((TextView) rows.getChildAt(position).findViewById(R.id.device_list_title)).getText().toString();
    }

    private void addAndHandBack(String name, String host, String port, String user, String password) {
        DeviceInfoActivity info = Host.add(mList, name, host, port, user, password);
        // The alert text is used as the failure message, so a refused save shows why.
        assertTrue(Host.alertMessage(), info.isFinishing());
        Host.handBack(mList, info);
    }

    @Test
    public void addSavesWhatTheRecorderReports() {
        // Only name, host, port and credentials are typed; the recorder query fills in channels,
        // serial and alarm outputs.
        addAndHandBack("Office", "dvr16.example", "7000", "admin", "1234");
        addAndHandBack("Shop", "dvr4.example", "7001", "admin", "4321");

        assertEquals(2, mDevices.count());
        Device office = mDevices.deviceAtIndex(0);
        // Host and port are stored together as host:port.
        assertEquals("dvr16.example:7000", office.mHost);
        assertEquals(16, office.mChannelCount);
        assertEquals("S16A0001", office.mSerial);
        assertEquals(4, office.mAlarmOutCount);
        Device shop = mDevices.deviceAtIndex(1);
        assertEquals(4, shop.mChannelCount);
        assertFalse(shop.mSupport.fgPushEventAlarmIn);
        // The row title is the name followed by (GCM).
        assertEquals("Office(GCM)", rowTitle(0));
    }

    @Test
    public void failedQueryAlertsByStatusAndSavesNothing() {
        // A wrong password keeps the screen open with the authentication alert, so the same screen
        // is refilled and resubmitted below.
        DeviceInfoActivity info = Host.add(mList, "Office", "dvr16.example", "7000", "admin", "wrong");
        assertEquals(info.getString(R.string.str_authentication_error), Host.alertMessage());
        assertFalse(info.isFinishing());

        Host.fill(info, "Office", "nowhere.example", "7000", "admin", "1234");
        Host.done(info);
        assertEquals(info.getString(R.string.str_access_failed), Host.alertMessage());

        Host.fill(info, "Busy", "busy.example", "7003", "admin", "1234");
        Host.done(info);
        assertEquals(info.getString(R.string.str_exeed_connection_limit), Host.alertMessage());
        // None of the three failed queries saved a recorder.
        assertEquals(0, mDevices.count());
    }

    @Test
    public void emptyFieldsAlertBeforeAnyQuery() {
        // Menu item 1 opens the add screen.
        shadowOf(mList).clickMenuItem(1);
        DeviceInfoActivity info = Host.next(mList);
        // Each row blanks one field and gives the alert expected; an empty host and an empty port
        // both give the empty-host message.
        String[][] cases = {
            { "", "dvr16.example", "7000", "admin", "1234", info.getString(R.string.str_empty_device_name) },
            { "Office", "", "7000", "admin", "1234", info.getString(R.string.str_empty_host) },
            { "Office", "dvr16.example", "", "admin", "1234", info.getString(R.string.str_empty_host) },
            { "Office", "dvr16.example", "7000", "", "1234", info.getString(R.string.str_empty_username) },
            { "Office", "dvr16.example", "7000", "admin", "", info.getString(R.string.str_empty_password) },
        };
        for (String[] c : cases) {
            Host.fill(info, c[0], c[1], c[2], c[3], c[4]);
            // Clicked directly rather than through Host.done, because these alerts come before any
            // query.
            info.findViewById(R.id.done).performClick();
            assertEquals(c[5], Host.alertMessage());
        }
        assertEquals(0, mDevices.count());
    }

    @Test
    public void editUpdatesTheStoredRecorder() {
        addAndHandBack("Office", "dvr16.example", "7000", "admin", "1234");
        // Context item 1 on row 0 opens the edit screen filled in from the stored recorder.
        Host.contextItem(mList, 1, 0);
        DeviceInfoActivity info = Host.next(mList);
        EditText name = info.findViewById(R.id.device_info_name);
        assertEquals("Office", name.getText().toString());
        assertEquals("7000", ((EditText) info.findViewById(R.id.device_info_port)).getText().toString());
        name.setText("Head office");
        Host.done(info);
        Host.handBack(mList, info);

        // Editing replaces the stored entry rather than adding a second one.
        assertEquals(1, mDevices.count());
        assertEquals("Head office(GCM)", rowTitle(0));
    }

    @Test
    public void deleteRemovesOnlyOnConfirm() {
        addAndHandBack("Office", "dvr16.example", "7000", "admin", "1234");
        // Context item 2 asks for confirmation, and the negative button must leave the recorder
        // stored.
        Host.contextItem(mList, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(1, mDevices.count());

        Host.contextItem(mList, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, mDevices.count());
    }

    @Test
    public void frontEndRecorderSavesThePickedUnit() {
        // This address answers with a list of units rather than one recorder, so a chooser dialog
        // appears.
        DeviceInfoActivity info = Host.add(mList, "Fleet", "frontend.example", "8080", "admin", "bus");
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose the Device", shadowOf(choose).getTitle().toString());
        // Each item reads serial, a comma, then name.
        assertEquals("BUS202,Bus 202", shadowOf(choose).getItems()[1].toString());
        shadowOf(choose).clickOnItem(1);
        // Picking a unit goes on with the save, so the add screen finishes without another Done.
        Host.waitFor(info::isFinishing);

        Device unit = mDevices.deviceAtIndex(0);
        // The saved serial and channel count are those of the picked unit.
        assertEquals("BUS202", unit.mSerial);
        assertEquals(8, unit.mChannelCount);
    }

    @Test
    public void changeRankMovesTheRecorderToTheTarget() {
        // Inserted in order, so A, B and C sit at indexes 0, 1 and 2.
        for (String name : new String[] { "A", "B", "C" }) {
            Device device = new Device();
            device.mName = name;
            mDevices.insertDevice(device);
        }
        // Moving index 2 to 0 shifts the others down, so A, B, C becomes C, A, B.
        assertTrue(mDevices.changeRank(2, 0));
        assertEquals("C", mDevices.deviceAtIndex(0).mName);
        assertEquals("A", mDevices.deviceAtIndex(1).mName);
        assertEquals("B", mDevices.deviceAtIndex(2).mName);

        // Moving index 0 back to 2 gives A, B, C again, with C last.
        assertTrue(mDevices.changeRank(0, 2));
        assertEquals("A", mDevices.deviceAtIndex(0).mName);
        assertEquals("C", mDevices.deviceAtIndex(2).mName);
    }

    @Test
    public void privilegeSupportAndNoticeBitsRoundTrip() {
        // Some flags are cleared and one is set before the insert. The read-back must keep those
        // values and leave the untouched flags at their defaults, which shows that each flag is
        // stored on its own.
        Device device = new Device();
        device.mName = "Bits";
        device.mSerial = "S1";
        device.mPrivilege.fgPTZ = false;
        device.mPrivilege.fgScheduleStop = false;
        device.mSupport.fgPeerSDK = false;
        device.mSupport.fgPushEventSystem = true;
        device.mUserNoti.fgNewFeature_More = false;
        mDevices.insertDevice(device);

        Device read = mDevices.deviceAtIndex(0);
        assertFalse(read.mPrivilege.fgPTZ);
        assertFalse(read.mPrivilege.fgScheduleStop);
        assertTrue(read.mPrivilege.fgMenu && read.mPrivilege.fgPushNoti);
        assertFalse(read.mSupport.fgPeerSDK);
        assertTrue(read.mSupport.fgPushNoti && read.mSupport.fgPushEventSystem);
        assertFalse(read.mSupport.fgPushEventMotion);
        assertTrue(read.mUserNoti.fgNewFeaturePushService);
        assertFalse(read.mUserNoti.fgNewFeature_More);
    }
}
