/*
 * Adapts one Rx2DnssdCommon callback to the DNSSDServiceCreator interface. It holds the common
 * instance and a BonjourService so that getService can later forward them with the emitter it
 * receives.
 */
package com.github.druk.rx2dnssd;

import com.github.druk.dnssd.DNSSDService;

import io.reactivex.FlowableEmitter;

public final class a_2 implements Rx2DnssdCommon.DNSSDServiceCreator {
  public final int a;
  public final Rx2DnssdCommon b;
  public final BonjourService c;

  public a_2(Rx2DnssdCommon common, BonjourService service, int index) {
    this.a = index;
    this.b = common;
    this.c = service;
  }

  // The index selects which Rx2DnssdCommon callback creates the service.
  @Override
  public final DNSSDService getService(FlowableEmitter emitter) {
    switch (a) {
      case 0:
        return Rx2DnssdCommon.i(b, c, emitter);
      case 1:
        return Rx2DnssdCommon.a(b, c, emitter);
      case 2:
        return Rx2DnssdCommon.g(b, c, emitter);
      default:
        // Any index other than 0, 1 or 2, negative ones included, falls through to j.
        return Rx2DnssdCommon.j(b, c, emitter);
    }
  }
}
