/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver: hands each GCM broadcast on to the
 * app's GCMIntentService, as the real library does.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
        setResult(Activity.RESULT_OK, null, null);
    }
}
