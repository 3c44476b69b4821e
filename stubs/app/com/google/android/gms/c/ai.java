// Stand-in for a Play services build's sign-in client (SignInClientImpl), which no registry here serves: w.java's
// builders make it, and it connects to nothing.
package com.google.android.gms.c;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public class ai {

    public ai(Context context, Looper looper, boolean requiresSignIn, com.google.android.gms.common.internal.n settings,
            y options, com.google.android.gms.common.api.c.b callbacks,
            com.google.android.gms.common.api.c.c_2 failedListener) {
    }

    public ai(Context context, Looper looper, boolean requiresSignIn, com.google.android.gms.common.internal.n settings,
            Bundle options, com.google.android.gms.common.api.c.b callbacks,
            com.google.android.gms.common.api.c.c_2 failedListener) {
    }
}
