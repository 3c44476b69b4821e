// Stand-in for a Play services build's AbstractSafeParcelable, which no registry here serves: the Parcelable base
// of z.java, which writes itself.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
