/*
 * API client that fetches the app set ID as a task. The static block builds the shared Api
 * descriptor once per class load. Method a first runs an availability check against a fixed
 * minimum. A nonzero result fails the task with status 17, which zzq routes to the local store.
 * Otherwise a builds a TaskApiCall that runs zzm with one required feature and submits it through
 * c.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class zzp extends GoogleApi<Api.ApiOptions.NoOptions> implements AppSetIdClient {
    public static final Api<Api.ApiOptions.NoOptions> k;
    public final GoogleApiAvailabilityLight j;
    public final Context i;

    static {
        Api.ClientKey clientKey = new Api.ClientKey();
        zzn clientBuilder = new zzn();
        k = new Api<>("AppSet.API", clientBuilder, clientKey);
    }

    /**
     * The context and availability helper are kept only for the check in a.
     */
    public zzp(Context context, GoogleApiAvailabilityLight googleApiAvailabilityLight) {
        super(context, k, Api.ApiOptions.l, GoogleApi.Settings.c);
        this.i = context;
        this.j = googleApiAvailabilityLight;
    }

    @Override
    public final Task<AppSetIdInfo> a() {
        if (this.j.d(this.i, 212800000) != 0) {
            return Tasks.d(new ApiException(new Status(17, null)));
        }
        TaskApiCall.Builder builder = new TaskApiCall.Builder<>(0);
        builder.c = new Feature[]{com.google.android.gms.appset.zze.a};
        builder.a = new zzm(this);
        builder.b = false;
        builder.d = 27601;
        return c(0, builder.a());
    }
}
