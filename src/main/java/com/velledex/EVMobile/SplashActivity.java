package com.velledex.EVMobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash picture (R.drawable.splash in its layout) for a moment, then finishes so that
 * EVMobile opens the device list.
 */
public class SplashActivity extends Activity {
    static final int SplashTime = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, SplashTime);
    }
}
