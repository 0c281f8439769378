/*
 * Robolectric tests of the easy-connection ID lookup. From the add screen, SimpleConnectorActivity
 * takes an ID, resolves it and hands the found address back. The add screen then saves with its
 * address fields hidden. Host.lookupServer() runs before each list screen is built. One test
 * points the lookup at a temporary registry file through the lookup.registry system property, to
 * check that opening the list refreshes a stored address.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.velledex.EVMobile.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

/** Finding a recorder by its easy-connection ID, and refreshing stored addresses. */
@RunWith(RobolectricTestRunner.class)
public class EasyConnectionTest {
    private DeviceListActivity mList;

    @Before
    public void openList() {
        Host.lookupServer();
        mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    /** Add → easy connection button → the ID screen, with id typed and Done tapped. */
    private SimpleConnectorActivity lookUp(DeviceInfoActivity info, String id) {
        info.findViewById(R.id.device_info_easy_connection).performClick();
        SimpleConnectorActivity connector = Host.next(info);
        ((EditText) connector.findViewById(R.id.easy_connection_uniqueid)).setText(id);
        // Cleared so that the wait below reacts only to an alert from this lookup.
        ShadowAlertDialog.reset();
        connector.findViewById(R.id.easy_connection_done).performClick();
        // The wait ends on success, when the screen finishes, or on any alert.
        Host.waitFor(() -> connector.isFinishing() || Host.alertMessage() != null);
        return connector;
    }

    private DeviceInfoActivity addScreen() {
        shadowOf(mList).clickMenuItem(1);
        return Host.next(mList);
    }

    private Device saveFound(DeviceInfoActivity info, SimpleConnectorActivity connector, String password) {
        assertTrue(connector.isFinishing());
        // Passes the connector's result to the add screen.
        Host.handBack(info, connector);
        EditText id = info.findViewById(R.id.easy_connection_id);
        // After a found ID the ID text turns red and the host and port row is hidden, so host and
        // port are left empty when filling.
        assertEquals(Color.RED, id.getCurrentTextColor());
        assertEquals(View.GONE, info.findViewById(R.id.device_info_host_layout).getVisibility());
        Host.fill(info, "Found", "", "", "admin", password);
        Host.done(info);
        assertTrue(Host.alertMessage(), info.isFinishing());
        // The list started empty, so the saved recorder is at index 0.
        return new DeviceList(mList).deviceAtIndex(0);
    }

    @Test
    public void idInTheLookupRegistryGivesItsAddress() {
        DeviceInfoActivity info = addScreen();
        // Lowercase input is stored upper-cased, and the address comes from the registry with the
        // UPnP connection type.
        Device saved = saveFound(info, lookUp(info, "ev04b"), "4321");
        assertEquals("EV04B", saved.mEasyConnection);
        assertEquals("dvr4.example:7001", saved.mHost);
        assertEquals(Device.CONNECTIONTYPE_UPNP, saved.mConnectionType);
        assertEquals(4, saved.mChannelCount);
    }

    @Test
    public void idOnlyARecorderKnowsComesBackByHolePunching() {
        DeviceInfoActivity info = addScreen();
        // This ID is not in the registry; the address is found by hole punching instead, and the
        // channel count still comes from the recorder.
        Device saved = saveFound(info, lookUp(info, "EV16A"), "1234");
        assertEquals("dvr16.example:7000", saved.mHost);
        assertEquals(Device.CONNECTIONTYPE_HOLE, saved.mConnectionType);
        assertEquals(16, saved.mChannelCount);
    }

    @Test
    public void unknownOrBadLengthIdAlertsAndStays() throws Exception {
        DeviceInfoActivity info = addScreen();
        // One unknown ID, one 2-character ID and one 11-character ID; each must leave the
        // connector open with the trying-to-access alert.
        for (String id : new String[] { "NOPE99", "AB", "ABCDEFGHIJK" }) {
            SimpleConnectorActivity connector = lookUp(info, id);
            assertFalse(id, connector.isFinishing());
            assertEquals(connector.getString(R.string.str_try_to_access), Host.alertMessage());
            connector.findViewById(R.id.easy_connection_cancel).performClick();
            // Cancel returns RESULT_CANCELED, so the add screen keeps its host fields.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(connector).getResultCode());
            Host.handBack(info, connector);
        }
        assertEquals(View.VISIBLE, info.findViewById(R.id.device_info_host_layout).getVisibility());
        assertEquals(0, new DeviceList(mList).count());

        // cancelled before the answer: it is dropped
        info.findViewById(R.id.device_info_easy_connection).performClick();
        SimpleConnectorActivity connector = Host.next(info);
        ((EditText) connector.findViewById(R.id.easy_connection_uniqueid)).setText("NOPE99");
        ShadowAlertDialog.reset();
        connector.findViewById(R.id.easy_connection_done).performClick();
        // Cancel is tapped before the lookup answers. Joining the checker thread lets the lookup
        // end, and Host.idle runs anything it posted, which must not raise an alert.
        connector.findViewById(R.id.easy_connection_cancel).performClick();
        connector.mChecker.join();
        Host.idle();
        assertNull(Host.alertMessage());
    }

    @Test
    public void listRefreshSavesAChangedRegistryAddress() throws Exception {
        Device stored = new Device();
        stored.mName = "Shop";
        stored.setHost("old.example:1");
        stored.mEasyConnection = "EV04B";
        stored.mConnectionType = Device.CONNECTIONTYPE_UPNP;
        new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(stored);
        // Each registry line holds an ID, a host and a port.
        Path registry = Files.createTempFile("registry", ".conf");
        Files.writeString(registry, "EV04B moved.example 7101\n");
        // Set before the list opens so that its refresh uses this file; cleared in finally so
        // later tests see the default.
        System.setProperty("lookup.registry", registry.toString());
        try {
            DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
            // Opening the list must rewrite the stored host:port from the registry.
            Host.waitFor(() -> new DeviceList(list).deviceAtIndex(0).mHost.equals("moved.example:7101"));
        } finally {
            System.clearProperty("lookup.registry");
        }
    }
}
