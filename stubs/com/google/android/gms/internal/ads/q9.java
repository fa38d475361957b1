// Stand-in for Play Games' binder proxy base: writes the interface token and runs a transaction.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class q9 {
    public final IBinder binder;
    public final String descriptor;

    public q9(IBinder binder, String descriptor, int version) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public final Parcel o0() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public final Parcel n1(Parcel data, int code) {
        Parcel reply = Parcel.obtain();
        try {
            // Unlike Play services' proxy, skips readException on the reply and wraps
            // RemoteException in IllegalStateException.
            binder.transact(code, data, reply, 0);
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }
}
