package com.velledex.EVMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.branotro.MobileCMSLib.DeviceInfoActivity;
import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part, as Android would: starts each activity and service the app asks for,
 * hands results back and runs the main looper after background threads post.
 */
public class Host {

    /** Runs the main looper until nothing is due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and shows the activity that the caller started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity caller) {
        ShadowActivity shadow = shadowOf(caller);
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        Intent intent = forResult != null ? shadow.getNextStartedActivityForResult().intent : shadow.getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started by " + caller);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished activity's result back to the activity that started it. */
    public static void handBack(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        Intent started = finished.getIntent();
        shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Starts each service that the app asked for, as Android does. */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Adds a recorder through the device list's Add and DeviceInfoActivity's Done. */
    public static DeviceInfoActivity add(DeviceListActivity list, String name, String host, String port, String user, String password) {
        shadowOf(list).clickMenuItem(1);
        DeviceInfoActivity info = next(list);
        fill(info, name, host, port, user, password);
        done(info);
        return info;
    }

    public static void fill(Activity info, String name, String host, String port, String user, String password) {
        ((EditText) info.findViewById(R.id.device_info_name)).setText(name);
        ((EditText) info.findViewById(R.id.device_info_host)).setText(host);
        ((EditText) info.findViewById(R.id.device_info_port)).setText(port);
        ((EditText) info.findViewById(R.id.device_info_username)).setText(user);
        ((EditText) info.findViewById(R.id.device_info_password)).setText(password);
    }

    /** Taps Done and waits for the recorder's answer: the screen closes or an alert shows. */
    public static void done(DeviceInfoActivity info) {
        ShadowAlertDialog.reset();
        info.findViewById(R.id.done).performClick();
        String trying = info.getString(R.string.str_try_to_access);
        waitFor(() -> info.isFinishing() || (alertMessage() != null && !trying.equals(alertMessage())));
    }

    /** The message of the alert showing last, or null. */
    public static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert == null || !alert.isShowing() || alert.getWindow().getDecorView().getVisibility() != View.VISIBLE
                || shadowOf(alert).getMessage() == null) return null;
        return shadowOf(alert).getMessage().toString();
    }

    /** Chooses a context menu item on a row, as a long press does. */
    public static void contextItem(Activity activity, int itemId, int position) {
        RoboMenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        activity.onContextItemSelected(item);
        idle();
    }

    /** Starts the stand-in lookup server (stubs/lookup) that easy connection asks. */
    public static void lookupServer() {
        try {
            lookup.LookupServer.start(8080);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app: EVMobile, the splash screen, then the device list. */
    public static DeviceListActivity launch() {
        lookupServer();
        EVMobile main = Robolectric.buildActivity(EVMobile.class).setup().get();
        idle();
        Activity splash = next(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SplashTime));
        if (!splash.isFinishing()) throw new AssertionError("splash screen stayed");
        handBack(main, splash);
        startServices();
        return next(main);
    }
}
