/*
 * Binder proxy base that keeps the remote IBinder and sends transactions through it for its
 * subclasses.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    public final IBinder B;

    public zza(IBinder iBinder) {
        this.B = iBinder;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.B;
    }

    /**
     * Sends the request synchronously (flag 0) and lets readException rethrow any error recorded
     * in the reply. The request parcel is recycled in every case. The reply is recycled only when
     * a RuntimeException escapes; otherwise it is returned and the caller must recycle it.
     */
    public final Parcel I(Parcel parcel, int code) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        try {
            this.B.transact(code, parcel, parcelObtain, 0);
            parcelObtain.readException();
        } catch (RuntimeException e) {
            parcelObtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return parcelObtain;
    }
}
