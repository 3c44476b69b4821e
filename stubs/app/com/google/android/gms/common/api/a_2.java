// Stand-in for a Play services build's API descriptor (Api), which no registry here serves: made from a name, the
// builder of its client and the client's key, as w.java declares them.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

public final class a_2<O> {

    public <C> a_2(String name, b<C, O> builder, g<C> key) {
    }

    // the key of a client
    public static final class g<C> {
    }

    // builds the client of an API
    public static abstract class b<T, O> {
        public abstract T a(Context context, Looper looper, com.google.android.gms.common.internal.n settings, O options,
                c.b callbacks, c.c_2 failedListener);
    }

    // API options
    public interface a_3 {
        interface a_4 {
        }
    }
}
