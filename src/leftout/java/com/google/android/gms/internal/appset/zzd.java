/*
 * Connection client for the app-set service. The constructor passes the fixed value 300 to
 * GmsClient along with the caller's looper, settings and listeners. The overrides return the
 * service interface descriptor, a start action string, two true flags, a fixed integer and a
 * feature array kept in another class.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class zzd extends GmsClient {
    public zzd(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 300, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }

    @Override
    @Nullable
    public final IInterface r(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        // queryLocalInterface returns an object only when the service runs in the same process. If
        // that object is a zzg it is reused; otherwise the binder is wrapped in a new zzg proxy.
        return localInterface instanceof zzg ? (zzg) localInterface : new zzg(iBinder);
    }

    @Override
    @NonNull
    public final String y() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    @NonNull
    public final String z() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean A() {
        return true;
    }

    @Override
    public final int l() {
        // zzp passes this same constant to its availability check before any call is made.
        return 212800000;
    }

    @Override
    public final boolean C() {
        return true;
    }

    @Override
    public final Feature[] t() {
        return com.google.android.gms.appset.zze.b;
    }
}
