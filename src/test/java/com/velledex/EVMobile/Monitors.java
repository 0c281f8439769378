package com.velledex.EVMobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.DeviceMonitorActivity;
import com.branotro.MobileCMSLib.MonitorScreenView;
import com.branotro.MobileCMSLib.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stores recorders of the stand-in's table and opens the live view as the device list does. */
public class Monitors {
    /** The stand-in's channel colours, one a channel. */
    public static final int[] COLOURS = {
        0xFFC62828, 0xFF2E7D32, 0xFF1565C0, 0xFFF9A825, 0xFF6A1B9A, 0xFF00838F, 0xFFEF6C00, 0xFF4E342E,
        0xFFAD1457, 0xFF558B2F, 0xFF283593, 0xFF9E9D24, 0xFF4527A0, 0xFF00695C, 0xFFD84315, 0xFF37474F
    };

    public static Device store(String name, String host, int port, String user, String password, int channels, String serial) {
        Device device = new Device();
        device.mName = name;
        device.setHost(host + ":" + port);
        device.mUsername = user;
        device.mPassword = password;
        device.mChannelCount = channels;
        device.mSerial = serial;
        new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(device);
        return device;
    }

    public static Device office() {
        return store("Office", "dvr16.example", 7000, "admin", "1234", 16, "S16A0001");
    }

    public static Device shop() {
        return store("Shop", "dvr4.example", 7001, "admin", "4321", 4, "S04B0002");
    }

    /** Opens the live view of the stored recorder at index, as a tap on its row does. */
    public static DeviceMonitorActivity open(int index) {
        DeviceMonitorActivity.gBeginTime = 0;
        DeviceMonitorActivity.gSpeed = 1;
        DeviceMonitorActivity.gTargetChannel = -1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMonitorActivity.class);
        intent.putExtra("DeviceIndex", index);
        return open(Robolectric.buildActivity(DeviceMonitorActivity.class, intent));
    }

    /** Shows the live view that controller builds and creates its screen's surface. */
    public static DeviceMonitorActivity open(ActivityController<DeviceMonitorActivity> controller) {
        DeviceMonitorActivity monitor = controller.setup().get();
        sOpened.add(controller);
        MonitorScreenView screen = monitor.findViewById(R.id.screenview);
        SurfaceHolder holder = shadowOf(screen).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(screen).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        return monitor;
    }

    private static final List<ActivityController<DeviceMonitorActivity>> sOpened = new ArrayList<>();

    /** Closes every live view opened, as leaving it does: its monitors stop. */
    public static void closeAll() {
        for (ActivityController<DeviceMonitorActivity> controller : sOpened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        sOpened.clear();
        Host.idle();
    }

    public static Bitmap capture(DeviceMonitorActivity monitor) {
        return ((MonitorScreenView) monitor.findViewById(R.id.screenview)).capture(new Date());
    }

    /** The colour a quarter into tile (row, column) of a grid of size x size, away from the marker and OSD. */
    public static int tile(Bitmap screen, int size, int index) {
        int w = screen.getWidth() / size, h = screen.getHeight() / size;
        int col = index % size, row = index / size;
        return screen.getPixel(col * w + w / 4, row * h + h / 2);
    }

    /** Waits until every tile shows the colour of its channel, from base on. */
    public static void waitForTiles(DeviceMonitorActivity monitor, int size, int base, int count) {
        Host.waitFor(() -> {
            Bitmap screen = capture(monitor);
            for (int i = 0; i < count; i++)
                if (tile(screen, size, i) != COLOURS[base + i]) return false;
            return true;
        });
    }
}
