// Stand-in for a Play services build's object wrapper interface (IObjectWrapper), which no registry here serves;
// IFlagProvider passes it over a binder.
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    public static class a_3 {
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return (localInterface instanceof a_2) ? (a_2) localInterface : new Wrapper(binder);
        }

        private static class Wrapper implements a_2 {
            private IBinder binder;

            Wrapper(IBinder binder) {
                this.binder = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
