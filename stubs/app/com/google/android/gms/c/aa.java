// Stand-in for a Play services build's Parcelable.Creator of z (its sign-in response), which no registry here
// serves: z's version, result code and intent, in that order.
package com.google.android.gms.c;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class aa implements Parcelable.Creator<z> {

    static void a(z response, Parcel dest, int flags) {
        dest.writeInt(response.a);
        dest.writeInt(response.b());
        Intent intent = response.c();
        if (intent == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            intent.writeToParcel(dest, flags);
        }
    }

    @Override // android.os.Parcelable.Creator
    public z createFromParcel(Parcel source) {
        int versionCode = source.readInt();
        int resultCode = source.readInt();
        Intent intent = source.readInt() != 0 ? Intent.CREATOR.createFromParcel(source) : null;
        return new z(versionCode, resultCode, intent);
    }

    @Override // android.os.Parcelable.Creator
    public z[] newArray(int size) {
        return new z[size];
    }
}
