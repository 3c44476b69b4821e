package com.nortevia.rahesukoon;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.o;

public class AppController extends Application {
    private static AppController instance;

    public static final String TAG = "AppController";

    private static com.google.android.gms.a.e analytics;

    private static com.google.android.gms.a.i tracker;

    private o requestQueue;

    private Typeface typeface;

    private Typeface getTypeface(Context context) {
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

    public void setTextViewFont(Context context, TextView textView) {
        if (textView != null) {
            textView.setTypeface(getTypeface(context));
        }
    }

    public <T> void addToRequestQueue(com.a.a.n<T> request, String tag) {
        getRequestQueue().a(request);
    }

    @Override // android.app.Application, android.content.ContextWrapper
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        android.support.d.a_2.a(this);
    }

    public o getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = com.a.a.a.n.a(getApplicationContext());
        }
        return this.requestQueue;
    }

    public synchronized com.google.android.gms.a.i getDefaultTracker() {
        if (tracker == null) {
            tracker = analytics.a(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        instance = this;
        analytics = com.google.android.gms.a.e.a((Context) this);
    }
}
