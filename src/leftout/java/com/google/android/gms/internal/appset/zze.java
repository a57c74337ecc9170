/*
 * Receiving side of the app-set callback binder. Only transaction code 1 is handled, and any other
 * code returns false as unhandled.
 */
package com.google.android.gms.internal.appset;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

public abstract class zze extends zzb implements zzf {
    @Override
    public final boolean I(int code, Parcel parcel) throws RemoteException {
        if (code == 1) {
            Parcelable.Creator<Status> statusCreator = Status.CREATOR;
            int ignored = zzc.a;
            // Each parcelable is preceded by a presence flag.
            Status status = parcel.readInt() == 0 ? null : statusCreator.createFromParcel(parcel);
            Parcelable.Creator<com.google.android.gms.appset.zzc> idCreator = com.google.android.gms.appset.zzc.CREATOR;
            // The ID data has its own presence flag, so a reply may carry a status with no ID. In
            // that case a null result is passed on instead of an AppSetIdInfo.
            com.google.android.gms.appset.zzc idData = parcel.readInt() == 0 ? null : idCreator.createFromParcel(parcel);
            // The cast assumes this object is a zzo, the callback type that zzm sends; its field B
            // goes to TaskUtil with the status and result.
            zzo callback = (zzo) this;
            TaskUtil.a(status, idData != null ? new AppSetIdInfo(idData.B, idData.C) : null, callback.B);
            return true;
        }
        return false;
    }
}
