/*
 * Starts the app by publishing its name and package to MobileCMSLib's static fields, checking
 * network access and GCM support, and registering for push messages. It then shows a splash
 * screen. When the splash activity returns, it opens DeviceListActivity and finishes itself. The
 * registration ID reaches GCM.gGCMDeviceID both here and through GCMIntentService.onRegistered.
 * The receiver field turns broadcast messages into toasts while WakeLocker holds a lock.
 */
package com.velledex.EVMobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.MobileCMSLib;
import com.branotro.MobileCMSLib.Util.AlertDialogManager;
import com.branotro.MobileCMSLib.Util.ConnectionDetector;
import com.branotro.MobileCMSLib.Util.WakeLocker;
import com.google.android.gcm.GCMRegistrar;

public class EVMobile extends Activity {
    public static final String GCM_DISPLAY_MESSAGE_ACTION = "com.velledex.EVMobile.DISPLAY_MESSAGE_ACTION";
    public static final String GCM_MESSAGE = "message";
    public static final String GCM_MESSAGE_EXTRA = "None";
    public static final String GCM_MESSAGE_SOUND = "sound";
    static final int SplashCode = 100;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Reads the "message" extra; an intent without extras makes getExtras() return null and throws
     * NullPointerException.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString(EVMobile.GCM_MESSAGE);
            WakeLocker.acquire(EVMobile.this.getApplicationContext());
            Toast.makeText(EVMobile.this.getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
            WakeLocker.release();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileCMSLib.gLiteVersion = MobileCMSLib.LITE_VERSION;
        MobileCMSLib.gAppName = getString(R.string.app_name);
        MobileCMSLib.gPackageName = getPackageName();
        try {
            this.cd = new ConnectionDetector(getApplicationContext());
            // The alert only informs, and startup continues whether or not a connection exists.
            if (!this.cd.isConnectingToInternet()) {
                this.alert.showAlertDialog(this, "Internet Connection Error", "Please connect to working Internet connection", false);
            }
            // GCMRegistrar's checkDevice and checkManifest throw when GCM is unsupported or the
            // manifest is incomplete. The catch lets startup go on to registerGCM anyway.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
        } catch (Exception e) {
        }
        registerGCM();
        // Registration is asynchronous, so on a first launch this can read an empty string;
        // GCMIntentService.onRegistered overwrites gGCMDeviceID once the ID arrives.
        GCM.gGCMDeviceID = GCMRegistrar.getRegistrationId(this);
        GCM.gGCMExtraKey = GCM_MESSAGE_EXTRA;
        GCM.gGCMPackageName = getPackageName();
        Intent splashIntent = new Intent(this, SplashActivity.class);
        // The request code SplashCode lets onActivityResult recognise the splash screen's return.
        startActivityForResult(splashIntent, SplashCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancelled splash, leads to the device list.
        if (requestCode == SplashCode) {
            Intent listIntent = new Intent(this, DeviceListActivity.class);
            startActivity(listIntent);
            // OnDestroy is an ordinary method, not the lifecycle onDestroy callback, so it runs
            // only because it is called here before finish().
            OnDestroy();
            finish();
        }
    }

    protected void registerGCM() {
        // An empty registration ID means the device is not registered yet. The request is sent and
        // the method returns without the toast.
        if (GCMRegistrar.getRegistrationId(this).equals("")) {
            GCMRegistrar.register(this, GCM_SENDER_ID);
            return;
        }
        if (GCMRegistrar.isRegisteredOnServer(this)) {
            Toast.makeText(getApplicationContext(), "Already registered with GCM", Toast.LENGTH_LONG).show();
        }
    }

    protected void unregisterGCM() {
        Boolean isRegister = false;
        if (isRegister.booleanValue()) {
            unregisterReceiver(this.mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        }
    }

    protected void OnDestroy() {
        try {
            unregisterGCM();
        } catch (Exception e) {
            // Errors from unregistering are logged instead of thrown, so finish() still runs after
            // OnDestroy.
            Log.e("unRegister receiver Error", "> " + e.getMessage());
        }
    }
}
