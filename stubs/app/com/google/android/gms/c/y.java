// Stand-in for a Play services build's sign-in options (SignInOptions), which no registry here serves: only the
// default that w.java falls back on.
package com.google.android.gms.c;

public final class y {
    public static final y a = new y();

    private y() {
    }
}
