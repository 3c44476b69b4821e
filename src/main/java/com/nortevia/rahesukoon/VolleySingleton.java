package com.nortevia.rahesukoon;

import android.content.Context;

import com.android.volley.Request;

/**
 * The multipart uploads' way into the app's request queue, the one AppController holds.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            // The instance holds no state; every request goes to the one AppController queue.
            instance = new VolleySingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // A null tag, so a cancel by tag never matches these requests.
        AppController.getInstance().addToRequestQueue(request, null);
    }
}
