/*
 * Launches the app through Host.launch in two states. With one recorder stored beforehand, the
 * list shows one row with its name and host:port, plus the version label. With no active network,
 * an Internet Connection Error alert is the latest dialog, and the list activity is still reached.
 */
package com.velledex.EVMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchGoesThroughSplashToTheStoredRecorders() {
        // Stored before launch so that the list shows it as its only row.
        Device stored = new Device();
        stored.mName = "Office";
        stored.setHost("dvr16.example:7000");
        stored.mSupport.fgPushNoti = false;
        new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(stored);

        DeviceListActivity list = Host.launch();

        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Office", ((TextView) rows.getChildAt(0).findViewById(R.id.device_list_title)).getText().toString());
        assertEquals("dvr16.example:7000", ((TextView) rows.getChildAt(0).findViewById(R.id.device_list_detail)).getText().toString());
        assertEquals("4.9.0", ((TextView) list.findViewById(R.id.id_app_version)).getText().toString());
    }

    @Test
    public void offlineShowsTheAlertFirstAndStillOpensTheList() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline at launch.
        shadowOf(cm).setActiveNetworkInfo(null);

        DeviceListActivity list = Host.launch();

        // Checked after launch returns, so the alert was raised during the launch steps, and the
        // list is still found.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Connection Error", shadowOf(alert).getTitle().toString());
        assertTrue(list.findViewById(android.R.id.list) != null);
    }
}
