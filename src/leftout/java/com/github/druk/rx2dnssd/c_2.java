/*
 * Defers building a DNSSDService until an emitter is supplied, carrying two untyped arguments that
 * each case casts. Cases 0 to 5 treat them as a BonjourService and its Builder. Every other index
 * treats both as Strings and calls h.
 */
package com.github.druk.rx2dnssd;

import com.github.druk.dnssd.DNSSDService;

import io.reactivex.FlowableEmitter;

public final class c_2 implements Rx2DnssdCommon.DNSSDServiceCreator {
  public final int a;
  public final Rx2DnssdCommon b;
  public final Object c;
  public final Object d;

  public c_2(Rx2DnssdCommon common, Object firstArg, Object secondArg,
      int index) {
    this.a = index;
    this.b = common;
    this.c = firstArg;
    this.d = secondArg;
  }

  // The index selects which Rx2DnssdCommon callback creates the service.
  @Override
  public final DNSSDService getService(FlowableEmitter emitter) {
    switch (a) {
      case 0:
        // The casts run when getService is called, not in the constructor, so an argument of the
        // wrong type surfaces only at that point.
        return Rx2DnssdCommon.u(b, (BonjourService) c,
            (BonjourService.Builder) d, emitter);
      case 1:
        return Rx2DnssdCommon.b(b, (BonjourService) c,
            (BonjourService.Builder) d, emitter);
      case 2:
        return Rx2DnssdCommon.n(b, (BonjourService) c,
            (BonjourService.Builder) d, emitter);
      case 3:
        return Rx2DnssdCommon.v(b, (BonjourService) c, (BonjourService.Builder) d,
            emitter);
      case 4:
        return Rx2DnssdCommon.p(b, (BonjourService) c, (BonjourService.Builder) d,
            emitter);
      case 5:
        return Rx2DnssdCommon.e(b, (BonjourService) c,
            (BonjourService.Builder) d, emitter);
      default:
        // These String casts hold only for indexes outside 0 to 5; a creator built with Bonjour
        // objects and such an index fails here with ClassCastException.
        return Rx2DnssdCommon.h(b, (String) c, (String) d, emitter);
    }
  }
}
