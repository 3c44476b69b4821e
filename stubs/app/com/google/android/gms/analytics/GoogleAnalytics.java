// Stand-in for Google Analytics' GoogleAnalytics, which no registry here serves: one instance per app that hands
// out trackers; nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored here; Google Analytics uses it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // configResId is the tracker configuration (xml/global_tracker); the stand-in reads nothing from it
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
