/*
 * App-set ID client that tries the remote API through zzp and chains zzq, so that selected
 * failures fall back to the shared zzl storage.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.Task;

public final class zzr implements AppSetIdClient {
    public final zzp a;
    public final zzl b;

    public zzr(Context context) {
        GoogleApiAvailabilityLight googleApiAvailabilityLight = GoogleApiAvailabilityLight.b;
        this.a = new zzp(context, googleApiAvailabilityLight);
        zzl storage;
        // The shared zzl is created once, under the class lock, from the application context.
        // Later calls reuse it whatever context they pass. A null context throws before any
        // instance is created.
        synchronized (zzl.class) {
            if (context == null) {
                throw new NullPointerException("Context must not be null");
            }
            if (zzl.d == null) {
                zzl.d = new zzl(context.getApplicationContext());
            }
            storage = zzl.d;
        }
        this.b = storage;
    }

    @Override
    public final Task<AppSetIdInfo> a() {
        return this.a.a().k(new zzq(this));
    }
}
