// Stand-in for Google Analytics' Tracker, which no registry here serves: it keeps the screen name and logs each
// hit it is sent; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen " + this.screenName + ": " + hit);
    }
}
