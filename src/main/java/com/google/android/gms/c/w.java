/*
 * Declares two API entries that both build an ai client: a public one with options of type y and
 * an internal one whose options are the a_2 bundle holder. Each entry pairs a name, a builder and
 * its own key. The two builders differ in the boolean passed to ai and in where the options come
 * from.
 */
package com.google.android.gms.c;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

public final class w {
    public static final com.google.android.gms.common.api.a_2.g<ai> a = new com.google.android.gms.common.api.a_2.g<>();
    public static final com.google.android.gms.common.api.a_2.g<ai> b = new com.google.android.gms.common.api.a_2.g<>();
    public static final com.google.android.gms.common.api.a_2.b<ai, y> c = new com.google.android.gms.common.api.a_2.b<ai, y>() {
        @Override
        public ai a(Context context, Looper looper, com.google.android.gms.common.internal.n settings, y options,
                com.google.android.gms.common.api.c.b callbacks, com.google.android.gms.common.api.c.c_2 failedListener) {
            // A null options object is replaced by y.a, so this builder never passes null options
            // to ai.
            if (options == null) {
                options = y.a;
            }
            return new ai(context, looper, true, settings, options, callbacks, failedListener);
        }
    };
    static final com.google.android.gms.common.api.a_2.b<ai, a_2> d = new com.google.android.gms.common.api.a_2.b<ai, a_2>() {
        @Override
        public ai a(Context context, Looper looper, com.google.android.gms.common.internal.n settings, a_2 options,
                com.google.android.gms.common.api.c.b callbacks, com.google.android.gms.common.api.c.c_2 failedListener) {
            // Passes false and unwraps the bundle from a_2; there is no null check here, so
            // callers must supply options.
            return new ai(context, looper, false, settings, options.a(), callbacks, failedListener);
        }
    };
    public static final Scope e = new Scope("profile");
    public static final Scope f = new Scope("email");
    /**
     * Each API uses its own key instance (a or b), so the two entries stay distinct even though
     * both build ai.
     */
    public static final com.google.android.gms.common.api.a_2<y> g = new com.google.android.gms.common.api.a_2<>("SignIn.API", c, a);
    public static final com.google.android.gms.common.api.a_2<a_2> h = new com.google.android.gms.common.api.a_2<>("SignIn.INTERNAL_API", d, b);

    public static class a_2 implements com.google.android.gms.common.api.a_2.a_3.a_4 {
        private Bundle a;

        public Bundle a() {
            return this.a;
        }
    }
}
