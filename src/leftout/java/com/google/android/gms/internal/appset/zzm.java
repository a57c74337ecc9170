/*
 * Remote call that asks the connected app-set service for the ID. It gets the zzg proxy from the
 * client and writes the interface token, a presence flag, an empty request and the zzo callback
 * binder. It then sends transaction 1. The reply is only checked for an exception; the ID arrives
 * later through zzo, whose code 1 handler in zze completes the task source.
 */
package com.google.android.gms.internal.appset;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzm implements RemoteCall {
    public zzm(zzp api) {
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void d(Api.Client client, Object obj) throws RemoteException {
        BaseGmsClient gmsClient = (zzd) client;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj;
        zza service = (zzg) gmsClient.x();
        com.google.android.gms.appset.zza request = new com.google.android.gms.appset.zza(null, null);
        zzo callback = new zzo(taskCompletionSource);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService");
        int ignored = zzc.a;
        // The 1 marks the following parcelable as present, the same convention zze uses when
        // reading.
        data.writeInt(1);
        request.writeToParcel(data, 0);
        data.writeStrongBinder(callback);
        Parcel reply = Parcel.obtain();
        try {
            service.B.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            data.recycle();
            reply.recycle();
        }
    }
}
