/*
 * Tests two Play services pieces without a device: the IFlagProvider Stub/Proxy pair and the
 * parcelable z. The first test puts a MapProvider behind a plain Binder, so
 * IFlagProvider.Stub.asInterface yields the proxy. Every typed getter and init then has to marshal
 * its arguments into parcels, pass through the stub's transact and come back. The second test
 * writes a z to a Parcel, rewinds it and reads it back through CREATOR.
 */
package com.nortevia.rahesukoon;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.a_2;
import com.google.android.gms.c.IFlagProvider;
import com.google.android.gms.c.z;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesPiecesTest {

    /** A flag provider over a map; each flag is asked with the source 7, which it checks. */
    private static class MapProvider extends IFlagProvider.Stub {
        /**
         * A missing key gives back the caller's default. A value stored here must match the
         * getter's boxed type, or that getter's cast throws ClassCastException.
         */
        final Map<String, Object> flags = new HashMap<>();
        /**
         * Set by init, so the test can see what reached the provider through the binder.
         */
        a_2 wrapper;

        private Object get(String key, Object defaultValue, int source) {
            // Fails the test from inside the transaction if the source argument was not passed
            // through unchanged.
            assertEquals(7, source);
            // containsKey is used rather than a null check, so a key mapped to null returns null,
            // not the default.
            return flags.containsKey(key) ? flags.get(key) : defaultValue;
        }

        @Override public boolean getBooleanFlagValue(String key, boolean defaultValue, int source) {
            return (Boolean) get(key, defaultValue, source);
        }

        @Override public int getIntFlagValue(String key, int defaultValue, int source) {
            return (Integer) get(key, defaultValue, source);
        }

        @Override public long getLongFlagValue(String key, long defaultValue, int source) {
            return (Long) get(key, defaultValue, source);
        }

        @Override public String getStringFlagValue(String key, String defaultValue, int source) {
            return (String) get(key, defaultValue, source);
        }

        @Override public void init(a_2 wrapper) {
            this.wrapper = wrapper;
        }
    }

    @Test
    public void flagProviderAnswersThroughItsProxyOverABinder() throws RemoteException {
        final MapProvider provider = new MapProvider();
        provider.flags.put("on", true);
        provider.flags.put("count", 42);
        // 1L << 40 is 1099511627776, which is beyond int range, so this value shows the long is
        // carried in full.
        provider.flags.put("size", 1L << 40);
        provider.flags.put("name", "calm");
        // A remote binder: it is not the stub, so asInterface gives the Proxy and every call goes through parcels.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Binder.transact runs the stub's onTransact, which decodes the call, runs the
                // getter and writes the reply the proxy reads.
                return provider.transact(code, data, reply, flags);
            }
        };
        IFlagProvider proxy = IFlagProvider.Stub.asInterface(remote);
        // The proxy is a separate object over the remote binder. asInterface on the stub itself
        // returns the stub, with no parcels involved.
        assertNotSame(provider, proxy);
        assertSame(remote, proxy.asBinder());
        assertSame(provider, IFlagProvider.Stub.asInterface(provider));

        assertTrue(proxy.getBooleanFlagValue("on", false, 7));
        // Missing keys are tried with both default values, to show the default is really sent
        // rather than a fixed false.
        assertTrue(proxy.getBooleanFlagValue("missing", true, 7));
        assertFalse(proxy.getBooleanFlagValue("missing", false, 7));
        assertEquals(42, proxy.getIntFlagValue("count", -1, 7));
        assertEquals(-1, proxy.getIntFlagValue("missing", -1, 7));
        assertEquals(1L << 40, proxy.getLongFlagValue("size", 0L, 7));
        assertEquals(5L, proxy.getLongFlagValue("missing", 5L, 7));
        assertEquals("calm", proxy.getStringFlagValue("name", "x", 7));
        assertEquals("x", proxy.getStringFlagValue("missing", "x", 7));

        Binder wrapped = new Binder();
        // Only the binder crosses. The provider receives an a_2 whose asBinder() gives back the
        // same Binder object.
        proxy.init(() -> wrapped);
        assertSame(wrapped, provider.wrapper.asBinder());
    }

    @Test
    public void zSurvivesAParcelAndReportsItsStatus() {
        Intent intent = new Intent("com.example.SIGN_IN").putExtra("account", "student");
        // Codes 0 and 4 give the two Status instances the loop expects from a().
        for (int code : new int[] {0, 4}) {
            Parcel parcel = Parcel.obtain();
            new z(code, intent).writeToParcel(parcel, 0);
            // The read has to start from the beginning, not where writing ended.
            parcel.setDataPosition(0);
            z back = z.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            assertEquals(code, back.b());
            assertEquals("com.example.SIGN_IN", back.c().getAction());
            assertEquals("student", back.c().getStringExtra("account"));
            // Code 0 must give Status.a and code 4 Status.e. The check is on identity, hence
            // assertSame.
            assertSame(code == 0 ? Status.a : Status.e, back.a());
        }
    }
}
