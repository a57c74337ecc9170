/*
 * Runnable that performs one rewarded ad load. It builds a zzbvf holder for the context and ad
 * unit. If the holder has a remote service, it sends that service the request converted by zzp,
 * together with a zzbvj that wraps the caller's callback and the holder. A RemoteException from
 * the call is logged. An IllegalStateException from any step is reported through zzbsf under the
 * "RewardedAd.load" tag.
 */
package com.google.android.gms.ads.rewarded;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.client.zzdx;
import com.google.android.gms.ads.internal.client.zzp;
import com.google.android.gms.internal.ads.zzbsf;
import com.google.android.gms.internal.ads.zzbuw;
import com.google.android.gms.internal.ads.zzbvf;
import com.google.android.gms.internal.ads.zzbvj;
import com.google.android.gms.internal.ads.zzbza;

public final class zzc implements Runnable {
  public final Context B;
  public final String C;
  public final AdRequest D;
  public final RewardedAdLoadCallback E;

  public zzc(Context context, String adUnitId, AdRequest request,
      RewardedAdLoadCallback callback) {
    this.B = context;
    this.C = adUnitId;
    this.D = request;
    this.E = callback;
  }

  @Override
  public final void run() {
    Context context = this.B;
    String adUnitId = this.C;
    AdRequest request = this.D;
    RewardedAdLoadCallback callback = this.E;
    try {
      zzbvf holder = new zzbvf(context, adUnitId);
      // The request's field a is what gets converted and sent.
      zzdx adRequestParcel = request.a;
      try {
        zzbuw service = holder.a;
        // When the holder has no service, nothing is sent and this method never touches the
        // callback.
        if (service != null) {
          zzp builder = zzp.a;
          Context holderContext = holder.b;
          builder.getClass();
          service.B4(zzp.a(holderContext, adRequestParcel),
              new zzbvj(callback, holder));
        }
      } catch (RemoteException e) {
        zzbza.f("#007 Could not call remote method.", e);
      }
    } catch (IllegalStateException e) {
      zzbsf.c(context).a("RewardedAd.load", e);
    }
  }
}
