// Stand-in for a Play services build's sign-in client (SignInClientImpl), which no registry here serves: it keeps
// what w.java's builders give it and connects to nothing.
package com.google.android.gms.c;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public class ai {
    private final Context context;
    private final Looper looper;
    private final boolean requiresSignIn;
    private final com.google.android.gms.common.internal.n settings;
    private final y options;
    private final Bundle optionsBundle;
    private final com.google.android.gms.common.api.c.b callbacks;
    private final com.google.android.gms.common.api.c.c_2 failedListener;

    public ai(Context context, Looper looper, boolean requiresSignIn, com.google.android.gms.common.internal.n settings,
            y options, com.google.android.gms.common.api.c.b callbacks,
            com.google.android.gms.common.api.c.c_2 failedListener) {
        this(context, looper, requiresSignIn, settings, options, null, callbacks, failedListener);
    }

    public ai(Context context, Looper looper, boolean requiresSignIn, com.google.android.gms.common.internal.n settings,
            Bundle options, com.google.android.gms.common.api.c.b callbacks,
            com.google.android.gms.common.api.c.c_2 failedListener) {
        this(context, looper, requiresSignIn, settings, null, options, callbacks, failedListener);
    }

    private ai(Context context, Looper looper, boolean requiresSignIn, com.google.android.gms.common.internal.n settings,
            y options, Bundle optionsBundle, com.google.android.gms.common.api.c.b callbacks,
            com.google.android.gms.common.api.c.c_2 failedListener) {
        this.context = context;
        this.looper = looper;
        this.requiresSignIn = requiresSignIn;
        this.settings = settings;
        this.options = options;
        this.optionsBundle = optionsBundle;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }
}
