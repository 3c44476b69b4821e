// Stand-in for Play services' Status, which no registry here serves: the success and failure instances z.java
// returns.
package com.google.android.gms.common.api;

public final class Status {
    // success; and a failure
    public static final Status a = new Status();
    public static final Status e = new Status();

    private Status() {
    }
}
