/*
 * Packs two behaviors into one object chosen by an index fixed at construction. As a
 * FlowableTransformer it hands the whole Flowable to one of five Rx2DnssdCommon stream methods. As
 * a Function it maps a single BonjourService through one of five per-item methods. Both switches
 * read the same index, so index 2, for example, selects q for streams and o for items.
 */
package com.github.druk.rx2dnssd;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public final class b_2 implements Function, FlowableTransformer {
  public final int B;
  public final Rx2DnssdCommon C;

  public b_2(Rx2DnssdCommon common, int index) {
    this.B = index;
    this.C = common;
  }

  // The index selects which Rx2DnssdCommon transformer is applied.
  @Override
  public Publisher apply(Flowable input) {
    switch (B) {
      case 0:
        return Rx2DnssdCommon.r(C, input);
      case 1:
        return Rx2DnssdCommon.f(C, input);
      case 2:
        return Rx2DnssdCommon.q(C, input);
      case 3:
        return Rx2DnssdCommon.c(C, input);
      default:
        // Indexes outside 0 to 3 land here, negative ones included.
        return Rx2DnssdCommon.l(C, input);
    }
  }

  // The index selects which Rx2DnssdCommon mapping is applied.
  @Override
  public Object apply(Object source) {
    switch (B) {
      case 0:
        // The element is cast to BonjourService before the mapping runs, so any other element type
        // fails with ClassCastException.
        return Rx2DnssdCommon.s(C, (BonjourService) source);
      case 1:
        return Rx2DnssdCommon.k(C, (BonjourService) source);
      case 2:
        return Rx2DnssdCommon.o(C, (BonjourService) source);
      case 3:
        return Rx2DnssdCommon.m(C, (BonjourService) source);
      default:
        return Rx2DnssdCommon.t(C, (BonjourService) source);
    }
  }
}
