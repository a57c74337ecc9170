/*
 * Client-side proxy for the advertising-ID service interface. Each method writes the interface
 * token, sends one transaction through zza.I with a fixed code (1, 2 or 6), reads a single value
 * from the reply and recycles the reply before returning.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzd extends zza implements zzf {
    @Override
    public final String c() throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        parcelObtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel parcelTransact = I(parcelObtain, 1);
        // The string is read straight from the reply, so a null string written by the service
        // comes back as null.
        String string = parcelTransact.readString();
        parcelTransact.recycle();
        return string;
    }

    @Override
    public final boolean d() throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        parcelObtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        int ignored = zzc.a;
        // d sends one int argument of 1 after the token; g sends nothing beyond the token.
        parcelObtain.writeInt(1);
        Parcel parcelTransact = I(parcelObtain, 2);
        // Any nonzero int in the reply reads as true, so 2 or -1 also give true.
        boolean result = parcelTransact.readInt() != 0;
        parcelTransact.recycle();
        return result;
    }

    @Override
    public final boolean g() throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        parcelObtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel parcelTransact = I(parcelObtain, 6);
        int ignored = zzc.a;
        boolean result = parcelTransact.readInt() != 0;
        parcelTransact.recycle();
        return result;
    }

    protected zzd(IBinder iBinder) {
        super(iBinder);
    }
}
