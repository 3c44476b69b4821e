/*
 * Defines a Binder interface for reading typed flag values by key, each with a caller-supplied
 * default and an int source, plus an init call that hands over a binder-backed object. Stub is the
 * receiving side: onTransact checks the interface token, unpacks the arguments in a fixed order,
 * calls the abstract method and writes the result. Proxy is the sending side and packs the same
 * arguments in the same order into a transaction. Both sides must agree on transaction codes 1 to
 * 5 and on argument order, because Parcel fields are read by position. asInterface returns the
 * local object when one is registered in this process, and otherwise wraps the binder in a Proxy.
 */
package com.google.android.gms.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFlagProvider extends IInterface {
    boolean getBooleanFlagValue(String key, boolean defaultValue, int source) throws RemoteException;

    int getIntFlagValue(String key, int defaultValue, int source) throws RemoteException;

    long getLongFlagValue(String key, long defaultValue, int source) throws RemoteException;

    String getStringFlagValue(String key, String defaultValue, int source) throws RemoteException;

    void init(com.google.android.gms.b.a_2 wrapper) throws RemoteException;

    public static abstract class Stub extends Binder implements IFlagProvider {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns
            // this instance and asInterface can skip the Proxy within the same process.
            attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
        }

        public static IFlagProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder in the same process yields the Stub itself, while a remote binder yields
            // null and goes to the Proxy branch; the instanceof check also sends an unrelated
            // local interface to a Proxy instead of to a failing cast.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.flags.IFlagProvider");
            return (localInterface == null || !(localInterface instanceof IFlagProvider)) ? new Proxy(binder) : (IFlagProvider) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Starts false, so case 2 sets it only when the incoming int is nonzero; the other
            // cases ignore it.
            boolean defaultValue = false;
            switch (code) {
                case 1:
                    // Rejects a parcel whose leading token does not match the descriptor that the
                    // Proxy writes first.
                    data.enforceInterface("com.google.android.gms.flags.IFlagProvider");
                    // The strong binder is turned back into a wrapper by a_2.a_3.a; init returns
                    // nothing, so only the no-exception marker is written.
                    init(com.google.android.gms.b.a_2.a_3.a(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.flags.IFlagProvider");
                    String readString = data.readString();
                    // Booleans travel as ints, and any nonzero value reads as true, which matches
                    // the Proxy writing 1 or 0.
                    if (data.readInt() != 0) {
                        defaultValue = true;
                    }
                    boolean booleanFlagValue = getBooleanFlagValue(readString, defaultValue, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(booleanFlagValue ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.flags.IFlagProvider");
                    // Java evaluates arguments left to right, so the reads happen in the order
                    // key, default, source, which is the order the Proxy writes them.
                    int intFlagValue = getIntFlagValue(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(intFlagValue);
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.flags.IFlagProvider");
                    long longFlagValue = getLongFlagValue(data.readString(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(longFlagValue);
                    return true;
                case 5:
                    data.enforceInterface("com.google.android.gms.flags.IFlagProvider");
                    String stringFlagValue = getStringFlagValue(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(stringFlagValue);
                    return true;
                // interface descriptor query
                case 1598968902:
                    reply.writeString("com.google.android.gms.flags.IFlagProvider");
                    return true;
                default:
                    // Codes other than 1 to 5 and the descriptor query are passed to the Binder
                    // base class.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFlagProvider {
            /**
             * The remote binder that every transaction is sent through; asBinder also returns it.
             */
            private IBinder a;

            Proxy(IBinder remote) {
                this.a = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.a;
            }

            @Override // com.google.android.gms.c.IFlagProvider
            public boolean getBooleanFlagValue(String key, boolean defaultValue, int source) throws RemoteException {
                // Starts true and becomes false only when the reply int is zero, which reverses
                // the 1/0 encoding used in onTransact.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because enforceInterface in onTransact
                    // reads it before any argument.
                    data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeInt(defaultValue ? 1 : 0);
                    data.writeInt(source);
                    // Flag 0 makes this a blocking two-way call, so the reply is filled in by the
                    // time transact returns.
                    this.a.transact(2, data, reply, 0);
                    // Rethrows an exception that the remote side wrote in place of
                    // writeNoException, before any result is read.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.google.android.gms.c.IFlagProvider
            public int getIntFlagValue(String key, int defaultValue, int source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeInt(defaultValue);
                    data.writeInt(source);
                    this.a.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.google.android.gms.c.IFlagProvider
            public long getLongFlagValue(String key, long defaultValue, int source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeLong(defaultValue);
                    data.writeInt(source);
                    this.a.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.google.android.gms.c.IFlagProvider
            public String getStringFlagValue(String key, String defaultValue, int source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeString(defaultValue);
                    data.writeInt(source);
                    this.a.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.google.android.gms.c.IFlagProvider
            public void init(com.google.android.gms.b.a_2 wrapper) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    // A null wrapper is sent as a null binder, which the receiving side reads back
                    // as null before passing it to a_2.a_3.a.
                    if (wrapper != null) {
                        binder = wrapper.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Code 1 must match case 1 in onTransact.
                    this.a.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
