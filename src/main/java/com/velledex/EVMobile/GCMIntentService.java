/*
 * Receives GCM callbacks in a background service and turns each push message into a status-bar
 * notification. The base class dispatches registration, message and error intents to the
 * overridden methods. onRegistered stores the new ID in GCM.gGCMDeviceID, and onMessage pulls five
 * string extras and passes them to generateNotification. The other callbacks only log.
 */
package com.velledex.EVMobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.branotro.MobileCMSLib.GCM.GCM;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // Shares EVMobile.GCM_SENDER_ID so the service and the registration call in EVMobile use
        // the same sender.
        super(EVMobile.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        GCM.gGCMDeviceID = registrationId;
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        Bundle extras = intent.getExtras();
        // Missing keys give null, which the text concatenation prints as "null"; a message with no
        // extras throws NullPointerException.
        String device = extras.getString("device");
        String message = extras.getString("message");
        String time = extras.getString("time");
        String type = extras.getString("type");
        String ch = extras.getString("ch");
        generateNotification(context, device, time, type, ch, message);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Returning the base class result leaves the retry decision to it.
        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context, String device, String time, String type, String ch, String message) {
        // Device and time are joined with a space, so "DVR1" and "12:00" give "DVR1 12:00 \n...".
        String text = device + " " + time + " \n" + type + "\n" + ch + "\n" + message;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock, tagged with the message text, turns the screen on while the notification
        // is posted and is released after notify.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, text);
        wl.acquire();
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, text, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, EVMobile.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification brings EVMobile to the front and clears activities above it,
        // instead of stacking a new copy.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, text, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.vibrate = new long[]{100, 100};
        // The fixed ID 0 means each new message replaces the previous notification rather than
        // adding another.
        notificationManager.notify(0, notification);
        wl.release();
    }
}
