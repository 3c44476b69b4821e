// Stand-in for Play services' Status, which no registry here serves: a status code, with the success and failure
// instances z.java returns.
package com.google.android.gms.common.api;

public final class Status {
    // success; and a failure (16, the code the library gives a canceled call)
    public static final Status a = new Status(0);
    public static final Status e = new Status(16);

    private final int statusCode;

    private Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + this.statusCode + "}";
    }
}
