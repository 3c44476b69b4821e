/*
 * Holds a parcelable result made of a version code, a result code and an optional Intent, and
 * reports success as a Status derived from the result code. Writing to a parcel is handed to aa,
 * which is also the CREATOR.
 */
package com.google.android.gms.c;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public class z extends com.google.android.gms.common.internal.safeparcel.a_2
        implements com.google.android.gms.common.api.f {
    public static final Parcelable.Creator<z> CREATOR = new aa();
    private Intent c;
    private int b;
    final int a;

    public z() {
        this(0, null);
    }

    z(int versionCode, int resultCode, Intent intent) {
        this.a = versionCode;
        this.b = resultCode;
        this.c = intent;
    }

    public z(int resultCode, Intent intent) {
        // Public construction always sets version 2.
        this(2, resultCode, intent);
    }

    @Override // com.google.android.gms.common.api.f
    public Status a() {
        // Only result code 0 maps to Status.a; any other code, such as 1 or -1, maps to Status.e.
        return this.b == 0 ? Status.a : Status.e;
    }

    public int b() {
        return this.b;
    }

    public Intent c() {
        return this.c;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        aa.a(this, dest, flags);
    }
}
