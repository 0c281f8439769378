/*
 * Reads display and network options from the app's default SharedPreferences, each getter turning
 * one key into a boolean. An absent key counts as allowed or on for every getter, so a fresh
 * install shows every overlay, plays audio and may use cellular data.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wrapper for SharedPreference
 */

public class UserSettings {
    private SharedPreferences mSharedPref;

    public UserSettings(Context context) {
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isCellularNetworkAllowed() {
        // Only the exact string "3G" allows cellular; any other stored string, such as "wifi",
        // gives false.
        String val = mSharedPref.getString("allowNetwork","3G");
        return (val.equals("3G"));
    }

    public boolean shouldChannelDisplay() {
        return mSharedPref.getBoolean("osdChannel", true);
    }

    public boolean shouldTitleDisplay() {
        return mSharedPref.getBoolean("osdTitle", true);
    }

    public boolean shouldStatusDisplay() {
        return mSharedPref.getBoolean("osdStatus", true);
    }

    public boolean shouldTimeDisplay() {
        return mSharedPref.getBoolean("osdTime", true);
    }

    public boolean isAudioOutputOn() {
        return mSharedPref.getBoolean("audioOutput", true);
    }

}
