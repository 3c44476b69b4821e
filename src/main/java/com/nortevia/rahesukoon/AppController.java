/*
 * Acts as the application object: it stores itself in a static field during onCreate and exposes
 * it through getInstance. Shared resources are created lazily on first use and then reused: a
 * Volley request queue, an analytics tracker, and a typeface loaded from a bundled font asset.
 * MultiDex is installed when the base context is attached.
 */
package com.nortevia.rahesukoon;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;

public class AppController extends Application {
    private static AppController instance;

    public static final String TAG = "AppController";

    private static com.google.android.gms.analytics.GoogleAnalytics analytics;

    private static com.google.android.gms.analytics.Tracker tracker;

    private RequestQueue requestQueue;

    private Typeface typeface;

    private Typeface getTypeface(Context context) {
        // The font is loaded once and cached on this instance; the first caller's context supplies
        // the assets.
        if (this.typeface == null) {
            this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/jameel_noori_nastaleeq.ttf");
        }
        return this.typeface;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public void setEditTextFont(Context context, EditText editText) {
        if (editText != null) {
            Typeface font = getTypeface(context);
            editText.setTypeface(font);
        }
    }

    public void applyTypeface(Context context, TextView textView) {
        if (textView != null) {
            textView.setTypeface(getTypeface(context));
        }
    }

    public <T> void addToRequestQueue(com.android.volley.Request<T> request, String tag) {
        getRequestQueue().add(request);
    }

    @Override // android.app.Application, android.content.ContextWrapper
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs right after the base context is attached, which is before onCreate.
        android.support.multidex.MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // Built from the application context rather than an activity; created on the first
            // call and reused afterwards.
            this.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public synchronized com.google.android.gms.analytics.Tracker getDefaultTracker() {
        if (tracker == null) {
            // Depends on analytics having been set in onCreate; before that, analytics is still
            // null.
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // This is the only place instance is set, so getInstance returns null before onCreate
        // runs.
        instance = this;
        analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
    }
}
