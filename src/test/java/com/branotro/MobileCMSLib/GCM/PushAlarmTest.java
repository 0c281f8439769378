/*
 * Robolectric tests of push alarm entries. Entries are read from and written to the recorder
 * through DeviceClient, edited on GCMItemEditActivity with checkbox dialogs and time pickers, and
 * listed on GCMItemListActivity. Incoming push broadcasts must turn into notifications. The list
 * screen reaches the entries through context item 10 and a confirm dialog, after checking both the
 * phone's ID in GCM.gGCMDeviceID and the recorder's push support. Helpers first put the recorder
 * into a known state with a client of their own, then drive the screens and wait for the entries
 * the recorder returns.
 */
package com.branotro.MobileCMSLib.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceClient;
import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.R;
import com.velledex.EVMobile.EVMobile;
import com.velledex.EVMobile.Host;
import com.velledex.EVMobile.Monitors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Push alarm entries on the recorder, registration and incoming push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {

    /** Stores the 16-channel recorder as adding it does: it reports every push event. */
    private static Device office() {
        Monitors.office();
        // Reads back the recorder just stored, marks every push event kind and 16 alarm inputs,
        // then saves it again.
        com.branotro.MobileCMSLib.DeviceList devices = new com.branotro.MobileCMSLib.DeviceList(RuntimeEnvironment.getApplication());
        Device office = devices.deviceAtIndex(0);
        office.mSupport.fgPushEventMotion = office.mSupport.fgPushEventVLoss = true;
        office.mSupport.fgPushEventAlarmIn = office.mSupport.fgPushEventSystem = true;
        office.mAlarmInCount = 16;
        devices.updateDevice(office);
        return office;
    }

    /** Leaves the recorder with no push entries. */
    private static void clearEntries(Device device) {
        DeviceClient client = new DeviceClient();
        client.initialize();
        client.setDevice(device);
        // Writing an empty list leaves the recorder with no entries, so a test starts from zero.
        client.setGCMInfo(new ArrayList<GCMInfo>());
        client.terminate();
    }

    /** Long press → "GCM edit list" → Confirm, then waits for the recorder's entries. */
    private static GCMItemListActivity openEntries(DeviceListActivity list, int count) {
        // Context item 10 on row 0 asks for confirmation before the entries screen opens.
        Host.contextItem(list, 10, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        GCMItemListActivity entries = Host.next(list);
        ListView view = entries.findViewById(R.id.gcmitem_list_view);
        // The entries arrive from the recorder later, so this waits until the adapter holds the
        // expected count.
        Host.waitFor(() -> view.getAdapter().getCount() == count);
        return entries;
    }

    private static void check(Dialog dialog, int... boxes) {
        // All 18 boxes are unchecked first, so only the listed ones end up checked, whatever the
        // dialog showed.
        for (int i = 0; i < 18; i++) ((CheckBox) dialog.findViewById(boxId(i))).setChecked(false);
        for (int box : boxes) ((CheckBox) dialog.findViewById(boxId(box))).setChecked(true);
        dialog.findViewById(R.id.gcm_id_dia_ok).performClick();
    }

    private static int boxId(int i) {
        int[] ids = { R.id.gcm_id_dia_button_0, R.id.gcm_id_dia_button_1, R.id.gcm_id_dia_button_2, R.id.gcm_id_dia_button_3,
            R.id.gcm_id_dia_button_4, R.id.gcm_id_dia_button_5, R.id.gcm_id_dia_button_6, R.id.gcm_id_dia_button_7,
            R.id.gcm_id_dia_button_8, R.id.gcm_id_dia_button_9, R.id.gcm_id_dia_button_10, R.id.gcm_id_dia_button_11,
            R.id.gcm_id_dia_button_12, R.id.gcm_id_dia_button_13, R.id.gcm_id_dia_button_14, R.id.gcm_id_dia_button_15,
            R.id.gcm_id_dia_button_16, R.id.gcm_id_dia_button_17 };
        // Index i gives the view id of box i; any index outside 0 to 17 throws.
        return ids[i];
    }

    private static void edit(GCMItemEditActivity edit, int button, int... boxes) {
        edit.findViewById(button).performClick();
        check(ShadowDialog.getLatestDialog(), boxes);
    }

    private static void time(GCMItemEditActivity edit, int button, int hour, int minute) {
        edit.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time is applied only when the picker's positive button is tapped.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String row(ListView view, int position, int text) {
        view.measure(0, 0);
        // Laid out 2000 tall so that every entry row becomes a child view.
        view.layout(0, 0, 480, 2000);
        return ((TextView) view.getChildAt(position).findViewById(text)).getText().toString();
    }

    @Test
    public void entriesRoundTripThroughTheRecorder() {
        Device office = office();
        // Starts from an empty recorder so that the counts below hold.
        clearEntries(office);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        GCMItemListActivity entries = openEntries(list, 0);

        entries.findViewById(R.id.gcmitem_list_button_addnew).performClick();
        GCMItemEditActivity edit = Host.next(entries);
        // Motion on channels 0 and 1, repeated on days 1 to 5, from 8:00 to 18:00. The list later
        // shows these as 01 02, Mon to Fri, and 08:00 ~ 18:00.
        edit(edit, R.id.gcm_id_edit_motion_button, 0, 1);
        edit(edit, R.id.gcm_id_edit_repeat_button, 1, 2, 3, 4, 5);
        time(edit, R.id.gcmitem_edit_starttime, 8, 0);
        time(edit, R.id.gcmitem_edit_endtime, 18, 0);
        edit.findViewById(R.id.gcmitem_edit_done).performClick();
        Host.handBack(entries, edit);

        entries.findViewById(R.id.gcmitem_list_button_addnew).performClick();
        edit = Host.next(entries);
        // A second entry with no motion channels and alarm input 0.
        edit(edit, R.id.gcm_id_edit_motion_button);
        edit(edit, R.id.gcm_id_edit_alarm_in_button, 0);
        edit.findViewById(R.id.gcmitem_edit_done).performClick();
        Host.handBack(entries, edit);

        // Done sends both entries to the recorder, and the screen finishes once that is over.
        entries.findViewById(R.id.gcmitem_list_button_done).performClick();
        Host.waitFor(entries::isFinishing);

        // Reopening reads the entries back from the recorder, so two rows prove both were written.
        entries = openEntries(list, 2);
        ListView view = entries.findViewById(R.id.gcmitem_list_view);
        assertEquals("Motion: 01 02     ", row(view, 0, R.id.gcmitem_cell_motion).substring(0, 18));
        assertEquals("To This Phone", row(view, 0, R.id.gcmitem_cell_to_whom));
        assertEquals("08:00 ~ 18:00", row(view, 0, R.id.gcmitem_cell_time));
        assertEquals("Mon  Tue Wed Thu Fri ", row(view, 0, R.id.gcmitem_cell_week));
        assertEquals("Motion: ", row(view, 1, R.id.gcmitem_cell_motion).trim() + " ");
        assertEquals("Alarm In:01", row(view, 1, R.id.gcmitem_cell_alarm_in).trim());

        // Context item 2 on row 0 removes the first entry; Done writes the shorter list, leaving
        // only the alarm-in entry.
        Host.contextItem(entries, 2, 0);
        entries.findViewById(R.id.gcmitem_list_button_done).performClick();
        Host.waitFor(entries::isFinishing);
        entries = openEntries(list, 1);
        assertEquals("Alarm In:01", row(entries.findViewById(R.id.gcmitem_list_view), 0, R.id.gcmitem_cell_alarm_in).trim());
    }

    @Test
    public void recorderWithoutPushSupportToasts() {
        Device depot = new Device();
        depot.mName = "Depot";
        depot.mSupport.fgPushNoti = false;
        new com.branotro.MobileCMSLib.DeviceList(RuntimeEnvironment.getApplication()).insertDevice(depot);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();

        // With no phone ID the check stops at the not-registered toast; with one, it goes on to
        // the recorder's missing push support.
        GCM.gGCMDeviceID = "";
        Host.contextItem(list, 10, 0);
        assertEquals(list.getString(R.string.str_phone_is_not_registered_in_google_server), ShadowToast.getTextOfLatestToast());
        GCM.gGCMDeviceID = "APA91registeredphone";
        Host.contextItem(list, 10, 0);
        assertEquals(list.getString(R.string.str_this_device_is_not_support_push_alarm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationAtStartMakesNewEntriesReadToThisPhone() {
        // A short placeholder ID; launching the app must register and replace it with a longer
        // one.
        GCM.gGCMDeviceID = "0";
        Host.launch();
        Host.waitFor(() -> GCM.gGCMDeviceID.length() > 10);
        Device device = new Device();
        device.mChannelCount = 4;
        // A new entry made after registration is addressed to this phone.
        assertEquals("To This Phone", new GCMInfo(device).getToWhom());
    }

    @Test
    public void pushBroadcastPostsANotification() {
        Context app = RuntimeEnvironment.getApplication();
        // A GCM receive intent aimed at this package, carrying the fields that the notification
        // shows.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("device", "DVR1").putExtra("time", "2026-12-17 10:00:00").putExtra("type", "Motion")
                .putExtra("ch", "3").putExtra("message", "motion on channel 3");
        app.sendBroadcast(push);
        Host.idle();
        // The broadcast and then any started services are run before waiting for exactly one
        // notification.
        Host.startServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(manager).size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The ticker text is device and time, then type, channel and message, each on its own
        // line.
        assertEquals("DVR1 2026-12-17 10:00:00 \nMotion\n3\nmotion on channel 3", notification.tickerText.toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens EVMobile.
        assertEquals(EVMobile.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void timeWindowKeepsStartBeforeEnd() {
        // Without a DeviceIndex extra the edit screen finishes at once with RESULT_CANCELED.
        GCMItemEditActivity none = Robolectric.buildActivity(GCMItemEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GCMItemEditActivity.class)).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        Monitors.office();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GCMItemEditActivity.class).putExtra("DeviceIndex", 0);
        GCMItemEditActivity edit = Robolectric.buildActivity(GCMItemEditActivity.class, intent).setup().get();
        // Setting end to 09:00 and then start to 10:30 would put start after end, so end moves to
        // one minute after start, 10:31. Setting end to 07:15 afterwards pulls start to one minute
        // before it, 07:14.
        time(edit, R.id.gcmitem_edit_endtime, 9, 0);
        time(edit, R.id.gcmitem_edit_starttime, 10, 30);
        assertEquals("10:30 ", ((TextView) edit.findViewById(R.id.gcmitem_edit_starttime)).getText().toString());
        assertEquals("10:31 ", ((TextView) edit.findViewById(R.id.gcmitem_edit_endtime)).getText().toString());
        time(edit, R.id.gcmitem_edit_endtime, 7, 15);
        assertEquals("07:14 ", ((TextView) edit.findViewById(R.id.gcmitem_edit_starttime)).getText().toString());
        // An end of 00:00 leaves no minute before it, so start becomes 00:00 and end is pushed to
        // 00:01.
        time(edit, R.id.gcmitem_edit_endtime, 0, 0);
        assertEquals("00:00 ", ((TextView) edit.findViewById(R.id.gcmitem_edit_starttime)).getText().toString());
        assertEquals("00:01 ", ((TextView) edit.findViewById(R.id.gcmitem_edit_endtime)).getText().toString());
    }

    @Test
    public void dialogMaskRoundTripKeepsHiddenBits() {
        Device device = new Device();
        device.mChannelCount = 4;
        // 0x10005 has bits 0, 2 and 16 set. With 4 channels, boxes 0 and 2 show checked and bit 16
        // has no box.
        GCMItemEditDialog dialog = new GCMItemEditDialog(RuntimeEnvironment.getApplication(), GCMItemEditDialog.GCMItemEditType.MOTION,
                "Motion", 4, null, null, null, 0x10005);
        dialog.show();
        assertTrue(((CheckBox) dialog.findViewById(boxId(0))).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(boxId(1))).isChecked());
        // Box labels are 1-based and two digits, so box 2 reads 03.
        assertEquals("03", ((CheckBox) dialog.findViewById(boxId(2))).getText().toString());
        ((CheckBox) dialog.findViewById(boxId(1))).setChecked(true);
        // Checking box 1 adds bit 1, so 0x10005 + 2 = 0x10007, and bit 16, which has no box, is
        // kept.
        assertEquals(0x10007, dialog.getValue());
    }

    @Test
    public void addNewIsRefusedPastTenEntries() {
        Device office = office();
        ArrayList<GCMInfo> eleven = new ArrayList<>();
        // Eleven entries for the same recorder; the first ten are written first.
        for (int i = 0; i < 11; i++) eleven.add(new GCMInfo(office));
        DeviceClient client = new DeviceClient();
        client.initialize();
        client.setDevice(office);
        // subList is a view, so it is copied into a new ArrayList before writing.
        client.setGCMInfo(eleven.subList(0, 10).stream().collect(java.util.stream.Collectors.toCollection(ArrayList::new)));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        GCMItemListActivity entries = openEntries(list, 10);
        entries.findViewById(R.id.gcmitem_list_button_addnew).performClick();
        // With exactly ten entries, add new still opens the edit screen.
        assertEquals(GCMItemEditActivity.class.getName(), shadowOf(entries).getNextStartedActivityForResult().intent.getComponent().getClassName());
        entries.finish();

        // The same client, still open, now writes all eleven.
        client.setGCMInfo(eleven);
        client.terminate();
        entries = openEntries(list, 11);
        // Cleared so that only this tap's toast is read.
        ShadowToast.reset();
        entries.findViewById(R.id.gcmitem_list_button_addnew).performClick();
        // Past ten entries, add new is refused with the no-more toast.
        assertEquals(entries.getString(R.string.str_no_more_push), ShadowToast.getTextOfLatestToast());
    }
}
