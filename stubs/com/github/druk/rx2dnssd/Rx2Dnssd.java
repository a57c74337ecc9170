// Stand-in for com.github.druk.rx2dnssd.Rx2Dnssd of the rx2dnssd library, which the registry does not serve;
// only the members the app calls: browse for a DNS-SD service type, and resolve what was found.
package com.github.druk.rx2dnssd;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public interface Rx2Dnssd {

    /** Services of the type appearing (and, flagged lost, going away) in the domain. */
    Flowable<BonjourService> browse(String regType, String domain);

    /** Resolves each found service (its TXT records); lost services pass through as they are. */
    FlowableTransformer<BonjourService, BonjourService> resolve();
}
